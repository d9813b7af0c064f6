package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.model.SDKUsbItem;

import java.util.List;

/**
 * Reply to GET_USB_ITEM_LIST: {"list": [ … ]}.
 */
public class RespGetUsbItemList {
    public List<SDKUsbItem> list;
}
