/*
 * Reveals newView cell by cell on a 40x40 grid. Randomly chosen cells are added to one clip path
 * that persists across steps, so revealed cells stay revealed and coverage grows with step.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

import java.util.Random;

public class DissolveAnimation extends ShapeAnimation
{
    private static final int GRID_RESOLUTION = 40;
    Random mGenerator;
    Path mClipPath;

    public DissolveAnimation(String direction, View oldView,
                             View newView, int duration)
    {
        super(direction, oldView, newView, duration);
        mGenerator = new Random();
        mClipPath = new Path();
    }

    @Override
    protected void doStep(float step)
    {
        int threshold = (int)(step * getDuration());

        for (int i = 0; i < GRID_RESOLUTION; i++)
            for (int j = 0; j < GRID_RESOLUTION; j++) {
                // Each cell is added with chance (threshold+1)/duration per step; e.g. duration
                // 1000 at step 0.25 gives 251 in 1000. getDuration must be positive for nextInt. A
                // cell picked again only adds an overlapping rectangle.
                if (mGenerator.nextInt((int)getDuration()) <= threshold) {
                    // The edges use integer division before widening to float; mWidth 1000 gives
                    // 25-pixel cells.
                    float left = j * mWidth / GRID_RESOLUTION;
                    float right = (j+1) * mWidth / GRID_RESOLUTION;
                    float top = i * mHeight / GRID_RESOLUTION;
                    float bottom = (i+1) * mHeight / GRID_RESOLUTION;

                    mClipPath.addRect(left, top, right, bottom, Path.Direction.CW);
                }
            }

        mNewView.setClipPath(mClipPath);
        mNewView.invalidate();
    }
}
