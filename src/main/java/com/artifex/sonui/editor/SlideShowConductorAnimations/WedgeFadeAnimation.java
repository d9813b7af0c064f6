/*
 * Clips viewToAnim to a pie wedge centred on the view that opens symmetrically from twelve
 * o'clock, reaching 180 degrees on each side at full step. transitionType 1 reverses the step, so
 * the wedge closes instead.
 */
package com.artifex.sonui.editor.SlideShowConductorAnimations;

import android.graphics.Path;
import android.graphics.RectF;

import com.artifex.sonui.editor.SlideShowConductorView;

public class WedgeFadeAnimation extends ShapeFadeAnimation
{
    public WedgeFadeAnimation(int duration, boolean dissolve, int transitionType, SlideShowConductorView viewToAnim) {
        super(duration, dissolve, transitionType, viewToAnim);
    }

    @Override
    protected void doStep(float step) {
        // transition type 1 runs the wedge in reverse
        if (transitionType == 1)
            step = 1.0f - step;

        Path path = new Path();
        float angle = step*180;

        // Using the full diagonal as the radius keeps the arc outside every corner of the view.
        int radius = (int) Math.sqrt((mHeight*mHeight)+(mWidth*mWidth));
        RectF oval = new RectF(mWidth/2-radius, (mHeight)/2-radius, (mWidth)/2+radius, (mHeight) / 2+radius);
        path.moveTo(oval.centerX(), oval.centerY());
        // The sweep is held just under 360 at step 1 because arcTo takes the sweep mod 360, which
        // would collapse a full turn.
        path.arcTo(oval, (-90-angle+0.01f), angle * 2 - 0.1f);
        path.lineTo(oval.centerX(), oval.centerY());
        path.close();

        if (viewToAnim != null) {
            viewToAnim.setClipPath(path);
            viewToAnim.invalidate();
        }
    }
}
