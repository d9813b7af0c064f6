/*
 * Drives the post-it team screen under Robolectric with native graphics. The setup opens the
 * screen from the main screen's tools menu. Each test draws strokes with synthetic touch events
 * and taps buttons through click and answer. It then checks pixels of the rendered pads, of the
 * saved files, or of the images reached through the QR codes. Every action drains the main looper,
 * so handlers and task results have landed before the next assertion. The share test runs a local
 * Python web server process, and tearDown ends that process through mServer.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Post-it team boards: three team pads and a question pad, saved or shared as one image each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class PostItTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainScreenActivity mMain;
    private PostItActivity mPostIt;
    /**
     * Set only by startServer, so it stays null in tests that never share and tearDown skips it.
     */
    private Process mServer;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the screens started below pass their permission
        // checks.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        mMain = MainScreenTest.start();
        // background tasks (saving, uploading) run at once, their results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mMain.findViewById(R.id.toolbar_tools).performClick();
        mMain.findViewById(R.id.tools_post).performClick();
        // The click only records a start request on the main activity's shadow; the post-it
        // activity is then built from that same intent, so any extras it carries reach the new
        // screen.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PostItActivity.class.getName(), intent.getComponent().getClassName());
        mPostIt = Robolectric.buildActivity(PostItActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        if (mServer != null) mServer.destroy();
    }

    @Test
    public void teamsWriteAndSaveEachPadAsItsImage() throws Exception {
        // the question is written once and pasted to every team's pad
        click(R.id.post_it_question);
        // A horizontal stroke along y = 300 from x = 100 to x = 400; x = 250 lies midway on it,
        // which is the pixel checked on each team pad.
        ink(pad(R.id.question_post_it_screen), 100, 300, 200, 300, 300, 300, 400, 300);
        click(R.id.question_paste_to_all);
        assertEquals(View.GONE, mPostIt.findViewById(R.id.post_it_question_page).getVisibility());
        for (int screen : new int[]{R.id.post_it_screen_1, R.id.post_it_screen_2, R.id.post_it_screen_3}) {
            assertTrue(inked(shot(screen), 250, 300));
        }
        // team 1 answers in red, team 2 in black; team 3 wipes its pad
        click(R.id.pen_color_red_1);
        ink(pad(R.id.post_it_screen_1), 100, 100, 200, 100, 300, 100, 400, 100);
        ink(pad(R.id.post_it_screen_2), 100, 500, 200, 500, 300, 500, 400, 500);
        click(R.id.toolbar_clear_3);
        click(R.id.clear_all_3);
        // An exact match: the midpoint of team 1's stroke must hold the red pen's colour value
        // itself, not merely a dark pixel.
        assertEquals(0xFFFD2E3A, shot(R.id.post_it_screen_1).getPixel(250, 100));
        assertTrue(inked(shot(R.id.post_it_screen_2), 250, 500));
        // Team 3's clear-all also takes away the pasted question, so nothing is left at the
        // question's row.
        assertFalse(inked(shot(R.id.post_it_screen_3), 250, 300));

        click(R.id.post_it_save);
        String folder = AccountManager.getInstance().getCurrentAccountPath();
        assertEquals(mApp.getString(R.string.toast_posts_saved_internal, folder), ShadowToast.getTextOfLatestToast());
        Bitmap[] saved = new Bitmap[3];
        // Each file must be one of the three pad images: a name ending in "N.png" has its digit N
        // five characters from the end, so "x_2.png" gives '2' - '1' = 1, team 2's slot.
        for (File file : new File(folder).listFiles()) {
            int team = file.getName().charAt(file.getName().length() - 5) - '1';
            saved[team] = BitmapFactory.decodeFile(file.getPath());
        }
        assertEquals(0xFFFD2E3A, saved[0].getPixel(250, 100));
        // The saved images keep the pasted question on teams 1 and 2, along with team 2's own
        // answer at y = 500.
        assertTrue(inked(saved[0], 250, 300) && inked(saved[1], 250, 300) && inked(saved[1], 250, 500));
        assertFalse(inked(saved[2], 250, 300) || inked(saved[0], 250, 500));

        // shared: one QR code per pad, each leading to that pad's image
        startServer();
        click(R.id.post_it_share);
        assertEquals(View.VISIBLE, mPostIt.findViewById(R.id.post_it_qr_code_page).getVisibility());
        Bitmap[] shared = new Bitmap[3];
        int[] codes = {R.id.post_it_qr_code_1, R.id.post_it_qr_code_2, R.id.post_it_qr_code_3};
        for (int i = 0; i < 3; i++) {
            Bitmap qr = ((BitmapDrawable) ((ImageView) mPostIt.findViewById(codes[i])).getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            // The code's pixels are read into an int array and decoded as a pure barcode, which
            // yields the URL that the code stands for.
            String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), SaveShareTest.PURE_HINT).getText();
            // The URL is cut from "files/" on and its slashes are turned into underscores, so
            // ".../files/a/b.png" becomes "files_a_b.png". The test expects the server to have
            // stored the upload under that name in the cache's uploads folder.
            String upload = url.substring(url.indexOf("/files/") + 1).replace('/', '_');
            shared[i] = BitmapFactory.decodeFile(new File(mApp.getCacheDir(), "uploads/" + upload).getPath());
        }
        assertEquals(0xFFFD2E3A, shared[0].getPixel(250, 100));
        assertTrue(inked(shared[1], 250, 500) && !inked(shared[2], 250, 300));
        click(R.id.post_it_qr_code_background);
        // Tapping the code page's background asks for confirmation first, and only the positive
        // answer hides the page.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, mPostIt.findViewById(R.id.post_it_qr_code_page).getVisibility());
    }

    @Test
    public void clearingOnePadLeavesTheOthers() {
        // The same stroke is drawn on all three pads at y = 100, from x = 100 to x = 300, so any
        // pad left untouched still shows ink at (200, 100).
        ink(pad(R.id.post_it_screen_1), 100, 100, 200, 100, 300, 100);
        ink(pad(R.id.post_it_screen_2), 100, 100, 200, 100, 300, 100);
        ink(pad(R.id.post_it_screen_3), 100, 100, 200, 100, 300, 100);

        // the eraser circles team 1's stroke: it goes, the others stay
        click(R.id.toolbar_clear_1);
        assertEquals(View.VISIBLE, mPostIt.findViewById(R.id.clear_panel_1).getVisibility());
        // The closed loop from (60, 60) to (340, 140) encloses the whole stroke, and a single
        // eraser gesture is enough to hide the clear panel again.
        ink(pad(R.id.post_it_screen_1), 60, 60, 340, 60, 340, 140, 60, 140, 60, 60);
        assertEquals(View.GONE, mPostIt.findViewById(R.id.clear_panel_1).getVisibility());
        assertFalse(inked(shot(R.id.post_it_screen_1), 200, 100));
        assertTrue(inked(shot(R.id.post_it_screen_2), 200, 100));

        click(R.id.toolbar_clear_2);
        click(R.id.clear_all_2);
        assertFalse(inked(shot(R.id.post_it_screen_2), 200, 100));
        assertTrue(inked(shot(R.id.post_it_screen_3), 200, 100));
        ink(pad(R.id.post_it_screen_2), 100, 200, 200, 200, 300, 200); // back to the pen
        assertTrue(inked(shot(R.id.post_it_screen_2), 200, 200));

        // the menu's clear asks first; cancel keeps every pad
        click(R.id.post_it_clear);
        // Cancel leaves team 3's stroke in place; the second, confirmed clear then blanks both
        // pads 2 and 3.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(inked(shot(R.id.post_it_screen_3), 200, 100));
        click(R.id.post_it_clear);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(inked(shot(R.id.post_it_screen_2), 200, 200) || inked(shot(R.id.post_it_screen_3), 200, 100));
    }

    @Test
    public void shareWithoutServerTellsAndShowsNoCodes() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the share's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        setServer("http://127.0.0.1:" + port);
        ink(pad(R.id.post_it_screen_1), 100, 100, 200, 100, 300, 100);
        click(R.id.post_it_share);
        assertEquals(mApp.getString(R.string.toast_qr_code_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog is gone
        assertEquals(View.GONE, mPostIt.findViewById(R.id.post_it_qr_code_page).getVisibility());
        // The first code view still holds a drawable, but with no bitmap in it, which means no QR
        // code was ever set.
        assertNull(((BitmapDrawable) ((ImageView) mPostIt.findViewById(R.id.post_it_qr_code_1)).getDrawable()).getBitmap());
    }

    private void startServer() throws Exception {
        // Port argument 0 lets the server pick a free port. Stderr is merged into stdout, so if
        // startup fails the first line read is the error message, and the assertion shows it.
        mServer = new ProcessBuilder("python3", "stubs/server/web_server.py", "0",
                new File(mApp.getCacheDir(), "uploads").getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
        assertTrue(line, line.startsWith("listening on "));
        // The port is taken from the "listening on " line, and the base URL ends with a slash.
        setServer("http://127.0.0.1:" + line.substring("listening on ".length()).trim() + "/");
    }

    /**
     * commit() writes the preference synchronously, so the very next share already reads the new
     * server address.
     */
    private void setServer(String url) {
        mApp.getSharedPreferences(com.brarovex.ifp.ezwrite_cloud.Config.PREFS_NAME, 0).edit()
                .putString(com.brarovex.ifp.ezwrite_cloud.Config.WEB_SERVER_URL, url).commit();
    }

    private View pad(int screen) {
        // Touches go to the pad, the container's first child, while shot() renders the whole
        // container the pad sits in.
        return ((ViewGroup) mPostIt.findViewById(screen)).getChildAt(0);
    }

    private void click(int id) {
        mPostIt.findViewById(id).performClick();
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's stroke on a pad, in the pad's own coordinates. */
    private static void ink(View pad, float... xy) {
        // All events share the down time t, and each later point is 16 ms after the one before it,
        // since i steps by 2. Four points give DOWN at t, then MOVE at t+16, MOVE at t+32 and UP
        // at t+48. A single pair sends only DOWN.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 8L, action, xy[i], xy[i + 1], 0);
            pad.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    /** What the pad shows. */
    private Bitmap shot(int screen) {
        View view = mPostIt.findViewById(screen);
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean inked(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // A pixel counts as inked when its red, green and blue add up to less than 384, and alpha
        // is ignored. White adds up to 765, so it is not inked. The red pen's 0xFD2E3A adds up to
        // 253 + 46 + 58 = 357, so it is.
        return (pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff) < 3 * 0x80;
    }
}
