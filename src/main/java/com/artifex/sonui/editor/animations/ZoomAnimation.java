/*
 * Zooms by clipping only the old view to a rectangle centered in its bounds, which either shrinks
 * or opens a growing hole in the middle; the new view is never clipped.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class ZoomAnimation extends ShapeAnimation
{
    public ZoomAnimation(String direction, View oldView, View newView, int duration)
    {
        super(direction, oldView, newView,  duration);
    }

    protected void doStep(float f)
    {
        Path clip = new Path();

        switch (mDirection)
        {
            case "in":      // zoom in
                RectF outrc = new RectF(0, 0, (float) mWidth, (float) mHeight);
                // Insetting by half the scaled size on each side shrinks the rectangle toward the
                // center: a width of 800 at f = 0.5 leaves x from 200 to 600.
                outrc.inset(((float) mWidth * f) /2f, ((float) mHeight * f) /2f);
                clip.addRect(outrc, Path.Direction.CW);
                break;
            case "out":     // zoom out
                RectF inrc = new RectF(0, 0, (float) mWidth, (float) mHeight);
                clip.addRect(inrc, Path.Direction.CW);
                inrc.inset((mWidth * (1f-f)) /2f, (mHeight * (1f-f)) /2f);
                clip.addRect(inrc, Path.Direction.CW);
                // EVEN_ODD turns the inner rectangle into a hole, so only the frame between the
                // two rectangles is kept. At f = 0 the hole covers the whole view; at f = 1 it has
                // zero size.
                clip.setFillType(Path.FillType.EVEN_ODD);
                break;
        }

        mOldView.setClipPath(clip);
        mOldView.postInvalidate();
    }
}
