package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * A device command named by an SDKDeviceType constant, with optional data.
 */
public class CmdDevice extends Cmd {
    /**
     * Private: built only through obtain, which names the command after the SDKDeviceType
     * constant.
     */
    private CmdDevice(SDKDeviceType type, Object data) {
        super(type.name(), data);
    }

    public static CmdDevice obtain(SDKDeviceType type) {
        return new CmdDevice(type, null);
    }

    public static CmdDevice obtain(SDKDeviceType type, Object data) {
        return new CmdDevice(type, data);
    }
}
