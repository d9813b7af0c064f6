/*
 * Listener event of the support-connecting type (9) whose single boolean tells whether connecting
 * mode is supported, and reads false until setSupport is called.
 */
package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_SUPPORT_CONNECTING;

public class ListenerSupportConnecting extends BaseListenerEvent {

    /** 是否支持配对 */
    private boolean mSupport;

    public ListenerSupportConnecting(){
        setType(TYPE_LISTENER_SUPPORT_CONNECTING);
    }

    public boolean isSupport() {
        return mSupport;
    }

    public void setSupport(boolean support) {
        mSupport = support;
    }
}
