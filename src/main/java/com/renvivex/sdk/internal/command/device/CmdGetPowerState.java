package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_POWER_STATE of the OS service.
 */
public class CmdGetPowerState extends Cmd {
    public CmdGetPowerState() {
        super("GET_POWER_STATE", null);
    }
}
