// Stand-in for com.artifex.solib.SOPage (Artifex SmartOffice library, not served): only the members this project calls.
// Pages of an opened document are rendered through Apache PDFBox (see SODoc).
package com.artifex.solib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

/**
 * A document page. For spreadsheets the rulers hold the column (horizontal) and row (vertical)
 * boundaries in page units. A page got from SODoc.getPage can be measured and rendered.
 */
public class SOPage extends ArDkPage {

    private final float[] mHorizontalRuler;
    private final float[] mVerticalRuler;
    private RectF mSelectionLimits;
    private final SODoc mDoc;
    private final int mPageNumber;

    SOPage(SODoc doc, int pageNumber) {
        mHorizontalRuler = new float[0];
        mVerticalRuler = new float[0];
        mDoc = doc;
        mPageNumber = pageNumber;
    }

    public float[] getHorizontalRuler() {
        return mHorizontalRuler;
    }

    public float[] getVerticalRuler() {
        return mVerticalRuler;
    }

    /**
     * Bounds within which a selection on this page may be moved or resized; null lifts the limit.
     */
    public void setSelectionLimitsBox(RectF box) {
        mSelectionLimits = box == null ? null : new RectF(box);
    }

    /** Size in points (1/72 inch), as the page is shown. */
    public PointF getSize() {
        float[] size = document().pageSize(mPageNumber);
        return new PointF(size[0], size[1]);
    }

    /**
     * Draws the page at zoom pixels per point into the bitmap from its top-left corner; what
     * does not fit the bitmap is cut off.
     */
    public void render(Bitmap bitmap, float zoom) throws IOException {
        int[] size = new int[2];
        int[] pixels = document().renderPixels(mPageNumber, zoom, size);
        int w = Math.min(size[0], bitmap.getWidth()), h = Math.min(size[1], bitmap.getHeight());
        bitmap.setPixels(pixels, 0, size[0], 0, 0, w, h);
    }

    private SODoc document() {
        if (mDoc == null) throw new IllegalStateException("not a page of an opened document");
        return mDoc;
    }
}
