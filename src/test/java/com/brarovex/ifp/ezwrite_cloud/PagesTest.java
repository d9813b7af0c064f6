/*
 * Checks the board's pages and backgrounds through the toolbar, the page preview panel, the page
 * keys and the background picker. Strokes come from MainScreenTest.stroke. Each page's ink is read
 * from the state holder's full-screen bitmap, where 0 means no ink at that point. Backgrounds are
 * read both from the current background bitmap and from the drawn window. Page order is checked by
 * comparing the activity's page list with Page objects captured earlier, and the toolbar text
 * gives the current page and the total. Thumbnails and user pictures load on worker threads, so
 * some steps poll in real time as well as looper time.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.page.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class PagesTest {

    /**
     * Moves the main looper's clock forward by ms and runs the tasks due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on a toolbar button; the toolbar ignores a second tap within 500 ms. */
    private static void tap(MainScreenActivity a, int id) {
        a.findViewById(id).performClick();
        idle(600);
    }

    private static String pageText(MainScreenActivity a) {
        return ((TextView) a.findViewById(R.id.toolbar_text)).getText().toString();
    }

    private static int board(MainScreenActivity a, int x, int y) {
        // Reads only the ink layer, not the background; 0 is a fully transparent pixel.
        return a.getStateHolder().getFullScreenBitmap().getPixel(x, y);
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // The down time stays at the gesture's start while the event time is the current clock, so
        // the list sees how long the finger has been held and moved.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static Drawable thumbnail(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The wait loops below treat a BitmapDrawable here as a loaded thumbnail.
        return ((ImageView) item.findViewById(R.id.thumbnail)).getDrawable();
    }

    private static void key(MainScreenActivity a, int code) {
        // A down and an up through the activity, as a hardware key press arrives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(100);
    }

    /** Drags the thumbnail at position from by (rows) thumbnails, down when rows is positive. */
    private static void drag(RecyclerView list, int from, float rows) {
        View item = list.findViewHolderForAdapterPosition(from).itemView;
        // The item's centre, in the list's own coordinates.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // Holding past the long-press timeout starts the drag before any move.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Ten moves per item height, so rows 1.2 gives 12 steps of a tenth of the height each; the
        // cast truncates, so any remainder below a tenth is reached only by the final up.
        int steps = (int) Math.abs(rows * 10);
        for (int i = 1; i <= steps; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + Math.signum(rows) * i * item.getHeight() / 10f, down);
            idle(20);
        }
        // Up at rows item heights from the start; the one-second idle lets the move animation and
        // the page list update complete.
        touch(list, MotionEvent.ACTION_UP, x, y + rows * item.getHeight(), down);
        idle(1000);
    }

    @Test
    public void pagesJob() throws Exception {
        MainScreenActivity a = MainScreenTest.start();
        assertEquals("1 / 1", pageText(a));
        // Page 1 has ink at y 300, page 2 at y 500 and page 3 at y 700, each from x 300 to 500, so
        // a pixel at x 400 tells the pages apart.
        MainScreenTest.stroke(a, 300, 300, 400, 300, 500, 300);
        tap(a, R.id.toolbar_nextpage);
        assertEquals("2 / 2", pageText(a));
        assertEquals(0, board(a, 400, 300));
        MainScreenTest.stroke(a, 300, 500, 400, 500, 500, 500);
        tap(a, R.id.toolbar_nextpage);
        assertEquals("3 / 3", pageText(a));
        MainScreenTest.stroke(a, 300, 700, 400, 700, 500, 700);

        // thumbnails are written on a worker thread; the last page's comes once the others are done
        File last = new File(a.getPageList().get(2).getThumbnailPath());
        // Waits up to 600 x 50 ms, 30 seconds of real time, and stops as soon as the file exists.
        for (int i = 0; i < 600 && !last.exists(); i++) {
            Thread.sleep(50);
        }
        tap(a, R.id.toolbar_preview);
        View panel = a.findViewById(R.id.page_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = a.findViewById(R.id.page_preview);
        assertEquals(3, list.getAdapter().getItemCount());
        Page p1 = a.getPageList().get(0), p2 = a.getPageList().get(1), p3 = a.getPageList().get(2);
        // Both the looper clock and real time advance until position 1 shows a bitmap.
        for (int i = 0; i < 600 && !(thumbnail(list, 1) instanceof BitmapDrawable); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(thumbnail(list, 1) instanceof BitmapDrawable);

        // long press on the third thumbnail and drag it up above the second
        drag(list, 2, -1.2f);
        // the third page is now second, and still the page on the board
        assertEquals(Arrays.asList(p1, p3, p2), a.getPageList());
        // The counter follows the moved page to its new place.
        assertEquals("2 / 3", pageText(a));
        assertTrue(board(a, 400, 700) != 0);
        // The item's number label is rebound for its new position.
        assertEquals("2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.page_number)).getText().toString());

        // delete it: the board shows the page that followed it
        a.findViewById(R.id.page_delete).performClick();
        idle(100);
        assertEquals(Arrays.asList(p1, p2), a.getPageList());
        assertEquals("2 / 2", pageText(a));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(board(a, 400, 500) != 0);
        assertEquals(0, board(a, 400, 700));

        tap(a, R.id.toolbar_preview);
        assertEquals(View.GONE, panel.getVisibility());
        tap(a, R.id.toolbar_prepage);
        assertEquals("1 / 2", pageText(a));
        assertTrue(board(a, 400, 300) != 0);
        assertEquals(0, board(a, 400, 500));
        // On the first page the previous-page button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.toolbar_prepage).getVisibility());
        key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals("2 / 2", pageText(a));
        assertTrue(board(a, 400, 500) != 0);
        assertEquals(0, board(a, 400, 300));
        key(a, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("1 / 2", pageText(a));
        // Each page's undo stack holds only its one stroke; the reorder, the delete and the page
        // switches added nothing to it.
        assertEquals(1, p1.getUndoStack().size());
        assertEquals(1, p2.getUndoStack().size());
    }

    @Test
    public void pageLimits() {
        MainScreenActivity a = MainScreenTest.start();
        RecyclerView list = a.findViewById(R.id.page_preview);
        // deleting the only page clears it and keeps it
        MainScreenTest.stroke(a, 300, 300, 400, 300, 500, 300);
        tap(a, R.id.toolbar_preview);
        a.findViewById(R.id.page_delete).performClick();
        idle(100);
        assertEquals(1, a.getPageList().size());
        assertEquals("1 / 1", pageText(a));
        // Deleting the only page keeps one page but wipes its ink.
        assertEquals(0, board(a, 400, 300));

        // a copy carries the strokes, and then keeps its own (drawing closes the panel)
        MainScreenTest.stroke(a, 300, 300, 400, 300, 500, 300);
        Page first = MainScreenActivity.getCurrentPage();
        tap(a, R.id.toolbar_preview);
        // Copy creates a new Page, moves the board to it and carries the y 300 stroke.
        a.findViewById(R.id.page_copy).performClick();
        idle(100);
        assertEquals("2 / 2", pageText(a));
        assertNotEquals(first, MainScreenActivity.getCurrentPage());
        assertTrue(board(a, 400, 300) != 0);
        // The copy gets a second stroke at y 600, which the first page never has.
        MainScreenTest.stroke(a, 300, 600, 400, 600, 500, 600);
        tap(a, R.id.toolbar_preview);
        a.findViewById(R.id.page_add).performClick();
        idle(100);
        assertEquals("3 / 3", pageText(a));
        assertEquals(0, board(a, 400, 300));

        // the first page dragged below the second swaps with it, and stays on the board
        Page second = a.getPageList().get(1), third = a.getPageList().get(2);
        list.scrollToPosition(0);
        idle(100);
        // Page 1, dragged 1.2 rows down, swaps with the copy; the board still shows it, now
        // second, with ink at y 300 and none at y 600.
        drag(list, 0, 1.2f);
        assertEquals(Arrays.asList(second, first, third), a.getPageList());
        assertEquals("2 / 3", pageText(a));
        assertTrue(board(a, 400, 300) != 0);
        assertEquals(0, board(a, 400, 600));
        tap(a, R.id.toolbar_nextpage);
        assertEquals(third, MainScreenActivity.getCurrentPage());
        tap(a, R.id.toolbar_prepage);
        // Two steps back from the third page reach the copy at position 1, known by its y 600 ink.
        tap(a, R.id.toolbar_prepage);
        assertEquals("1 / 3", pageText(a));
        assertTrue(board(a, 400, 600) != 0);

        // at getMaxPage() pages add, copy, next and PAGE_DOWN add nothing
        while (a.getPageList().size() < a.getMaxPage()) {
            a.findViewById(R.id.page_add).performClick();
            idle(50);
        }
        assertEquals(15, a.getMaxPage());
        assertEquals("13 / 15", pageText(a));
        // At the limit, add and copy are both refused, with the toast naming the 15-page maximum.
        a.findViewById(R.id.page_add).performClick();
        a.findViewById(R.id.page_copy).performClick();
        idle(100);
        assertEquals(a.getString(R.string.toast_max_page, "15"), ShadowToast.getTextOfLatestToast());
        assertEquals(15, a.getPageList().size());
        // Three PAGE_DOWN presses from page 13: two reach 15, and the third adds no page.
        for (int i = 0; i < 3; i++) {
            key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        }
        assertEquals("15 / 15", pageText(a));
        tap(a, R.id.toolbar_nextpage);
        assertEquals(15, a.getPageList().size());
        assertEquals("15 / 15", pageText(a));
    }

    private static int screen(MainScreenActivity a, int x, int y) {
        View w = a.getWindow().getDecorView();
        // Draws the whole window, so the result includes the wall, the ink and any panels over
        // them.
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static int background(MainScreenActivity a, int x, int y) {
        return a.getStateHolder().getCurrentBackground().getPixel(x, y);
    }

    /** A picture of the user's: red on the left half, blue on the right. */
    private static File picture(MainScreenActivity a, String name) throws Exception {
        // 192 x 108 is a tenth of the 1920 x 1080 screen, so once scaled up, x < 960 is red and x
        // >= 960 is blue.
        Bitmap b = Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        // Clipping to the right half makes drawColor fill only x 96 to 191 with blue.
        c.clipRect(96, 0, 192, 108);
        c.drawColor(Color.BLUE);
        File file = new File(a.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the background panel; on the first tap the user allows storage and audio. */
    private static void openBackgrounds(MainScreenActivity a) {
        // Returns at once if the panel is already open.
        if (a.findViewById(R.id.wallcolor_panel).getVisibility() == View.VISIBLE) {
            return;
        }
        tap(a, R.id.toolbar_wallcolor);
        // If the panel stayed closed, the tap asked for permissions with request code 1100; they
        // are granted and the tap is repeated.
        if (a.findViewById(R.id.wallcolor_panel).getVisibility() != View.VISIBLE) {
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(1100, asked.requestCode);
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
            tap(a, R.id.toolbar_wallcolor);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.wallcolor_panel).getVisibility());
    }

    /** Answers the picker that "Add" opens; returns the picker's request code. */
    private static int pick(MainScreenActivity a, int resultCode, Intent result) {
        openBackgrounds(a);
        a.findViewById(R.id.wallcolor_add).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        assertEquals("image/*", req.intent.getType());
        shadowOf(a).receiveResult(req.intent, resultCode, result);
        idle(100);
        return req.requestCode;
    }

    private static int pick(MainScreenActivity a, File file) {
        return pick(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void backgroundsJob() throws Exception {
        MainScreenActivity a = MainScreenTest.start();
        Page page1 = MainScreenActivity.getCurrentPage();
        int dark = a.getColor(R.color.wallcolor4);
        openBackgrounds(a);
        a.findViewById(R.id.wallcolor_color4).performClick();
        idle(100);
        assertEquals(View.GONE, a.findViewById(R.id.wallcolor_panel).getVisibility());
        // The wallpaper record is compared by its string form.
        assertEquals(WallpaperInfo.newWallpaper(1, "#262626").toString(), page1.getSuccessWallpaper().toString());
        assertEquals(dark, background(a, 960, 540));
        // The colour appears both in the background bitmap and on the drawn window.
        assertEquals(dark, screen(a, 960, 540));

        // a template: the board shows the picture (scaled from 160x90 to the screen)
        openBackgrounds(a);
        a.findViewById(R.id.wallcolor_geometry).performClick();
        idle(100);
        assertEquals("bg_geometry.png", page1.getSuccessWallpaper().getContent());
        Bitmap geometry = BitmapFactory.decodeResource(a.getResources(), R.mipmap.bg_geometry);
        // The template is 160 x 90, so its point (120, 54) scaled 12 times lands at (1440, 648);
        // (2, 2) is plain ground, as is (960, 200) on screen.
        int triangle = geometry.getPixel(geometry.getWidth() * 3 / 4, geometry.getHeight() * 3 / 5);
        int ground = geometry.getPixel(2, 2);
        assertNotEquals(triangle, ground);
        assertEquals(triangle, background(a, 1440, 648));
        assertEquals(ground, background(a, 960, 200));
        assertEquals(triangle, screen(a, 1440, 648));
        assertEquals(ground, screen(a, 960, 200));

        // a picture of the user's, through the picker
        assertEquals(1203, pick(a, picture(a, "mine.png")));
        assertEquals(WallpaperInfo.TYPE_IMAGE_USER_DEFINED, page1.getSuccessWallpaper().getType());
        // The background bitmap has the picture at once; the window's wall gets it only after the
        // worker-thread load that waitForWall polls for.
        assertEquals(Color.RED, background(a, 400, 540));
        assertEquals(Color.BLUE, background(a, 1500, 540));
        waitForWall(a, Color.BLUE);
        assertEquals(Color.RED, screen(a, 400, 540));

        // a new page takes the background; a colour set on it leaves the first page's picture
        tap(a, R.id.toolbar_nextpage);
        assertEquals("2 / 2", pageText(a));
        // The new page starts with page 1's picture, and the panel stays open after the page
        // switch.
        assertEquals(Color.BLUE, background(a, 1500, 540));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wallcolor_panel).getVisibility());
        a.findViewById(R.id.wallcolor_color2).performClick();
        idle(100);
        assertEquals(a.getColor(R.color.wallcolor2), background(a, 1500, 540));
        assertEquals(a.getColor(R.color.wallcolor2), screen(a, 1500, 540));
        tap(a, R.id.toolbar_prepage);
        // Page 1 keeps its picture after page 2 takes a colour.
        assertEquals(Color.BLUE, background(a, 1500, 540));
        waitForWall(a, Color.BLUE);
    }

    /** The wall loads a user's picture on a worker thread (Glide). */
    private static void waitForWall(MainScreenActivity a, int color) throws Exception {
        // Polls up to 600 times, with 50 ms of looper time and 50 ms of real time each, until the
        // window pixel at (1500, 540) matches.
        for (int i = 0; i < 600 && screen(a, 1500, 540) != color; i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertEquals(color, screen(a, 1500, 540));
    }

    @Test
    public void pickedPictureLimits() throws Exception {
        MainScreenActivity a = MainScreenTest.start();
        Page page = MainScreenActivity.getCurrentPage();
        // The starting wallpaper as a string, to show later that no refused pick changed it.
        String white = page.getSuccessWallpaper().toString();
        File gif = new File(a.getFilesDir(), "anim.gif");
        // Only a six-byte GIF header; the picker path refuses it as an unsupported format.
        java.nio.file.Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        assertEquals(1203, pick(a, gif));
        assertEquals(a.getString(R.string.toast_image_unsupported_format), ShadowToast.getTextOfLatestToast());
        // over 5 MB
        File big = picture(a, "big.png");
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            // 5,242,881 bytes, one past 5 * 1024 * 1024, so the size check refuses it.
            f.setLength(5 * 1024 * 1024 + 1);
        }
        pick(a, big);
        assertEquals(a.getString(R.string.toast_image_size_overload), ShadowToast.getTextOfLatestToast());
        // An OK answer with no data raises a third toast; shownToastCount counts every toast in
        // the test.
        pick(a, Activity.RESULT_OK, new Intent());
        assertEquals(3, ShadowToast.shownToastCount());
        // Cancelling raises no toast.
        pick(a, Activity.RESULT_CANCELED, null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(white, page.getSuccessWallpaper().toString());
        // The board keeps the first palette colour.
        assertEquals(a.getColor(R.color.wallcolor1), background(a, 960, 540));
    }
}
