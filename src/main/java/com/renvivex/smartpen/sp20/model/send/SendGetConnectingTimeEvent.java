/*
 * Send event with no payload; its constructor only tags it with send type 8.
 */
package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_GET_CONNECTING_TIME;

public class SendGetConnectingTimeEvent extends BaseSendEvent {
    public SendGetConnectingTimeEvent(){
        setType(TYPE_SEND_GET_CONNECTING_TIME);
    }
}
