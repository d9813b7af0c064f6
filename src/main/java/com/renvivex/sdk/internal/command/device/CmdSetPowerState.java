package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

/**
 * Command SET_POWER_STATE of the OS service.
 */
public class CmdSetPowerState extends Cmd {
    public CmdSetPowerState(ISDKDeviceHelper.SDKPowerState state) {
        super("SET_POWER_STATE", state);
    }
}
