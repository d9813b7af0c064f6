// Stand-in for com.artifex.sonui.editor.DocView (Artifex SmartOffice editor, not served): only the members this project calls.
// Page layout, scrolling and rendering are not part of this stand-in.
package com.artifex.sonui.editor;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * View of a document's pages. A selection starts on one page; its limits box goes to
 * setSelectionBoxBounds, which a document kind overrides to pass it on.
 */
public class DocView extends FrameLayout {

    protected DocPageView mSelectionStartPage;

    public DocView(Context context) {
        super(context);
    }

    public DocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setSelectionBoxBounds(RectF box) {
    }
}
