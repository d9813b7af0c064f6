/*
 * Drives the main screen activity under Robolectric on a simulated display with native graphics
 * rendering. Each test builds the activity through start(), which enables the shared debounce flag
 * before setup. Touch input goes through stroke(), which idles the main looper afterwards so
 * posted work finishes before assertions read the board bitmap, undo stack or layout.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class MainScreenTest {

    static MainScreenActivity start() {
        // The toolbar's debounce flag is shared by the process; a click at the end of an earlier
        // test leaves it off, its re-enable posted to a looper Robolectric has reset since.
        DebouncingOnClickListener.setEnabled(true);
        ActivityController<MainScreenActivity> controller =
                Robolectric.buildActivity(MainScreenActivity.class).setup();
        // Idling runs the work the activity posted during setup, so views and the board bitmap
        // exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * xy holds x,y pairs: the first pair becomes ACTION_DOWN, the last pair ACTION_UP, and any
     * pairs between become ACTION_MOVE. A single pair sends only ACTION_DOWN.
     */
    static void stroke(MainScreenActivity activity, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Because i advances by 2, event times step 16 ms per point, and all events share the
            // down time t.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 8L, action, xy[i], xy[i + 1], 0);
            activity.onTouchEvent(ev);
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithToolbarAndDrawsAStroke() {
        MainScreenActivity activity = start();
        View toolbar = activity.findViewById(R.id.toolbar_layout);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(activity.findViewById(R.id.toolbar_pen).isShown());

        Bitmap board = activity.getStateHolder().getFullScreenBitmap();
        int before = board.getPixel(600, 400);
        // Five points along y=400, from x=400 to x=800, pass through the sampled pixel (600,400).
        stroke(activity, 400, 400, 500, 400, 600, 400, 700, 400, 800, 400);
        assertNotEquals(before, board.getPixel(600, 400));
        assertEquals(1, MainScreenActivity.getCurrentPage().getUndoStack().size());
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp-port-mdpi")
    public void portraitScreenWiderThan9To16FitsTheBoardToItsHeight() {
        MainScreenActivity activity = start();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams board = MainScreenActivity.getMainScreen().getLayoutParams();
        // At mdpi, 600dp by 960dp is 600x960 px. The board keeps the full height of 960 and takes
        // width 960*9/16 = 540, narrower than the screen.
        assertEquals(960, board.height);
        assertEquals(540, board.width);
        assertEquals((int) (960 * 0.8f), ScreenUtil.calcImageMaxHeightByDisplayMetrics(metrics));
    }
}
