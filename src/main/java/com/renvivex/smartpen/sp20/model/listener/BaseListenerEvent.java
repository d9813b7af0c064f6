package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.MODE_LISTENER;

import com.renvivex.smartpen.sp20.model.BaseEvent;

/**
 * Base of the events the pen service reports; the mode is fixed here and each subclass sets its
 * own type.
 */
public abstract class BaseListenerEvent extends BaseEvent {
    public BaseListenerEvent() {
        setMode(MODE_LISTENER);
    }
}
