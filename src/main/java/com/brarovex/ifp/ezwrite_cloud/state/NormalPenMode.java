/*
 * Plain pen mode: each stroke uses AbstractPenMode's current penColor and penWidth. Down, move and
 * up go through the shared collaborate helpers with up to 10 pointers, unlike the two-pointer,
 * two-color DualPenMode.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;

public class NormalPenMode extends AbstractPenMode {

    private static final int MAX_POINTER_COUNT = 10;

    public NormalPenMode(StateHolder stateHolder) {
        super(stateHolder);
    }

    @Override
    void onPenDown(MotionEvent event) {
        onCollaboratePenDown(event, MAX_POINTER_COUNT, penColor(), penWidth());
    }

    @Override
    void onPenMove(MotionEvent event) {
        onCollaboratePenMove(event, MAX_POINTER_COUNT);
    }

    @Override
    void onPenUp(MotionEvent event) {
        onCollaboratePenUp(event, MAX_POINTER_COUNT);
    }
}
