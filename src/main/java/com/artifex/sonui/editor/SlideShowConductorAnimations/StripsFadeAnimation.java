/*
 * Builds a right-triangle clip path anchored at one corner of the view for each step and applies
 * it to viewToAnim. subType picks the corner. transitionType 1 runs the step value backwards, so
 * the triangle shrinks instead of growing.
 */
package com.artifex.sonui.editor.SlideShowConductorAnimations;

import android.graphics.Path;

import com.artifex.sonui.editor.SlideShowConductorView;

public class StripsFadeAnimation extends ShapeFadeAnimation
{
    public final static int SUBTYPE_FROM_BOTTOM_RIGHT = 0x6;
    public final static int SUBTYPE_FROM_TOP_RIGHT = 0x3;
    public final static int SUBTYPE_FROM_BOTTOM_LEFT = 0xC;
    public final static int SUBTYPE_FROM_TOP_LEFT = 0x9;

    public StripsFadeAnimation(int duration, boolean dissolve, int transitionType, SlideShowConductorView viewToAnim) {
        super(duration, dissolve, transitionType, viewToAnim);
        // The default anchors the triangle at the bottom-left corner, so any other corner needs
        // subType set after construction.
        subType = SUBTYPE_FROM_TOP_RIGHT;
    }

    @Override
    protected void doStep(float step) {
        Path path = new Path();

        // transition type 1 runs the strips in reverse
        if (transitionType == 1)
            step = 1.0f - step;

        // Each leg runs 2*step of the view's size from the anchor, so the hypotenuse crosses the
        // two adjacent corners at step 0.5 and the far corner at step 1; e.g. 400x300 at step 0.25
        // gives legs of 200 and 150. A subType that matches no case leaves the path empty.
        switch (subType) {
            case SUBTYPE_FROM_TOP_RIGHT:
                path.moveTo(0, mHeight);
                path.lineTo(0, mHeight - mHeight*2*step);
                path.lineTo(mWidth*2*step, mHeight);
                path.lineTo(0, mHeight);
                path.close();
                break;
            case SUBTYPE_FROM_BOTTOM_RIGHT:
                path.moveTo(0, 0);
                path.lineTo(0, mHeight*2*step);
                path.lineTo(mWidth*2*step, 0);
                path.lineTo(0, 0);
                path.close();
                break;
            case SUBTYPE_FROM_BOTTOM_LEFT:
                path.moveTo(mWidth, 0);
                path.lineTo(mWidth, mHeight*2*step);
                path.lineTo(mWidth - mWidth*2*step, 0);
                path.lineTo(mWidth, 0);
                path.close();
                break;
            case SUBTYPE_FROM_TOP_LEFT:
                path.moveTo(mWidth, mHeight);
                path.lineTo(mWidth, mHeight - mHeight*2*step);
                path.lineTo(mWidth - mWidth*2*step, mHeight);
                path.lineTo(mWidth, mHeight);
                path.close();
                break;
        }

        if (viewToAnim != null) {
            viewToAnim.setClipPath(path);
            // postInvalidate queues the redraw, so this may run off the UI thread.
            viewToAnim.postInvalidate();
        }
    }
}
