// Stand-in for com.artifex.sonui.editor.DocPageView (Artifex SmartOffice editor, not served): only the members this project calls.
// Page rendering is not part of this stand-in.
package com.artifex.sonui.editor;

import android.content.Context;
import android.view.View;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.ArDkPage;

/**
 * View of one page of a document; it holds no page until one is set, and none once finished.
 */
public class DocPageView extends View {

    protected final ArDkDoc mDoc;
    protected ArDkPage mPage;
    protected boolean mFinished = false;

    public DocPageView(Context context, ArDkDoc doc) {
        super(context);
        mDoc = doc;
    }

    public void setPage(ArDkPage page) {
        mPage = page;
        mFinished = false;
    }

    public ArDkPage getPage() {
        return mPage;
    }

    public void finish() {
        mFinished = true;
        mPage = null;
    }
}
