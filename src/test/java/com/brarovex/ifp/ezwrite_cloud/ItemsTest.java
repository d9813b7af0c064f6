/*
 * Adds items to the board as a user would: sticky notes through the tools dialog, pictures through
 * the import picker, and a PDF that ExportPngActivity renders into pages. The toolbar's click
 * debounce is switched on, so each tap is followed by 600 ms of looper time. Pictures and
 * documents arrive through faked activity results. Checks read the current page's item list, and a
 * bitmap drawn from the main screen at 1920x1080 px, where (960, 540) is the centre.
 * HandwritingTest also uses items().
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.ifp.ezwrite_cloud.document.ExportPngActivity;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.brarovex.ifp.ezwrite_cloud.ui.StickyDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.brarovex.ifp.ezwrite_cloud.view.StickyView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Sticky notes, pictures and documents imported as pages, as a user adds them to the board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class ItemsTest {
    /**
     * A fresh folder per test for the picture, padded and PDF files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainScreenActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // as in a new process, the screen is not measured yet when the main screen starts
        Field screen = ScreenUtil.class.getDeclaredField("sInstance");
        screen.setAccessible(true);
        screen.set(null, null);
        // Debouncing is on for these tests, which is why tap() waits longer than 500 ms.
        DebouncingOnClickListener.setEnabled(true);
        // Granted before the activity starts, so no permission request interrupts the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        mActivity = MainScreenTest.start();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then a pause longer than the toolbar's 500 ms click debounce. */
    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static Bitmap board() {
        View root = MainScreenActivity.getMainScreen();
        // The main screen must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static List<DrawItemView> items() {
        // The current page's items in the order they were added; items hidden by undo stay in it
        // with GONE visibility.
        return MainScreenActivity.getCurrentPage().getDrawItemViewList();
    }

    /** Tools > Note, types text, picks the colour at colorIndex (-1: keeps the first), closes the dialog. */
    private void addNote(String text, int colorIndex) {
        tap(R.id.toolbar_tools);
        tap(R.id.tools_note);
        // Found by its tag once the tools panel's Note button has shown it.
        StickyDialogFragment dialog = (StickyDialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(StickyDialogFragment.TAG);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.sticky_text)).setText(text);
        if (colorIndex >= 0) {
            RecyclerView colors = view.findViewById(R.id.rv_colors);
            // Returns null for a swatch that is not laid out, which would throw here; in the test,
            // position 4 gives pink and position 2 green.
            colors.findViewHolderForAdapterPosition(colorIndex).itemView.performClick();
        }
        // Cancelling still leaves the note on the board, as the count of three below shows; idle()
        // lets that update run.
        dialog.getDialog().cancel();
        idle();
    }

    @Test
    public void stickyNotesShowTextAndColourAndUndo() {
        addNote("Buy milk", 4);
        addNote("Call Ann", 2);
        addNote("", -1);
        List<DrawItemView> items = items();
        assertEquals(3, items.size());
        Bitmap shot = board();
        // Expected colour per note: swatch 4 is pink, swatch 2 green, and the untouched default
        // yellow.
        int[] colors = {R.color.pink_sticky, R.color.green_sticky, R.color.yellow_sticky};
        String[] texts = {"Buy milk", "Call Ann", ""};
        Rect[] placed = new Rect[3];
        for (int i = 0; i < 3; i++) {
            View v = items.get(i).getView();
            placed[i] = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            assertEquals(texts[i], ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
            // Every note is 212 px square, whatever its text.
            assertEquals(212, v.getWidth());
            assertEquals(212, v.getHeight());
            // the note's left edge shows its colour; its middle has dark text pixels when it has text
            assertEquals(mActivity.getColor(colors[i]), shot.getPixel(v.getLeft() + 8, v.getTop() + v.getHeight() / 2));
            int dark = 0;
            // Scans an inner box 30 px in from each side and 80 px in from top and bottom, 152 x
            // 52 = 7904 pixels; a red channel below 80 counts as dark text.
            for (int x = v.getLeft() + 30; x < v.getRight() - 30; x++) {
                for (int y = v.getTop() + 80; y < v.getBottom() - 80; y++) {
                    if (Color.red(shot.getPixel(x, y)) < 80) dark++;
                }
            }
            // Dark pixels appear exactly when the note has text.
            assertEquals(texts[i].isEmpty(), dark == 0);
        }
        // each colour has its own group on the board
        assertFalse(Rect.intersects(placed[0], placed[1]));
        // the empty note is kept as a blank note; undo takes it away again, redo brings it back
        tap(R.id.toolbar_undo);
        // Undo hides the last note rather than dropping it from the list, and leaves the earlier
        // notes visible.
        assertEquals(View.GONE, items.get(2).getVisibility());
        assertEquals(View.VISIBLE, items.get(1).getVisibility());
        tap(R.id.toolbar_redo);
        assertEquals(View.VISIBLE, items.get(2).getVisibility());
    }

    private File picture(String name, int color, int w, int h, Bitmap.CompressFormat format) throws Exception {
        // A solid w x h picture at quality 100; PNG keeps the colour exactly, JPEG only
        // approximately.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** Import > Picture, and the picker answers with file. */
    private void pick(File file) {
        tap(R.id.toolbar_import);
        tap(R.id.import_picture);
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        // The picture import must ask with request code 1202 and GET_CONTENT; the faked answer
        // reaches onActivityResult as RESULT_OK with the file's URI.
        assertEquals(1202, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down at the start, a move to the midpoint, a move to the end, then up at the end, 8 ms
        // apart; (960, 540) to (1360, 600) passes (1160, 570).
        float[][] points = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 8L, actions[i], points[i][0], points[i][1], 0);
            mActivity.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    @Test
    public void pngAndJpegPicturesShowAndMove() throws Exception {
        pick(picture("red.png", Color.RED, 400, 300, Bitmap.CompressFormat.PNG));
        pick(picture("blue.jpg", Color.BLUE, 300, 400, Bitmap.CompressFormat.JPEG));
        List<DrawItemView> items = items();
        assertEquals(2, items.size());
        assertTrue(items.get(0) instanceof PhotoView && items.get(1) instanceof PhotoView);
        // both come in at the middle of the screen, the newer one on top
        int blue = board().getPixel(960, 540);
        // JPEG compression shifts the blue a little, so channel ranges are checked instead of
        // equality.
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
        View jpeg = items.get(1).getView();
        int left = jpeg.getLeft();
        // Dragging from the centre grabs the top picture, the JPEG, and moves it 400 px right and
        // 60 px down.
        drag(960, 540, 1360, 600);
        assertEquals(left + 400, jpeg.getLeft());
        Bitmap shot = board();
        // With the JPEG moved aside, the PNG beneath shows its exact red at the centre.
        assertEquals(Color.RED, shot.getPixel(960, 540));
        assertTrue(Color.blue(shot.getPixel(1360, 600)) > 200);
        assertEquals(2, MainScreenActivity.getCurrentPage().getUndoStack().size());
    }

    @Test
    public void picturesOverTheLimitOrNotImagesAreRefused() throws Exception {
        File small = picture("small.png", Color.GREEN, 200, 200, Bitmap.CompressFormat.PNG);
        File atLimit = tmp.newFile("at-limit.png");
        File overLimit = tmp.newFile("over-limit.png");
        // Both copies start as the same valid 200 x 200 green PNG.
        java.nio.file.Files.copy(small.toPath(), atLimit.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Files.copy(small.toPath(), overLimit.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // a picture padded after its end to exactly 5 MB is still allowed; one byte more is not
        try (RandomAccessFile f = new RandomAccessFile(atLimit, "rw")) {
            // 5 * 1024 * 1024 = 5,242,880 bytes; setLength pads the file past the PNG's end, and
            // the picture still shows green below.
            f.setLength(5 * 1024 * 1024);
        }
        try (RandomAccessFile f = new RandomAccessFile(overLimit, "rw")) {
            // 5,242,881 bytes, one over the limit.
            f.setLength(5 * 1024 * 1024 + 1);
        }
        File text = tmp.newFile("notes.txt");
        File fake = tmp.newFile("fake.png");
        java.nio.file.Files.write(text.toPath(), "hello".getBytes());
        // fake.png has a picture's extension but text content, so it is refused like the .txt
        // file.
        java.nio.file.Files.write(fake.toPath(), "not a picture".getBytes());

        pick(overLimit);
        assertEquals("The image is too large.", ShadowToast.getTextOfLatestToast());
        pick(text);
        assertEquals("This image format is not supported.", ShadowToast.getTextOfLatestToast());
        // Clears the text file's toast, so the same message below can come only from the fake PNG.
        ShadowToast.reset();
        pick(fake);
        assertEquals("This image format is not supported.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().size());
        // After this reset, a null latest toast means the at-limit picture raised none.
        ShadowToast.reset();
        pick(atLimit);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(1, items().size());
        assertEquals(Color.GREEN, board().getPixel(960, 540));
    }

    @Test
    public void threePagePdfBecomesTwoPagesAtALimitOfTwo() throws Exception {
        // 13 new pages: 14 of the 15 a board holds, the last one clean, so the import may add 2
        for (int i = 0; i < 13; i++) tap(R.id.toolbar_nextpage);
        assertEquals(14, mActivity.getPageList().size());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        File pdf = tmp.newFile("three.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int color : colors) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // PDFBox takes colour components from 0 to 1, so each 0 to 255 channel is
                    // divided by 255.
                    cs.setNonStrokingColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
                    cs.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
                    cs.fill();
                }
            }
            doc.save(pdf);
        }

        // The document picker's answer is fed straight to onActivityResult, with request code 107.
        mActivity.onActivityResult(107, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ExportPngActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pdf.getPath(), started.getStringExtra("doc_path"));
        // Limit 2: 15 allowed minus 14 present leaves room for 1 new page, plus the clean last
        // page, which is reused.
        assertEquals(2, started.getIntExtra("limit_page", -1));

        ExportPngActivity export = Robolectric.buildActivity(ExportPngActivity.class, started).setup().get();
        View ok = export.findViewById(R.id.import_document_progress_button);
        // Rendering finishes off the main thread, so the loop sleeps in real time and drains the
        // looper until OK is enabled, giving up after 60 seconds.
        long end = System.currentTimeMillis() + 60_000;
        while (!ok.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ok.isEnabled());
        assertEquals("2 / 2", ((TextView) export.findViewById(R.id.import_document_progress_text)).getText().toString());

        // the clean last page took the first document page, a new page the second
        List<Page> pages = mActivity.getPageList();
        assertEquals(15, pages.size());
        for (int i = 0; i < 2; i++) {
            // List indexes 13 and 14 are the reused last page and the one new page; the third,
            // blue document page is left out.
            List<DrawItemView> items = pages.get(13 + i).getDrawItemViewList();
            assertEquals(1, items.size());
            PhotoView photo = (PhotoView) items.get(0);
            Bitmap png = android.graphics.BitmapFactory.decodeFile(photo.getUrl());
            // fitted to the 1920x1080 screen
            assertEquals(1080, png.getHeight());
            assertEquals(colors[i], png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        }
        // getPageNumber counts from 0. After OK the board shows red, which only index 13 holds,
        // and reports 13, so 14 here is the new last page.
        assertEquals(14, MainScreenActivity.getCurrentPage().getPageNumber());

        // OK goes back to the first imported page, which shows the first document page
        ok.performClick();
        idle();
        assertTrue(export.isFinishing());
        assertEquals(13, MainScreenActivity.getCurrentPage().getPageNumber());
        assertEquals(Color.RED, board().getPixel(960, 540));
    }
}
