package com.renvivex.sdk.internal.command.network;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_MAC of the OS service.
 */
public class CmdGetMac extends Cmd {
    public CmdGetMac() {
        super("GET_MAC", null);
    }
}
