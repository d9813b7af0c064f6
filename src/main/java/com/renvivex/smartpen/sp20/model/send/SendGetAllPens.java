package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_GET_ALL_PENS;

/**
 * Request with no payload for the pens paired with the holder.
 */
public class SendGetAllPens extends BaseSendEvent {
    public SendGetAllPens() {
        setType(TYPE_SEND_GET_ALL_PENS);
    }
}
