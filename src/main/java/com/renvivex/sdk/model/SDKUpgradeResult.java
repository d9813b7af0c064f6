package com.renvivex.sdk.model;

/**
 * Outcome of an OTA, MCU or touch firmware upgrade.
 */
public enum SDKUpgradeResult {
    SUCCESS,
    FILE_NOT_FOUND,
    FAILED
}
