// Stand-in for com.artifex.sonui.editor.Utilities (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.artifex.solib.DataLeakHandlers;
import com.artifex.solib.PersistentStorage;

/**
 * Editor helpers and the handlers the app installs for the editor.
 */
public class Utilities {

    private static DataLeakHandlers mDataLeakHandlers;
    private static PersistentStorage mPersistentStorage;

    public static void setDataLeakHandlers(DataLeakHandlers handlers) {
        mDataLeakHandlers = handlers;
    }

    public static void setPersistentStorage(PersistentStorage storage) {
        mPersistentStorage = storage;
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity))
            return;
        View view = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
