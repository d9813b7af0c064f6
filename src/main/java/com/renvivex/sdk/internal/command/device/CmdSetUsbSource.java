package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.model.SDKUSBSource;

/**
 * Command SET_USB_SOURCE of the OS service.
 */
public class CmdSetUsbSource extends Cmd {
    public CmdSetUsbSource(UsbType type, SDKUSBSource source) {
        super("SET_USB_SOURCE", arg(type, source));
    }
}
