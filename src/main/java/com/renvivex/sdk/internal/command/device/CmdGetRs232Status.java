package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_RS232_STATUS of the OS service.
 */
public class CmdGetRs232Status extends Cmd {
    public CmdGetRs232Status() {
        super("GET_RS232_STATUS", null);
    }
}
