/*
 * Shows a dialog for editing an author name, with the field prefilled with the current name and
 * fully selected so that typing replaces it. Each button hides the keyboard and dismisses the
 * dialog before calling back. Update passes the edited text to onOK, and Retain calls onCancel. A
 * null listener is allowed, and then the buttons only close the dialog.
 */
package com.artifex.sonui.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

public class AuthorDialog {

    /**
     * Exactly one of these is called per button press. Dismissing with the back key or an outside
     * tap calls neither, because no cancel listener is set.
     */
    public interface AuthorDialogListener {
        void onOK(String newName);
        void onCancel();
    }

    public static void show(final Activity activity, final AuthorDialogListener listener, String authorName)
    {
        // Wrapping the activity applies the SDK's alert style only to this dialog, not to the
        // activity's theme.
        Context context = new ContextThemeWrapper(activity, R.style.sodk_editor_alert_dialog_style);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null parent is fine here because the builder hosts the view and sets
        // its layout.
        final View dialogView = inflater.inflate(R.layout.sodk_editor_author_dialog, null);
        builder.setView(dialogView);

        builder.setTitle(activity.getResources().getString(R.string.sodk_editor_author_dialog_title));

        final SOEditText editText = (SOEditText) dialogView.findViewById(R.id.editTextDialogUserInput);

        // set default, and select all
        editText.setText(authorName);
        editText.selectAll();

        builder.setPositiveButton(activity.getResources().getString(R.string.sodk_editor_update),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Utilities.hideKeyboard(activity);
                    dialog.dismiss();
                    if (listener != null)
                    {
                        // The text is read when the button is pressed, so it holds whatever the
                        // user typed, not the initial authorName.
                        String name = editText.getText().toString();
                        listener.onOK(name);
                    }
                }
            });

        builder.setNegativeButton(activity.getResources().getString(R.string.sodk_editor_retain),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Utilities.hideKeyboard(activity);
                    dialog.dismiss();
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                }
            });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
