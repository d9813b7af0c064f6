/*
 * An Android Animation of a fixed duration that acts as its own listener and turns the end of the
 * run into one done() call on an optional TransitionAnimationListener.
 */
package com.artifex.sonui.editor.animations;

import android.view.animation.Animation;

public class TransitionAnimation extends Animation implements Animation.AnimationListener
{
    public interface TransitionAnimationListener
    {
        void done();
    }

    private TransitionAnimationListener mListener = null;

    protected static final int stepSize = 20;

    public TransitionAnimation(int duration)
    {
        setDuration(duration);
        setAnimationListener(this);
    }

    public void setListener(TransitionAnimationListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The listener is cleared after firing and this instance then unregisters itself, so end
        // handling runs at most once per instance.
        if (mListener != null) {
            mListener.done();
            mListener = null;
        }

        setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
