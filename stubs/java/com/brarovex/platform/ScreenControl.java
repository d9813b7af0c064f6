// Stand-in for com.brarovex.platform.ScreenControl (vendor platform screen capture, not served):
// only the members this project calls. The screen's pixels belong to the device's compositor,
// which this stand-in cannot read: it returns a black bitmap of the display's size.
package com.brarovex.platform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class ScreenControl {
    private ScreenControl() {
    }

    public static Bitmap screenshot() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }
}
