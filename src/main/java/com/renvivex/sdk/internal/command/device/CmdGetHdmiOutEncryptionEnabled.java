package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_HDMI_OUT_ENCRYPTION_ENABLED of the OS service.
 */
public class CmdGetHdmiOutEncryptionEnabled extends Cmd {
    public CmdGetHdmiOutEncryptionEnabled() {
        super("GET_HDMI_OUT_ENCRYPTION_ENABLED", null);
    }
}
