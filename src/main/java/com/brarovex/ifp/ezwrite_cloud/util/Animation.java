package com.brarovex.ifp.ezwrite_cloud.util;

import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.brarovex.ifp.ezwrite_cloud.Config;

/**
 * Show and hide effects of the panels. With Config.ANIMATION off, each one goes straight to its
 * end state: shown, or gone for fadeOutDown.
 */
public class Animation {
    private static final long DURATION = 300;

    private Animation() {
    }

    public static void fadeIn(View view) {
        show(view, 0f, 0f);
    }

    public static void fadeInUp(View view) {
        // Starts a quarter of its height lower. A view not laid out yet has height 0, so it only
        // fades.
        show(view, view.getHeight() / 4f, 0f);
    }

    /** Flips the view in around its horizontal axis. */
    public static void flipInX(View view) {
        show(view, 0f, 90f);
    }

    public static void bounceIn(View view) {
        view.setVisibility(View.VISIBLE);
        if (!Config.ANIMATION) {
            return;
        }
        // Cancelling drops a running fadeOutDown's end action, which would otherwise set the view
        // GONE after this show.
        view.animate().cancel();
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        // Grows from 30% to full size; tension 3 makes it overshoot, then settle.
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(3f))
                .setDuration(DURATION).start();
    }

    /** Fades the view out while it slides down, then sets it GONE. */
    public static void fadeOutDown(View view) {
        Runnable end = () -> {
            view.setVisibility(View.GONE);
            // Alpha and offset are put back so a later show without animation is not left
            // invisible or shifted.
            view.setAlpha(1f);
            view.setTranslationY(0f);
        };
        if (!Config.ANIMATION) {
            end.run();
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).translationY(view.getHeight() / 4f).setInterpolator(null)
                .setDuration(DURATION).withEndAction(end).start();
    }

    private static void show(View view, float fromY, float fromRotationX) {
        view.setVisibility(View.VISIBLE);
        if (!Config.ANIMATION) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(fromY);
        view.setRotationX(fromRotationX);
        // A null interpolator restores the default one, because the view's animator keeps
        // bounceIn's overshoot otherwise.
        view.animate().alpha(1f).translationY(0f).rotationX(0f).setInterpolator(null)
                .setDuration(DURATION).start();
    }
}
