/*
 * Swallows touch input: its down, move and up handlers do nothing, so while it is the active state
 * those events change no drawing or content.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;

public class NoActionState extends AbstractState {

    private static final String TAG = NoActionState.class.getSimpleName();

    public NoActionState(StateHolder stateHolder) {
        super(stateHolder);
    }

    @Override
    protected void touchDown(MotionEvent event) {
        // Do nothing.
    }

    @Override
    protected void touchMove(MotionEvent event) {
        // Do nothing.
    }

    @Override
    protected void touchUp(MotionEvent event) {
        // Do nothing.
    }

}
