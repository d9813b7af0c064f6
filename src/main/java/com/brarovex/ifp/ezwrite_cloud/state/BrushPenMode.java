/*
 * Draws single-finger brush strokes whose thickness follows the touch. The size comes from
 * pressure when an active pen is present, or from the touch-major axis otherwise. That value is
 * mapped linearly by getBrushSize, and each move paints a brush segment either directly or through
 * the speed delegate. Only pointer id 0 draws; other fingers are ignored.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.BrushPen;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

public class BrushPenMode extends AbstractPenMode {
    private final static String TAG = BrushPenMode.class.getSimpleName();
    /**
     * Only pointer id 0 passes the checks below, so a second finger never starts or changes the
     * brush stroke.
     */
    private final static int MAX_POINTER_COUNT = 1;
    private int mBrushRatio;
    private float mOriginMin;
    private float mThresholdMin;
    private BrushPen mBrushPen;

    private Rect mDirtyRect = new Rect();

    public BrushPenMode(StateHolder stateHolder) {
        super(stateHolder);
        DeviceUtil deviceUtil = DeviceUtil.getInstance();
        mBrushRatio = deviceUtil.getBrushRatio();
        mOriginMin = deviceUtil.getBrushOriginMin();
        // The offset is chosen so the smallest input, mOriginMin, maps exactly to
        // getBrushTransformMin: originMin * ratio + (transformMin - ratio * originMin) =
        // transformMin.
        mThresholdMin = deviceUtil.getBrushTransformMin() - mBrushRatio * mOriginMin;
    }

    @Override
    void onPenDown(MotionEvent event) {
        onBrushPenDown(event);
    }

    @Override
    void onPenMove(MotionEvent event) {
        onBrushPenMove(event);
    }

    @Override
    void onPenUp(MotionEvent event) {
        onBrushPenUp(event);
    }

    private void onBrushPenDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        int pointerId = event.getPointerId(pointerIndex);
        // An active pen reports pressure and a finger reports contact size; both go through the
        // same linear mapping.
        float preTouchSize = Utility.hasActivePen() ? event.getPressure() : event.getTouchMajor(pointerIndex);
        preTouchSize = getBrushSize(preTouchSize);

        if (pointerId >= MAX_POINTER_COUNT) {
            return;
        }
        ScreenUtil.get().checkPointOffset(curPoint);

        // mBrushPen is replaced on every pen down, and later moves and ups act on this latest pen.
        mBrushPen = initialBrushPen(pointerId, preTouchSize);

        if (MainScreenActivity.inForeground()) {
            MainScreenActivity.clearRestore();
            MainScreenActivity.addActionInPage(new PageAction(0));
        }

        speedDelegate().onPenDown(pointerId, mBrushPen.getPaint(), curPoint.x, curPoint.y);
        mBrushPen.startStroke(curPoint.x, curPoint.y);
        // add the pen into content center.
        mStateHolder.getContentCenter().add(mBrushPen);
    }

    private BrushPen initialBrushPen(int pointerId, float preTouchSize) {
        BrushPen brushPen = new BrushPen(pointerId);
        brushPen.setPaintColor(penColor());
        brushPen.setPreTouchSize(preTouchSize);
        brushPen.setIsBrush();
        return brushPen;
    }

    private void onBrushPenMove(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        // current point
        PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        int pointerId = event.getPointerId(pointerIndex);
        float curTouchSize = Utility.hasActivePen() ? event.getPressure() : event.getTouchMajor();
        curTouchSize = getBrushSize(curTouchSize);

        if (pointerId >= MAX_POINTER_COUNT) {
            return;
        }
        ScreenUtil.get().checkPointOffset(curPoint);

        // Points rejected against the previous point are skipped before any segment is drawn.
        if (UtilityKt.isIgnorePoint(curPoint.x, curPoint.y, mBrushPen.getPreviousX(), mBrushPen.getPreviousY())) {
            return;
        }

        mBrushPen.continueStroke(curPoint.x, curPoint.y, mDirtyRect);

        // Unlike the base class move, the brush size is passed with each point so every segment
        // can have its own width.
        if (speedDelegate().isInvalidateViewWhenDrawing()) {
            mBrushPen.drawBrushPath(curPoint.x, curPoint.y, curTouchSize,
                    getDrawView(), getStateHolder().getFullScreenCanvas());
        } else {
            mBrushPen.drawBrushPath(curPoint.x, curPoint.y, curTouchSize, speedDelegate());
        }
    }

    /**
     * Clamps small inputs to mOriginMin and then scales. Example with ratio 2, originMin 1 and
     * transformMin 5 (threshold 3): a touch of 0.5 is clamped to 1, giving 1*2+3 = 5, while a
     * touch of 4 gives 4*2+3 = 11.
     */
    private float getBrushSize(float touchSize) {
        return Math.max(touchSize, mOriginMin) * mBrushRatio + mThresholdMin;
    }

    private void onBrushPenUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        // current point
        PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        int pointerId = event.getPointerId(pointerIndex);

        if (pointerId >= MAX_POINTER_COUNT) {
            return;
        }
        ScreenUtil.get().checkPointOffset(curPoint);

        mBrushPen.endStroke(curPoint.x, curPoint.y, mDirtyRect);

        // The delegate is always given the final path here, whichever draw route the moves used.
        speedDelegate().onPenUp(mBrushPen.getPath(), pointerId, mDirtyRect);

        // active pen stroke without movement: draw it once at the end point
        if (Utility.hasActivePen() && mDirtyRect.width() == 0 && mDirtyRect.height() == 0) {
            float curTouchSize = event.getPressure();
            curTouchSize = getBrushSize(curTouchSize);
            mBrushPen.drawBrushPath(curPoint.x, curPoint.y, curTouchSize, getDrawView(), getStateHolder().getFullScreenCanvas());
        }

        getDrawView().invalidate();
        // The dirty rect is emptied so the no-movement check above starts clean for the next
        // stroke.
        mDirtyRect.setEmpty();
    }
}
