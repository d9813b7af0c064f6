package com.brarovex.ifp.ezwrite_cloud.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.brarovex.ifp.ezwrite_cloud.R;

/**
 * Holds a single shared progress dialog.
 */
public class WaitDialog {

    private static ProgressDialog sDialog;

    public static void show(Context context) {
        // A second show first closes the previous dialog, so only one is ever open and
        // dismiss always reaches it.
        dismiss();
        sDialog = new ProgressDialog(context);
        // The dialog cannot be cancelled by Back or by an outside tap, so only dismiss closes it.
        sDialog.setCancelable(false);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.setTitle(context.getResources().getString(R.string.dialog_title_please_waiting));
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
    }
}
