package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command SET_RS232_STATUS of the OS service.
 */
public class CmdSetRs232Status extends Cmd {
    public CmdSetRs232Status(boolean enabled) {
        super("SET_RS232_STATUS", enabled);
    }
}
