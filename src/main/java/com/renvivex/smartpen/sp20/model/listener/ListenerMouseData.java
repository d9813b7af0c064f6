/*
 * Listener event of the mouse-data type (4), carrying raw x and y ints, an action code and an
 * attached SmartPen20, all unset until their setters run.
 */
package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_MOUSE_DATA;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

public class ListenerMouseData extends BaseListenerEvent {

    private int mRawX;
    private int mRawY;
    private int mAction;
    /**
     * The pen is held by reference, so later changes to that same SmartPen20 object show through
     * getSmartPen20.
     */
    private SmartPen20 mSmartPen20;

    public ListenerMouseData(){
        setType(TYPE_LISTENER_MOUSE_DATA);
    }

    public int getRawX() {
        return mRawX;
    }

    public void setRawX(int rawX) {
        mRawX = rawX;
    }

    public int getRawY() {
        return mRawY;
    }

    public void setRawY(int rawY) {
        mRawY = rawY;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }
}
