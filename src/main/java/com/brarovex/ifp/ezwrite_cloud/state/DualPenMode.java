/*
 * A pen mode for two writers, with one of two colors chosen for each new stroke. The drawing
 * itself goes through AbstractPenMode's collaborate helpers with a limit of two pointers. All
 * strokes share one width, taken from PenUtil's default when the mode is built.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Color;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class DualPenMode extends AbstractPenMode {

    private static final int MAX_POINTER_COUNT = 2;

    private int mDualColor1 = Color.BLACK;
    private int mDualColor2 = 0xFFFD2E3A;

    private int mDualPenWidth;

    public DualPenMode(StateHolder stateHolder) {
        super(stateHolder);

        mDualPenWidth = PenUtil.get().defaultWidth();
    }

    @Override
    void onPenDown(MotionEvent event) {
        float touchMajor = event.getTouchMajor(event.getActionIndex());

        int color;
        // With an active pen, the color follows the pen's reported color id, and the first pen
        // gets mDualColor1. Without one, contact size decides: a touchMajor below the device's
        // dual-pen threshold picks mDualColor1. For example, with a threshold of 20, a contact of
        // 12 draws in mDualColor1 and one of 30 draws in mDualColor2.
        if (Utility.hasActivePen()) {
            int colorIndex = ActivePenService.getActivePenColorId(event);
            boolean isDualColor1 = ActivePenService.isFirstActivePen(colorIndex);
            color = isDualColor1 ? mDualColor1 : mDualColor2;
        } else {
            boolean isDualColor1 = touchMajor < DeviceUtil.getInstance().getDualPenThreshold();
            color = isDualColor1 ? mDualColor1 : mDualColor2;
        }

        onCollaboratePenDown(event, MAX_POINTER_COUNT, color, mDualPenWidth);
    }

    @Override
    void onPenMove(MotionEvent event) {
        onCollaboratePenMove(event, MAX_POINTER_COUNT);
    }

    @Override
    void onPenUp(MotionEvent event) {
        onCollaboratePenUp(event, MAX_POINTER_COUNT);
    }

    public int dualColor1() {
        return mDualColor1;
    }

    public void setDualColor1(int dualColor1) {
        mDualColor1 = dualColor1;
    }

    public int dualColor2() {
        return mDualColor2;
    }

    public void setDualColor2(int dualColor2) {
        mDualColor2 = dualColor2;
    }
}
