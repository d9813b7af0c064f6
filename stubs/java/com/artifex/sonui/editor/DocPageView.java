// Stand-in for com.artifex.sonui.editor.DocPageView (Artifex SmartOffice editor, not served): only the members this project calls.
// Page rendering is not part of this stand-in.
package com.artifex.sonui.editor;

import android.content.Context;
import android.view.View;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.ArDkPage;

/**
 * View of one page of a document: the page it shows (none yet) and whether it was finished.
 */
public class DocPageView extends View {

    protected ArDkPage mPage;
    protected boolean mFinished = false;

    public DocPageView(Context context, ArDkDoc doc) {
        super(context);
    }

    public ArDkPage getPage() {
        return mPage;
    }
}
