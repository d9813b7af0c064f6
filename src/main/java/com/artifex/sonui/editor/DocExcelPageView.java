/*
 * A page view for spreadsheet pages that gives the page's horizontal and vertical ruler positions
 * from its SOPage.
 */
package com.artifex.sonui.editor;

import android.content.Context;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.SOPage;

public class DocExcelPageView extends DocPageView {

    // constructor
    public DocExcelPageView(Context context, ArDkDoc doc)
    {
        super(context, doc);
    }

    public float[] getHorizontalRuler() {
        // This returns null after the view is finished or before a page is attached, so callers
        // must handle null.
        if (mFinished || mPage == null)
            return null;
        return ((SOPage) mPage).getHorizontalRuler();
    }

    public float[] getVerticalRuler() {
        if (mFinished || mPage == null)
            return null;
        return ((SOPage) mPage).getVerticalRuler();
    }

}
