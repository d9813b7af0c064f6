/*
 * Payload-free send event, tagged at construction with send type 7, the enter-connecting-mode
 * request.
 */
package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_INTO_CONNECTING_STATUS;

public class SendIntoConnectingStatusEvent extends BaseSendEvent {
    public SendIntoConnectingStatusEvent(){
        setType(TYPE_SEND_INTO_CONNECTING_STATUS);
    }
}
