package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_LUX_SENSOR_VALUE of the OS service.
 */
public class CmdGetLuxSensorValue extends Cmd {
    public CmdGetLuxSensorValue() {
        super("GET_LUX_SENSOR_VALUE", null);
    }
}
