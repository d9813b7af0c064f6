/*
 * Each public method goes through call, which finds the named static method of
 * android.os.SystemProperties by its parameter types and invokes it with no instance; getters then
 * check the result's type.
 */
package com.brarovex.ifp.ezwrite_cloud.util.reflect;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reaches the hidden android.os.SystemProperties by reflection. Where the platform lacks it (or
 * refuses the call), getters answer the caller's default and set does nothing.
 */
public class SystemProperties {
    private static final String TAG = "SystemProperties";

    private SystemProperties() {
    }

    /**
     * Any failure (missing class or method, refused access, or an exception thrown inside) is
     * logged and gives null; args needs at least one value, because the log message reads args[0].
     */
    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("android.os.SystemProperties").getMethod(name, types);
            return m.invoke(null, args);
        } catch (Throwable e) {
            Log.w(TAG, name + "(" + args[0] + ") failed: " + e);
            return null;
        }
    }

    public static String get(String key, String def) {
        Object v = call("get", new Class<?>[]{String.class, String.class}, key, def);
        // A null from call fails the instanceof test, so def comes back.
        return v instanceof String ? (String) v : def;
    }

    public static boolean getBoolean(String key, boolean def) {
        Object v = call("getBoolean", new Class<?>[]{String.class, boolean.class}, key, def);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public static void set(String key, String value) {
        call("set", new Class<?>[]{String.class, String.class}, key, value);
    }
}
