package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_DISCONNECT_PEN;

/**
 * Request to disconnect the pen with the given id.
 */
public class SendDisconnectPenEvent extends BaseSendEvent {
    private String mPenId;

    public SendDisconnectPenEvent() {
        setType(TYPE_SEND_DISCONNECT_PEN);
    }

    public String getPenId() {
        return mPenId;
    }

    public void setPenId(String penId) {
        mPenId = penId;
    }
}
