package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_PEN_HOLDER_VERSION;

/**
 * Answer to the holder (pairing box) firmware version request.
 */
public class ListenerPenHolderVersion extends BaseListenerEvent {

    /** 笔座固件版本号 */
    private String mVersion;

    public ListenerPenHolderVersion() {
        setType(TYPE_LISTENER_PEN_HOLDER_VERSION);
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }
}
