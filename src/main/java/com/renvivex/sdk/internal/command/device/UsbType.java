package com.renvivex.sdk.internal.command.device;

/**
 * The USB ports whose routing (to Android or to the PC module) the OS service switches.
 */
public enum UsbType {
    MIC,
    FRONT
}
