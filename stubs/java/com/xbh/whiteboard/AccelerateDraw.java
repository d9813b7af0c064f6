// Stand-in for the xbh whiteboard AccelerateDraw (vendor hardware drawing layer, not served): only
// the members this project calls. The accelerated surface is a bitmap here; refreshes copy into it
// and nothing is put on a screen.
package com.xbh.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.SparseArray;

public class AccelerateDraw {
    private static AccelerateDraw sInstance;
    private final SparseArray<PointF> mLoadPoints = new SparseArray<>();
    private Bitmap mSurface;
    private Canvas mCanvas;
    private boolean mStarted;
    /** Copies pixels as they are (transparent ones included). */
    private final Paint mCopy = new Paint();

    private AccelerateDraw() {
        mCopy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public static synchronized AccelerateDraw getInstance() {
        if (sInstance == null) sInstance = new AccelerateDraw();
        return sInstance;
    }

    public synchronized void accelerateInit(int width, int height) {
        mSurface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mSurface);
        mLoadPoints.clear();
    }

    public synchronized void accelerateDeInit() {
        mStarted = false;
        mSurface = null;
        mCanvas = null;
        mLoadPoints.clear();
    }

    /** The surface is shown over the activity from here until stopAccelerateDraw. */
    public synchronized void startAccelerateDraw() {
        mStarted = true;
    }

    public synchronized void stopAccelerateDraw() {
        mStarted = false;
    }

    /** Where stroke (or eraser) id starts. */
    public synchronized void setLoadPoint(int id, float x, float y) {
        mLoadPoints.put(id, new PointF(x, y));
    }

    /** Copies the region (left, top, width, height) of source to the surface. */
    public synchronized void refreshAccelerateDraw(int left, int top, int width, int height, Bitmap source) {
        refreshSurface(new Rect(left, top, left + width, top + height), source);
    }

    /** Copies dirty (null: all) of source to the surface. */
    public synchronized void refreshSurface(Rect dirty, Bitmap source) {
        if (mCanvas == null || source == null) return;
        Rect r = dirty == null ? new Rect(0, 0, source.getWidth(), source.getHeight()) : new Rect(dirty);
        if (!r.intersect(0, 0, Math.min(source.getWidth(), mSurface.getWidth()),
                Math.min(source.getHeight(), mSurface.getHeight()))) return;
        mCanvas.drawBitmap(source, r, r, mCopy);
    }

    /** Fills bitmap with what the surface shows. */
    public synchronized void getActivityBitmap(Bitmap bitmap) {
        if (mSurface != null) new Canvas(bitmap).drawBitmap(mSurface, 0, 0, mCopy);
    }
}
