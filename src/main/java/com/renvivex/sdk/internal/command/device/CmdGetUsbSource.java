package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_USB_SOURCE of the OS service.
 */
public class CmdGetUsbSource extends Cmd {
    public CmdGetUsbSource(UsbType type) {
        super("GET_USB_SOURCE", arg(type, null));
    }
}
