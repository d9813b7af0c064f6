/*
 * Reveals newView through a pie wedge centred on the view that opens symmetrically from twelve
 * o'clock, reaching 180 degrees on each side at step 1.
 */
package com.artifex.sonui.editor.animations;

import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class WedgeAnimation extends ShapeAnimation
{
    public WedgeAnimation(String direction, View oldView, View newView, int duration) {
        super(direction, oldView, newView, duration);
    }

    @Override
    protected void doStep(float step) {
        Path path = new Path();
        float angle = step*180;

        // The diagonal as the radius keeps the arc beyond every corner of the view.
        int radius = (int) Math.sqrt((mHeight*mHeight)+(mWidth*mWidth));
        RectF oval = new RectF(mWidth/2-radius, (mHeight)/2-radius, (mWidth)/2+radius, (mHeight) / 2+radius);
        path.moveTo(oval.centerX(), oval.centerY());
        // The sweep is kept just under 360 at step 1 because arcTo reduces the sweep mod 360.
        path.arcTo(oval, (-90-angle+0.01f), angle*2 - 0.1f);
        path.lineTo(oval.centerX(), oval.centerY());
        path.close();

        mNewView.setClipPath(path);
        mNewView.invalidate();
    }
}
