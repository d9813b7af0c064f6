package com.renvivex.sdk.interfaces;

/**
 * Device Helper
 */
public interface ISDKDeviceHelper {

    /**
     * Power State
     */
    enum SDKPowerState {
        /**
         * LAST sits beside OFF and ON as a third power state, so a switch over this enum must
         * handle three cases.
         */
        OFF,
        ON,
        LAST
    }

    /**
     * Hdmi out resolution
     */
    enum SDKHdmiOutResolution{
        RESOLUTION_AUTO,
        RESOLUTION_1080,
        RESOLUTION_4K,
        /**
         * Constant order is not by resolution size, so ordinal comparisons do not rank
         * resolutions.
         */
        RESOLUTION_720;

    }
}
