/*
 * Reads and writes a few settings in the private SharedPreferences file "data": two colors, a
 * fist-eraser flag and a boot flag. Each call fetches the preferences again, and writes use apply,
 * which saves in the background.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DataCenter {
    private static final String DATA = "data";
    private static final String COLOR1 = "color1";
    private static final String COLOR2 = "color2";
    private static final String FIST_ERASER = "fist_eraser";
    private static final String BOOT_EZWRITE = "boot_ezwrite";

    private SharedPreferences mSettings;
    private Context mContext;

    public DataCenter(Context context) {
        mContext = context;
    }

    public int readColor1Data() {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        return mSettings.getInt(COLOR1, Color.BLACK);
    }

    public int readColor2Data() {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // When nothing has been saved yet, this fixed packed color is the default for color2.
        return mSettings.getInt(COLOR2, -16671414);
    }

    /**
     * The two colors are written in two separate edits, each applied on its own.
     */
    public void saveColorData(int color1, int color2) {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        mSettings.edit().putInt(COLOR1, color1).apply();

        mSettings.edit().putInt(COLOR2, color2).apply();
    }

    /**
     * Defaults to true when the flag has never been saved.
     */
    public boolean readEraserData() {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        return mSettings.getBoolean(FIST_ERASER, true);
    }

    public void saveEraserData(boolean fistEraser) {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        mSettings.edit().putBoolean(FIST_ERASER, fistEraser).apply();
    }

    /**
     * Defaults to false when the flag has never been saved.
     */
    public boolean readBootData() {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        return mSettings.getBoolean(BOOT_EZWRITE, false);
    }

    public void saveBootData(boolean bootEZWrite) {
        mSettings = mContext.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        mSettings.edit().putBoolean(BOOT_EZWRITE, bootEZWrite).apply();
    }
}
