// Stand-in for the easinote FBWriterAccelerator (vendor framebuffer writing overlay, not served):
// only the members this project calls. The hardware overlay is a bitmap here: while it is open,
// strokes, erasing and redraws go into it; nothing is put on a screen.
package com.renvivex.easinote.accelerator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.SparseArray;

public class FBWriterAccelerator {
    private static FBWriterAccelerator sInstance;
    private final SparseArray<Paint> mPaints = new SparseArray<>();
    private final Rect mWindowRect = new Rect();
    private final Rect mEraserRect = new Rect();
    private final Region mErased = new Region();
    private Bitmap mOverlay;
    private Canvas mCanvas;
    private Bitmap mBackground;
    private Bitmap mEraserBitmap;
    private String mLockOwner;
    private int mOrientation;
    private int mEraserHalfWidth;
    private int mEraserHalfHeight;
    private boolean mTransparentBackground;
    private boolean mHwCursor;
    private boolean mOverlayOpen;

    public static synchronized FBWriterAccelerator getInstance() {
        if (sInstance == null) sInstance = new FBWriterAccelerator();
        return sInstance;
    }

    /** Keeps the system from unlocking the screen while the named activity writes. */
    public synchronized void forbidSystemUnlock(Activity activity, String owner) {
        mLockOwner = owner;
    }

    public synchronized void onCreateWithCompress(Activity activity, int width, int height, int orientation) {
        mOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mOverlay);
        mOrientation = orientation;
    }

    public synchronized void setUseTransparentBackground(boolean transparent) {
        mTransparentBackground = transparent;
    }

    public synchronized void enableHwCursorMode(boolean enable) {
        mHwCursor = enable;
    }

    public synchronized void openOverlay() {
        mOverlayOpen = true;
    }

    public synchronized void closeOverlay() {
        mOverlayOpen = false;
    }

    /** Empties the overlay: the background again when one is backed up and not transparent. */
    public synchronized void clearOverlay() {
        if (mCanvas == null) return;
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!mTransparentBackground && mBackground != null) mCanvas.drawBitmap(mBackground, 0, 0, null);
    }

    /** Where the app window is: strokes and erasing stay inside it (when set). */
    public synchronized void setWindowRect(Rect rect) {
        mWindowRect.set(rect);
    }

    /** Starts a stroke of pointer pid drawn with (a copy of) paint. */
    public synchronized void down(int pid, Paint paint) {
        mPaints.put(pid, new Paint(paint));
    }

    /** Draws the path of pointer pid; dirtyRect bounds what changed. */
    public synchronized void move(Path path, int pid, Rect dirtyRect) {
        Paint paint = mPaints.get(pid);
        if (paint == null || !canDraw()) return;
        mCanvas.save();
        mCanvas.clipRect(dirtyRect);
        if (!mWindowRect.isEmpty()) mCanvas.clipRect(mWindowRect);
        mCanvas.drawPath(path, paint);
        mCanvas.restore();
    }

    /** One pointer of several lifts: its stroke ends. */
    public synchronized void pointerUp(Path path, int pid) {
        mPaints.remove(pid);
    }

    /** The last pointer lifts. */
    public synchronized void up(Path path, int pid) {
        mPaints.remove(pid);
    }

    public synchronized void setEraserBitmap(Bitmap bitmap) {
        mEraserBitmap = bitmap;
    }

    public synchronized void eraserDown(float x, float y, int halfWidth, int halfHeight) {
        mEraserHalfWidth = halfWidth;
        mEraserHalfHeight = halfHeight;
        mErased.setEmpty();
        eraserMove(x, y);
    }

    /** Clears the overlay under the eraser (to the background when it is not transparent). */
    public synchronized void eraserMove(float x, float y) {
        if (!canDraw()) return;
        mEraserRect.set((int) x - mEraserHalfWidth, (int) y - mEraserHalfHeight,
                (int) x + mEraserHalfWidth, (int) y + mEraserHalfHeight);
        mCanvas.save();
        mCanvas.clipRect(mEraserRect);
        if (!mWindowRect.isEmpty()) mCanvas.clipRect(mWindowRect);
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!mTransparentBackground && mBackground != null) mCanvas.drawBitmap(mBackground, 0, 0, null);
        mCanvas.restore();
        mErased.op(mEraserRect, Region.Op.UNION);
    }

    /** Ends the eraser stroke; erased receives the area it cleared. */
    public synchronized void eraserUp(Region erased) {
        erased.set(mErased);
        mErased.setEmpty();
    }

    private boolean canDraw() {
        return mCanvas != null && mOverlayOpen;
    }

    /** Puts the full-screen content into the overlay. */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (mCanvas == null || bitmap == null) return;
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    /** Keeps the background the overlay is cleared to. */
    public synchronized void backupBGBitmap(Bitmap bitmap) {
        mBackground = bitmap;
    }

    public synchronized void onDestroy() {
        mPaints.clear();
        mOverlay = null;
        mCanvas = null;
        mBackground = null;
        mEraserBitmap = null;
        mLockOwner = null;
        mOverlayOpen = false;
    }
}
