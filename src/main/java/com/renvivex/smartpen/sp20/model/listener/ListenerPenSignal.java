package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_SIGNAL;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

/**
 * Wireless signal of one pen; the strength is the pen's signal level.
 */
public class ListenerPenSignal extends BaseListenerEvent {
    private SmartPen20 mSmartPen20;

    public ListenerPenSignal() {
        setType(TYPE_LISTENER_SIGNAL);
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }
}
