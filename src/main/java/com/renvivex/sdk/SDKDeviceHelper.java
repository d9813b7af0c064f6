package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;
import com.renvivex.sdk.internal.command.device.CmdDevice;
import com.renvivex.sdk.internal.command.device.CmdGetCO2Value;
import com.renvivex.sdk.internal.command.device.CmdGetHdmiOutEncryptionEnabled;
import com.renvivex.sdk.internal.command.device.CmdGetLuxSensorValue;
import com.renvivex.sdk.internal.command.device.CmdGetPowerState;
import com.renvivex.sdk.internal.command.device.CmdGetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdGetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdGetUsbItemList;
import com.renvivex.sdk.internal.command.device.CmdGetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdHasWifiModule;
import com.renvivex.sdk.internal.command.device.CmdSetHdmiOutEncryptionEnabled;
import com.renvivex.sdk.internal.command.device.CmdSetPowerState;
import com.renvivex.sdk.internal.command.device.CmdSetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdSetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdSetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdSwitchScreenStatus;
import com.renvivex.sdk.internal.command.device.SDKDeviceType;
import com.renvivex.sdk.internal.command.device.UsbType;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.device.RespGetPowerState;
import com.renvivex.sdk.internal.response.device.RespGetUsbItemList;
import com.renvivex.sdk.internal.response.device.RespGetUsbSource;
import com.renvivex.sdk.model.SDKPanelMargin;
import com.renvivex.sdk.model.SDKPanelNeighbors;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUsbItem;
import com.renvivex.sdk.util.ParseUtil;
import com.renvivex.sdk.util.RLog;

import java.util.List;

public class SDKDeviceHelper implements ISDKDeviceHelper {

    /**
     * Shared instance for callers; the class has no fields of its own, so every call goes straight
     * to OpenSDK.
     */
    public static final SDKDeviceHelper I = new SDKDeviceHelper();

    @Override
    public void setScreenStatus(boolean status) {
        OpenSDK.getInstance().sendCommand(new CmdSetScreenStatus(status));
    }

    @Override
    public void switchScreenStatus() {
        OpenSDK.getInstance().sendCommand(new CmdSwitchScreenStatus());
    }

    @Override
    public boolean isScreenOn() {
        // The reply is parsed as JSON into RespBooleanResult and its result read, while
        // isRS232Enable below uses the shorter decodeBooleanResponse path for the same kind of
        // answer.
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetScreenStatus()), RespBooleanResult.class).getResult();
    }

    @Override
    public boolean isRS232Enable() {
        return ParseUtil.decodeBooleanResponse(OpenSDK.getInstance().sendCommand(new CmdGetRs232Status()));
    }

    @Override
    public void setRS232Status(boolean status) {
        OpenSDK.getInstance().sendCommand(new CmdSetRs232Status(status));
    }

    @Override
    public List<SDKUsbItem> getUsbItems() {
        // Only the list field of the decoded reply is returned; the wrapper object is dropped.
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetUsbItemList()), RespGetUsbItemList.class).list;
    }

    @Override
    public boolean hasWifiModule() {
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdHasWifiModule()), RespBooleanResult.class).getResult();
    }

    @Override
    public int getCurrentLuxSensorValue() {
        // Lux and CO2 readings come back as a single integer from decodeIntResponse, with no unit
        // conversion or range check here.
        return ParseUtil.decodeIntResponse(OpenSDK.getInstance().sendCommand(new CmdGetLuxSensorValue()));
    }

    @Override
    public int getCO2Value() {
        return ParseUtil.decodeIntResponse(OpenSDK.getInstance().sendCommand(new CmdGetCO2Value()));
    }

    @Override
    public SDKPanelMargin getPanelMargin() {
        // Panel margin and neighbors use the generic CmdDevice.obtain with an SDKDeviceType tag
        // rather than a dedicated command class. The reply is decoded straight into the public
        // model class instead of a response wrapper.
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.GET_PANEL_MARGIN)), SDKPanelMargin.class);
    }

    @Override
    public SDKPanelNeighbors getPanelNeighbors() {
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.GET_PANEL_NEIGHBORS)), SDKPanelNeighbors.class);
    }

    @Override
    public void setDataForNeighbors(byte[] s) {
        // A null array is logged with a fresh NullPointerException so the log carries a stack
        // trace, and nothing is sent.
        if (s == null) {
            RLog.e("SDKDeviceHelper", "Data can not be null!", new NullPointerException());
            return;
        }
        // At most five bytes go to the device. An 8-byte input sends only bytes 0 to 4, while a
        // 3-byte or empty array is sent unchanged.
        if (s.length > 5) {
            byte[] temp = new byte[5];
            System.arraycopy(s, 0, temp, 0, 5);
            OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.SET_DATA_FOR_NEIGHBORS, temp));
        } else {
            OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.SET_DATA_FOR_NEIGHBORS, s));
        }
    }

    @Override
    public byte[] getDataForNeighbors() {
        // Counterpart of setDataForNeighbors, using the same generic command path with the GET tag
        // and decoding the reply as raw bytes.
        return ParseUtil.decodeByteArrayResponse(OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.GET_DATA_FOR_NEIGHBORS)));
    }

    @Override
    public void setPowerState(SDKPowerState state) {
        OpenSDK.getInstance().sendCommand(new CmdSetPowerState(state));
    }

    @Override
    public SDKPowerState getPowerState() {
        // Returns the powerState field of RespGetPowerState, the same SDKPowerState type that
        // setPowerState sends.
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetPowerState()), RespGetPowerState.class).powerState;
    }

    @Override
    public void setHdmiOutEncryptionEnabled(boolean status) {
        OpenSDK.getInstance().sendCommand(new CmdSetHdmiOutEncryptionEnabled(status));
    }

    @Override
    public boolean getHdmiOutEncryptionEnabled() {
        return ParseUtil.decodeBooleanResponse(OpenSDK.getInstance().sendCommand(new CmdGetHdmiOutEncryptionEnabled()));
    }

    @Override
    public void setMicUSBSource(SDKUSBSource usbSource) {
        // Both MIC methods pass UsbType.MIC, so the set and get calls address the same USB input;
        // no other UsbType value is used in this class.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.MIC, usbSource));
    }

    @Override
    public SDKUSBSource getMicUSBSource() {
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.MIC)), RespGetUsbSource.class).source;
    }

}
