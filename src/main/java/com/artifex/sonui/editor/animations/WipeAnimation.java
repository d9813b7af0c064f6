/*
 * Wipes from an old view to a new one by giving each view a matching rectangular clip on every
 * step. The old region shrinks and the new region grows from one edge. doStep turns the progress
 * value into a pixel offset along the chosen axis and then requests a redraw of both views.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class WipeAnimation extends ShapeAnimation
{
    public WipeAnimation(String direction, View oldView, View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    protected void doStep(float f)
    {
        // Both offsets are computed, but each direction uses only one, and the cast truncates: f =
        // 0.25 with mHeight 400 gives y = 100.
        int y = (int)(mHeight * f);
        int x = (int)(mWidth * f);
        Path oldClip = new Path();
        Path newClip = new Path();

        // A direction other than the four cases adds no rectangle, so both clip paths stay empty.
        switch (mDirection)
        {
            case "u":   // up
                // For "u" with y = 100 and height 400, the old view keeps rows 0 to 300 and the
                // new view shows rows 300 to 400, so together the two clips cover the full area.
                oldClip.addRect(0, 0, mWidth, mHeight-y, Path.Direction.CW);
                newClip.addRect(0, mHeight-y, mWidth, mHeight, Path.Direction.CW);
                break;
            case "d":   // down
                oldClip.addRect(0, y, mWidth, mHeight, Path.Direction.CW);
                newClip.addRect(0, 0, mWidth, y, Path.Direction.CW);
                break;
            case "l":   // left
                oldClip.addRect(0, 0, mWidth-x, mHeight, Path.Direction.CW);
                newClip.addRect(mWidth-x, 0, mWidth, mHeight, Path.Direction.CW);
                break;
            case "r":   // right
                oldClip.addRect(x, 0, mWidth, mHeight, Path.Direction.CW);
                newClip.addRect(0, 0, x, mHeight, Path.Direction.CW);
                break;
        }

        mOldView.setClipPath(oldClip);
        mOldView.postInvalidate();

        mNewView.setClipPath(newClip);
        mNewView.postInvalidate();
    }
}
