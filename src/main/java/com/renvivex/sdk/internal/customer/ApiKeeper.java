package com.renvivex.sdk.internal.customer;

import android.graphics.Rect;

import com.renvivex.sdk.OsEventBus;
import com.renvivex.sdk.SDKAudioHelper;
import com.renvivex.sdk.SDKConfigureHelper;
import com.renvivex.sdk.SDKDeviceHelper;
import com.renvivex.sdk.SDKMediaHelper;
import com.renvivex.sdk.SDKModuleHelper;
import com.renvivex.sdk.SDKNetworkHelper;
import com.renvivex.sdk.SDKPictureHelper;
import com.renvivex.sdk.SDKSourceHelper;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.SDKSystemInfoHelper;
import com.renvivex.sdk.SDKTouchHelper;
import com.renvivex.sdk.interfaces.Callback;
import com.renvivex.sdk.interfaces.ISDKAudioHelper;
import com.renvivex.sdk.interfaces.ISDKDeviceHelper;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import com.renvivex.sdk.interfaces.ISDKSourceHelper;
import com.renvivex.sdk.interfaces.ISDKSystemHelper;
import com.renvivex.sdk.internal.callback.SDKBooleanCallback;
import com.renvivex.sdk.model.SDKCallback;
import com.renvivex.sdk.model.SDKToolbarType;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUpgradeResult;

import java.util.ArrayList;

/**
 * ApiKeeper keeps all externally exposed APIs.
 */
class ApiKeeper {

    /**
     * The constructor is private, so only code inside ApiKeeper can create an instance; all the
     * calls below run, in source order, only when that happens.
     */
    private ApiKeeper() {
        // OsEventBus
        OsEventBus.getInstance().register(this);
        // The three bus calls run back to back on this same instance, and the result of
        // isRegistered is dropped.
        OsEventBus.getInstance().unregister(this);
        OsEventBus.getInstance().isRegistered(this);

        // SDKAudioHelper
        {
            SDKAudioHelper.I.getVolume();
            // Each int setter in this block is passed 0, paired with the matching getter so both
            // directions of every setting are referenced.
            SDKAudioHelper.I.setVolume(0);
            SDKAudioHelper.I.getBass();
            SDKAudioHelper.I.setBass(0);
            SDKAudioHelper.I.getTreble();
            SDKAudioHelper.I.setTreble(0);
            SDKAudioHelper.I.getBalance();
            SDKAudioHelper.I.setBalance(0);
            SDKAudioHelper.I.getSoundMode();
            SDKAudioHelper.I.setSoundMode(ISDKAudioHelper.SDKSoundMode.AMP_PEQ_CUSTOM);

            // Both setMute overloads are named: the two-flag form here and the single-flag form on
            // the next line.
            SDKAudioHelper.I.setMute(true, false);
            SDKAudioHelper.I.setMute(true);
            SDKAudioHelper.I.isMuteEnabled();
        }

        // SDKSourceHelper
        {
            SDKSourceHelper.I.getCurrentSource();
            SDKSourceHelper.I.changeSource(ISDKSourceHelper.SDKSourceItem.HDMI1);
            // This overload takes an OnSourceChanged listener whose onSourceChanged body is empty,
            // so the reported source is ignored.
            SDKSourceHelper.I.changeSource(ISDKSourceHelper.SDKSourceItem.HDMI1,
                    new ISDKSourceHelper.OnSourceChanged() {
                        @Override
                        public void onSourceChanged(ISDKSourceHelper.SDKSourceItem source) {

                        }
                    });
            SDKSourceHelper.I.isAllowSourceAlias();
            SDKSourceHelper.I.setAllowSourceAlias(true);
            // The empty ArrayList gets its element type from saveAlias's parameter through the
            // diamond operator, so no type argument is written here.
            SDKSourceHelper.I.saveAlias(new ArrayList<>());
            SDKSourceHelper.I.isForceSourceEnabled();
            SDKSourceHelper.I.getForceSource();
            SDKSourceHelper.I.setForceSource(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKSourceHelper.I.disableForceSource();
            SDKSourceHelper.I.isCurrentSourceStable();
            SDKSourceHelper.I.getExistentSourceModelList();
            SDKSourceHelper.I.getExistentSourceNameList();
            SDKSourceHelper.I.getAvailableSourceModelList();
            SDKSourceHelper.I.getAvailableSourceNameList();
            SDKSourceHelper.I.getSignalSources();
        }

        // SDKPictureHelper
        {
            SDKPictureHelper.I.getPictureMode();
            SDKPictureHelper.I.setPictureMode(ISDKPictureHelper.SDKPictureMode.PICTURE_NORMAL);
            // Each picture property below appears twice, once for an explicit source (always
            // HDMI1) and once through the InCurrentSource variant, followed by its getter and
            // setter.
            SDKPictureHelper.I.isPictureModeSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isPictureModeSupportedInCurrentSource();
            SDKPictureHelper.I.isBrightnessSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isBrightnessSupportedInCurrentSource();
            SDKPictureHelper.I.getBrightness();
            SDKPictureHelper.I.setBrightness(0);
            SDKPictureHelper.I.isSharpnessSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isSharpnessSupportedInCurrentSource();
            SDKPictureHelper.I.getSharpness();
            SDKPictureHelper.I.setSharpness(0);
            SDKPictureHelper.I.isContrastSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isContrastSupportedInCurrentSource();
            SDKPictureHelper.I.getContrast();
            SDKPictureHelper.I.setContrast(0);
            SDKPictureHelper.I.isHueSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isHueSupportedInCurrentSource();
            SDKPictureHelper.I.getHue();
            SDKPictureHelper.I.setHue(0);
            SDKPictureHelper.I.isColorTempSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isColorTempSupportedInCurrentSource();
            SDKPictureHelper.I.getColorTemp();
            SDKPictureHelper.I.setColorTemp(ISDKPictureHelper.SDKColorTemp.MS_COLOR_TEMP_WARM);
            SDKPictureHelper.I.getBackLight();
            // Backlight is the one picture setter here given 100 rather than 0.
            SDKPictureHelper.I.setBackLight(100);
            SDKPictureHelper.I.isAutoLightSupported();
            SDKPictureHelper.I.isAutoLightEnabled();
            SDKPictureHelper.I.setAutoLightEnable(true);
            SDKPictureHelper.I.getPicHorizon();
            SDKPictureHelper.I.setPicHorizon(0);
            SDKPictureHelper.I.getPicVertical();
            SDKPictureHelper.I.setPicVertical(0);
            SDKPictureHelper.I.getPicClock();
            SDKPictureHelper.I.setPicClock(0);
            SDKPictureHelper.I.getPicPhase();
            SDKPictureHelper.I.setPicPhase(0);
            // This autoSetVGA overload takes an SDKBooleanCallback; deprecated() names the other
            // overload, which takes a VGAAutoSetListener instead.
            SDKPictureHelper.I.autoSetVGA(new SDKBooleanCallback() {
                @Override
                public void onCall(boolean isSuccess) {

                }
            });
            SDKPictureHelper.I.isVgaAdjustSupported();

            // The 16x9, 4x3 and P2P support checks each come in a current-source and an
            // explicit-source form, before getSolution and setSolution.
            SDKPictureHelper.I.isSolution16x9SupportedInCurrentSource();
            SDKPictureHelper.I.isSolution16x9Supported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isSolution4x3SupportedInCurrentSource();
            SDKPictureHelper.I.isSolution4x3Supported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.isSolutionP2pSupportedInCurrentSource();
            SDKPictureHelper.I.isSolutionP2pSupported(ISDKSourceHelper.SDKSourceItem.HDMI1);
            SDKPictureHelper.I.getSolution();
            SDKPictureHelper.I.setSolution(ISDKPictureHelper.SDKSolution.SOLUTION_4_3);
        }

        // SDKSystemHelper
        {
            SDKSystemHelper.I.isUnknownSourceEnabled();
            SDKSystemHelper.I.setUnknownSourceEnable(true);

            // installAPK and the first installAPKSilent get only a path; the three-argument
            // overload below adds an action string.
            SDKSystemHelper.I.installAPK("sdcard/test.apk");
            SDKSystemHelper.I.installAPKSilent("sdcard/test.apk");
            SDKSystemHelper.I.installAPKSilent("sdcard/test.apk", "action");
            SDKSystemHelper.I.uninstallAPK("com.renvivex.test");
            // KeyEvent is written with its full android.view package because it is not among the
            // imports.
            SDKSystemHelper.I.sendKeyEvent(android.view.KeyEvent.KEYCODE_BACK);


            // resetSystem reports through an OnInitSystemFinished callback whose body is empty, so
            // its success flag is not read.
            SDKSystemHelper.I.resetSystem(new SDKCallback.OnInitSystemFinished() {
                @Override
                public void onInitSystemFinished(boolean isSuccess) {

                }
            });

            // The OTA, MCU and touch upgrade calls share one shape: an empty path string plus an
            // OnUpgradeResult callback with an empty body.
            SDKSystemHelper.I.upgradeOta("", new ISDKSystemHelper.OnUpgradeResult() {
                @Override
                public void onUpgradeResult(SDKUpgradeResult responseCode) {

                }
            });
            SDKSystemHelper.I.upgradeMcu("", new ISDKSystemHelper.OnUpgradeResult() {
                @Override
                public void onUpgradeResult(SDKUpgradeResult responseCode) {

                }
            });
            SDKSystemHelper.I.upgradeTouch("", new ISDKSystemHelper.OnUpgradeResult() {
                @Override
                public void onUpgradeResult(SDKUpgradeResult responseCode) {

                }
            });

            // powerOff takes no arguments, while powerOffWithDialog is passed 10.
            SDKSystemHelper.I.powerOff();
            SDKSystemHelper.I.powerOffWithDialog(10);

            SDKSystemHelper.I.reboot();
        }

        // SDKDeviceHelper
        {
            // Screen state can be set explicitly, toggled by switchScreenStatus, or read back by
            // isScreenOn.
            SDKDeviceHelper.I.setScreenStatus(true);
            SDKDeviceHelper.I.switchScreenStatus();
            SDKDeviceHelper.I.isScreenOn();

            SDKDeviceHelper.I.isRS232Enable();
            SDKDeviceHelper.I.setRS232Status(true);

            SDKDeviceHelper.I.getUsbItems();

            SDKDeviceHelper.I.hasWifiModule();


            // setPowerState and setHdmiOutEncryptionEnabled are each followed by the getter for
            // the same property.
            SDKDeviceHelper.I.setPowerState(ISDKDeviceHelper.SDKPowerState.OFF);
            SDKDeviceHelper.I.getPowerState();
            SDKDeviceHelper.I.setHdmiOutEncryptionEnabled(true);
            SDKDeviceHelper.I.getHdmiOutEncryptionEnabled();


            //获取光传感器值
            SDKDeviceHelper.I.getCurrentLuxSensorValue();
        }

        // SDKConfigureHelper
        {
            // Each configure setter sits beside its getter; the alias and the setConfiguration key
            // and value are all empty strings.
            SDKConfigureHelper.I.setAutoUpgrade(true);
            SDKConfigureHelper.I.isAutoUpgradeEnable();
            SDKConfigureHelper.I.getDeviceAliasName();
            SDKConfigureHelper.I.setDeviceAliasName("");
            SDKConfigureHelper.I.getMachineSN();
            SDKConfigureHelper.I.setToolbarType(SDKToolbarType.FLOAT_BAR);
            SDKConfigureHelper.I.getToolbarType();

            SDKConfigureHelper.I.setConfiguration("", "");
            SDKConfigureHelper.I.getConfiguration("");
        }

        // SDKSystemInfoHelper
        {
            // These version and hardware-info getters take no arguments; several share their names
            // with older SDKSystemHelper methods named in deprecated().
            SDKSystemInfoHelper.I.getProductModel();
            SDKSystemInfoHelper.I.getProductVersion();
            SDKSystemInfoHelper.I.getPanelVersion();
            SDKSystemInfoHelper.I.getReleaseVersion();
            SDKSystemInfoHelper.I.getBootVersion();
            SDKSystemInfoHelper.I.getMainCodeVersion();
            SDKSystemInfoHelper.I.getMcuVersion();
            SDKSystemInfoHelper.I.getTouchVersion();

            SDKSystemInfoHelper.I.getHDCP1();
            SDKSystemInfoHelper.I.getHDCP2();

            SDKSystemInfoHelper.I.getBoardType();
            SDKSystemInfoHelper.I.getEncryptedDeviceName();
            SDKSystemInfoHelper.I.isMultiPointsWriting();
            SDKSystemInfoHelper.I.getOpenSDKServiceVersion();

            SDKSystemInfoHelper.I.getCpuTemperature();

        }

        // SDKTouchHelper
        {
            SDKTouchHelper.I.setTouchStatus(true);
            SDKTouchHelper.I.isTouchEnable();
            SDKTouchHelper.I.getTouchPoint();

            // The no-touch area uses id 0 and a Rect built by its no-argument constructor, which
            // leaves all four edges at 0; the next line removes that same id 0.
            SDKTouchHelper.I.addOrUpdateNoTouchArea(0, new Rect());
            SDKTouchHelper.I.removeNoTouchArea(0);
            SDKTouchHelper.I.removeAllNoTouchAreaAndOsd();

            // isOsdOn reads the OSD state and postOsdStatus sets it to true.
            SDKTouchHelper.I.isOsdOn();
            SDKTouchHelper.I.postOsdStatus(true);
        }

        // SDKModuleHelper
        SDKModuleHelper.I.hasPcModule();
        // Unlike the other groups, the module calls are not wrapped in a block of their own.
        SDKModuleHelper.I.getPCStatus();
        SDKModuleHelper.I.startPc();
        SDKModuleHelper.I.stopPc();

        // SDKNetworkHelper
        {
            // The three network getters take no arguments.
            SDKNetworkHelper.I.isCableNetworkConnected();
            SDKNetworkHelper.I.getIP();
            SDKNetworkHelper.I.getMac();
        }

        // SDKMediaHelper
        {
            // screenShot and sourceShot are passed null for their only argument.
            SDKMediaHelper.I.screenShot(null);
            SDKMediaHelper.I.sourceShot(null);
            // saveSourceShot is named in both forms, with and without a leading path string, each
            // with a Callback<String> whose call body is empty.
            SDKMediaHelper.I.saveSourceShot(new Callback<String>() {
                @Override
                public void call(String data) {

                }
            });
            SDKMediaHelper.I.saveSourceShot("", new Callback<String>() {
                @Override
                public void call(String data) {

                }
            });
            // saveScreenShot mirrors saveSourceShot's two forms but is passed null for the
            // callback.
            SDKMediaHelper.I.saveScreenShot(null);
            SDKMediaHelper.I.saveScreenShot("", null);
        }

        // deprecated() runs last, after every current-API call above has finished.
        deprecated();

    }

    /**
     * Names the older overloads and methods: short-typed setters, source-qualified audio calls
     * given a null source, a listener register and unregister pair, and SDKSystemHelper methods
     * whose names also appear on the newer helpers.
     */
    private void deprecated() {

        // ISDKAudio
        {
            //set volume with source item
            SDKAudioHelper.I.setVolume(null, 0);

            // sound reset
            SDKAudioHelper.I.setBass((short) 0);
            // The (short) casts matter: a bare literal 0 is an int and picks the int overload used
            // in the constructor, while the cast picks the short-typed overload.
            SDKAudioHelper.I.setTreble((short) 0);
            SDKAudioHelper.I.setBalance((short) 0);

            // set sound mode
            SDKAudioHelper.I.setSoundMode(null, ISDKAudioHelper.SDKSoundMode.AMP_PEQ_CUSTOM);
            // getSoundMode(null) is the source-qualified variant, unlike the no-argument
            // getSoundMode in the constructor.
            SDKAudioHelper.I.getSoundMode(null);

            // notify
            ISDKAudioHelper.SDKAudioNotifyListener l = new ISDKAudioHelper.SDKAudioNotifyListener() {
                @Override
                public void onVolumeChanged() {

                }
            };
            // The same listener object l goes to both register and unregister, so the pair refers
            // to one instance.
            SDKAudioHelper.I.registerNotifyListener(l);
            SDKAudioHelper.I.unregisterNotifyListener(l);
        }

        // ISDKChannel
        {
            // These source calls come from the older channel interface and take no arguments,
            // except setForcePowerChannel, which gets an empty name.
            SDKSourceHelper.I.getLastSource();
            SDKSourceHelper.I.changeToLastSource();
            SDKSourceHelper.I.requestSignalSources();
            SDKSourceHelper.I.getForcePowerChannelList();
            SDKSourceHelper.I.isForceChoice();
            SDKSourceHelper.I.getForcePowerChannelName();
            SDKSourceHelper.I.setForcePowerChannel("");
            SDKSourceHelper.I.setPowerChannelWithLast();
            // release() is the last source call in this group.
            SDKSourceHelper.I.release();
        }

        // ISDKPicture2
        {
            // pic adjustment
            SDKPictureHelper.I.setBrightness((short) 0);
            // As with the audio setters, each (short) cast picks the short overload for sharpness,
            // contrast and hue.
            SDKPictureHelper.I.setSharpness((short) 0);
            SDKPictureHelper.I.setContrast((short) 0);
            SDKPictureHelper.I.setHue((short) 0);

            // automatic VGA
            SDKPictureHelper.I.autoSetVGA(new ISDKPictureHelper.VGAAutoSetListener() {
                // The VGAAutoSetListener overload reports in three steps: start, then success or
                // failure, instead of one boolean.
                @Override
                public void autoStart() {

                }

                @Override
                public void autoEndSucceed() {

                }

                @Override
                public void autoEndFailed() {

                }
            });
        }

        // ISDKSystem
        {
            // getScreenShot is named in its one-, two- and three-argument forms, with null as the
            // first argument and false for each extra flag.
            SDKSystemHelper.I.getScreenShot(null);
            SDKSystemHelper.I.getScreenShot(null, false);
            SDKSystemHelper.I.getScreenShot(null, false, false);
            SDKSystemHelper.I.freezeScreen();

            /*   system    */
            SDKSystemHelper.I.updateMcuTime();
            // These version and info getters share their names with SDKSystemInfoHelper methods
            // called in the constructor.
            SDKSystemHelper.I.getProductVersion();
            SDKSystemHelper.I.getPanelVersion();
            SDKSystemHelper.I.getAndroidVersion();
            SDKSystemHelper.I.getMainCodeVersion();
            SDKSystemHelper.I.getMcuVersion();
            SDKSystemHelper.I.getTouchVersion();
            SDKSystemHelper.I.getPS175Version();
            SDKSystemHelper.I.getEP94611Version();
            SDKSystemHelper.I.getEP94612Version();
            SDKSystemHelper.I.getHDCP1();
            SDKSystemHelper.I.getHDCP2();
            SDKSystemHelper.I.getMac();
            SDKSystemHelper.I.getTVLvds();
            SDKSystemHelper.I.getEDIDChecksum();
            SDKSystemHelper.I.getBoardType();

            SDKSystemHelper.I.executeCommandWithRoot("");
            SDKSystemHelper.I.factoryResetSystem(true);

            //touch
            SDKSystemHelper.I.postOsdStatus(true);
            // setTouchStatus, isTouchEnable and postOsdStatus repeat method names that
            // SDKTouchHelper also offers.
            SDKSystemHelper.I.setTouchStatus(true);
            SDKSystemHelper.I.isTouchEnable();


            /*   device    */

            SDKSystemHelper.I.getNetworkState();
            SDKSystemHelper.I.setAutoUpgrade(true);
            SDKSystemHelper.I.isAutoUpgradeEnable();

            // The key lock and IR lock setters each take two boolean flags, and each is followed
            // by its own getter.
            SDKSystemHelper.I.setKeyLockStatus(true, true);
            SDKSystemHelper.I.isKeyLocked();
            SDKSystemHelper.I.setIRLockStatus(true, true);
            SDKSystemHelper.I.isIRLocked();
            SDKSystemHelper.I.setLEDLogoStatus(true);
            SDKSystemHelper.I.isLEDLogoEnable();
            SDKSystemHelper.I.setRS232Status(true);
            SDKSystemHelper.I.isRS232Enable();
            SDKSystemHelper.I.setScreenStatus(false);
            SDKSystemHelper.I.getScreenStatus();
            SDKSystemHelper.I.hasWifiModule();
            SDKSystemHelper.I.getUsbItems();
            // Screen recording runs in three steps here: start, fetch data with a null argument,
            // then finish.
            SDKSystemHelper.I.startRecordScreen();
            SDKSystemHelper.I.getRecordScreenData(null);
            SDKSystemHelper.I.finishRecordScreen();

            // The front USB source is set to SDKUSBSource.ANDROID before the current one is read
            // back.
            SDKSystemHelper.I.setFrontUsbSource(SDKUSBSource.ANDROID);
            SDKSystemHelper.I.getCurrentFrontUsbSource();
            SDKSystemHelper.I.getMachineSN();
            SDKSystemHelper.I.setMachineSN("");
            SDKSystemHelper.I.setNoSignalTime(0);
            SDKSystemHelper.I.getNoSignalTime();
            SDKSystemHelper.I.getPCStatus();
            SDKSystemHelper.I.getDeviceAliasName();
            SDKSystemHelper.I.setDeviceAliasName("");
            SDKSystemHelper.I.getEncryptedDeviceName();
            SDKSystemHelper.I.isMultiPointsWriting();

        }

        // ISDKConfig
        {
            // The toolbar call value is set to an empty string, then read back.
            SDKConfigureHelper.I.setToolBarCallValue("");
            SDKConfigureHelper.I.getToolBarCallValue();
        }

    }

}
