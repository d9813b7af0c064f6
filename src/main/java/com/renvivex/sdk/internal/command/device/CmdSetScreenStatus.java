/*
 * Wraps one on/off flag for a set-screen-status command, with a getter and setter.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Command to set the screen status
 */
public class CmdSetScreenStatus implements SDKParsable {
    private boolean mIsOn;

    /**
     * The private no-argument constructor is reached only through this(), so outside callers must
     * supply the flag.
     */
    private CmdSetScreenStatus() {}

    public CmdSetScreenStatus(boolean isOn) {
        this();
        mIsOn = isOn;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setOn(boolean on) {
        mIsOn = on;
    }
}
