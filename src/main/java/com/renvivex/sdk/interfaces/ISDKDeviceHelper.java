/*
 * Declares the device-control contract: paired setters and getters for screen status, RS232, power
 * state, HDMI-out encryption and microphone USB source, plus read-only queries for USB items,
 * Wi-Fi module presence, lux and CO2 readings, and panel margin and neighbors. The nested enums
 * give the value sets for power state and HDMI-out resolution, though no method here takes or
 * returns SDKHdmiOutResolution.
 */
package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.model.SDKPanelMargin;
import com.renvivex.sdk.model.SDKPanelNeighbors;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUsbItem;

import java.util.List;

/**
 * Device Helper
 */
public interface ISDKDeviceHelper {

    /**
     * Power State
     */
    enum SDKPowerState {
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
        RESOLUTION_720;

    }

    void setScreenStatus(boolean status);

    void switchScreenStatus();

    boolean isScreenOn();

    boolean isRS232Enable();

    void setRS232Status(boolean status);

    List<SDKUsbItem> getUsbItems();

    boolean hasWifiModule();

    int getCurrentLuxSensorValue();

    int getCO2Value();

    SDKPanelMargin getPanelMargin();

    SDKPanelNeighbors getPanelNeighbors();

    /**
     * Neighbor data travels as a raw byte array, read back through getDataForNeighbors; the
     * interface sets no format or length for it.
     */
    void setDataForNeighbors(byte[] data);

    byte[] getDataForNeighbors();

    void setPowerState(SDKPowerState state);

    SDKPowerState getPowerState();

    void setHdmiOutEncryptionEnabled(boolean status);

    boolean getHdmiOutEncryptionEnabled();

    void setMicUSBSource(SDKUSBSource usbSource);

    SDKUSBSource getMicUSBSource();
}
