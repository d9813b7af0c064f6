package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.network.CmdGetIP;
import com.renvivex.sdk.internal.command.network.CmdGetMac;
import com.renvivex.sdk.internal.command.network.CmdIsCableNetworkConnected;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.common.RespStringResult;
import com.renvivex.sdk.util.ParseUtil;

public class SDKNetworkHelper {

    public static final SDKNetworkHelper I = new SDKNetworkHelper();

    public boolean isCableNetworkConnected() {
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdIsCableNetworkConnected()), RespBooleanResult.class).getResult();
    }

    public String getIP() {
        // The IP comes through decodeStringResponse, while getMac reads the result of a
        // RespStringResult JSON wrapper.
        return ParseUtil.decodeStringResponse(OpenSDK.getInstance().sendCommand(new CmdGetIP()));
    }

    public String getMac() {
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetMac()), RespStringResult.class).getResult();
    }

}
