/*
 * Reveals newView through ten equal blinds, each widening from its leading edge as step rises.
 * They sit side by side for "horz" and are stacked for "vert".
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class BlindsAnimation extends ShapeAnimation
{
    private static final int NUM_BLINDS = 10;

    public BlindsAnimation(String direction, View oldView,
                           View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        // Sizes are integers; e.g. mWidth 1005 gives blind_width 100, and blind i spans i*100 to
        // i*100+100*step.
        int blind_height = mHeight/NUM_BLINDS;
        int blind_width = mWidth/NUM_BLINDS;

        for (int i = 0; i < NUM_BLINDS; i++)
        {
            // Any other direction leaves the path empty.
            if (mDirection.equals("horz"))
                path.addRect(i * blind_width, 0,  i * blind_width + blind_width*step, mHeight, Path.Direction.CW);
            else if (mDirection.equals("vert"))
                path.addRect(0, i * blind_height, mWidth, i * blind_height + blind_height*step, Path.Direction.CW);

        }

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
