package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_MOUSE_DATA;

/**
 * Switches the pens' mouse (click) mode on or off.
 */
public class SendMouseEvent extends BaseSendEvent {
    private boolean mOn;

    public SendMouseEvent() {
        setType(TYPE_SEND_MOUSE_DATA);
    }

    public boolean isOn() {
        return mOn;
    }

    public void setOn(boolean on) {
        mOn = on;
    }
}
