package com.brarovex.ifp.ezwrite_cloud.util;

import android.graphics.Rect;

public class RectUtil {
    private RectUtil() {
    }

    /**
     * Sets rect to the bounds of the points given as x0, y0, x1, y1, ... A null rect (a stroke
     * built without dirty-area tracking, as SplitPenUtil does) is left alone.
     */
    public static void pointsToRect(Rect rect, int... xy) {
        if (rect == null) return;
        // Seeding with the first point lets a single point give a zero-size rect at that point.
        // Fewer than two values throws.
        rect.set(xy[0], xy[1], xy[0], xy[1]);
        // A trailing odd value is ignored.
        for (int i = 2; i + 1 < xy.length; i += 2) {
            rect.union(xy[i], xy[i + 1]);
        }
    }

    /** Grows rect by width on every side, rounded up to whole pixels; a null rect is left alone. */
    public static void expandBound(float width, Rect rect) {
        if (rect == null) return;
        // Rounding up keeps partial pixels inside, e.g. width 2.3 grows each side by 3.
        int d = (int) Math.ceil(width);
        rect.inset(-d, -d);
    }
}
