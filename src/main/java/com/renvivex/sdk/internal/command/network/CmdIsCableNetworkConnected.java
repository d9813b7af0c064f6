package com.renvivex.sdk.internal.command.network;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command IS_CABLE_NETWORK_CONNECTED of the OS service.
 */
public class CmdIsCableNetworkConnected extends Cmd {
    public CmdIsCableNetworkConnected() {
        super("IS_CABLE_NETWORK_CONNECTED", null);
    }
}
