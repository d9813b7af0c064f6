package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows alert dialogs; each returns the dialog it showed. Texts are string resources
 * or strings; the buttons default to OK, or OK and Cancel when both actions are given.
 */
public class DialogUtil {
    private DialogUtil() {
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId) {
        // The platform's OK string, in the device language.
        return showAlertDialog(context, titleId, messageId, android.R.string.ok);
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId, int buttonId) {
        return showAlertDialog(context, titleId, messageId, buttonId, null);
    }

    /**
     * For text that exists only at run time. A button with no listener just closes the dialog.
     */
    public static AlertDialog showAlertDialog(Context context, CharSequence title, CharSequence message, int buttonId) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonId, null));
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId, int buttonId,
                                              DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(buttonId, listener));
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId,
                                              DialogInterface.OnClickListener positive,
                                              DialogInterface.OnClickListener negative) {
        // Either listener may be null. Both buttons still close the dialog.
        return show(new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative));
    }

    /** Only OK closes it: back key and outside touches are ignored. */
    public static AlertDialog showNonCancelableAlertDialog(Context context, int titleId, int messageId) {
        return show(new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setCancelable(false).setPositiveButton(android.R.string.ok, null));
    }

    /** Shows a view of its own (with its own buttons) as the dialog's content. */
    public static AlertDialog showImageDialog(Context context, CharSequence title, View view) {
        // No buttons are set, so the view must close the dialog itself. Back and outside touches
        // still cancel it.
        return show(new AlertDialog.Builder(context).setTitle(title).setView(view));
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        // The dialog is returned so callers can dismiss it, for example when their screen goes
        // away.
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
