/*
 * Reveals newView through a right triangle anchored at one corner of the view and growing with
 * step. mDirection ("rd", "ru", "ld" or "lu") names the way it grows.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.view.View;

public class StripsAnimation extends ShapeAnimation
{
    public StripsAnimation(String direction, View oldView, View newView, int duration)
    {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step)
    {
        Path path = new Path();

        // Both legs run 2*step of the view's size, so the hypotenuse crosses the adjacent corners
        // at step 0.5 and the far corner at step 1; e.g. "rd" on 400x300 at step 0.25 gives legs
        // of 200 along the top and 150 down the left. Other strings leave the path empty.
        switch (mDirection) {
            case "rd": // down-right
                path.moveTo(0, 0);
                path.lineTo(0, mHeight*2*step);
                path.lineTo(mWidth*2*step, 0);
                path.lineTo(0, 0);
                path.close();
                break;
            case "ru": // up-right
                path.moveTo(0, mHeight);
                path.lineTo(0, mHeight - mHeight*2*step);
                path.lineTo(mWidth*2*step, mHeight);
                path.lineTo(0, mHeight);
                path.close();
                break;
            case "ld": // down-left
                path.moveTo(mWidth, 0);
                path.lineTo(mWidth, mHeight*2*step);
                path.lineTo(mWidth - mWidth*2*step, 0);
                path.lineTo(mWidth, 0);
                path.close();
                break;
            case "lu": // up-left
                path.moveTo(mWidth, mHeight);
                path.lineTo(mWidth, mHeight - mHeight*2*step);
                path.lineTo(mWidth - mWidth*2*step, mHeight);
                path.lineTo(mWidth, mHeight);
                path.close();
                break;
            default:
                break;
        }

        mNewView.setClipPath(path);
        // postInvalidate queues the redraw, so this may run off the UI thread.
        mNewView.postInvalidate();
    }
}
