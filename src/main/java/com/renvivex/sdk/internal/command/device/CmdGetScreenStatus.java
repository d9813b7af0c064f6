package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_SCREEN_STATUS of the OS service.
 */
public class CmdGetScreenStatus extends Cmd {
    public CmdGetScreenStatus() {
        super("GET_SCREEN_STATUS", null);
    }
}
