package com.renvivex.sdk.model;

/**
 * The system toolbar shown by the OS.
 */
public enum SDKToolbarType {
    OFF,
    FLOAT_BAR
}
