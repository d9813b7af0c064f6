// Stand-in for com.artifex.sonui.editor.animations.ShapeAnimation (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor.animations;

import android.view.View;
import android.view.animation.Transformation;

import com.artifex.sonui.editor.ClippedImageView;

/**
 * A slide transition that reveals the new page image (and may hide the old one) through clip
 * paths. The size is taken from the new view when the animation is made, and doStep gets the
 * progress from 0 to 1 in steps of stepSize milliseconds, the last step always being 1.
 */
public abstract class ShapeAnimation extends TransitionAnimation
{
    protected final String mDirection;
    protected final ClippedImageView mOldView;
    protected final ClippedImageView mNewView;
    protected final int mWidth;
    protected final int mHeight;
    private float mLastStep = -1;

    public ShapeAnimation(String direction, View oldView, View newView, int duration)
    {
        super(duration);
        mDirection = direction;
        mOldView = (ClippedImageView) oldView;
        mNewView = (ClippedImageView) newView;
        mWidth = newView.getWidth();
        mHeight = newView.getHeight();
    }

    protected abstract void doStep(float step);

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        long duration = Math.max(getDuration(), 1);
        long ms = Math.round(interpolatedTime * duration);
        float step = ms >= duration ? 1f : (ms / stepSize) * stepSize / (float) duration;
        // A frame within the step already shown draws nothing new.
        if (step != mLastStep) {
            mLastStep = step;
            doStep(step);
        }
    }
}
