/*
 * Base for holders of one full-screen bitmap and canvas, with subclasses supplying the content,
 * the draw view and the background.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;

public abstract class StateHolder implements IFullScreenBitmapHolder {

    protected Bitmap mFullScreenBitmap;
    protected Canvas mFullScreenCanvas;
    protected Bitmap mBackground;

    public abstract ContentCenter getContentCenter();

    public abstract View getDrawView();

    public abstract Bitmap getCurrentBackground();

    @Override
    public Bitmap getFullScreenBitmap() {
        return mFullScreenBitmap;
    }

    @Override
    public Canvas getFullScreenCanvas() {

        return mFullScreenCanvas;
    }

    @Override
    public void drawFullScreenBitmap(Canvas currentCanvas) {
        // A recycled bitmap cannot be drawn, so a recycled or null one is skipped; otherwise it is
        // drawn unscaled at the origin.
        if (mFullScreenBitmap != null && !mFullScreenBitmap.isRecycled()) {
            currentCanvas.drawBitmap(mFullScreenBitmap, 0, 0, null);
        }
    }

    public void reset(Canvas canvas, Bitmap bmp) {
        // Each argument is applied on its own, and a null keeps the current field.
        if (canvas != null) {
            mFullScreenCanvas = canvas;
        }
        if (bmp != null) {
            mFullScreenBitmap = bmp;
        }
    }
}
