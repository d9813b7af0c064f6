// Stand-in for com.artifex.solib.SODoc (Artifex SmartOffice library, not served): only the members this project calls.
// Pages are read and rendered through Apache PDFBox.
package com.artifex.solib;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An opened document: its pages, rendered on request. Without the office engine its background
 * colour choices are the standard office palette.
 */
public class SODoc extends ArDkDoc {

    private static final String[] BG_COLORS = {
        "#FFFFFF", "#000000", "#EEECE1", "#1F497D", "#4F81BD", "#C0504D", "#9BBB59", "#8064A2",
        "#4BACC6", "#F79646", "#F2F2F2", "#D8D8D8", "#DDD9C3", "#C6D9F0", "#DBE5F1", "#F2DCDB",
        "#EBF1DD", "#E5E0EC", "#DBEEF3", "#FDEADA"};

    private PDDocument mPdf;
    private PDFRenderer mRenderer;

    SODoc(PDDocument pdf) {
        mPdf = pdf;
        mRenderer = new PDFRenderer(pdf);
    }

    /**
     * Colours offered for cell and shape backgrounds, as "#RRGGBB" strings; a new array each call.
     */
    public String[] getBgColorList() {
        return BG_COLORS.clone();
    }

    public int getNumPages() {
        checkOpen();
        return mPdf.getNumberOfPages();
    }

    /** The page at a zero-based index. */
    public SOPage getPage(int pageNumber) {
        if (pageNumber < 0 || pageNumber >= getNumPages()) {
            throw new IndexOutOfBoundsException("page " + pageNumber + " of " + getNumPages());
        }
        return new SOPage(this, pageNumber);
    }

    /** Closes the document; its pages can no longer be read. Calling it again does nothing. */
    public synchronized void destroyDoc() {
        if (mPdf == null) return;
        try {
            mPdf.close();
        } catch (IOException ignored) {
            // nothing is written, so a failing close loses nothing
        }
        mPdf = null;
        mRenderer = null;
    }

    /** Page size in points (1/72 inch) as shown, so a page turned by 90 degrees has them swapped. */
    synchronized float[] pageSize(int pageNumber) {
        checkOpen();
        org.apache.pdfbox.pdmodel.PDPage page = mPdf.getPage(pageNumber);
        float w = page.getCropBox().getWidth(), h = page.getCropBox().getHeight();
        return page.getRotation() % 180 == 0 ? new float[]{w, h} : new float[]{h, w};
    }

    /** The page on white at zoom pixels per point, as 0xAARRGGBB pixels (with width and height). */
    synchronized int[] renderPixels(int pageNumber, float zoom, int[] size) throws IOException {
        checkOpen();
        BufferedImage image = mRenderer.renderImage(pageNumber, zoom, ImageType.RGB);
        size[0] = image.getWidth();
        size[1] = image.getHeight();
        return image.getRGB(0, 0, size[0], size[1], null, 0, size[0]);
    }

    private void checkOpen() {
        if (mPdf == null) throw new IllegalStateException("document closed");
    }
}
