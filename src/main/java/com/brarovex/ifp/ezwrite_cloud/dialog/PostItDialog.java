/*
 * Builds confirmation dialogs on the given activity for post-it screens: clearing every state
 * holder, saving each screen as an image, closing with or without saving, and hiding a QR code
 * view. Saving renders each FrameLayout to a Bitmap and hands it, with its position in the
 * arguments, to StoreCenter under the current account's folder. The exit path sets mIsViaExit
 * before saving so that save finishes the activity once the screens are written.
 */
package com.brarovex.ifp.ezwrite_cloud.dialog;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.PostItStateHolder;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.util.BitmapUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class PostItDialog {
    private static final String TAG = "PostItDialog";

    private AppCompatActivity mActivity;
    /**
     * Set only by saveViaClose; while true, save finishes the activity after writing the screens.
     */
    private boolean mIsViaExit = false;

    public PostItDialog(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Only the positive button clears, calling clearAll on each holder in argument order; cancel
     * has a null listener and just closes the dialog. With no holders passed, confirming changes
     * nothing.
     */
    public void clear(final PostItStateHolder... postItStateHelpers) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.dialog_title_clear_all_post);
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setPositiveButton(R.string.dialog_btn_clear, (dialog, which) -> {
            for (PostItStateHolder helper : postItStateHelpers) {
                helper.clearAll();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, null);
        alertDialogBuilder.create().show();
    }

    /**
     * The toast is shown before any post is written, so it names the target folder rather than
     * confirming that saving succeeded.
     */
    public void save(final FrameLayout... postItScreen) {
        AccountManager manager = AccountManager.getInstance();
        String folder = manager.getCurrentAccountPath();
        EzLog.d(TAG, "Save all team posts to folder: " + folder);
        String hint = mActivity.getString(R.string.toast_posts_saved_internal, folder);
        Utility.showToast(mActivity, hint);
        saveEachPost(postItScreen);
        if (mIsViaExit) {
            mActivity.finish();
        }
    }

    /**
     * The loop index goes to StoreCenter with each bitmap, so argument order decides each post's
     * number; three screens are stored as 0, 1 and 2.
     */
    private void saveEachPost(final FrameLayout... postItScreen) {
        AccountManager manager = AccountManager.getInstance();
        String folder = manager.getCurrentAccountPath();
        for (int index = 0; index < postItScreen.length; index++) {
            Bitmap bitmap = BitmapUtil.view2Bitmap(postItScreen[index], false);
            new StoreCenter(bitmap, index, folder).save();
        }
    }

    /**
     * The flag must be set before save runs, since save checks it only after writing the screens.
     */
    private void saveViaClose(final FrameLayout... postItScreen) {
        mIsViaExit = true;
        save(postItScreen);
    }

    /**
     * Save writes all screens and then finishes the activity, Don't save finishes without writing,
     * and Cancel leaves the activity open.
     */
    public void exit(final FrameLayout... postItScreen) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.dialog_title_close_post);
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setPositiveButton(R.string.dialog_btn_save, (dialog, which) -> saveViaClose(postItScreen));
        alertDialogBuilder.setNeutralButton(R.string.dialog_btn_dont_save, (dialog, which) -> mActivity.finish());
        alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, null);
        alertDialogBuilder.create().show();
    }

    /**
     * Confirming sets the view to GONE, so it no longer takes layout space; cancel leaves it as it
     * is.
     */
    public void closeQrCode(final View qrCode) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.dialog_title_close_qr_code);
        alertDialogBuilder.setCustomTitle(view);
        alertDialogBuilder.setPositiveButton(R.string.dialog_btn_confirm, (dialog, which) ->
                qrCode.setVisibility(View.GONE));
        alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, null);
        alertDialogBuilder.create().show();
    }
}
