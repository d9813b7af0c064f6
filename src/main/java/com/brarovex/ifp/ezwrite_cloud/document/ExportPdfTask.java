/*
 * Builds a PDF from image files in the background and reports the outcome on the main thread.
 * doInBackground takes the image paths as execute arguments, turns each decodable image into one
 * page sized to it, and writes the document to the path given at construction. onPostExecute then
 * passes the Boolean result to the callback.
 */
package com.brarovex.ifp.ezwrite_cloud.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ExportPdfTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "ExportPdfTask";

    /**
     * Held weakly so a pending task does not keep the context alive; it is read only to decide
     * whether the callback still runs.
     */
    private WeakReference<Context> mContext;
    private String mOutputPdfPath;
    private ICallBack<Boolean> mCallback;

    public ExportPdfTask(
            WeakReference<Context> context,
            String outputPdfPath,
            ICallBack<Boolean> callback
    ) {
        mContext = context;
        mOutputPdfPath = outputPdfPath;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        PdfDocument document = new PdfDocument();
        // Page numbers come from the input index, so skipped files leave gaps: for three paths
        // where the second fails to decode, the pages are numbered 0 and 2.
        for (int i = 0; i < strings.length; i++) {
            Bitmap pdfBitmap = BitmapFactory.decodeFile(strings[i]);
            // decodeFile returns null for a missing or undecodable file, and such an entry adds no
            // page.
            if (pdfBitmap == null) {
                continue;
            }

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                    pdfBitmap.getWidth(),
                    pdfBitmap.getHeight(),
                    i
            ).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);

            // draw the bitmap on the page
            Canvas canvas = page.getCanvas();
            canvas.drawBitmap(pdfBitmap, 0f, 0f, null);

            // finish the page
            document.finishPage(page);
        }

        File file = new File(mOutputPdfPath);
        // Stays false unless writeTo completes, so any failure to open or write the file yields
        // false.
        boolean success = false;
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            document.writeTo(fOut);
            success = true;
        } catch (FileNotFoundException e) {
            EzLog.e(TAG, "ExportPdfTask - FileNotFoundException", e);
        } catch (IOException e) {
            EzLog.e(TAG, "ExportPdfTask - IOException", e);
        }

        // close the document
        document.close();
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Context context = mContext.get();
        // Without a live context or a callback, the result is dropped and only logged.
        if (context != null && mCallback != null) {
            mCallback.doCallBack(result);
        } else {
            EzLog.d(TAG, "ExportPdfTask::onPostExecute(): context = " + context + ", mCallback = " + mCallback);
        }
    }
}
