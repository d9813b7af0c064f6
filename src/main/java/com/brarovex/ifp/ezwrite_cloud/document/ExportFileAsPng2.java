package com.brarovex.ifp.ezwrite_cloud.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.artifex.solib.SODoc;
import com.artifex.solib.SOLib;
import com.artifex.solib.SOPage;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ui.ImportDocumentDialogDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Imports a document as whiteboard pages: on a worker thread it renders each page, up to the page
 * limit, to a PNG fitted to the screen, and hands each PNG to the main screen with an
 * ACTION_ADD_PAGE_WITH_PHOTO broadcast. Progress goes to the delegate; a document that cannot be
 * opened or rendered ends with onCancelled. After onStop nothing more is converted or reported.
 */
public class ExportFileAsPng2 {
    private static final String TAG = "ExportFileAsPng2";
    /**
     * Volatile because onStop runs on the UI thread while the worker thread reads this flag.
     */
    private volatile boolean mStopped;

    public void run(Activity activity, String docPath, int limitPage, ImportDocumentDialogDelegate delegate) {
        SOLib lib = SOLib.getLib(activity);
        // The application context keeps the worker from holding the activity once it is gone.
        Context context = activity.getApplicationContext();
        new Thread(() -> convert(context, lib, docPath, limitPage, delegate), TAG).start();
    }

    public void onStop() {
        mStopped = true;
    }

    private void convert(Context context, SOLib lib, String docPath, int limitPage, ImportDocumentDialogDelegate delegate) {
        SODoc doc = null;
        try {
            doc = lib.openDocument(docPath);
            // A negative limit gives zero pages. A 12-page document with limit 10 gives 10.
            int pages = Math.min(doc.getNumPages(), Math.max(limitPage, 0));
            // Checked after opening, which can take a while.
            if (mStopped) return;
            delegate.setProgressMax(pages);
            File outDir = new File(context.getCacheDir(), "import");
            if (!outDir.isDirectory() && !outDir.mkdirs()) throw new IOException("cannot make " + outDir);
            // The time prefix keeps the files of separate imports apart, e.g. import_<ms>_1.png,
            // import_<ms>_2.png.
            String baseName = "import_" + System.currentTimeMillis() + "_";
            for (int i = 0; i < pages; i++) {
                File png = new File(outDir, baseName + (i + 1) + ".png");
                writePng(context, doc.getPage(i), png);
                // A stop during a page's render leaves that PNG in the cache and unannounced.
                if (mStopped) return;
                Intent intent = new Intent(ExportPngActivity.ACTION_ADD_PAGE_WITH_PHOTO)
                        .setPackage(context.getPackageName())
                        .putExtra(ExportPngActivity.EXTRA_KEY_PHOTO_PATH, png.getAbsolutePath());
                context.sendBroadcast(intent);
                delegate.setProgress(i + 1);
            }
            delegate.onFinished();
        } catch (IOException | RuntimeException e) {
            EzLog.e(TAG, "cannot import " + docPath, e);
            // After a stop the delegate hears nothing, not even the cancel.
            if (!mStopped) delegate.onCancelled();
        } finally {
            // The document is destroyed on every exit, including the early returns on stop.
            if (doc != null) doc.destroyDoc();
        }
    }

    /** Renders the page as large as fits the screen, keeping its proportions. */
    private static void writePng(Context context, SOPage page, File png) throws IOException {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        PointF size = page.getSize();
        // The smaller ratio fits both sides. A 612x792 page on a 1920x1080 screen gives min(3.137,
        // 1.364) = 1.364, so 835x1080.
        float zoom = Math.min(screen.widthPixels / size.x, screen.heightPixels / size.y);
        // At least 1 px on each side, because createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(size.x * zoom)),
                Math.max(1, Math.round(size.y * zoom)), Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(png)) {
            page.render(bitmap, zoom);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + png);
            }
        } finally {
            // Recycled also when compress or render throws.
            bitmap.recycle();
        }
    }
}
