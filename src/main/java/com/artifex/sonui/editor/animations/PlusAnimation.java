/*
 * Reveals newView through a plus sign: a full-width horizontal bar and a full-height vertical bar,
 * both centred and thickening with step.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class PlusAnimation extends ShapeAnimation
{
    public PlusAnimation(String direction, View oldView, View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        // Each bar's half-thickness is half the view size times step, so at step 1 either bar
        // alone covers the view.
        path.addRect(0, mHeight/2-mHeight/2*step, mWidth, mHeight/2+mHeight/2*step,
                Path.Direction.CW);
        path.addRect(mWidth/2-mWidth/2*step, 0, mWidth/2+mWidth/2*step, mHeight,
                Path.Direction.CW);

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
