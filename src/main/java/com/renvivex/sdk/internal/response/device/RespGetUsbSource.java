package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.model.SDKUSBSource;

/**
 * Reply to GET_USB_SOURCE: {"source": "ANDROID"}.
 */
public class RespGetUsbSource {
    public SDKUSBSource source;
}
