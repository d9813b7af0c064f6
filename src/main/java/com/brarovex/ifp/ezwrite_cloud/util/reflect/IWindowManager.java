package com.brarovex.ifp.ezwrite_cloud.util.reflect;

import android.util.Log;

/**
 * Asks the hidden window manager service (WindowManagerGlobal.getWindowManagerService()) which
 * side the split-screen stack is docked on.
 */
public class IWindowManager {
    private static final String TAG = "IWindowManager";
    /** WindowManager.DOCKED_INVALID: no docked stack, also the answer where the call is lacking. */
    public static final int DOCKED_INVALID = -1;

    private IWindowManager() {
    }

    public static int getDockedStackSide() {
        try {
            // invoke(null) because getWindowManagerService is static.
            Object wms = Class.forName("android.view.WindowManagerGlobal")
                    .getMethod("getWindowManagerService").invoke(null);
            // The method is looked up on the runtime class of the returned service object.
            Object side = wms.getClass().getMethod("getDockedStackSide").invoke(wms);
            // Sides are DOCKED_LEFT (1) to DOCKED_BOTTOM (4); any other answer (0 where split screen
            // left the window manager) means no docked stack.
            return side instanceof Integer && (Integer) side >= 1 && (Integer) side <= 4 ? (Integer) side : DOCKED_INVALID;
        } catch (Throwable e) {
            Log.w(TAG, "getDockedStackSide() not available: " + e);
            return DOCKED_INVALID;
        }
    }
}
