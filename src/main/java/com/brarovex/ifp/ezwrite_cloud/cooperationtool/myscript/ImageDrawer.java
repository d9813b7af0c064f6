package com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.evtatec.iink.IImageDrawer;
import com.evtatec.iink.Renderer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Paints an editor export into a bitmap and writes it as a PNG (a ".jpg"/".jpeg" path gives a
 * JPEG). The engine calls prepareImage, then invalidate for the region, then saveImage.
 */
public class ImageDrawer implements IImageDrawer {
    private int mBackgroundColor;
    private EditorView.ImageLoader mImageLoader;
    private Map<String, Typeface> mTypefaceMap;
    private Bitmap mImage;
    private Canvas mCanvas;

    /** ARGB colour filled under the ink; 0 leaves the image transparent. */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /** Source of the images a part refers to, for the engine's image blocks. */
    public void setImageLoader(EditorView.ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /** Fonts for the engine's typeset text, by family name. */
    public void setTypefaceMap(Map<String, Typeface> typefaceMap) {
        mTypefaceMap = typefaceMap;
    }

    @Override
    public void prepareImage(int width, int height) {
        // Sizes below 1 are raised to 1 because createBitmap rejects zero or negative sizes.
        mImage = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mImage);
        // The fill comes before any drawing so the ink lies on top.
        mCanvas.drawColor(mBackgroundColor);
    }

    @Override
    public void invalidate(Renderer renderer, int x, int y, int width, int height) {
        if (mCanvas == null) throw new IllegalStateException("prepareImage was not called");
        renderer.drawModel(x, y, width, height, mCanvas);
    }

    @Override
    public void saveImage(String path) throws IOException {
        if (mImage == null) throw new IllegalStateException("prepareImage was not called");
        String lower = path.toLowerCase();
        // The suffix check ignores case, so "a.JPG" gives JPEG. Any other suffix gives PNG.
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality value of 100.
            if (!mImage.compress(format, 100, out)) throw new IOException("cannot write image " + path);
        } finally {
            // This is in finally so the bitmap is freed even when writing fails. Another saveImage
            // without prepareImage then throws.
            mImage.recycle();
            mImage = null;
            mCanvas = null;
        }
    }
}
