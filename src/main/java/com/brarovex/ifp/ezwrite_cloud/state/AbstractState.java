/*
 * Turns raw touch events into template calls: each masked action goes to its touch method, and
 * subclasses must handle down, move and up.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;

public abstract class AbstractState {
    protected StateHolder mStateHolder;
    private final static int MAX_POINTER_COUNT = 10;
    public AbstractState(StateHolder stateHolder) {
        mStateHolder = stateHolder;
    }

    public void onTouchEvent(MotionEvent event) {
        // An event with more than ten pointers is dropped entirely, so no touch method sees it.
        if (event.getPointerCount() > MAX_POINTER_COUNT) {
            return;
        }

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            touchUp(event);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            touchPointerDown(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            touchPointerUp(event);
            break;
        default:
            break;
        }
    }

    protected abstract void touchDown(MotionEvent event);

    protected abstract void touchMove(MotionEvent event);

    protected abstract void touchUp(MotionEvent event);

    /**
     * Extra-finger down and up are no-ops unless a subclass overrides them.
     */
    protected void touchPointerDown(MotionEvent event) {

    }

    protected void touchPointerUp(MotionEvent event) {

    }
}
