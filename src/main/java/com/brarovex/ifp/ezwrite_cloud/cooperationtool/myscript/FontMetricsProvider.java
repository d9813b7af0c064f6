package com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript;

import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.evtatec.iink.text.IFontMetricsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Font measuring for the engine's typeset text, for the display's density and the loaded fonts.
 * The engine in use typesets no text, so it asks this provider nothing; it only holds it.
 */
public class FontMetricsProvider implements IFontMetricsProvider {
    private final DisplayMetrics mDisplayMetrics;
    private final Map<String, Typeface> mTypefaces;

    /**
     * Both are held as given, not copied, and a null map becomes an empty map.
     */
    public FontMetricsProvider(DisplayMetrics displayMetrics, Map<String, Typeface> typefaces) {
        mDisplayMetrics = displayMetrics;
        mTypefaces = typefaces == null ? new HashMap<>() : typefaces;
    }
}
