/*
 * Draws freehand strokes in two colors, keeping one Pen per pointer id in mPens from down to up.
 * Down events pick a color, start a pen and add it to the content center. Moves extend the pens at
 * the first two pointer indices, and up events end the stroke and free its slot. Depending on
 * SpeedDelegate's mode, the pens either draw on the full-screen canvas with an invalidate, or pass
 * paths and dirty rects to SpeedDelegate. The first touchDown enables motion touch through
 * UtilityKt, and the final touchUp disables it again.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

public class FloatBrushState extends AbstractState {

    private static final String TAG = FloatBrushState.class.getSimpleName();

    /**
     * Reused by every continueStroke and endStroke call to receive the area the stroke changed.
     */
    private Rect mDirtyRect;
    /**
     * Indexed by pointer id; a null slot means that pointer has no active stroke.
     */
    private Pen[] mPens;

    private int mDualColor1 = Color.BLACK;
    private int mDualColor2 = 0xFFFD2E3A;

    private Paint.Cap mPenStrokeCap;
    private SpeedDelegate mSpeedDelegate;

    private static final int MAX_POINTER_COUNT = 10;

    public FloatBrushState(StateHolder stateHolder) {
        super(stateHolder);

        mDirtyRect = new Rect();
        mPens = new Pen[MAX_POINTER_COUNT];

        mPenStrokeCap = Paint.Cap.ROUND;
        mSpeedDelegate = SpeedDelegate.getInstance();
    }

    @Override
    protected void touchDown(MotionEvent event) {
        UtilityKt.allMotionTouchEnable(true);

        onPenDown(event);
    }

    @Override
    protected void touchPointerDown(MotionEvent event) {
        onPenDown(event);
    }

    @Override
    protected void touchMove(MotionEvent event) {
        onPenMove(event);
    }

    @Override
    protected void touchPointerUp(MotionEvent event) {
        onPenUp(event);
    }

    @Override
    protected void touchUp(MotionEvent event) {
        onPenUp(event);

        UtilityKt.allMotionTouchEnable(false);
    }

    private void onPenDown(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        int finger = event.getPointerId(actionIndex);
        float touchMajor = event.getTouchMajor(actionIndex);

        // Ids of 10 or more would fall outside mPens.
        if (finger >= MAX_POINTER_COUNT) return;

        boolean isDualColor1 = false;
        if (Utility.hasActivePen()) {
            int colorIndex = ActivePenService.getActivePenColorId(event);
            isDualColor1 = ActivePenService.isFirstActivePen(colorIndex);
        } else {
            isDualColor1 = touchMajor < DeviceUtil.getInstance().getDualPenThreshold();
        }

        // Only pointer ids 0 and 1 get a pen, so at most two strokes draw at once.
        if (finger > 1) return;

        Pen pen = new Pen();
        mPens[finger] = pen;

        pen.setPaintStrokeCap(mPenStrokeCap);
        pen.startStroke(x, y);
        pen.setPaintColor(isDualColor1 ? mDualColor1 : mDualColor2);
        // Width is read from PenUtil's default on every down, so a change there affects the next
        // stroke.
        pen.setPaintWidth(PenUtil.get().defaultWidth());

        mSpeedDelegate.onPenDown(finger, pen.getPaint(), x, y);
        mStateHolder.getContentCenter().add(pen);
    }

    private void onPenMove(MotionEvent motionEvent) {
        // Only the first two pointers are handled
        int count = (motionEvent.getPointerCount() > 2) ?
            2 : motionEvent.getPointerCount();
        // The loop walks pointer indices 0 and 1 and maps them to ids; pointers without a pen are
        // skipped by the null check.
        for (int finger = 0; finger < count; finger++) {
            float x = motionEvent.getX(finger);
            float y = motionEvent.getY(finger);
            int pointerId = motionEvent.getPointerId(finger);

            if (pointerId >= MAX_POINTER_COUNT || mPens[pointerId] == null) continue;

            Pen pen = mPens[pointerId];
            // Points that UtilityKt.isIgnorePoint rejects against the pen's previous point are
            // skipped, and the pen is left unchanged.
            if (UtilityKt.isIgnorePoint(x, y, pen.getPreviousX(), pen.getPreviousY())) continue;

            pen.continueStroke(x, y, mDirtyRect);

            if (mSpeedDelegate.isInvalidateViewWhenDrawing()) {
                pen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
                mStateHolder.getDrawView().invalidate();
            } else {
                mSpeedDelegate.onPenMove(pen.getCreatingPath(), pointerId, mDirtyRect);
            }
        }
    }

    private void onPenUp(MotionEvent event) {
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);
        int finger = event.getPointerId(actionIndex);

        // On the final ACTION_UP, SpeedDelegate's screen lock is released even when this pointer
        // had no pen, so an ignored last pointer still unlocks it.
        if (finger >= MAX_POINTER_COUNT || mPens[finger] == null) {
            // If finger is a ghost, there is no need to refresh pens.
            if (MotionEvent.ACTION_UP == action) {
                mSpeedDelegate.unLockScreen();
            }

            return;
        }

        if (finger > 1) {
            // In dual mode, no need to handle finger 2.
            if (MotionEvent.ACTION_UP == action) {
                mSpeedDelegate.unLockScreen();
            }

            return;
        }

        Pen pen = mPens[finger];
        pen.endStroke(x, y, mDirtyRect);

        if (mSpeedDelegate.isInvalidateViewWhenDrawing()) {
            pen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
            mStateHolder.getDrawView().invalidate();
        } else {
            // SpeedDelegate learns whether other pointers remain (ACTION_POINTER_UP) or the
            // gesture ended (ACTION_UP), and it gets the finished path, not the creating path.
            if (MotionEvent.ACTION_POINTER_UP == action) {
                mSpeedDelegate.onPointerUp(pen.getPath(), finger, mDirtyRect);
            } else if (MotionEvent.ACTION_UP == action) {
                mSpeedDelegate.onPenUp(pen.getPath(), finger, mDirtyRect);
            }
        }
        // Freeing the slot lets the id start a new stroke later and makes further moves skip it.
        mPens[finger] = null;
    }

    public void setDualColor1(int dualColor1) {
        mDualColor1 = dualColor1;
    }

    public void setDualColor2(int dualColor2) {
        mDualColor2 = dualColor2;
    }

    public int getDualColor1() {
        return mDualColor1;
    }

    public int getDualColor2() {
        return mDualColor2;
    }
}
