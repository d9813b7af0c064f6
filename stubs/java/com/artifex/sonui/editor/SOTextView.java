// Stand-in for com.artifex.sonui.editor.SOTextView (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The editor's label, inflated from its layouts.
 */
public class SOTextView extends TextView {

    public SOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
