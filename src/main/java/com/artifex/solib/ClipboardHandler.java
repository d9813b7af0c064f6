/*
 * Connects the library's clipboard interface to the Android system clipboard for plain text.
 * initClipboardHandler must be called first, because every other method uses the clipboard manager
 * and activity it stores.
 */
package com.artifex.solib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

public class ClipboardHandler implements SOClipboardHandler {

    static private final String mDebugTag = "ClipboardHandler";
    /**
     * When enabled, clipboard text is written to the debug log.
     */
    static private boolean mEnableDebug = false;

    private ClipboardManager mClipboard;
    private Activity mActivity;

    public void putPlainTextToClipboard(String s) {
        if (mEnableDebug) {
            Log.d(mDebugTag, "putPlainTextToClipboard: '" + s + "'");
        }
        // Null text is ignored, so the clipboard keeps its current contents.
        if (s != null) {
            ClipData clip = ClipData.newPlainText("text", s);
            mClipboard.setPrimaryClip(clip);
        }
    }

    public String getPlainTextFromClipoard() {
        String str = "";
        // Gives an empty string when no primary clip exists; otherwise only the first item is read
        // and coerced to text.
        if (clipboardHasPlaintext()) {
            str = mClipboard.getPrimaryClip().getItemAt(0).coerceToText(mActivity).toString();
            if (mEnableDebug) {
                Log.d(mDebugTag, "getPlainTextFromClipoard: '" + str + "'");
            }
        }
        return str;
    }

    public boolean clipboardHasPlaintext() {
        // True for any primary clip, whatever its type.
        return mClipboard.hasPrimaryClip();
    }

    public void initClipboardHandler(Activity activity) {
        mActivity = activity;
        mClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

}
