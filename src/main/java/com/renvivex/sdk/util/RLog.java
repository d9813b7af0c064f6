package com.renvivex.sdk.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under tags prefixed with "RSDK-".
 */
public final class RLog {
    private static final String PREFIX = "RSDK-";

    private RLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, Throwable t) {
        Log.e(PREFIX + tag, String.valueOf(t.getMessage()), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
