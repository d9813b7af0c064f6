package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_CO2_VALUE of the OS service.
 */
public class CmdGetCO2Value extends Cmd {
    public CmdGetCO2Value() {
        // Carries no data; the name alone asks for the value.
        super("GET_CO2_VALUE", null);
    }
}
