package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command SET_HDMI_OUT_ENCRYPTION_ENABLED of the OS service.
 */
public class CmdSetHdmiOutEncryptionEnabled extends Cmd {
    public CmdSetHdmiOutEncryptionEnabled(boolean enabled) {
        super("SET_HDMI_OUT_ENCRYPTION_ENABLED", enabled);
    }
}
