/*
 * Decides whether the floating tool may appear, from a fixed list of blocked top activities and a
 * persistent system property.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;

import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;

public class FloatToolHelper {
    private static final String PERSIST_IST_SWITCH_ON = "on";

    private static final String[] BLACK_LIST = {
            "com.brarovex.ifp.ams.activityMainDialog",
    };

    public static boolean shouldNotShow(Context context) {
        boolean should = false;

        String topActivityName = Utility.getTopActivityName(context);

        ArrayList<String> blacklist = new ArrayList<>(Arrays.asList(BLACK_LIST));
        // Exact, case-sensitive match on the full activity name; a null top activity name is not
        // in the list and gives false.
        if(blacklist.contains(topActivityName)) {
            should = true;
        }

        return should;
    }

    public static boolean isFloatingToolEnabled() {
        // Returns true only when the property is set to "on"; a missing property reads as "on"
        // and gives true.
        String enabled = SystemProperties.get("persist.ist_floating_tool", PERSIST_IST_SWITCH_ON);
        return enabled.equals(PERSIST_IST_SWITCH_ON);
    }
}
