/*
 * Draws one stroke at a time for a post-it. The pen is added to the content center and drawn on
 * the full-screen canvas. Each move also copies the changed part of mBitmap onto PostItActivity's
 * canvas. setMatrix, setBitmap and setViewArea must be called before the first move, because
 * touchMove uses all three. touchDown must come before move or up, because both reuse mPen.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class PostItBrushState extends AbstractState {

    private static final String TAG = PostItBrushState.class.getSimpleName();

    private Rect mDirtyRect;
    private Pen mPen;

    private int mPenColor;
    private int mPenWidth;
    private Paint.Cap mPenStrokeCap;

    private Bitmap mBitmap;         // the full screen bitmap under the Postit
    private RectF mViewArea;        // view area in the full screen bitmap
    private Matrix mMatrix;         // mapping point in full screen to point in the postit

    public PostItBrushState(StateHolder stateHolder) {
        super(stateHolder);

        mDirtyRect = new Rect();
        mPenColor = Color.BLACK;
        mPenWidth = PenUtil.get().defaultWidth();
        mPenStrokeCap = PenUtil.penCap();
    }

    public void setMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setViewArea(RectF screenArea) {
        mViewArea = screenArea;
    }

    /**
     * Clamps the left and right edges of the rect to the width of the view area.
     */
    private void adjustDrawRect(RectF r) {
        if (r.left < 0) {
            r.left = 0;
        }
        if (r.right < 0) {
            r.right = 0;
        }

        // Example: with a view area 300 wide, a rect from -5 to 320 becomes 0 to 300; top and
        // bottom stay as they were.
        if (r.left > mViewArea.width()) {
            r.left = mViewArea.width();
        }
        if (r.right > mViewArea.width()) {
            r.right = mViewArea.width();
        }
    }

    @Override
    protected void touchDown(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);

        // A new Pen per touchDown picks up the current color, width and cap, so setPenColor
        // affects only later strokes.
        mPen = new Pen();
        mPen.setPaintColor(mPenColor);
        mPen.setPaintWidth(mPenWidth);
        mPen.setPaintStrokeCap(mPenStrokeCap);
        mPen.startStroke(x, y);
        mStateHolder.getContentCenter().add(mPen);
    }

    @Override
    protected void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        mPen.continueStroke(x, y, mDirtyRect);
        mPen.drawCreatingPath(mStateHolder.getFullScreenCanvas());

        // The dirty rect is clamped in full-screen coordinates, mapped through mMatrix into
        // post-it coordinates and rounded to an int Rect as the destination; the source area in
        // mBitmap stays the unclamped mDirtyRect.
        RectF region = new RectF(mDirtyRect);
        adjustDrawRect(region);

        RectF src = new RectF();
        Rect dst = new Rect();
        mMatrix.mapRect(src,region);
        Utility.convertRectFToRect(src, dst);
        PostItActivity.getCanvas().drawBitmap(mBitmap, mDirtyRect, dst, mPen.getPaint());
    }

    @Override
    protected void touchUp(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);

        // Up only finishes the stroke on the full-screen canvas; nothing more is copied to the
        // post-it canvas here.
        mPen.endStroke(x, y, mDirtyRect);
        mPen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public ContentCenter getContentCenter() {
        return mStateHolder.getContentCenter();
    }
}
