package com.renvivex.sdk.model;

/**
 * Where a USB port is routed: to Android or to the PC module.
 */
public enum SDKUSBSource {
    ANDROID,
    PC
}
