/*
 * A DocView for text documents that changes only how a selection box is applied. It sets the box
 * as the selection limits on the page where the selection started.
 */
package com.artifex.sonui.editor;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.artifex.solib.SOPage;

public class DocDocView extends DocView {

    public DocDocView(Context context) {
        super(context);
    }

    public DocDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocDocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setSelectionBoxBounds(RectF box)
    {
        ((SOPage)mSelectionStartPage.getPage()).setSelectionLimitsBox(box);
    }
}
