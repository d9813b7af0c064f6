// Stand-in for com.artifex.solib.FileUtils (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

import android.content.Context;

/**
 * File helpers of the library; init keeps the application context they work from.
 */
public class FileUtils {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
