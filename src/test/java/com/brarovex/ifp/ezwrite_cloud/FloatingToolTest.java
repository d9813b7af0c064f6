/*
 * Robolectric tests that drive the floating tool from start to finish on a 1920x1080 landscape
 * display, which is 960x540 dp at xhdpi's 2x density. Each test sends the sidebar's broadcast and
 * then plays the system's part by hand. It builds FloatWindowService from the start intent it
 * finds, binds it, and sets up the FloatScreenActivity that follows, keeping both in fields. The
 * helpers touch, press and screen act on those fields, so open must come first. Pixels are read by
 * drawing the activity's window over white, and the crop test swaps in an ImageReader shadow so a
 * fake media projection yields frames that hold pixels.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.brarovex.ifp.ezwrite_cloud.floating.FloatScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.floating.FloatToolPanel;
import com.brarovex.ifp.ezwrite_cloud.floating.FloatWindowService;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.service.TouchDataReceiver;
import com.brarovex.ifp.ezwrite_cloud.view.CropView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * The floating tool drawn over other apps, used as a person would: opened by the sidebar's
 * broadcast, drawn on, its panel buttons pressed, and a part of the screen cropped into the board.
 * The board's 1920x1080 panel is landscape at rotation 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class FloatingToolTest {
    /**
     * The pixel value the canvas must show after a stroke drawn with the dark blue swatch chosen.
     */
    private static final int DARK_BLUE = 0xFF047AFD;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service, panel, activity controller and activity are all filled by open and replaced on
     * each call, so a second open in one test drops the earlier references.
     */
    private FloatWindowService service;
    private FloatToolPanel panel;
    private ActivityController<FloatScreenActivity> controller;
    private FloatScreenActivity a;

    @Before
    public void board() {
        // Without the overlay permission the tool refuses to start (toolOpensOnlyWhenAllowed
        // clears it on purpose), so every test begins with it granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Robolectric turns a landscape screen by 90 degrees, as on a phone; a board's is not turned.
        shadowOf(((WindowManager) app.getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_0);
    }

    private static void idle(long ms) {
        // Advances the main looper's fake clock by ms and runs every task that falls due,
        // including delayed posts. Real time does not pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void sidebar(int x, int y, String startType) {
        // The extras centerx, centery and start_type are what the receiver reads. The short idle
        // delivers the broadcast before the caller looks for started services.
        app.sendBroadcast(new Intent(ActivePenService.ACTION_OPEN_FLOATING_TOOL)
                .putExtra("centerx", x).putExtra("centery", y).putExtra("start_type", startType));
        idle(10);
    }

    /** The next start (or stop) of the component, past those of other components. */
    private static Intent next(Supplier<Intent> list, Class<?> c) {
        // Takes intents one by one from the shadow's queue until one names class c or the queue
        // runs dry (null). Intents for other components are consumed and lost, and a second call
        // continues after the one returned.
        for (Intent i; (i = list.get()) != null; ) {
            if (c.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private Intent startedService() {
        return next(shadowOf(app)::getNextStartedService, FloatWindowService.class);
    }

    private boolean stopped() {
        return next(shadowOf(app)::getNextStoppedService, FloatWindowService.class) != null;
    }

    /** The sidebar's broadcast; the system runs the service it starts and the screen the panel starts. */
    private void open(int x, int y) {
        sidebar(x, y, "sp20");
        Intent started = startedService();
        assertNotNull("the receiver starts the floating window", started);
        // The start intent found is replayed into a real service instance, because Robolectric
        // only records starts and does not run them.
        ServiceController<FloatWindowService> sc = Robolectric.buildService(FloatWindowService.class, started).create();
        service = sc.get();
        // Any bindService to FloatWindowService now receives this service's own binder, which lets
        // the activity started below reach the live service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatWindowService.class), service.onBind(started));
        // Flags 0 and start id 1, as for a first start.
        sc.startCommand(0, 1);
        // The panel view is read from the private field mPanel, so renaming that field breaks
        // every test.
        panel = ReflectionHelpers.getField(service, "mPanel");
        Intent screen = next(shadowOf(app)::getNextStartedActivity, FloatScreenActivity.class);
        // setup runs create, start, resume and a first layout, so the activity is ready to take
        // touches and draw.
        controller = Robolectric.buildActivity(FloatScreenActivity.class, screen).setup();
        a = controller.get();
        idle(10);
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private void touch(float... xy) {
        long t = SystemClock.uptimeMillis();
        // For n points the loop runs n+1 times. With five points (length 10), i = 0 gives DOWN, i
        // = 2 through 8 give MOVE, and i = 10 gives UP. At i = 10, p is clamped to 8, so the
        // finger lifts at the last point. Events are spaced 8 ms apart, and two equal points make
        // a tap.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, xy.length - 2);
            MotionEvent ev = MotionEvent.obtain(t, t + i * 8L, action, xy[p], xy[p + 1], 0);
            a.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // The 300 ms idle lets delayed work after the lift finish before the caller asserts.
        idle(300);
    }

    private void press(int id) {
        // A click is a synthetic call on the panel's own view and does not pass through the
        // activity's touch dispatch.
        panel.findViewById(id).performClick();
        idle(10);
    }

    /** What the display shows. */
    private Bitmap screen() {
        // The size matches the display in pixels, so coordinates given to touch read back directly
        // as pixel coordinates.
        Bitmap shot = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        frame(new Canvas(shot));
        return shot;
    }

    @Test
    public void toolOpensByBroadcastDrawsAndItsButtonsWork() {
        open(960, 540);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
        // With the panel's top-left at lp.x, lp.y, adding half its size gives the centre that the
        // broadcast asked for.
        assertEquals("the panel is centred on the touch", 960, lp.x + lp.width / 2);
        assertEquals(540, lp.y + lp.height / 2);
        assertTrue(panel.findViewById(R.id.layout_full_panel).isShown());

        touch(400, 400, 500, 400, 600, 400, 700, 400, 800, 400);
        // The stroke runs along y = 400 from x = 400 to 800, so (600, 400) lies on it.
        assertEquals(Color.BLACK, screen().getPixel(600, 400));
        // a finger on the dark blue swatch gives the first pen that colour
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Only a DOWN reaches the swatch, at (5, 5) in its own coordinates. The assertion below
        // shows that pressing it is enough to pick the colour.
        panel.findViewById(R.id.float_color_darkblue).dispatchTouchEvent(down);
        down.recycle();
        // This second stroke is at y = 500, so the first stroke at y = 400 keeps its black while
        // the new one is checked for dark blue.
        touch(400, 500, 600, 500, 800, 500);
        assertEquals(DARK_BLUE, screen().getPixel(600, 500));
        // an NFC colour tag shows its colour on the pen button; the system pauses the tool around
        // the tag's delivery, and the tool stays open with its ink
        Bundle ndef = new Bundle();
        // A single NDEF text record, in English, whose text is "Red".
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createTextRecord("en", "Red")));
        // The mock tag carries one technology, NDEF (6), whose extras bundle holds the message
        // above.
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{6 /* NDEF */}, new Bundle[]{ndef}, 0);
        // pause, newIntent, resume is the order in which Android delivers an intent to an activity
        // that is already running.
        controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        idle(10);
        // The expected tint on the top button after the tag arrives.
        assertEquals(0xFFFD2E3A, ((ImageButton) panel.findViewById(R.id.btn_top)).getImageTintList().getDefaultColor());
        assertFalse(a.isFinishing());
        assertFalse(a.isClean());

        press(R.id.btn_rightdown);
        // The latest dialog shown is taken to be the one that asks whether to clear the canvas.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(a.isClean());
        assertEquals(Color.WHITE, screen().getPixel(600, 400));
        assertEquals(Color.WHITE, screen().getPixel(600, 500));

        // the file browser covers the tool; coming back shows the panel again
        press(R.id.btn_down);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        ShadowActivity.IntentForResult browser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, browser.intent.getAction());
        controller.pause();
        // An empty but successful result, standing for a folder being chosen. The pause and resume
        // around it match how the activity returns from the browser.
        shadowOf(a).receiveResult(browser.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        idle(10);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(a.isFinishing());

        // a touch start while the tool is open moves the panel there
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatWindowService.class);
        // The receiver sees FloatWindowService as running, so the next broadcast should move the
        // panel and not start a new window. Earlier starts are drained so the null check below
        // only sees starts made by this broadcast.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        while (startedService() != null) ; // the earlier ones
        sidebar(500, 400, "touch");
        // lp is the object fetched at the start, so these checks expect the move to rewrite that
        // same LayoutParams instance.
        assertEquals(500, lp.x + lp.width / 2);
        assertEquals(400, lp.y + lp.height / 2);
        assertNull("no second window", startedService());

        press(R.id.btn_righttop);
        // Closing tears down both windows and brings the whiteboard forward.
        assertTrue(a.isFinishing());
        assertTrue(stopped());
        assertNotNull(next(shadowOf(app)::getNextStartedActivity, MainScreenActivity.class));
    }

    /** What the system hands back when the user allows the capture: a projection of the screen. */
    private static Intent projectionGranted() {
        // Behind the binder, every IMediaProjection call is answered by a proxy. asBinder returns
        // this binder and applyVirtualDisplayFlags returns the flags passed in. Other methods
        // return true if boolean, 0 if int and null otherwise, which also covers void.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> m.getName().equals("asBinder") ? binder
                        : m.getName().equals("applyVirtualDisplayFlags") ? args[0] // the flags asked for, as granted
                        : m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null);
        // With the interface attached, a lookup in the same process returns the proxy itself and
        // skips any transaction.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The framework reads the projection's binder from this extra when the consent result is
        // turned into a MediaProjection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** One frame of the display: another app (white) under the tool's window. */
    private void frame(Canvas c) {
        // White stands for whatever app lies under the tool. Only the activity's window is drawn
        // on top; the panel's overlay window is not part of it.
        c.drawColor(Color.WHITE);
        a.getWindow().getDecorView().draw(c);
    }

    /** The display's frame mirrored into the projection's surface. */
    private void mirrorScreen() {
        // The reader is the activity's private field mImageReader, which exists only once a
        // projection has been granted.
        Surface surface = ((ImageReader) ReflectionHelpers.getField(a, "mImageReader")).getSurface();
        Canvas c = surface.lockCanvas(null);
        frame(c);
        surface.unlockCanvasAndPost(c);
    }

    /**
     * The screen's mirror into an ImageReader, as a device's display gives it: frames drawn on the
     * reader's surface queue up as images with their pixels. (The host's images hold no pixels and
     * never run out.)
     */
    @Implements(ImageReader.class)
    public static class MirrorImageReader {
        /**
         * The shadow keeps its own queue per reader, and frames are handed out in the order they
         * are posted.
         */
        @RealObject private ImageReader reader;
        private final ArrayDeque<Bitmap> frames = new ArrayDeque<>();
        private Surface surface;
        private ImageReader.OnImageAvailableListener listener;
        private Handler handler;

        @Implementation
        protected Surface getSurface() {
            // A single Surface per reader, created on first use. Each lockCanvas makes a fresh
            // bitmap of the reader's size, so a frame never shares pixels with the one before it.
            if (surface == null) surface = new Surface() {
                private Bitmap drawn;

                @Override
                public Canvas lockCanvas(Rect dirty) {
                    drawn = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
                    return new Canvas(drawn);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    frames.add(drawn);
                    // The listener runs on its handler's thread, as with a real reader. Frames
                    // posted before a listener is set just wait in the queue.
                    if (listener != null) handler.post(() -> listener.onImageAvailable(reader));
                }
            };
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener l, Handler h) {
            listener = l;
            // With no handler given, callbacks go to the looper of the thread that sets the
            // listener.
            handler = h != null ? h : new Handler(Looper.myLooper());
        }

        @Implementation
        protected Image acquireLatestImage() {
            Bitmap b = null;
            while (!frames.isEmpty()) b = frames.poll();
            return b == null ? null : new Frame(b);
        }

        @Implementation
        protected void close() {
        }
    }

    /** An RGBA_8888 image of a frame. */
    private static class Frame extends Image {
        /**
         * The bitmap a frame wraps is ARGB_8888. Its pixels lie in memory as R, G, B, A bytes,
         * which is the layout RGBA_8888 describes.
         */
        private final Bitmap b;

        Frame(Bitmap b) {
            this.b = b;
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return b.getWidth(); }
        @Override public int getHeight() { return b.getHeight(); }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            // Each call copies the pixels afresh into a direct buffer of exactly the bitmap's
            // size, and the rewind puts the read position back at the first pixel. The row stride
            // is the bitmap's row bytes and the pixel stride is 4, so a reader can find pixel (x,
            // y) at y * rowBytes + 4 * x.
            ByteBuffer pixels = ByteBuffer.allocateDirect(b.getByteCount());
            b.copyPixelsToBuffer(pixels);
            pixels.rewind();
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return b.getRowBytes(); }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }

    private Rect button(CropView crop, int code) {
        // Calls the private buttonRect(int) on the crop view by reflection to find where a given
        // button is drawn.
        return ReflectionHelpers.callInstanceMethod(crop, "buttonRect", ClassParameter.from(int.class, code));
    }

    /** A tap on one of the crop's buttons; the capture consent is answered and the screen mirrored. */
    private void capture(CropView crop, int code, int request) throws InterruptedException {
        Rect b = button(crop, code);
        // A tap at the button's centre (DOWN, MOVE, UP on one point) goes through the activity,
        // which should then ask for screen-capture consent with the given request code.
        touch(b.centerX(), b.centerY(), b.centerX(), b.centerY());
        ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, consent.requestCode);
        // The app targets API 29, which Android 14's rule that a projection needs a callback leaves out.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        try {
            // The override is only needed while the result turns into a projection, and clearing
            // it in finally keeps it from leaking into other tests.
            shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, projectionGranted());
            screen(); // the next frame, without the crop
            idle(200);
        } finally {
            Compatibility.clearOverrides();
        }
        // A frame is posted only after the projection and its reader exist; calling it earlier
        // would find no reader.
        mirrorScreen();
        // Saving runs on another thread, so fake time alone is not enough. The loop runs the main
        // looper and sleeps in real time, for up to 20 seconds, until the activity finishes.
        for (long end = System.currentTimeMillis() + 20_000; !a.isFinishing() && System.currentTimeMillis() < end; ) {
            idle(10);
            Thread.sleep(20);
        }
        assertTrue("the floating tool closes", a.isFinishing());
        assertTrue(stopped());
    }

    @Test
    @Config(shadows = MirrorImageReader.class)
    public void cropOfARectangleLandsOnTheBoardOrIsSaved() throws Exception {
        open(960, 540);
        // The stroke at y = 400, x = 400 to 800, should show up inside the crop below.
        touch(400, 400, 500, 400, 600, 400, 700, 400, 800, 400);
        press(R.id.btn_leftdown);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        CropView crop = a.findViewById(R.id.crop);
        assertTrue(crop.isShow());
        // The crop starts as the whole display.
        assertEquals(new Rect(0, 0, 1920, 1080), crop.getRect());
        // the crop's edges dragged in: left, top, right, bottom
        touch(0, 540, 200, 540, 400, 540);
        touch(960, 0, 960, 150, 960, 300);
        // The right and bottom drags start on the last pixel column and row (1919, 1079) and end
        // at 1199 and 799. The rect expected afterwards is (400, 300, 1200, 800), which is 800 by
        // 500.
        touch(1919, 540, 1500, 540, 1199, 540);
        touch(700, 1079, 700, 900, 700, 799);
        assertEquals(new Rect(400, 300, 1200, 800), crop.getRect());

        capture(crop, 1321, 510);
        // The saving thread closes the tool first, then starts the whiteboard.
        Intent toBoard = null;
        // Looked for after each pump, with up to 20 seconds of real time allowed for the saving
        // thread.
        for (long end = System.currentTimeMillis() + 20_000; toBoard == null && System.currentTimeMillis() < end; ) {
            idle(10);
            toBoard = next(shadowOf(app)::getNextStartedActivity, MainScreenActivity.class);
            if (toBoard == null) Thread.sleep(20);
        }
        assertNotNull("the crop is sent to the whiteboard", toBoard.getStringExtra("screen-capture"));
        // The whiteboard is built from the very intent the tool sent, so it loads the file named
        // by the screen-capture extra.
        ActivityController<MainScreenActivity> board = Robolectric.buildActivity(MainScreenActivity.class, toBoard).setup();
        idle(100);
        List<DrawItemView> items = MainScreenActivity.getCurrentPage().getDrawItemViewList();
        assertEquals(1, items.size());
        PhotoView photo = (PhotoView) items.get(0);
        android.widget.FrameLayout.LayoutParams lp = photo.getLayoutParams();
        assertEquals("in the crop's place", new Rect(400, 300, 1200, 800),
                new Rect(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height));
        // The image is the crop at full scale, 800x500, taken at (400, 300). Picture (200, 100) is
        // screen (600, 400), which lies on the stroke. Picture (200, 300) is screen (600, 600),
        // below it.
        Bitmap picture = BitmapFactory.decodeFile(photo.getUrl());
        assertEquals(800, picture.getWidth());
        assertEquals(500, picture.getHeight());
        assertEquals("the stroke drawn over the screen", Color.BLACK, picture.getPixel(200, 100));
        assertEquals("the screen under it", Color.WHITE, picture.getPixel(200, 300));

        // saved instead, over another app: the middle of the screen, then a folder is asked for
        board.pause().stop();
        open(960, 540);
        press(R.id.btn_leftdown);
        crop = a.findViewById(R.id.crop);
        Rect middle = button(crop, 1323);
        touch(middle.centerX(), middle.centerY(), middle.centerX(), middle.centerY());
        // The middle button sets a rect half the display in each direction, centred on it: 960 by
        // 540 starting at (480, 270).
        assertEquals(new Rect(480, 270, 1440, 810), crop.getRect());
        capture(crop, 1320, 511);
        ShadowActivity.IntentForResult folder = null;
        // Only real time passes here, with no looper pumping, while the folder request is waited
        // for.
        for (long end = System.currentTimeMillis() + 20_000; folder == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            folder = shadowOf(a).getNextStartedActivityForResult();
        }
        assertEquals(1201, folder.requestCode);
        // FilePath names the folder where the shot was written. Exactly one ScreenShot_ file is
        // expected there, matching the 960x540 crop.
        File[] saved = new File(folder.intent.getStringExtra("FilePath")).listFiles((d, n) -> n.startsWith("ScreenShot_"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(960, png.getWidth());
        assertEquals(540, png.getHeight());
    }

    @Test
    public void toolOpensOnlyWhenAllowed() {
        TouchDataReceiver touchData = new TouchDataReceiver();
        // Two fingers centred at (800.5, 500), as floats. PositionX is expected as 800, the centre
        // cut to an int, and PositionY as 425, which is 75 above the centre.
        Intent twoFingers = new Intent().putExtra("centerx", 800.5f).putExtra("centery", 500f);
        // With the setting off, neither the sidebar nor the two-finger path may start the window.
        ShadowSystemProperties.override("persist.ist_floating_tool", "off");
        sidebar(960, 540, "touch");
        touchData.onReceive(app, twoFingers);
        assertNull("the tool is switched off in the settings", startedService());

        ShadowSystemProperties.override("persist.ist_floating_tool", "on");
        ShadowSystemProperties.override("ifpdos.spotlight.open", "true");
        sidebar(960, 540, "touch");
        // Only the sidebar path is checked while the spotlight is open.
        assertNull("the spotlight is open", startedService());

        ShadowSystemProperties.override("ifpdos.spotlight.open", "false");
        ShadowSettings.setCanDrawOverlays(false);
        sidebar(960, 540, "touch");
        touchData.onReceive(app, twoFingers);
        assertNull(startedService());
        // The toast is the only thing that tells the user why the tool stayed closed.
        assertEquals("Floating Tool can't be started without DrawOverlays permission", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        touchData.onReceive(app, twoFingers);
        Intent started = startedService();
        assertEquals(800, started.getIntExtra("PositionX", -1));
        assertEquals("above the fingers", 425, started.getIntExtra("PositionY", -1));

        // over the whiteboard itself the window does not open
        MainScreenTest.start();
        // The service is built from the intent the receiver produced, while the whiteboard is in
        // front.
        ServiceController<FloatWindowService> sc = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        assertNull(ReflectionHelpers.getField(sc.get(), "mPanel"));
        // The service stops itself without making a panel.
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

}
