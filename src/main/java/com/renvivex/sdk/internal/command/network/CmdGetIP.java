package com.renvivex.sdk.internal.command.network;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_IP of the OS service.
 */
public class CmdGetIP extends Cmd {
    public CmdGetIP() {
        super("GET_IP", null);
    }
}
