package com.brarovex.ifp.ezwrite_cloud.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brarovex.ifp.ezwrite_cloud.ui.ImportDocumentDialogDelegate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportFileAsPng2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void threePagePdfWithLimitTwoGivesTwoPngPages() throws Exception {
        // 3 A4 pages, each with a black square in its top-left quarter
        File pdf = tmp.newFile("doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.addRect(0, 842 - 200, 200, 200);
                    cs.fill();
                }
            }
            doc.save(pdf);
        }

        List<Integer> progress = new ArrayList<>();
        int[] max = {-1};
        CountDownLatch done = new CountDownLatch(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ExportFileAsPng2().run(activity, pdf.getPath(), 2, new ImportDocumentDialogDelegate() {
            public void setProgressMax(int m) { max[0] = m; }
            public void setProgress(int p) { progress.add(p); }
            public void onFinished() { done.countDown(); }
            public void onCancelled() { }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(2, max[0]);
        assertEquals(List.of(1, 2), progress);

        Application app = RuntimeEnvironment.getApplication();
        List<String> pngs = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ExportPngActivity.ACTION_ADD_PAGE_WITH_PHOTO.equals(intent.getAction())) {
                pngs.add(intent.getStringExtra(ExportPngActivity.EXTRA_KEY_PHOTO_PATH));
            }
        }
        assertEquals(2, pngs.size());
        int sw = app.getResources().getDisplayMetrics().widthPixels;
        int sh = app.getResources().getDisplayMetrics().heightPixels;
        for (String path : pngs) {
            BufferedImage png = ImageIO.read(new File(path));
            // fitted to the screen: one side fills it, neither exceeds it
            assertTrue(png.getWidth() <= sw && png.getHeight() <= sh);
            assertTrue(png.getWidth() == sw || png.getHeight() == sh);
            assertEquals(0xFF000000, png.getRGB(5, 5));
            assertEquals(0xFFFFFFFF, png.getRGB(png.getWidth() - 5, png.getHeight() - 5));
        }
    }
}
