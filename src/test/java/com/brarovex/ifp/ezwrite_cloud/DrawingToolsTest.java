package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The drawing tools of the main screen's toolbar, used as a person would: toolbar buttons are
 * clicked, the board is touched through the window (so the selection frame gets its touches),
 * and the result is read from the board's pixels and the page's strokes and actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class DrawingToolsTest {
    /**
     * The exact ARGB the red swatch gives a stroke; pixels and paint colours are compared against
     * it with no tolerance.
     */
    private static final int RED = 0xFFFD2E3A;
    /** Touch major of a palm on the board: above the fist eraser's 25 mm (315 px here). */
    private static final float PALM = 330;

    private MainScreenActivity a;

    /** A click, then the toolbar's 500 ms debounce runs out as it would between two taps. */
    private void click(int id) {
        // performClick reaches the view directly, so the toolbar button is clicked even where a
        // touch could not land on it.
        a.findViewById(id).performClick();
        idle(600);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One finger through the window along x0, y0, x1, y1, ... with the given contact size. */
    private void swipeWith(float touchMajor, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN and the last is UP, so a swipe needs at least two points:
            // with one, only a DOWN is sent and the gesture never ends.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The index i steps by 2, so points are 16 ms apart: a four-point swipe spans t to t +
            // 48.
            send(t + i * 8L, action, 1, xy[i], xy[i + 1], 0, 0, touchMajor);
        }
        idle(300); // a palm's lift is delivered 200 ms late
    }

    private void swipe(float... xy) {
        swipeWith(0, xy);
    }

    private void send(long t, int action, int pointers, float x0, float y0, float x1, float y1, float major) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = i == 0 ? x0 : x1;
            pc[i].y = i == 0 ? y0 : y1;
            pc[i].pressure = 1;
            pc[i].touchMajor = pc[i].touchMinor = major;
        }
        // Down time and event time are both t. Pressure and precision are 1, and there are no
        // meta, button, edge or flag bits.
        MotionEvent ev = MotionEvent.obtain(t, t, action, pointers, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching through the activity lets the window route the touch to whichever view is
        // under it, including the selection frame.
        a.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private int pixel(int x, int y) {
        // At xhdpi the 960 x 540 dp screen is 1920 x 1080 px, so every x and y in these tests is
        // in that range. An undrawn pixel reads 0 (transparent).
        return a.getStateHolder().getFullScreenBitmap().getPixel(x, y);
    }

    static List<Pen> pens() {
        return MainScreenActivity.getCurrentPage().getContentCenter().getPenList();
    }

    private static RectF bounds(Pen pen) {
        RectF r = new RectF();
        pen.computeBounds(r);
        return r;
    }

    /** The selection frame (the PhotoView the activity adds to the main screen). */
    static View frame() {
        ViewGroup screen = MainScreenActivity.getMainScreen();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            // The frame is matched by being an inner class of DrawItemView. The first such child
            // is returned.
            if (child.getClass().getEnclosingClass() == DrawItemView.class) return child;
        }
        throw new AssertionError("no selection frame");
    }

    @Test
    public void penPanelGivesTheNextStrokeItsColourWidthAndStyle() {
        a = MainScreenTest.start();
        swipe(1200, 300, 1300, 300, 1400, 300, 1500, 300);
        assertEquals(Color.BLACK, pixel(1350, 300));

        click(R.id.toolbar_pen);
        assertTrue(a.findViewById(R.id.pen_panel).isShown());
        View red = a.findViewById(R.id.pen_color_red);
        // A lone DOWN at (5, 5), inside the swatch, is enough to pick red; no UP follows.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        red.dispatchTouchEvent(down);
        down.recycle();
        SeekBar width = a.findViewById(R.id.pen_seekbar);
        // Full slider travel maps to a width of 20.
        assertEquals("the slider reaches the widest pen", 20, PenUtil.get().penWidthByProgress(width.getMax()));
        // Progress 8 maps to a paint width of 18, as asserted below.
        width.setProgress(8);
        // The panel covers the lower left of the board; the next stroke is drawn beside it.
        swipe(1200, 500, 1300, 500, 1400, 500, 1500, 500);
        assertFalse("touching the board closes the panel", a.findViewById(R.id.pen_panel).isShown());
        // Index 1 is the second stroke drawn, since the list keeps drawing order.
        Pen second = pens().get(1);
        assertEquals(RED, second.getPaintColor());
        assertEquals(18f, second.getPaintWidth(), 0f);
        assertEquals(RED, pixel(1350, 500));
        // y 507 is 7 px below the stroke's centre line, inside the 9 px half of an 18 px line.
        assertEquals(RED, pixel(1350, 507));
        assertEquals("the first stroke keeps its colour", Color.BLACK, pixel(1350, 300));

        // PenPanel.onClick hides the dual and brush buttons on every opening; their clicks still
        // reach it through the layout's onPenPanelClick.
        a.findViewById(R.id.pen_brush).performClick();
        swipe(1200, 700, 1300, 700, 1400, 700, 1500, 700);
        assertTrue(pens().get(2).getIsBrush());
        assertEquals(RED, pens().get(2).getPaintColor());
        assertNotEquals(0, pixel(1350, 700));

        // Dual pen: a thin tip writes in the first colour (black), a wide one in the second (red).
        a.findViewById(R.id.pen_dual).performClick();
        swipe(1200, 800, 1300, 800, 1400, 800, 1500, 800);
        // A 100 px contact counts as the wide tip, yet stays under PALM, so it draws rather than
        // erases.
        swipeWith(100, 1200, 900, 1300, 900, 1400, 900, 1500, 900);
        assertEquals(Color.BLACK, pens().get(3).getPaintColor());
        assertEquals(RED, pens().get(4).getPaintColor());
        // Five strokes give five undo entries; choosing colour, width, brush and dual adds none.
        assertEquals(5, MainScreenActivity.getCurrentPage().getUndoStack().size());
    }

    @Test
    public void undoAndRedoStepOneActionEach() {
        a = MainScreenTest.start();
        swipe(1200, 300, 1300, 300, 1400, 300, 1500, 300);
        swipe(1200, 500, 1300, 500, 1400, 500, 1500, 500);
        swipe(1200, 700, 1300, 700, 1400, 700, 1500, 700);

        click(R.id.toolbar_undo);
        click(R.id.toolbar_undo);
        assertEquals(1, pens().size());
        assertEquals(Color.BLACK, pixel(1350, 300));
        // Each undo took back one stroke, so the 500 and 700 lines are transparent again.
        assertEquals(0, pixel(1350, 500));
        assertEquals(0, pixel(1350, 700));

        click(R.id.toolbar_redo);
        assertEquals(2, pens().size());
        assertEquals(Color.BLACK, pixel(1350, 500));
        assertEquals(0, pixel(1350, 700));

        // A new stroke drops what is left to redo.
        swipe(1200, 900, 1300, 900, 1400, 900, 1500, 900);
        click(R.id.toolbar_redo);
        // The three pens are the lines at 300, 500 and 900. The 700 line was dropped from redo and
        // does not come back.
        assertEquals(3, pens().size());
        assertEquals(0, pixel(1350, 700));
    }

    @Test
    public void palmEraserRemovesWhatItPassesOverAndUndoBringsItBack() {
        a = MainScreenTest.start();
        // On an empty page the palm erases nothing and records nothing.
        swipeWith(PALM, 1550, 800, 1550, 780, 1550, 760);
        assertTrue(pens().isEmpty());
        assertTrue(MainScreenActivity.getCurrentPage().getUndoStack().isEmpty());

        swipe(1200, 200, 1300, 200, 1400, 200, 1500, 200);
        swipe(1200, 800, 1300, 800, 1400, 800, 1500, 800);
        swipeWith(PALM, 1550, 800, 1550, 780, 1550, 760);
        // The palm at x 1550 reaches the end of the y 800 stroke (x 1450) but not its start at
        // 1250.
        assertEquals(0, pixel(1450, 800));
        assertEquals(Color.BLACK, pixel(1250, 800));
        assertEquals("a stroke it does not reach stays whole", Color.BLACK, pixel(1450, 200));
        assertEquals(PageAction.FIST_ERASER,
                MainScreenActivity.getCurrentPage().getUndoStack().peek().getAction());

        click(R.id.toolbar_undo);
        // Undo restores the erased stroke, so the page holds both pens again.
        assertEquals(2, pens().size());
        assertEquals(Color.BLACK, pixel(1450, 800));
        click(R.id.toolbar_redo);
        assertEquals(0, pixel(1450, 800));
        assertEquals(Color.BLACK, pixel(1250, 800));

        // The palm after a pen stroke goes back to the pen: the next thin touch draws.
        swipe(1200, 500, 1300, 500, 1400, 500, 1500, 500);
        assertEquals(Color.BLACK, pixel(1350, 500));
    }

    @Test
    public void clearPanelErasesTheLassoedStrokesAndClearAllEmptiesThePage() {
        a = MainScreenTest.start();
        swipe(1200, 200, 1300, 200, 1400, 200, 1500, 200);
        swipe(1200, 600, 1300, 600, 1400, 600, 1500, 600);
        click(R.id.toolbar_clear);
        assertTrue(a.findViewById(R.id.clear_panel).isShown());
        click(R.id.clear_object);
        // A closed rectangle, x 1100 to 1600 and y 100 to 300, enclosing only the y 200 stroke. It
        // ends where it began.
        swipe(1100, 100, 1600, 100, 1600, 300, 1100, 300, 1100, 100);
        assertEquals(1, pens().size());
        assertEquals(0, pixel(1350, 200));
        // x 1600 lies on the lasso's right edge.
        assertEquals(0, pixel(1600, 150)); // the dashed lasso is gone too
        assertEquals(Color.BLACK, pixel(1350, 600));
        click(R.id.toolbar_undo);
        assertEquals(Color.BLACK, pixel(1350, 200));

        click(R.id.toolbar_clear);
        click(R.id.clear_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // Cancelling keeps both strokes.
        assertEquals(2, pens().size());

        click(R.id.toolbar_clear);
        click(R.id.clear_all);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(MainScreenActivity.getCurrentPage().isClean());
        assertEquals(0, pixel(1350, 200));
        assertEquals(0, pixel(1350, 600));
        assertEquals("back to the pen", 0, a.getMode());
        // Clear all cannot be undone: its history went with it.
        click(R.id.toolbar_undo);
        assertTrue(MainScreenActivity.getCurrentPage().isClean());
        assertEquals(0, pixel(1350, 600));
        click(R.id.toolbar_clear);
        click(R.id.clear_all);
        // Still the dialog from before: no new one was shown.
        assertSame("a clean page asks nothing", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void selectedStrokesMoveScaleTurnAndDeleteWithTheFrame() {
        a = MainScreenTest.start();
        swipe(800, 500, 900, 500, 1000, 500, 1100, 500);
        swipe(800, 800, 900, 800, 1000, 800, 1100, 800);
        Pen first = pens().get(0), second = pens().get(1);
        click(R.id.toolbar_select);

        // A lasso around nothing selects nothing and leaves no trace on the board.
        swipe(200, 200, 500, 200, 500, 400, 200, 400, 200, 200);
        assertFalse(a.isFrameVisible());
        assertTrue(MainScreenActivity.getCurrentPage().getContentCenter().getPenGroup().isEmpty());
        assertEquals(0, pixel(350, 200));

        // This lasso, x 700 to 1200 and y 400 to 600, encloses only the y 500 stroke.
        swipe(700, 400, 1200, 400, 1200, 600, 700, 600, 700, 400);
        assertTrue(a.isFrameVisible());
        assertEquals(List.of(first), MainScreenActivity.getCurrentPage().getContentCenter().getPenGroup());

        // Dragging inside the frame moves the selection only.
        swipe(950, 500, 950, 450, 950, 400, 950, 400);
        assertEquals(400f, bounds(first).top, 1f);
        assertEquals(800f, bounds(second).top, 0f);
        assertEquals(Color.BLACK, pixel(950, 400));
        assertEquals(0, pixel(950, 500));

        RectF was = bounds(first);
        // Two fingers spreading apart scale it about its centre.
        long t = SystemClock.uptimeMillis();
        send(t, MotionEvent.ACTION_DOWN, 1, 900, 400, 0, 0, 0);
        // The pointer index (1) is packed into the action, as ACTION_POINTER_DOWN requires for the
        // second finger.
        send(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 900, 400, 1000, 400, 0);
        for (int k = 1; k <= 5; k++) send(t, MotionEvent.ACTION_MOVE, 2, 900 - 30 * k, 400, 1000 + 30 * k, 400, 0);
        send(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 750, 400, 1150, 400, 0);
        send(t, MotionEvent.ACTION_UP, 1, 750, 400, 0, 0, 0);
        idle(100);
        assertTrue(bounds(first).width() > was.width() * 1.2f);
        assertEquals(was.centerX(), bounds(first).centerX(), 1f);
        assertEquals(was.width(), bounds(second).width(), 0f);

        // The frame's top handle turns it: a drag round to the right stands the line up.
        View frame = frame();
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // The handle is hit 20 px below the frame's top edge, at its horizontal centre.
        float cx = at[0] + frame.getWidth() / 2f, top = at[1] + 20;
        swipe(cx, top, cx + 100, top + 30, cx + 200, top + 100, cx + 250, top + 200);
        assertTrue(bounds(first).height() > 200);

        // The frame's corner handle deletes it, as one step undo takes back.
        frame.getLocationInWindow(at);
        // A tap: DOWN and UP on the same point, 20 px in from the frame's top-left corner.
        swipe(at[0] + 20, at[1] + 20, at[0] + 20, at[1] + 20);
        assertEquals(List.of(second), pens());
        assertFalse(a.isFrameVisible());
        assertEquals(Color.BLACK, pixel(950, 800));
        click(R.id.toolbar_undo);
        assertEquals(2, pens().size());
        assertTrue(pens().contains(first));
    }

    @Test
    public void moveToolIsShownOnlyOnAnEnlargedBoardAndDrawsNothing() {
        a = MainScreenTest.start();
        // The board here is at scale 1: there is nothing to pan, and the button stays hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.toolbar_move).getVisibility());
        // performClick works on an invisible view, so the move tool can still be chosen here.
        a.findViewById(R.id.toolbar_move).performClick();
        idle(600);
        assertEquals(4, a.getMode());
        swipe(1200, 300, 1300, 300, 1400, 300, 1500, 300);
        assertTrue(pens().isEmpty());
        assertEquals(0, pixel(1350, 300));

        click(R.id.toolbar_pen);
        swipe(1200, 300, 1300, 300, 1400, 300, 1500, 300);
        assertEquals(Color.BLACK, pixel(1350, 300));
    }
}
