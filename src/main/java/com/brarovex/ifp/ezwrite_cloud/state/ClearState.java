/*
 * Provides a lasso-style clearing tool: while the finger drags, a dashed path is drawn on the
 * full-screen canvas. On lift, the path's bounds are given to the content center to remove
 * content, then the canvas is wiped and everything left is redrawn. The dashed pen is never added
 * to the content center, so the redraw also removes the dashed line itself.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

public class ClearState extends AbstractState {
    private final static String TAG = ClearState.class.getSimpleName();
    private Pen mClearPen;

    private Rect mDirtyRect = new Rect();

    private int mPenColor;
    private int mPenWidth;
    private Paint.Cap mPenStrokeCap;
    private PathEffect mPathEffect;

    /**
     * The dashed-line color, minimum width, cap and path effect are read once here and reused for
     * every clearing gesture.
     */
    public ClearState(StateHolder stateHolder) {
        super(stateHolder);
        mPenColor = PenUtil.get().dashLineColor();
        mPenWidth = PenUtil.get().minWidth();
        mPenStrokeCap = PenUtil.dashLineCap();
        mPathEffect = PenUtil.get().dashLinePathEffect();

    }

    @Override
    protected void touchDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        ScreenUtil.get().checkPointOffset(curPoint);
        // A new pen for each gesture; touchMove and touchUp expect a touchDown to have created it
        // first.
        mClearPen = new Pen();
        mClearPen.setPaintColor(mPenColor);
        mClearPen.setPaintWidth(mPenWidth);
        mClearPen.setPaintStrokeCap(mPenStrokeCap);
        mClearPen.setPathEffect(mPathEffect);
        mClearPen.startStroke(curPoint.x, curPoint.y);
    }

    @Override
    protected void touchMove(MotionEvent event) {
        // Moves track only the first pointer, since getX() with no index reads pointer index 0.
        PointF curPoint = new PointF(event.getX(), event.getY());
        ScreenUtil.get().checkPointOffset(curPoint);
        mClearPen.continueStroke(curPoint.x, curPoint.y, mDirtyRect);
        mClearPen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
        mStateHolder.getDrawView().invalidate();
    }

    @Override
    protected void touchUp(MotionEvent event) {
        RectF clearPathBounds = new RectF();
        mClearPen.computeBounds(clearPathBounds);
        ContentCenter contentCenter = mStateHolder.getContentCenter();
        // Content inside the bounds is removed before the wipe, so the redraw below no longer
        // includes it.
        contentCenter.clearPath(clearPathBounds);
        // The wipe is needed because the dashed path was painted directly onto this canvas during
        // the drag.
        mStateHolder.getFullScreenCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        contentCenter.redrawAll(mStateHolder.getFullScreenCanvas());
        SpeedDelegate.getInstance().redrawAll(mStateHolder);
        mStateHolder.getDrawView().invalidate();
    }
}
