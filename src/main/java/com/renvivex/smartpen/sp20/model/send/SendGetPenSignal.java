package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_PEN_SIGNAL;

/**
 * Request with no payload for the signal strength of the paired pens.
 */
public class SendGetPenSignal extends BaseSendEvent {
    public SendGetPenSignal() {
        setType(TYPE_SEND_PEN_SIGNAL);
    }
}
