/*
 * Reveals newView through a diamond centred on the view, with vertices step*mWidth to the left and
 * right of the centre and step*mHeight above and below it.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class DiamondAnimation extends ShapeAnimation
{
    public DiamondAnimation(String direction, View oldView, View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        // At step 0.5 the vertices touch the edge midpoints; at step 1 the edges pass through the
        // view's corners.
        path.moveTo(mWidth / 2 - mWidth * step, mHeight / 2);
        path.lineTo(mWidth / 2, mHeight / 2 - mHeight * step);
        path.lineTo(mWidth / 2 + mWidth * step, mHeight / 2);
        path.lineTo(mWidth / 2, mHeight / 2 + mHeight * step);
        path.close();

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
