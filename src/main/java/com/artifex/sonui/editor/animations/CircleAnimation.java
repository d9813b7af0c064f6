/*
 * Reveals newView through a circle centred on the view whose radius grows linearly with step.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class CircleAnimation extends ShapeAnimation
{
    public CircleAnimation(String direction, View oldView,
                           View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        // circle needs enough vertical and horizontal room to completely
        // clip off the view.
        float radius = (float) Math.sqrt((mWidth * mWidth / 4) + (mHeight * mHeight / 4)) *
                step;
        path.addCircle(mWidth / 2, mHeight / 2, radius, Path.Direction.CW);

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
