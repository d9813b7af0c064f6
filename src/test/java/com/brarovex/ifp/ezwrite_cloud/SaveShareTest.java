/*
 * Tests saving and sharing board pages under Robolectric with native graphics. threePages builds a
 * board with one stroke on each of three pages, and choose works the page-selection dialog.
 * Results are checked as files in the public Downloads folder, as PDFs read back with PDFBox, or
 * over HTTP from a Python web server whose URL comes from a decoded QR code. The nested PdfWriter
 * shadow replaces PdfDocument, so PDFs can be written inside the JVM. Saving and uploading finish
 * off the main thread, so waitFor polls in real time while draining the main looper, for up to 30
 * seconds.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi", shadows = SaveShareTest.PdfWriter.class)
public class SaveShareTest {
    /** The app's QR codes are drawn whole, with no noise: read as such, as a plain scan misses a few. */
    static final Map<DecodeHintType, Object> PURE_HINT = Map.of(DecodeHintType.PURE_BARCODE, true);

    /**
     * The platform's PDF writer, whose native part Robolectric lacks: each page is drawn on a
     * white bitmap of the page's size, which becomes one PDF page (PDFBox).
     */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        /**
         * One PDFBox document per shadowed PdfDocument; its pages pile up until writeTo. The page
         * field holds the bitmap of the page started most recently.
         */
        private final PDDocument doc = new PDDocument();
        private Bitmap page;

        /**
         * An empty body replaces the real constructor, so nothing native is set up.
         */
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The bitmap takes the page's width and height from the PageInfo. It is erased to
            // white because a new ARGB bitmap is transparent.
            page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            // The Page is built by reflection around a Canvas on that bitmap, so whatever the app
            // draws on the page lands in it.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page unused) throws IOException {
            // Ignores its argument and uses the bitmap of the last startPage. Copying into
            // TYPE_INT_RGB drops alpha, and the image is drawn lossless to fill a PDF page of the
            // same size, for example 100 by 50 for a 100 by 50 bitmap.
            int w = page.getWidth(), h = page.getHeight();
            int[] px = new int[w * h];
            page.getPixels(px, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, px, 0, w);
            PDPage p = new PDPage(new PDRectangle(w, h));
            doc.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
                cs.drawImage(LosslessFactory.createFromImage(doc, image), 0, 0, w, h);
            }
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // Saves every finished page in order to the app's stream; close then releases the
            // PDFBox document.
            doc.save(out);
        }

        @Implementation
        protected void close() throws IOException {
            doc.close();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null if a test never
     * reaches threePages.
     */
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity activity;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the board and draws one stroke on each of three pages. */
    private void threePages() {
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
        idle();
        for (int i = 0; i < 3; i++) {
            // The first page exists already, and each later one is added by the next-page button
            // before it is drawn on.
            if (i > 0) click(R.id.toolbar_nextpage);
            // Each page's stroke is shifted 200 px right: page 0 runs from (300, 300) to (700,
            // 600), and page 2 from (700, 300) to (1100, 600).
            MainScreenTest.stroke(activity, 300 + i * 200, 300, 500 + i * 200, 500, 700 + i * 200, 600);
        }
        assertEquals(3, activity.getPageList().size());
    }

    private static void idle() {
        // Moves the main clock forward by 600 ms, so short delayed tasks also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Checks the condition, fails once 30 s have passed, drains the main looper and sleeps 20
        // ms. Real time is used because the background threads move on their own.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** In the page-selection dialog shown: picks the pages (by index) and the type, waits for the thumbnails. */
    private View choose(boolean png, int... pages) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        GridView grid = d.findViewById(R.id.grid);
        d.findViewById(png ? R.id.radio_png : R.id.radio_pdf).performClick();
        for (int i = 0; i < grid.getCount(); i++) {
            // The indices must be in ascending order for binarySearch. Only the items whose
            // selection differs from the wish are clicked, so with all three pages selected and
            // pages {0, 2} wanted, only item 1 is clicked.
            if (((Page) grid.getAdapter().getItem(i)).getIsSelect() != (Arrays.binarySearch(pages, i) >= 0)) {
                // Grid children exist only for the visible rows, so the child index is the
                // position minus the first visible position.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
            }
        }
        // The grid's items hold a "select" id too: the button is the one beside cancel.
        View confirm = ((View) d.findViewById(R.id.cancel).getParent()).findViewById(R.id.select);
        // The confirm button stays disabled until the thumbnails are ready.
        waitFor("thumbnails", confirm::isEnabled);
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle(); // thumbnails still written
        }
        return confirm;
    }

    private static File[] downloads(String ext) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] files = dir.listFiles((d, n) -> n.endsWith(ext));
        // listFiles returns null when the folder does not exist, and that is turned into an empty
        // array.
        return files == null ? new File[0] : files;
    }

    private byte[] thumbnail(int page) throws IOException {
        return Files.readAllBytes(new File(activity.getPageList().get(page).getThumbnailPath()).toPath());
    }

    @Test
    public void savesTwoPagesAsPngThenAllAsPdfBeforeNewBoardThenSavesOnExit() throws Exception {
        threePages();
        String saved = activity.getString(R.string.toast_pages_saved_internal,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        click(R.id.toolbar_save);
        // The thumbnails are read before confirming, and the saved PNGs must match them byte for
        // byte.
        View confirm = choose(true, 0, 2);
        byte[][] pictures = {thumbnail(0), thumbnail(2)};
        confirm.performClick();
        waitFor("the saved toast", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] png = downloads(".png");
        // Sorting by name puts "_1.png" before "_3.png"; the names end in page numbers counted
        // from 1.
        Arrays.sort(png);
        assertEquals(2, png.length);
        assertTrue(png[0].getName().endsWith("_1.png") && png[1].getName().endsWith("_3.png"));
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(pictures[i], Files.readAllBytes(png[i].toPath()));
        }

        // New board offers to save first: all three pages as one PDF, then the board is cleared.
        click(R.id.toolbar_new_board);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the offer to save first opens the page-selection dialog, and the three pages
        // go out as a PDF.
        idle();
        choose(false, 0, 1, 2).performClick();
        waitFor("the new board", () -> activity.getPageList().size() == 1);
        try (PDDocument pdf = Loader.loadPDF(downloads(".pdf")[0])) {
            assertEquals(3, pdf.getNumberOfPages());
        }
        assertTrue(MainScreenActivity.getCurrentPage().isClean());

        // Exit offers the same: the page is saved, then the screen closes.
        MainScreenTest.stroke(activity, 400, 400, 800, 400);
        click(R.id.toolbar_exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        choose(true, 0).performClick();
        waitFor("the screen to close", activity::isFinishing);
        // The two earlier PNGs plus the page saved on exit make three.
        assertEquals(3, downloads(".png").length);
    }

    /** The web server stand-in on a free port of this machine, with the app pointed at it. */
    private Process startServer() throws IOException {
        // Port 0 and the temporary folder for uploads are the script's arguments. Stderr is
        // discarded, so the first stdout line is the "listening on " line.
        Process p = new ProcessBuilder("python3", "stubs/server/web_server.py", "0", tmp.getRoot().getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("listening on "));
        // The base URL ends with a slash, followed by the port the server reported.
        setServer("http://127.0.0.1:" + line.substring("listening on ".length()) + "/");
        return p;
    }

    private void setServer(String url) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(com.brarovex.ifp.ezwrite_cloud.Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(com.brarovex.ifp.ezwrite_cloud.Config.WEB_SERVER_URL, url).commit();
    }

    private static byte[] get(String url) throws IOException {
        // The status is asserted with the URL as the message before the body is read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Shares the chosen pages by QR code as a user does; returns what the code says, and closes it. */
    private String shareByQrCode(boolean png, int[] pages, byte[][] pictures) throws Exception {
        click(R.id.toolbar_share);
        assertEquals(View.GONE, activity.findViewById(R.id.share_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.share_print).getVisibility());
        click(R.id.share_qr_code);
        View confirm = choose(png, pages);
        // The thumbnails of the chosen pages fill pictures in the same order, before confirm
        // starts the upload.
        for (int i = 0; i < pages.length; i++) pictures[i] = thumbnail(pages[i]);
        confirm.performClick();
        // The latest dialog changes while the upload runs, so both conditions are checked again on
        // each poll.
        waitFor("the QR code", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.qr_code) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        Bitmap b = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // The pixels are copied before the cancel, so decoding does not depend on the dialog being
        // open.
        d.cancel();
        idle();
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                PURE_HINT).getText();
    }

    @Test
    public void sharesOnePageThenAllPagesByQrCode() throws Exception {
        Process server = startServer();
        try {
            threePages();
            byte[][] pictures = new byte[3][];

            String url = shareByQrCode(true, new int[] {0}, pictures);
            assertTrue(url, url.startsWith("http://127.0.0.1:"));
            // One PNG: the URL serves the uploaded picture itself.
            assertArrayEquals(pictures[0], get(url));

            // Several pictures: the code leads to a page that shows each uploaded picture in order.
            String html = new String(get(shareByQrCode(true, new int[] {0, 1, 2}, pictures)), "UTF-8");
            // The img tags must appear in page order, each serving that page's thumbnail bytes,
            // and there must be exactly three of them.
            Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
            for (int i = 0; i < 3; i++) {
                assertTrue(html, img.find());
                assertArrayEquals(pictures[i], get(img.group(1)));
            }
            assertFalse(img.find());

            // For PDF, the code's URL serves one document with all three pages.
            byte[] pdf = get(shareByQrCode(false, new int[] {0, 1, 2}, pictures));
            try (PDDocument doc = Loader.loadPDF(pdf)) {
                assertEquals(3, doc.getNumberOfPages());
            }
        } finally {
            server.destroy();
        }
    }

    @Test
    public void noConnectionOrNoServerGivesNoQrCode() throws Exception {
        threePages();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the share shows a dialog whose check-internet button dismisses
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.toolbar_share);
        click(R.id.share_qr_code);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.check_internet_btn).performClick();
        assertFalse(d.isShowing());

        // Connected, but the server does not answer: the user is told, and no QR code is shown.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The socket is closed when the try ends, so nothing is listening on the configured port.
        try (ServerSocket closed = new ServerSocket(0)) {
            setServer("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        click(R.id.toolbar_share);
        click(R.id.share_qr_code);
        choose(true, 0).performClick();
        waitFor("the error", () -> activity.getString(R.string.toast_qr_code_internet_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last instanceof ProgressDialog && !last.isShowing()); // the wait is over, no QR code after it
    }

    @Test
    public void noPageSelectedSavesNothing() throws Exception {
        threePages();
        click(R.id.toolbar_save);
        View confirm = choose(true, 0, 1, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        // Unselecting all sets the counter to "0" and disables the confirm button; selecting all
        // brings back "3" and enables it.
        d.findViewById(R.id.un_select_all).performClick();
        assertEquals("0", ((TextView) d.findViewById(R.id.selected_pages)).getText().toString());
        assertFalse(confirm.isEnabled());
        d.findViewById(R.id.select_all).performClick();
        assertEquals("3", ((TextView) d.findViewById(R.id.selected_pages)).getText().toString());
        assertTrue(confirm.isEnabled());
        d.findViewById(R.id.cancel).performClick();
        idle();

        // The save asked for before collaborating: confirming with no page selected only says so.
        click(R.id.toolbar_invite);
        // Joining a collaboration first asks whether to save, and the positive answer opens the
        // page-selection dialog.
        click(R.id.btn_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.un_select_all).performClick();
        ((View) d.findViewById(R.id.cancel).getParent()).findViewById(R.id.select).performClick();
        idle();
        // The toast asks for a page to be selected, the dialog stays open, and neither PNG nor PDF
        // is written.
        assertEquals(activity.getString(R.string.toast_plz_select_page), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, downloads(".png").length + downloads(".pdf").length);
    }
}
