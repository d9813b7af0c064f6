/*
 * Clips viewToAnim to a rectangle that grows in from one edge, chosen by subType, in proportion to
 * step. For transitionType 1 the rectangle is cut from a full-view rectangle instead, so the view
 * disappears from that edge.
 */
package com.artifex.sonui.editor.SlideShowConductorAnimations;

import android.graphics.Path;

import com.artifex.sonui.editor.SlideShowConductorView;

public class WipeFadeAnimation extends ShapeFadeAnimation
{
    public final static int SUBTYPE_FROM_BOTTOM = 0x4;
    public final static int SUBTYPE_FROM_LEFT = 0x8;
    public final static int SUBTYPE_FROM_TOP = 0x1;
    public final static int SUBTYPE_FROM_RIGHT = 0x2;

    public WipeFadeAnimation(int duration, boolean dissolve, int transitionType, SlideShowConductorView viewToAnim) {
        super(duration, dissolve, transitionType, viewToAnim);
        // Defaults to wiping down from the top edge.
        subType = SUBTYPE_FROM_TOP;
    }

    @Override
    protected void doStep(float step) {

        // These are truncated to whole pixels; e.g. mHeight 800 at step 0.25 gives 200, so
        // FROM_TOP exposes rows 0 to 200.
        int curHeight = (int)(mHeight * step);
        int curWidth = (int)(mWidth * step);

        Path path = new Path();

        // transition type 1 starts from the whole view, with the wipe cut out of it
        if (transitionType == 1)
            path.addRect(0, 0, mWidth, mHeight, Path.Direction.CCW);

        switch (subType)
        {
            case SUBTYPE_FROM_TOP:
                // Clockwise winding against the counter-clockwise full rectangle makes the overlap
                // cancel under non-zero winding when transitionType is 1.
                path.addRect(0, 0, mWidth, curHeight, Path.Direction.CW);
                break;
            case SUBTYPE_FROM_RIGHT:
                path.addRect(mWidth - curWidth, 0, mWidth, mHeight, Path.Direction.CW);
                break;
            case SUBTYPE_FROM_LEFT:
                path.addRect(0, 0, curWidth, mHeight, Path.Direction.CW);
                break;
            case SUBTYPE_FROM_BOTTOM:
                path.addRect(0, mHeight - curHeight, mWidth, mHeight, Path.Direction.CW);
                break;
        }

        if (viewToAnim != null) {
            viewToAnim.setClipPath(path);
            viewToAnim.postInvalidate();
        }
    }
}
