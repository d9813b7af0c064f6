/*
 * Network command kinds: set and get for DHCP and DHCP info.
 */
package com.renvivex.sdk.internal.command.network;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum SDKNetworkType implements SDKParsable {
    SET_DHCP,
    SET_DHCP_INFO,
    GET_DHCP,
    GET_DHCP_INFO
}
