// Stand-in for com.artifex.sonui.editor.SOEditText (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editor's text field, inflated from its layouts.
 */
public class SOEditText extends EditText {

    public SOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
