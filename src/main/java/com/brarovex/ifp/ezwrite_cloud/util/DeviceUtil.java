package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.brarovex.ifp.ezwrite_cloud.App;
import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties;

/**
 * What this panel is: its vendor SDK, accelerator and features are read from system properties; the
 * touch thresholds are sizes on the glass, turned into pixels by the display density. A device that
 * names no vendor is plain Android ({@link Config#VENDOR_SDK_DEFAULT}).
 */
public class DeviceUtil {
    /** System properties a panel image sets to name its vendor SDK and features. */
    public static final String PROP_VENDOR_SDK = "ro.product.vendor_sdk";
    public static final String PROP_CLOUD_WHITEBOARD = "ro.product.cloud_whiteboard";
    public static final String PROP_REMOTE_CONTROL = "ro.product.remote_control";
    /** Accelerator kinds: none, the cvte frame-buffer writer, the lango accelerated draw. */
    public static final int ACCELERATOR_NONE = 0;
    public static final int ACCELERATOR_CVTE = 1;
    public static final int ACCELERATOR_LANGO = 2;
    /** Preference (in Config.PREFS_NAME) where PrivacyPolicyReceiver keeps the user's agreement. */
    static final String PREF_HAS_PRIVACY_POLICY = "has_privacy_policy";

    // Sizes on the glass, in millimetres.
    private static final float DUAL_PEN_THRESHOLD_MM = 4f;
    private static final float FIST_ERASER_MIN_MM = 25f;
    private static final float FIST_ERASER_MAX_MM = 100f;
    private static final float BRUSH_MIN_WIDTH_MM = 0.5f;
    private static final float PEN_BRUSH_MM_PER_PRESSURE = 6f;
    private static final float TOUCH_BRUSH_MIN_CONTACT_MM = 2f;

    private static volatile DeviceUtil sInstance;

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static DeviceUtil getInstance() {
        if (sInstance == null) {
            synchronized (DeviceUtil.class) {
                if (sInstance == null) {
                    sInstance = new DeviceUtil();
                }
            }
        }
        return sInstance;
    }

    private DeviceUtil() {
    }

    public String getVendorSdkName() {
        // Trimmed and lower-cased, so case or stray spaces still match the Config names. An unset
        // property gives the default.
        String name = SystemProperties.get(PROP_VENDOR_SDK, "").trim().toLowerCase();
        return name.isEmpty() ? Config.VENDOR_SDK_DEFAULT : name;
    }

    public int getAcceleratorType() {
        switch (getVendorSdkName()) {
            case Config.VENDOR_SDK_CVTE811:
                return ACCELERATOR_CVTE;
            case Config.VENDOR_SDK_LANGO811:
                return ACCELERATOR_LANGO;
            default:
                return ACCELERATOR_NONE;
        }
    }

    public boolean isOpenCloudWhiteboard() {
        // On when the property is unset, whereas remote control is off when unset.
        return SystemProperties.getBoolean(PROP_CLOUD_WHITEBOARD, true);
    }

    public boolean isSupportRemoteControl() {
        return SystemProperties.getBoolean(PROP_REMOTE_CONTROL, false);
    }

    /** Whether the user agreed to the privacy policy (never asked counts as not agreed). */
    public boolean getHasPrivacyPolicy() {
        SharedPreferences prefs = prefs(App.getInstance());
        // False while the app instance is not yet available.
        return prefs != null && prefs.getBoolean(PREF_HAS_PRIVACY_POLICY, false);
    }

    public void setHasPrivacyPolicy(Context context, boolean agreed) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // apply writes to disk later, but reads right after already see the new value.
            prefs.edit().putBoolean(PREF_HAS_PRIVACY_POLICY, agreed).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Touch major (px) under which a passive dual pen counts as the thin tip, colour 1. */
    public float getDualPenThreshold() {
        return mmToPx(DUAL_PEN_THRESHOLD_MM);
    }

    /** Touch major (px) above which a touch is a fist, not a pen. */
    public float getFistEraserMinSize() {
        return mmToPx(FIST_ERASER_MIN_MM);
    }

    /** Largest half height (px) of the fist eraser. */
    public float getFistEraserMaxSize() {
        return mmToPx(FIST_ERASER_MAX_MM);
    }

    /** Half height of the fist eraser per pixel of touch major: it covers the whole contact. */
    public float getFistEraserRatio() {
        // With ratio 1, a 30 px touch major gives a 30 px half height, capped by
        // getFistEraserMaxSize.
        return 1f;
    }

    // Brush width = max(size, originMin) * ratio + (transformMin - ratio * originMin), where size is
    // the pressure (0..1) of an active pen, or the touch major (px) of a finger or passive pen.

    public float getBrushOriginMin() {
        // At 160 dpi a finger has originMin 12.6 px, ratio 1 and transformMin 3.15 px. A 20 px
        // touch gives 20 + 3.15 - 12.6 = 10.55 px. At or below the floor the width equals
        // transformMin.
        return Utility.hasActivePen() ? 0.1f : mmToPx(TOUCH_BRUSH_MIN_CONTACT_MM);
    }

    public int getBrushRatio() {
        // Whole pixels per unit of pressure. At 160 dpi, 6 mm is 37.8, which rounds to 38, so
        // pressure 0.5 gives 19 + 3.15 - 3.8 = 18.35 px.
        return Utility.hasActivePen() ? Math.round(mmToPx(PEN_BRUSH_MM_PER_PRESSURE)) : 1;
    }

    public float getBrushTransformMin() {
        return mmToPx(BRUSH_MIN_WIDTH_MM);
    }

    private static float mmToPx(float mm) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Uses the physical x density, or densityDpi when the panel reports none. 4 mm at 160 dpi
        // is about 25.2 px.
        float dpi = dm.xdpi > 0 ? dm.xdpi : dm.densityDpi;
        return mm * dpi / 25.4f;
    }
}
