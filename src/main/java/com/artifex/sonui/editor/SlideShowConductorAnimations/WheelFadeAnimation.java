/*
 * Clips viewToAnim to equal wedges, or spokes, that start at evenly spaced angles around the
 * view's centre and all grow clockwise at once. subType picks the spoke count. For transitionType
 * 1 the spokes are subtracted from a full-view rectangle, so the view is hidden where they grow.
 */
package com.artifex.sonui.editor.SlideShowConductorAnimations;

import android.graphics.Path;
import android.graphics.RectF;

import com.artifex.sonui.editor.SlideShowConductorView;

public class WheelFadeAnimation extends ShapeFadeAnimation
{
    public final static int SUBTYPE_EIGHT_SPOKE = 0x8;
    public final static int SUBTYPE_FOUR_SPOKE = 0x4;
    public final static int SUBTYPE_ONE_SPOKE = 0x1;
    public final static int SUBTYPE_THREE_SPOKE = 0x3;
    public final static int SUBTYPE_TWO_SPOKE = 0x2;

    public WheelFadeAnimation(int duration, boolean dissolve, int transitionType, SlideShowConductorView viewToAnim) {
        super(duration, dissolve, transitionType, viewToAnim);
    }

    /**
     * Spoke j starts j*(360/num_spokes) degrees past twelve o'clock and sweeps step times its
     * share; e.g. 3 spokes at step 0.5 give 60-degree wedges starting at -90, 30 and 150. The 0.05
     * trim keeps a single spoke below the 360 that arcTo reduces mod 360.
     */
    private void doSpokes(int num_spokes, Path path, RectF oval, float step)
    {
        for (int j = 0; j < num_spokes; j++) {
            int spoke_angle = (360 / num_spokes);
            path.moveTo(oval.centerX(), oval.centerY());
            path.arcTo(oval, ((spoke_angle * j) - 90), ((spoke_angle * step) - 0.05f));
            path.lineTo(oval.centerX(), oval.centerY());
        }
    }

    @Override
    protected void doStep(float step) {

        Path path = new Path();

        // transition type 1 starts from the whole view, with the spokes cut out of it
        if (transitionType == 1)
            path.addRect(0, 0, mWidth, mHeight, Path.Direction.CCW);

        int radius = (int) Math.sqrt((mHeight*mHeight)+(mWidth*mWidth));
        RectF oval = new RectF(mWidth/2-radius, (mHeight)/2-radius, (mWidth)/2+radius, (mHeight) / 2+radius);

        // An unmatched subType adds no spokes.
        switch(subType) {
            case SUBTYPE_ONE_SPOKE:
                doSpokes(1, path, oval, step);
                break;
            case SUBTYPE_TWO_SPOKE:
                doSpokes(2, path, oval, step);
                break;
            case SUBTYPE_THREE_SPOKE:
                doSpokes(3, path, oval, step);
                break;
            case SUBTYPE_FOUR_SPOKE:
                doSpokes(4, path, oval, step);
                break;
            case SUBTYPE_EIGHT_SPOKE:
                doSpokes(8, path, oval, step);
                break;
        }

        if (viewToAnim != null) {
            viewToAnim.setClipPath(path);
            viewToAnim.invalidate();
        }
    }


}
