/*
 * Send event of type 3 that carries an on/off flag plus an enable type choosing which feature the
 * flag applies to: SPOTLIGHT (0) or PAGE_UP_PAGE_DOWN (1).
 */
package com.renvivex.smartpen.sp20.model.send;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_SEND_SPOTLIGHT_ENABLE;

public class SendSpotlightEnableEvent extends BaseSendEvent {

    public final static int SPOTLIGHT = 0;
    public final static int PAGE_UP_PAGE_DOWN = 1;

    private boolean mEnable;
    /**
     * This value is not validated, and when unset it reads 0, which equals SPOTLIGHT.
     */
    private int mEnableType;

    public SendSpotlightEnableEvent(){
        setType(TYPE_SEND_SPOTLIGHT_ENABLE);
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public int getEnableType() {
        return mEnableType;
    }

    public void setEnableType(int enableType) {
        mEnableType = enableType;
    }

}
