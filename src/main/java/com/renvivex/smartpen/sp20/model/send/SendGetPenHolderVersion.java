package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_PEN_HOLDER_VERSION;

/**
 * Request with no payload for the holder firmware version.
 */
public class SendGetPenHolderVersion extends BaseSendEvent {
    public SendGetPenHolderVersion() {
        setType(TYPE_SEND_PEN_HOLDER_VERSION);
    }
}
