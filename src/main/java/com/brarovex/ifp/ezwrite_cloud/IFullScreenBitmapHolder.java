/*
 * Contract for holders of a full-screen bitmap and its canvas that can draw that bitmap onto
 * another canvas.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface IFullScreenBitmapHolder {
    Bitmap getFullScreenBitmap();
    Canvas getFullScreenCanvas();
    void drawFullScreenBitmap(Canvas targetCanvas);
}
