package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Command GET_USB_ITEM_LIST of the OS service.
 */
public class CmdGetUsbItemList extends Cmd {
    public CmdGetUsbItemList() {
        super("GET_USB_ITEM_LIST", null);
    }
}
