package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

/**
 * Reply to GET_POWER_STATE: {"powerState": "ON"}.
 */
public class RespGetPowerState {
    public ISDKDeviceHelper.SDKPowerState powerState;
}
