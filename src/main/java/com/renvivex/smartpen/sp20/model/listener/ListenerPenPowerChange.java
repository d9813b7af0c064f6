package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_PEN_POWER_CHANGE;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

/**
 * Battery level change of one pen; the new level is the pen's power (SP20.POWER_*).
 */
public class ListenerPenPowerChange extends BaseListenerEvent {
    private SmartPen20 mSmartPen20;

    public ListenerPenPowerChange() {
        setType(TYPE_LISTENER_PEN_POWER_CHANGE);
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }
}
