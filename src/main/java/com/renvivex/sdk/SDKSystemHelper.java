package com.renvivex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvivex.sdk.interfaces.ISDKSystemHelper;
import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.command.device.CmdGetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdSetUsbSource;
import com.renvivex.sdk.internal.command.device.UsbType;
import com.renvivex.sdk.internal.command.system.SDKSystemType;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.device.RespGetUsbSource;
import com.renvivex.sdk.model.SDKCallback;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUpgradeResult;
import com.renvivex.sdk.model.SDKUsbItem;
import com.renvivex.sdk.util.ParseUtil;
import com.renvivex.vtv.impl.ScreenRecordHelper;

import java.util.List;

/**
 * System operations (install, keys, reset, upgrades, power) and the older all-in-one API, whose
 * calls go to the newer helpers where those have them.
 */
public class SDKSystemHelper implements ISDKSystemHelper {

    public static final SDKSystemHelper I = new SDKSystemHelper();

    /**
     * Created on the first startRecordScreen and kept after finishRecordScreen, so later starts
     * reuse it; guarded by this object's lock.
     */
    private ScreenRecordHelper mScreenRecordHelper;

    public boolean isUnknownSourceEnabled() {
        return Calls.bool(SDKSystemType.GET_UNKNOWN_SOURCE_STATUS.name());
    }

    public void setUnknownSourceEnable(boolean enable) {
        Calls.send(SDKSystemType.SET_UNKNOWN_SOURCE_STATUS.name(), enable);
    }

    /** Installs an APK file with the system installer; false when the OS refuses it. */
    public boolean installAPK(String path) {
        return Calls.bool("INSTALL_APK", path);
    }

    public boolean installAPKSilent(String path) {
        // A null action means no broadcast is asked for.
        return installAPKSilent(path, null);
    }

    /** Installs without asking; the OS broadcasts the action (if any) when done. */
    public boolean installAPKSilent(String path, String action) {
        // The action travels as the key and the path as the value.
        return Calls.bool("INSTALL_APK_SILENT", Cmd.arg(action, path));
    }

    public boolean uninstallAPK(String packageName) {
        return Calls.bool("UNINSTALL_APK", packageName);
    }

    /** Injects a key press (android.view.KeyEvent key code) into the system. */
    public void sendKeyEvent(int keyCode) {
        Calls.send("SEND_KEY_EVENT", keyCode);
    }

    /** Restores the factory settings; the callback tells whether it was done. */
    public void resetSystem(final SDKCallback.OnInitSystemFinished callback) {
        // Posted with keepUserData false, so this is the asynchronous form of
        // factoryResetSystem(false).
        OpenSDK.getInstance().postCommand(Cmd.of("RESET_SYSTEM", false), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                callback.onInitSystemFinished(response.isSuccess());
            }
        });
    }

    /**
     * @param keepUserData whether the OS keeps the user's data
     */
    public boolean factoryResetSystem(boolean keepUserData) {
        // Blocks for the reply; false when the OS service reports failure.
        return Calls.send("RESET_SYSTEM", keepUserData).isSuccess();
    }

    public void upgradeOta(String path, OnUpgradeResult listener) {
        upgrade("UPGRADE_OTA", path, listener);
    }

    public void upgradeMcu(String path, OnUpgradeResult listener) {
        upgrade("UPGRADE_MCU", path, listener);
    }

    public void upgradeTouch(String path, OnUpgradeResult listener) {
        upgrade("UPGRADE_TOUCH", path, listener);
    }

    private void upgrade(String type, String path, final OnUpgradeResult listener) {
        // A failed response gives SDKUpgradeResult.FAILED instead of decoding the payload.
        OpenSDK.getInstance().postCommand(Cmd.of(type, path), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                listener.onUpgradeResult(response.isSuccess()
                        ? ParseUtil.decodeJSON(response, SDKUpgradeResult.class) : SDKUpgradeResult.FAILED);
            }
        });
    }

    public void powerOff() {
        Calls.send("POWER_OFF", null);
    }

    /** Shows the OS's power-off dialog, which powers off after the given seconds. */
    public void powerOffWithDialog(int seconds) {
        Calls.send("POWER_OFF_WITH_DIALOG", seconds);
    }

    public void reboot() {
        Calls.send("REBOOT", null);
    }

    public Bitmap getScreenShot(Context context) {
        return SDKMediaHelper.I.screenShot(context);
    }

    public Bitmap getScreenShot(Context context, boolean isSourceShot) {
        return isSourceShot ? SDKMediaHelper.I.sourceShot(context) : SDKMediaHelper.I.screenShot(context);
    }

    /**
     * @param isHalfSize whether the shot is scaled to half its width and height
     */
    public Bitmap getScreenShot(Context context, boolean isSourceShot, boolean isHalfSize) {
        Bitmap shot = getScreenShot(context, isSourceShot);
        // A null shot is passed through as is, and so is a full-size one when no halving is asked
        // for.
        if (shot == null || !isHalfSize) {
            return shot;
        }
        // Math.max keeps each side at least 1 pixel: 1921x1 becomes 960x1, not 960x0, which
        // createScaledBitmap would reject.
        Bitmap half = Bitmap.createScaledBitmap(shot, Math.max(1, shot.getWidth() / 2), Math.max(1, shot.getHeight() / 2), true);
        // The full-size shot is recycled here and must not be used afterwards.
        shot.recycle();
        return half;
    }

    /** Freezes the picture, or unfreezes it; returns whether it is frozen now. */
    public boolean freezeScreen() {
        // Each call toggles, so the result is the new state, not the state before.
        return Calls.bool("FREEZE_SCREEN");
    }

    /** Sets the MCU's clock to the system time. */
    public void updateMcuTime() {
        // Milliseconds since the epoch, taken from this device's clock at the moment of the call.
        Calls.send("SET_MCU_TIME", System.currentTimeMillis());
    }

    public String getProductVersion() {
        // Version getters delegate to SDKSystemInfoHelper, so each call is one round trip to the
        // OS service.
        return SDKSystemInfoHelper.I.getProductVersion();
    }

    public String getPanelVersion() {
        return SDKSystemInfoHelper.I.getPanelVersion();
    }

    public String getAndroidVersion() {
        // Read from the local build, not from the OS service.
        return Build.VERSION.RELEASE;
    }

    public String getMainCodeVersion() {
        return SDKSystemInfoHelper.I.getMainCodeVersion();
    }

    public String getMcuVersion() {
        return SDKSystemInfoHelper.I.getMcuVersion();
    }

    public String getTouchVersion() {
        return SDKSystemInfoHelper.I.getTouchVersion();
    }

    /** Firmware version of the panel's PS175 chip. */
    public String getPS175Version() {
        return Calls.string("GET_PS175_VERSION");
    }

    /** Firmware versions of the panel's two EP9461 chips. */
    public String getEP94611Version() {
        return Calls.string("GET_EP94611_VERSION");
    }

    public String getEP94612Version() {
        return Calls.string("GET_EP94612_VERSION");
    }

    public String getHDCP1() {
        return SDKSystemInfoHelper.I.getHDCP1();
    }

    public String getHDCP2() {
        return SDKSystemInfoHelper.I.getHDCP2();
    }

    public String getMac() {
        return SDKNetworkHelper.I.getMac();
    }

    /** The panel's LVDS (display link) setting. */
    public String getTVLvds() {
        return Calls.string("GET_TV_LVDS");
    }

    public String getEDIDChecksum() {
        return Calls.string("GET_EDID_CHECKSUM");
    }

    public String getBoardType() {
        return SDKSystemInfoHelper.I.getBoardType();
    }

    /** Runs a shell command as root in the OS service; true when it exits with 0. */
    public boolean executeCommandWithRoot(String command) {
        // The command string goes to the OS service as it stands.
        return Calls.bool("EXECUTE_COMMAND_WITH_ROOT", command);
    }

    public void postOsdStatus(boolean isOn) {
        SDKTouchHelper.I.postOsdStatus(isOn);
    }

    public void setTouchStatus(boolean enable) {
        SDKTouchHelper.I.setTouchStatus(enable);
    }

    public boolean isTouchEnable() {
        return SDKTouchHelper.I.isTouchEnable();
    }

    /** Whether the cable network is connected. */
    public boolean getNetworkState() {
        return SDKNetworkHelper.I.isCableNetworkConnected();
    }

    public void setAutoUpgrade(boolean enable) {
        SDKConfigureHelper.I.setAutoUpgrade(enable);
    }

    public boolean isAutoUpgradeEnable() {
        return SDKConfigureHelper.I.isAutoUpgradeEnable();
    }

    /**
     * Locks or unlocks the panel's keys.
     *
     * @param persist whether the lock is kept over a reboot
     */
    public void setKeyLockStatus(boolean lock, boolean persist) {
        // lock travels as the value and persist as the flag of the argument.
        Calls.send("SET_KEY_LOCK", Cmd.flagged(lock, persist));
    }

    public boolean isKeyLocked() {
        return Calls.bool("IS_KEY_LOCK");
    }

    /** Locks or unlocks the IR remote; persist as in setKeyLockStatus. */
    public void setIRLockStatus(boolean lock, boolean persist) {
        Calls.send("SET_IR_LOCK", Cmd.flagged(lock, persist));
    }

    public boolean isIRLocked() {
        return Calls.bool("IS_IR_LOCK");
    }

    public void setLEDLogoStatus(boolean on) {
        Calls.send("SET_LED_LOGO", on);
    }

    public boolean isLEDLogoEnable() {
        return Calls.bool("IS_LED_LOGO");
    }

    public void setRS232Status(boolean status) {
        SDKDeviceHelper.I.setRS232Status(status);
    }

    public boolean isRS232Enable() {
        return SDKDeviceHelper.I.isRS232Enable();
    }

    public void setScreenStatus(boolean on) {
        SDKDeviceHelper.I.setScreenStatus(on);
    }

    public boolean getScreenStatus() {
        return SDKDeviceHelper.I.isScreenOn();
    }

    public boolean hasWifiModule() {
        return SDKDeviceHelper.I.hasWifiModule();
    }

    public List<SDKUsbItem> getUsbItems() {
        return SDKDeviceHelper.I.getUsbItems();
    }

    /** Starts the vendor screen encoder; frames are then read with getRecordScreenData. */
    public synchronized void startRecordScreen() {
        // Synchronized with the read and finish methods so they all see the same helper.
        if (mScreenRecordHelper == null) {
            mScreenRecordHelper = new ScreenRecordHelper();
        }
        mScreenRecordHelper.startRecord();
    }

    /** Copies the next encoded frame into the buffer; returns its length (0 when none is ready). */
    public synchronized int getRecordScreenData(byte[] buffer) {
        // Returns -1 when recording was never started, distinct from 0 for no frame ready.
        return mScreenRecordHelper == null ? -1 : mScreenRecordHelper.getRecordData(buffer);
    }

    public synchronized void finishRecordScreen() {
        // Stopping keeps the helper; calling this before any start does nothing.
        if (mScreenRecordHelper != null) {
            mScreenRecordHelper.stopRecord();
        }
    }

    public void setFrontUsbSource(SDKUSBSource source) {
        // Front port only; the port is fixed by UsbType.FRONT.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.FRONT, source));
    }

    public SDKUSBSource getCurrentFrontUsbSource() {
        // Synchronous: blocks on sendCommand, then reads the source field of the decoded reply.
        return ParseUtil.decodeJSON(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.FRONT)), RespGetUsbSource.class).source;
    }

    public String getMachineSN() {
        return SDKConfigureHelper.I.getMachineSN();
    }

    public void setMachineSN(String sn) {
        SDKConfigureHelper.I.setMachineSN(sn);
    }

    /** Minutes without signal after which the panel goes to standby (0: never). */
    public void setNoSignalTime(int minutes) {
        // 0 turns standby on no signal off; no range check is made here.
        Calls.send("SET_NO_SIGNAL_TIME", minutes);
    }

    public int getNoSignalTime() {
        return Calls.integer("GET_NO_SIGNAL_TIME");
    }

    public boolean getPCStatus() {
        return SDKModuleHelper.I.getPCStatus();
    }

    public String getDeviceAliasName() {
        return SDKConfigureHelper.I.getDeviceAliasName();
    }

    public void setDeviceAliasName(String name) {
        SDKConfigureHelper.I.setDeviceAliasName(name);
    }

    public String getEncryptedDeviceName() {
        return SDKSystemInfoHelper.I.getEncryptedDeviceName();
    }

    public boolean isMultiPointsWriting() {
        return SDKSystemInfoHelper.I.isMultiPointsWriting();
    }
}
