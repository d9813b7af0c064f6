package com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.brarovex.ifp.ezwrite_cloud.EzLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the handwriting engine's fonts, the .ttf and .otf files under assets/fonts/, keyed by
 * file name without its extension (the family name the engine's style sheets use, e.g.
 * "Jann Script"). Missing assets give an empty map.
 */
public final class FontUtils {
    private static final String TAG = "FontUtils";
    private static final String FONT_DIR = "fonts";

    private FontUtils() {
    }

    public static Map<String, Typeface> loadFontsFromAssets(AssetManager assets) {
        Map<String, Typeface> typefaces = new HashMap<>();
        String[] files;
        try {
            files = assets.list(FONT_DIR);
        } catch (IOException e) {
            EzLog.e(TAG, "cannot list fonts", e);
            return typefaces;
        }
        // list may return null, which is treated as no fonts.
        if (files == null) return typefaces;
        for (String file : files) {
            int dot = file.lastIndexOf('.');
            // The extension is compared case-insensitively, so "A.TTF" counts. A name with no dot
            // gets "" and is skipped.
            String ext = dot < 0 ? "" : file.substring(dot + 1).toLowerCase();
            if (!ext.equals("ttf") && !ext.equals("otf")) continue;
            try {
                // The key is the name before the last dot: "Jann Script.ttf" gives "Jann Script".
                // If a .ttf and an .otf share a name, the one listed later wins.
                typefaces.put(file.substring(0, dot), Typeface.createFromAsset(assets, FONT_DIR + "/" + file));
            } catch (RuntimeException e) {
                // A font that fails is logged and skipped; the rest still load.
                EzLog.e(TAG, "cannot load font " + file, e);
            }
        }
        return typefaces;
    }
}
