package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.MODE_SEND;

import com.renvivex.smartpen.sp20.model.BaseEvent;

/**
 * Base of the requests sent to the pen service; the mode is fixed here and each subclass sets its
 * own type.
 */
public abstract class BaseSendEvent extends BaseEvent {
    public BaseSendEvent() {
        setMode(MODE_SEND);
    }
}
