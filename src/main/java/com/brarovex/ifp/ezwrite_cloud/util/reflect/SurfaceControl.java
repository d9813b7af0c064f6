package com.brarovex.ifp.ezwrite_cloud.util.reflect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

/**
 * Takes a screenshot through the hidden android.view.SurfaceControl.screenshot, in the form the
 * platform has: screenshot(int, int) up to Android 8.1, screenshot(Rect, int, int, int) after.
 * Returns null where neither exists or the call is refused.
 */
public class SurfaceControl {
    private static final String TAG = "SurfaceControl";

    private SurfaceControl() {
    }

    public static Bitmap screenshot(int width, int height) {
        try {
            Class<?> c = Class.forName("android.view.SurfaceControl");
            Object b;
            try {
                // The two-int form is tried first. A failure inside that call skips the other form
                // and ends in the outer catch.
                b = c.getMethod("screenshot", int.class, int.class).invoke(null, width, height);
            } catch (NoSuchMethodException e) {
                // This runs only when the two-int form is missing, and passes a new Rect and 0 as
                // the last argument.
                b = c.getMethod("screenshot", Rect.class, int.class, int.class, int.class)
                        .invoke(null, new Rect(), width, height, 0);
            }
            // A null or non-Bitmap result gives null, the same as a failure.
            return b instanceof Bitmap ? (Bitmap) b : null;
        } catch (Throwable e) {
            // Throwable is caught so that a refused hidden call or a linkage error never reaches
            // the caller.
            Log.w(TAG, "screenshot() not available: " + e);
            return null;
        }
    }
}
