/*
 * Payload-free send event, tagged at construction with send type 9, asking whether connecting mode
 * is supported.
 */
package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_IS_SUPPORT_CONNECTING_STATUS;

public class SendIsSupportIntoConnectingStatusEvent extends BaseSendEvent {
    public SendIsSupportIntoConnectingStatusEvent(){
        setType(TYPE_SEND_IS_SUPPORT_CONNECTING_STATUS);
    }
}
