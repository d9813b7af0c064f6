package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_PEN_CHARGING_CHANGE;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

/**
 * Charging state change of one pen; the new state is the pen's charging state (SP20.CHARGING / NOT_CHARGING).
 */
public class ListenerPenChargingChange extends BaseListenerEvent {
    private SmartPen20 mSmartPen20;

    public ListenerPenChargingChange() {
        setType(TYPE_LISTENER_PEN_CHARGING_CHANGE);
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }
}
