package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.systeminfo.SDKSystemInfoType;

/**
 * Versions and identity of the panel, as the OS service reports them.
 */
public class SDKSystemInfoHelper {

    /**
     * Stateless shared instance. Every getter asks the OS service again; this class keeps no copy.
     */
    public static final SDKSystemInfoHelper I = new SDKSystemInfoHelper();

    public String getProductModel() {
        return Calls.string("GET_PRODUCT_MODEL");
    }

    public String getProductVersion() {
        return Calls.string("GET_PRODUCT_VERSION");
    }

    public String getPanelVersion() {
        return Calls.string("GET_PANEL_VERSION");
    }

    public String getReleaseVersion() {
        return Calls.string("GET_RELEASE_VERSION");
    }

    public String getBootVersion() {
        return Calls.string("GET_BOOT_VERSION");
    }

    public String getMainCodeVersion() {
        return Calls.string("GET_MAIN_CODE_VERSION");
    }

    public String getMcuVersion() {
        return Calls.string("GET_MCU_VERSION");
    }

    public String getTouchVersion() {
        return Calls.string("GET_TOUCH_VERSION");
    }

    /** HDCP 1.x key state of the panel. */
    public String getHDCP1() {
        return Calls.string("GET_HDCP1");
    }

    /** HDCP 2.x key state of the panel. */
    public String getHDCP2() {
        return Calls.string("GET_HDCP2");
    }

    public String getBoardType() {
        return Calls.string("GET_BOARD_TYPE");
    }

    public String getEncryptedDeviceName() {
        return Calls.string("GET_ENCRYPTED_DEVICE_NAME");
    }

    /** Whether the touch frame takes several touch points at once. */
    public boolean isMultiPointsWriting() {
        return Calls.bool("IS_MULTI_POINTS_WRITING");
    }

    public String getOpenSDKServiceVersion() {
        // Version of the OS service itself, as the service reports it.
        return Calls.string("GET_OPEN_SDK_SERVICE_VERSION");
    }

    /** CPU temperature in degrees Celsius. */
    public int getCpuTemperature() {
        // The command name is the enum constant's name, so renaming GET_CPU_TEMPERATURE changes
        // what is asked.
        return Calls.integer(SDKSystemInfoType.GET_CPU_TEMPERATURE.name());
    }
}
