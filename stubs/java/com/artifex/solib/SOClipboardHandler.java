// Stand-in for com.artifex.solib.SOClipboardHandler (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

import android.app.Activity;

/**
 * Clipboard access the library uses for cut, copy and paste of plain text.
 */
public interface SOClipboardHandler {
    void putPlainTextToClipboard(String text);
    String getPlainTextFromClipoard();
    boolean clipboardHasPlaintext();
    void initClipboardHandler(Activity activity);
}
