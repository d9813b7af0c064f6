package com.artifex.sonui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.artifex.sonui.editor.animations.WipeAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitionClipTest {

    private static RectF bounds(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r;
    }

    @Test
    public void wipeDownSplitsBothPagesAtTheEdgeEachStep() {
        ClippedImageView oldView = new ClippedImageView(RuntimeEnvironment.getApplication());
        ClippedImageView newView = new ClippedImageView(RuntimeEnvironment.getApplication());
        oldView.layout(0, 0, 800, 400);
        newView.layout(0, 0, 800, 400);
        WipeAnimation wipe = new WipeAnimation("d", oldView, newView, 1000);
        wipe.setInterpolator(new LinearInterpolator());
        int[] done = {0};
        wipe.setListener(() -> done[0]++);
        wipe.setStartTime(0);
        Transformation t = new Transformation();

        wipe.getTransformation(0, t);
        assertEquals(0f, bounds(newView.clipPath).height(), 0f);
        assertEquals(new RectF(0, 0, 800, 400), bounds(oldView.clipPath));

        wipe.getTransformation(260, t);
        assertEquals(new RectF(0, 0, 800, 104), bounds(newView.clipPath));
        assertEquals(new RectF(0, 104, 800, 400), bounds(oldView.clipPath));

        // 279 ms is still in the step begun at 260 ms: the clip is not rebuilt.
        Path shown = newView.clipPath;
        wipe.getTransformation(279, t);
        assertSame(shown, newView.clipPath);

        // 519 ms falls back to the step begun at 500 ms.
        wipe.getTransformation(519, t);
        assertEquals(new RectF(0, 0, 800, 200), bounds(newView.clipPath));
        assertEquals(0, done[0]);

        wipe.getTransformation(1000, t);
        assertEquals(new RectF(0, 0, 800, 400), bounds(newView.clipPath));
        assertEquals(0f, bounds(oldView.clipPath).height(), 0f);
        assertEquals(1, done[0]);
    }
}
