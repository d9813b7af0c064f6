/*
 * Static helpers for detecting the pen hardware and its service. isSmartPenEnabled builds on
 * getLocalSmartPenInfo, which queries a content URI and copies the name, pid and vid from the
 * cursor into a map. The pen counts as enabled unless that map is empty or both pid and vid are
 * -1. isSmartPenServiceRunning asks isServiceRunning about each of three service class names.
 * createExplicitFromImplicitIntent turns an implicit service intent into an explicit one only when
 * exactly one service matches.
 */
package com.renvivex.smartpen.utils;

import static com.renvivex.smartpen.utils.SmartPenConstants.REMOTE_SMART_PEN_SERVICE_NAME;
import static com.renvivex.smartpen.utils.SmartPenConstants.REMOTE_SMART_PEN_SERVICE_NAME_3288_5_1;
import static com.renvivex.smartpen.utils.SmartPenConstants.REMOTE_SMART_PEN_SERVICE_NAME_6369;
import static com.renvivex.smartpen.utils.SmartPenConstants.SMART_PEN_NAME_KEY;
import static com.renvivex.smartpen.utils.SmartPenConstants.SMART_PEN_PID_KEY;
import static com.renvivex.smartpen.utils.SmartPenConstants.SMART_PEN_VID_KEY;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartPenUtils {

    private SmartPenUtils() {
    }

    public static boolean isSmartPenEnabled(Context context,Uri uri) {
        Map<String, Object> smartPenInfo = getLocalSmartPenInfo(context, uri);
        if(smartPenInfo.isEmpty()) {
            return false;
        } else {
            // Both ids must equal -1 for a false result, so pid -1 with vid 1234 still counts as
            // enabled. The literal keys here match SMART_PEN_PID_KEY and SMART_PEN_VID_KEY.
            if((Integer)smartPenInfo.get("smart_pen_pid") == -1 && (Integer)smartPenInfo.get("smart_pen_vid") == -1) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static Map<String, Object> getLocalSmartPenInfo(Context context, Uri uri) {
        Map<String, Object> info = new HashMap<String, Object>();

        // A null URI or a null cursor both return an empty map instead of throwing, and the caller
        // then treats the pen as not enabled.
        if (uri == null){
            return info;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return info;
        }

        // Each row overwrites the same three keys, so with several rows only the last row's values
        // remain. With zero rows the map stays empty.
        while (cursor.moveToNext()) {
            info.put(SMART_PEN_NAME_KEY, cursor.getString(cursor.getColumnIndex(SMART_PEN_NAME_KEY)));
            info.put(SMART_PEN_PID_KEY, cursor.getInt(cursor.getColumnIndex(SMART_PEN_PID_KEY)));
            info.put(SMART_PEN_VID_KEY, cursor.getInt(cursor.getColumnIndex(SMART_PEN_VID_KEY)));
        }

        cursor.close();

        return info;
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only up to 50 running services are examined, so a matching service past that count is
        // reported as not running.
        final int MAX_RUNNING_SERVICE_NUM = 50;
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(MAX_RUNNING_SERVICE_NUM);

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean isSmartPenServiceRunning(Context mContext) {
        // The checks short-circuit, stopping at the first of the three class names found running,
        // in the order written.
        return isServiceRunning(mContext, REMOTE_SMART_PEN_SERVICE_NAME)
                || isServiceRunning(mContext, REMOTE_SMART_PEN_SERVICE_NAME_6369)
                || isServiceRunning(mContext, REMOTE_SMART_PEN_SERVICE_NAME_3288_5_1);
    }

    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
        // Zero matches and more than one match both return null, because the component is taken
        // only from a single match.
        if(null != resolveInfoList && resolveInfoList.size() == 1) {
            ResolveInfo serviceInfo = resolveInfoList.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            // The copy constructor keeps the implicit intent's action, data and extras, and the
            // only change is the added component.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        } else {
            return null;
        }
    }
}
