// Stand-in for com.artifex.sonui.editor.NUIPopupWindow (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The editor's popup window: a PopupWindow that also closes on a touch outside it.
 */
public class NUIPopupWindow extends PopupWindow {

    public NUIPopupWindow(Context context) {
        super(context);
        setOutsideTouchable(true);
    }
}
