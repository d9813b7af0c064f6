package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.command.configure.SDKConfigureType;
import com.renvivex.sdk.model.SDKAmsLoginStatus;
import com.renvivex.sdk.model.SDKToolbarType;

/**
 * Settings the OS service keeps for the whole panel.
 */
public class SDKConfigureHelper {

    /**
     * A single shared instance; it holds no state of its own.
     */
    public static final SDKConfigureHelper I = new SDKConfigureHelper();

    public void setAutoUpgrade(boolean enable) {
        // The flag is sent as the command's JSON data.
        Calls.send("SET_AUTO_UPGRADE", enable);
    }

    public boolean isAutoUpgradeEnable() {
        return Calls.bool("GET_AUTO_UPGRADE");
    }

    public String getDeviceAliasName() {
        return Calls.string("GET_DEVICE_ALIAS_NAME");
    }

    public void setDeviceAliasName(String name) {
        Calls.send("SET_DEVICE_ALIAS_NAME", name);
    }

    public String getMachineSN() {
        return Calls.string("GET_MACHINE_SN");
    }

    /** Sets the serial number (a service setting, e.g. when a board is replaced). */
    public void setMachineSN(String sn) {
        Calls.send("SET_MACHINE_SN", sn);
    }

    public SDKToolbarType getToolbarType() {
        // The command name is the enum constant's name, so renaming a SDKConfigureType constant
        // changes what is sent to the service.
        return Calls.json(SDKConfigureType.GET_TOOL_BAR_TYPE.name(), null, SDKToolbarType.class);
    }

    public void setToolbarType(SDKToolbarType type) {
        Calls.send(SDKConfigureType.SET_TOOL_BAR_TYPE.name(), type);
    }

    /** A free configuration value by key (null when never set). */
    public String getConfiguration(String key) {
        // The key goes as the argument with a null value.
        return Calls.string(SDKConfigureType.GET_CONFIGURATION.name(), Cmd.arg(key, null));
    }

    public void setConfiguration(String key, String value) {
        Calls.send(SDKConfigureType.SET_CONFIGURATION.name(), Cmd.arg(key, value));
    }

    public SDKAmsLoginStatus getAmsLoginStatus() {
        return Calls.json(SDKConfigureType.GET_AMS_LOGIN_STATUS.name(), null, SDKAmsLoginStatus.class);
    }

    public void setAmsLoginStatus(SDKAmsLoginStatus status) {
        // The status object is sent as JSON built from its fields.
        Calls.send(SDKConfigureType.SET_AMS_LOGIN_STATUS.name(), status);
    }

    /** Minutes after which the OS logs the AMS user out. */
    public int getAmsAutoLogoutTimeout() {
        return Calls.integer(SDKConfigureType.GET_AMS_AUTO_LOGOUT_TIMEOUT.name());
    }

    public void setAmsAutoLogoutTimeout(int minutes) {
        // The value is in minutes, as read back by getAmsAutoLogoutTimeout().
        Calls.send(SDKConfigureType.SET_AMS_AUTO_LOGOUT_TIMEOUT.name(), minutes);
    }

    public boolean isEyeCareEnabled() {
        return Calls.bool(SDKConfigureType.GET_EYE_CARE_MODE_STATE.name());
    }

    /** What the toolbar's call button does, as the OS's toolbar reads it. */
    public String getToolBarCallValue() {
        return Calls.string("GET_TOOL_BAR_CALL_VALUE");
    }

    public void setToolBarCallValue(String value) {
        Calls.send("SET_TOOL_BAR_CALL_VALUE", value);
    }
}
