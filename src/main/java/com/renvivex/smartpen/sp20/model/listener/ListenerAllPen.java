package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_ALL_PEN;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the all-pens request: every pen paired with the holder, empty when none is.
 */
public class ListenerAllPen extends BaseListenerEvent {
    private List<SmartPen20> mSmartPen20 = new ArrayList<>();

    public ListenerAllPen() {
        setType(TYPE_LISTENER_ALL_PEN);
    }

    public List<SmartPen20> getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(List<SmartPen20> smartPen20) {
        mSmartPen20 = smartPen20;
    }
}
