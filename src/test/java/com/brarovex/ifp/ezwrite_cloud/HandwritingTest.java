/*
 * Drives the board's handwriting tools under Robolectric with native graphics on a 960x540 dp
 * xhdpi screen, which is 1920x1080 px, so every coordinate here is in window pixels. Each test
 * starts the main screen and draws with synthetic one-finger gestures. It then checks the current
 * page's pens and items, or counts pure black pixels in the picture file the board receives.
 * Recognition, the diagram editor and the geometry and math pads each end with a picture item on
 * the board; for the editor and pads it arrives through an intent that landed() delivers with
 * onNewIntent. The pads run as services, and their overlay window is read from the window manager
 * shadow.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DiagramActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.GeometryService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.MathService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.EditorView;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.evtatec.iink.Editor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The handwriting tools, from the board's own buttons and frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class HandwritingTest {
    /**
     * Shared application; its shadow holds the granted permissions and the queues of started
     * services and activities that pad() and toBoard() read.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by each test, directly or through pad(), before tool() or landed() reads it.
     */
    private MainScreenActivity a;

    @Before
    public void setUp() {
        // the diagram and geometry tools ask for storage first, as a user has granted here
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, so posted
     * delays up to that time complete.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One finger along x0, y0, x1, y1, ... through the view's window. */
    private static void swipe(View target, float... xy) {
        // All events share the down time t; event times step by 16 ms per point, because i
        // advances by 2.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair UP and the rest MOVE, so two equal pairs make
            // a tap. A single pair sends only DOWN, since i == 0 is checked first, and an odd
            // count throws at xy[i + 1].
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 8L, action, xy[i], xy[i + 1], 0);
            target.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Lets work posted by the touch handlers settle before the next gesture.
        idle(300);
    }

    /** Black pixels of the picture's file: the exported ink. */
    private static int inkPixels(DrawItemView item) {
        // Only a PhotoView has a file, so any other item type throws ClassCastException; a file
        // that fails to decode gives null and a NullPointerException below.
        Bitmap b = BitmapFactory.decodeFile(((PhotoView) item).getUrl());
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only exact opaque black (0xFF000000) counts, so anti-aliased edge pixels are
                // left out and the thresholds below are lower bounds on solid ink.
                if (b.getPixel(x, y) == Color.BLACK) n++;
            }
        }
        return n;
    }

    @Test
    public void recognizeReplacesTheSelectedInkWithItsPictureAndUndoBringsItBack() {
        a = MainScreenTest.start();
        View window = a.getWindow().getDecorView();
        // A horizontal stroke at y 500 from x 800 to 1100, then a rising one from (800, 700) to
        // (1100, 550).
        swipe(window, 800, 500, 900, 500, 1000, 500, 1100, 500);
        swipe(window, 800, 700, 900, 650, 1000, 600, 1100, 550);
        a.findViewById(R.id.toolbar_select).performClick();
        idle(600);
        // A closed lasso around the box from 700 to 1200 by 400 to 800, which holds both strokes.
        swipe(window, 700, 400, 1200, 400, 1200, 800, 700, 800, 700, 400);
        assertTrue(a.isFrameVisible());
        assertEquals(2, MainScreenActivity.getCurrentPage().getContentCenter().getPenGroup().size());

        View frame = DrawingToolsTest.frame();
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        // A point 20 px in from the frame's top right corner, in window coordinates; a tap there
        // turns the selected ink into a picture.
        float x = at[0] + frame.getWidth() - 20, y = at[1] + 20;
        swipe(window, x, y, x, y);

        assertTrue(DrawingToolsTest.pens().isEmpty());
        assertEquals(1, ItemsTest.items().size());
        assertTrue(inkPixels(ItemsTest.items().get(0)) > 300);
        assertEquals(PageAction.RECOGNIZE, MainScreenActivity.getCurrentPage().getUndoStack().peek().getAction());

        a.findViewById(R.id.toolbar_undo).performClick();
        idle(600);
        assertEquals(2, DrawingToolsTest.pens().size());
        // Undo brings both pens back and hides the picture with GONE, but the item stays in the
        // page's list at index 0.
        assertEquals(View.GONE, ItemsTest.items().get(0).getVisibility());
    }

    /** Opens a tool from the toolbar's tools panel. */
    private void tool(int id) {
        // The 600 ms pauses let the tools panel open before its button is clicked.
        a.findViewById(R.id.toolbar_tools).performClick();
        idle(600);
        a.findViewById(id).performClick();
        idle(600);
    }

    /** The picture the tool sent to the board, once the board has it. */
    private DrawItemView landed(Intent toBoard) {
        // Only an intent aimed at the main screen is accepted; a null intent throws here.
        assertEquals(MainScreenActivity.class.getName(), toBoard.getComponent().getClassName());
        // Delivered as onNewIntent to the running board; exactly one item is expected after it, so
        // the board must have had none before.
        a.onNewIntent(toBoard);
        idle(100);
        assertEquals(1, ItemsTest.items().size());
        return ItemsTest.items().get(0);
    }

    @Test
    public void diagramEditorDrawsUndoesClearsConvertsAndInserts() {
        a = MainScreenTest.start();
        tool(R.id.tools_diagram);
        // Robolectric does not launch started activities, so the editor is built from the intent
        // the tools panel issued.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DiagramActivity.class.getName(), intent.getComponent().getClassName());
        DiagramActivity d = Robolectric.buildActivity(DiagramActivity.class, intent).setup().get();
        idle(100);
        View pad = d.findViewById(R.id.editor_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        Editor editor = ((EditorView) pad).getEditor();
        View window = d.getWindow().getDecorView();
        // A closed triangle through (400, 600), (600, 300) and (800, 600), then a horizontal line
        // at y 300 from x 1000 to 1400.
        swipe(window, 400, 600, 600, 300, 800, 600, 400, 600);
        swipe(window, 1000, 300, 1200, 300, 1400, 300);

        d.findViewById(R.id.diagram_undo).performClick();
        // Undo takes away only the last stroke, so the triangle remains and redo becomes
        // available.
        assertFalse(editor.isEmpty(null));
        assertTrue(editor.canRedo());
        d.findViewById(R.id.diagram_redo).performClick();
        assertFalse(editor.canRedo());
        // clear is offered once a stroke is picked
        View clear = d.findViewById(R.id.diagram_clear);
        assertFalse(clear.isEnabled());
        // A tap at (1200, 300), in the middle of the second stroke, selects it, which enables
        // clear.
        swipe(window, 1200, 300, 1200, 300);
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertTrue(editor.isEmpty(null));
        // Undo restores the cleared ink before identify runs; afterwards the editor reports no
        // further conversion target.
        d.findViewById(R.id.diagram_undo).performClick();
        d.findViewById(R.id.diagram_identify).performClick();
        assertEquals(0, editor.getSupportedTargetConversionStates(null).length);

        d.findViewById(R.id.diagram_export).performClick();
        assertTrue(d.isFinishing());
        // Export closes the editor and starts the board with the picture; over 500 black pixels
        // shows the ink was carried over.
        assertTrue(inkPixels(landed(shadowOf(d).getNextStartedActivity())) > 500);
    }

    /** Opens the geometry or math pad and returns its overlay window, as the system shows it. */
    private View pad(int id, Class<? extends Service> type) {
        // Set before the board starts, so the pad finds overlay drawing allowed.
        ShadowSettings.setCanDrawOverlays(true);
        a = MainScreenTest.start();
        tool(id);
        // Takes the first started service of the requested class; get() throws
        // NoSuchElementException if the tool started none.
        Intent started = shadowOf(mApp).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()))
                .findFirst().get();
        // Robolectric does not run started services, so this one is built with the same intent and
        // taken through onCreate and onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        idle(100);
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The pad's window is taken to be the last view added to the window manager.
        return views.get(views.size() - 1);
    }

    /** Draws on the pad's writing area, in its own coordinates. */
    private static void write(View window, float... xy) {
        int[] at = new int[2];
        window.findViewById(R.id.editor_view).getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            // Shifts each pair by the writing area's offset in the window, writing into the
            // caller's array.
            xy[i] += at[0];
            xy[i + 1] += at[1];
        }
        swipe(window, xy);
    }

    /** The next activity the app started with a picture for the board, or null. */
    private Intent toBoard() {
        // Drains the application's started activities in order and discards those without the
        // screen-capture extra; null once the queue is empty.
        for (Intent i; (i = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (i.hasExtra("screen-capture")) return i;
        }
        return null;
    }

    @Test
    public void geometryPadExportsItsInkToTheBoard() {
        View window = pad(R.id.tools_geometry, GeometryService.class);
        write(window, 100, 400, 300, 100, 500, 400, 100, 400);
        window.findViewById(R.id.btn_export).performClick();
        assertTrue(inkPixels(landed(toBoard())) > 500);
    }

    @Test
    public void mathPadExportsItsInkToTheBoard() {
        View window = pad(R.id.tools_math, MathService.class);
        // Two crossing strokes, horizontal and vertical, meeting at (200, 200).
        write(window, 100, 200, 300, 200);
        write(window, 200, 100, 200, 300);
        window.findViewById(R.id.btn_export).performClick();
        assertTrue(inkPixels(landed(toBoard())) > 200);
    }

    @Test
    public void anEmptyPadSendsNothingToTheBoard() {
        View window = pad(R.id.tools_math, MathService.class);
        // Export on an empty pad, and again after a stroke followed by clear, must send nothing;
        // toBoard() then drains everything both exports queued.
        window.findViewById(R.id.btn_export).performClick();
        write(window, 100, 200, 300, 200);
        window.findViewById(R.id.btn_clear).performClick();
        window.findViewById(R.id.btn_export).performClick();
        assertNull(toBoard());

        // The diagram editor exported with no stroke still closes, but sends no picture, and the
        // board stays without items.
        tool(R.id.tools_diagram);
        DiagramActivity d = Robolectric.buildActivity(DiagramActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle(100);
        d.findViewById(R.id.diagram_export).performClick();
        assertTrue(d.isFinishing());
        assertNull(toBoard());
        assertTrue(ItemsTest.items().isEmpty());
    }
}
