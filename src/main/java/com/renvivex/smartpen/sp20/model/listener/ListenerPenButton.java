/*
 * Listener event of the pen-button type (1), pairing a SmartPen20 with an int key code and an int
 * action, each unset until its setter is called.
 */
package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_PEN_BUTTON;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

public class ListenerPenButton extends BaseListenerEvent{
    private SmartPen20 mSmartPen20;
    /**
     * The key code is a plain int, and nothing limits it to the button numbers listed in
     * SmartPenConstants.
     */
    private int mKeyCode;
    private int mAction;

    public ListenerPenButton() {
        setType(TYPE_LISTENER_PEN_BUTTON);
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public void setKeyCode(int keyCode) {
        mKeyCode = keyCode;
    }
    public int getAction(){
        return mAction;
    }

    public void setAction(int action){
        mAction = action;
    }
}
