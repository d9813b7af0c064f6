/*
 * Reveals newView through a staggered checkerboard of cells. Each cell grows from its leading edge
 * to twice a blind's size, closing the gap to the next cell in its row. "horz" grows the cells
 * rightward and "vert" grows them downward.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class CheckerAnimation extends ShapeAnimation
{
    private static final int NUM_BLINDS = 20;

    public CheckerAnimation(String direction, View oldView,
                            View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        int blind_height = mHeight/NUM_BLINDS;
        int blind_width = mWidth/NUM_BLINDS;

        // One extra index on each axis still gives cells to the shifted rows, which start one
        // blind before the edge, and to any pixels left past NUM_BLINDS blinds.
        for (int i = 0; i < NUM_BLINDS + 1; i++)
        {
            for (int j = 0; j < NUM_BLINDS + 1; j++) {
                int left;
                int top;
                int right;
                int bottom;

                if (mDirection.equals("horz")) {
                    top = j * blind_height;
                    // Cells sit two blinds apart and odd rows shift back by one blind; e.g.
                    // blind_width 20 with i=3 gives left 120, or 100 on odd rows, and at step 1
                    // each cell spans 40 pixels and meets the next.
                    left = (i * 2 * blind_width);
                    if (j%2 != 0)
                        left -= blind_width;
                    right =  (int)(left + blind_width * step*2);
                    bottom = top + blind_height;
                } else if (mDirection.equals("vert")) {
                    left = j * blind_width;
                    top = (i * 2 * blind_height);
                    if (j%2 != 0)
                        top -= blind_height;
                    bottom =  (int)(top + blind_height * step*2);
                    right = left + blind_width;
                } else {
                    right = 0;
                    left = 0;
                    top = 0;
                    bottom = 0;
                }
                path.addRect(left, top, right, bottom, Path.Direction.CW);
            }
        }

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
