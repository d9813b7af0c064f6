package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command SWITCH_SCREEN_STATUS of the OS service.
 */
public class CmdSwitchScreenStatus extends Cmd {
    public CmdSwitchScreenStatus() {
        super("SWITCH_SCREEN_STATUS", null);
    }
}
