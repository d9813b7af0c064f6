/*
 * Forwards picture settings to the OS service as named commands through the Calls helpers,
 * decoding each answer as an int, a boolean or a JSON object. Every per-source support check goes
 * through supported(), which sends IS_FEATURE_SUPPORTED with the feature name as key and the
 * source as value. The ...InCurrentSource forms first ask SDKSourceHelper for the current source,
 * so each costs two service calls. autoSetVGA is the only method here that posts its command and
 * answers through a callback. The singleton holds no fields, so there is no state between calls.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import com.renvivex.sdk.interfaces.ISDKSourceHelper.SDKSourceItem;
import com.renvivex.sdk.internal.callback.SDKBooleanCallback;
import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.ParseUtil;

/**
 * Picture settings. Which adjustments a source supports is the OS service's answer to
 * IS_FEATURE_SUPPORTED (feature, source); the ...InCurrentSource forms ask for the current source.
 */
public class SDKPictureHelper implements ISDKPictureHelper {

    /**
     * Shared instance; since the class has no fields, any number of callers can use it without
     * setup or teardown.
     */
    public static final SDKPictureHelper I = new SDKPictureHelper();

    private static boolean supported(String feature, SDKSourceItem source) {
        // The Cmd.Arg carries the feature as key, the source as value and a null flag; for
        // example, isHueSupported(src) sends IS_FEATURE_SUPPORTED with key "HUE" and value src.
        return Calls.bool("IS_FEATURE_SUPPORTED", Cmd.arg(feature, source));
    }

    private static boolean supportedNow(String feature) {
        // The current source is read anew on each call, so the answer is for whatever source is
        // current at that moment.
        return supported(feature, SDKSourceHelper.I.getCurrentSource());
    }

    public SDKPictureMode getPictureMode() {
        // The command carries no data, and the reply body is decoded as an SDKPictureMode.
        return Calls.json("GET_PICTURE_MODE", null, SDKPictureMode.class);
    }

    public void setPictureMode(SDKPictureMode mode) {
        Calls.send("SET_PICTURE_MODE", mode);
    }

    public boolean isPictureModeSupported(SDKSourceItem source) {
        return supported("PICTURE_MODE", source);
    }

    public boolean isPictureModeSupportedInCurrentSource() {
        return supportedNow("PICTURE_MODE");
    }

    public boolean isBrightnessSupported(SDKSourceItem source) {
        return supported("BRIGHTNESS", source);
    }

    public boolean isBrightnessSupportedInCurrentSource() {
        return supportedNow("BRIGHTNESS");
    }

    public int getBrightness() {
        // Brightness, sharpness, contrast and hue share one pattern: an int getter, an int setter
        // and a short overload, with no range check in this class.
        return Calls.integer("GET_BRIGHTNESS");
    }

    public void setBrightness(int value) {
        Calls.send("SET_BRIGHTNESS", value);
    }

    public void setBrightness(short value) {
        // Widens and delegates, so both overloads send the same SET_BRIGHTNESS command; for
        // example, (short) 50 is sent as 50.
        setBrightness((int) value);
    }

    public boolean isSharpnessSupported(SDKSourceItem source) {
        return supported("SHARPNESS", source);
    }

    public boolean isSharpnessSupportedInCurrentSource() {
        return supportedNow("SHARPNESS");
    }

    public int getSharpness() {
        return Calls.integer("GET_SHARPNESS");
    }

    public void setSharpness(int value) {
        Calls.send("SET_SHARPNESS", value);
    }

    public void setSharpness(short value) {
        setSharpness((int) value);
    }

    public boolean isContrastSupported(SDKSourceItem source) {
        return supported("CONTRAST", source);
    }

    public boolean isContrastSupportedInCurrentSource() {
        return supportedNow("CONTRAST");
    }

    public int getContrast() {
        return Calls.integer("GET_CONTRAST");
    }

    public void setContrast(int value) {
        Calls.send("SET_CONTRAST", value);
    }

    public void setContrast(short value) {
        setContrast((int) value);
    }

    public boolean isHueSupported(SDKSourceItem source) {
        return supported("HUE", source);
    }

    public boolean isHueSupportedInCurrentSource() {
        return supportedNow("HUE");
    }

    public int getHue() {
        return Calls.integer("GET_HUE");
    }

    public void setHue(int value) {
        Calls.send("SET_HUE", value);
    }

    public void setHue(short value) {
        setHue((int) value);
    }

    public boolean isColorTempSupported(SDKSourceItem source) {
        return supported("COLOR_TEMP", source);
    }

    public boolean isColorTempSupportedInCurrentSource() {
        return supportedNow("COLOR_TEMP");
    }

    public SDKColorTemp getColorTemp() {
        // Colour temperature travels as a JSON object rather than an int, in both directions.
        return Calls.json("GET_COLOR_TEMP", null, SDKColorTemp.class);
    }

    public void setColorTemp(SDKColorTemp colorTemp) {
        Calls.send("SET_COLOR_TEMP", colorTemp);
    }

    public int getBackLight() {
        // Backlight has no IS_FEATURE_SUPPORTED check in this class.
        return Calls.integer("GET_BACK_LIGHT");
    }

    public void setBackLight(int value) {
        Calls.send("SET_BACK_LIGHT", value);
    }

    /** Automatic backlight needs the panel's light sensor. */
    public boolean isAutoLightSupported() {
        // Support comes from the presence of the light sensor, not from IS_FEATURE_SUPPORTED, so
        // the answer does not depend on the source.
        return Calls.bool("HAS_LUX_SENSOR");
    }

    public boolean isAutoLightEnabled() {
        return Calls.bool("IS_AUTO_LIGHT");
    }

    public void setAutoLightEnable(boolean enable) {
        Calls.send("SET_AUTO_LIGHT", enable);
    }

    public int getPicHorizon() {
        // The horizontal, vertical, clock and phase values are plain ints passed as given, with no
        // support check of their own.
        return Calls.integer("GET_PIC_HORIZON");
    }

    public void setPicHorizon(int value) {
        Calls.send("SET_PIC_HORIZON", value);
    }

    public int getPicVertical() {
        return Calls.integer("GET_PIC_VERTICAL");
    }

    public void setPicVertical(int value) {
        Calls.send("SET_PIC_VERTICAL", value);
    }

    public int getPicClock() {
        return Calls.integer("GET_PIC_CLOCK");
    }

    public void setPicClock(int value) {
        Calls.send("SET_PIC_CLOCK", value);
    }

    public int getPicPhase() {
        return Calls.integer("GET_PIC_PHASE");
    }

    public void setPicPhase(int value) {
        Calls.send("SET_PIC_PHASE", value);
    }

    /** Auto-adjusts the VGA picture; the callback tells whether it succeeded. */
    public void autoSetVGA(final SDKBooleanCallback callback) {
        OpenSDK.getInstance().postCommand(Cmd.of("AUTO_SET_VGA"), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                // The result is true only when the response succeeded and its body decodes to
                // true; a failed response gives false without decoding the body.
                callback.onCall(response.isSuccess() && ParseUtil.decodeBooleanResponse(response));
            }
        });
    }

    public void autoSetVGA(final VGAAutoSetListener listener) {
        // autoStart runs before the command is posted; then autoEndSucceed or autoEndFailed
        // follows once the reply reaches the callback.
        listener.autoStart();
        autoSetVGA(new SDKBooleanCallback() {
            @Override
            public void onCall(boolean isSuccess) {
                if (isSuccess) {
                    listener.autoEndSucceed();
                } else {
                    listener.autoEndFailed();
                }
            }
        });
    }

    public boolean isVgaAdjustSupported() {
        // VGA adjustment has only a current-source form; it uses the same IS_FEATURE_SUPPORTED
        // path with key "VGA_ADJUST".
        return supportedNow("VGA_ADJUST");
    }

    public boolean isSolution16x9Supported(SDKSourceItem source) {
        // The feature key is the enum constant's name, for example "SOLUTION_16_9", so
        // aspect-ratio checks share the path of the other adjustments.
        return supported(SDKSolution.SOLUTION_16_9.name(), source);
    }

    public boolean isSolution16x9SupportedInCurrentSource() {
        return supportedNow(SDKSolution.SOLUTION_16_9.name());
    }

    public boolean isSolution4x3Supported(SDKSourceItem source) {
        return supported(SDKSolution.SOLUTION_4_3.name(), source);
    }

    public boolean isSolution4x3SupportedInCurrentSource() {
        return supportedNow(SDKSolution.SOLUTION_4_3.name());
    }

    public boolean isSolutionP2pSupported(SDKSourceItem source) {
        return supported(SDKSolution.SOLUTION_P2P.name(), source);
    }

    public boolean isSolutionP2pSupportedInCurrentSource() {
        return supportedNow(SDKSolution.SOLUTION_P2P.name());
    }

    public SDKSolution getSolution() {
        // The reply body is decoded straight into an SDKSolution value.
        return Calls.json("GET_SOLUTION", null, SDKSolution.class);
    }

    public void setSolution(SDKSolution solution) {
        Calls.send("SET_SOLUTION", solution);
    }
}
