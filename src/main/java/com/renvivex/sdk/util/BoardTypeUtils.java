package com.renvivex.sdk.util;

import com.renvivex.sdk.SDKSystemInfoHelper;

/**
 * Tells board families apart by the board type the OS service reports (read once).
 */
public final class BoardTypeUtils {
    private static String sBoardType;

    private BoardTypeUtils() {
    }

    public static boolean is510Machine() {
        return boardType().contains("510");
    }

    public static boolean is551Machine() {
        return boardType().contains("551");
    }

    private static synchronized String boardType() {
        if (sBoardType == null) {
            String type = SDKSystemInfoHelper.I.getBoardType();
            sBoardType = type == null ? "" : type;
        }
        return sBoardType;
    }
}
