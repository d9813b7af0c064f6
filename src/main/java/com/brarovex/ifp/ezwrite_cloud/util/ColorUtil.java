package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

/**
 * Colours as the hex strings that wallpapers and draw events carry ("#RRGGBB", or "#AARRGGBB" when
 * not opaque), which Color.parseColor reads back to the same value.
 */
public class ColorUtil {
    private ColorUtil() {
    }

    public static String getHexColor(Context context, int colorResId) {
        return hexColorFormatter(ContextCompat.getColor(context, colorResId));
    }

    public static String hexColorFormatter(int color) {
        // Opaque drops the alpha byte: 0xFF336699 gives "#336699", and 0x80336699 gives
        // "#80336699".
        return Color.alpha(color) == 0xFF
                ? String.format("#%06X", color & 0xFFFFFF)
                : String.format("#%08X", color);
    }
}
