package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command HAS_WIFI_MODULE of the OS service.
 */
public class CmdHasWifiModule extends Cmd {
    public CmdHasWifiModule() {
        super("HAS_WIFI_MODULE", null);
    }
}
