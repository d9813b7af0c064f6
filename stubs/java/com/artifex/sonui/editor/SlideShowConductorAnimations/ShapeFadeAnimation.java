// Stand-in for com.artifex.sonui.editor.SlideShowConductorAnimations.ShapeFadeAnimation (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor.SlideShowConductorAnimations;

import android.view.animation.Transformation;

import com.artifex.sonui.editor.SlideShowConductorView;
import com.artifex.sonui.editor.animations.TransitionAnimation;

/**
 * A slide-show effect that shows or hides one layer through a clip path, optionally fading it as
 * well. transitionType 0 brings the layer in, 1 takes it out; subType picks the subclass's
 * direction or spoke count. doStep gets the progress from 0 to 1 over the duration.
 */
public abstract class ShapeFadeAnimation extends TransitionAnimation
{
    protected final boolean dissolve;
    protected final int transitionType;
    protected final SlideShowConductorView viewToAnim;
    protected int subType;
    protected int mWidth;
    protected int mHeight;

    public ShapeFadeAnimation(int duration, boolean dissolve, int transitionType, SlideShowConductorView viewToAnim)
    {
        super(duration);
        this.dissolve = dissolve;
        this.transitionType = transitionType;
        this.viewToAnim = viewToAnim;
        if (viewToAnim != null) {
            mWidth = viewToAnim.getWidth();
            mHeight = viewToAnim.getHeight();
        }
    }

    protected abstract void doStep(float step);

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        if (dissolve)
            t.setAlpha(transitionType == 1 ? 1f - interpolatedTime : interpolatedTime);
        doStep(interpolatedTime);
    }
}
