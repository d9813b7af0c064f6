package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_MOUSE_ICON_DATA;

/**
 * Shows or hides the mouse-mode icon.
 */
public class SendMouseIconEvent extends BaseSendEvent {
    private boolean mShow;

    public SendMouseIconEvent() {
        setType(TYPE_SEND_MOUSE_ICON_DATA);
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }
}
