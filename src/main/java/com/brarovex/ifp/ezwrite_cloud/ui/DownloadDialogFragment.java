/*
 * Shows a dialog that downloads an update APK through the system DownloadManager, displays its
 * progress, and installs it when the user taps the install button. If a file handed in through
 * show(activity, file) exists, the dialog opens at 100 % with install enabled. Otherwise onResume
 * enqueues a download of the URL stored in SharedPreferencesHelper and starts a Handler loop that
 * polls it once per DOWNLOAD_PROGRESS_UPDATE_PERIOD. On success the loop stops, install is enabled
 * and mOtaUpdateFile is taken from Utility; on failure a warning is shown and the dialog
 * dismissed. onDismiss stops polling, removes any unfinished download and forgets the file.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.File;

public class DownloadDialogFragment extends DialogFragment {
    private static final String TAG = DownloadDialogFragment.class.getSimpleName();

    /**
     * Delay between polls; 1000 ms gives one progress update per second.
     */
    private static final long DOWNLOAD_PROGRESS_UPDATE_PERIOD = 1000; // milliseconds

    private TextView mVersionNameTextView;
    private ProgressBar mDownloadProgressBar;
    private TextView mDownloadProgressTextView;

    private AlertDialog mDialog;
    /**
     * -1 means nothing is enqueued; onResume enqueues only when it sees -1, and onDismiss resets
     * it after removing an unfinished download.
     */
    private long mDownloadId = -1;
    /**
     * The installable APK; install is usable only while this is non-null and the file exists on
     * disk.
     */
    private File mOtaUpdateFile;

    /**
     * Created in onResume; the runnable reposts itself here until the download ends, and onDismiss
     * cancels it.
     */
    private Handler mDownloadProgressHandler;
    private Runnable mDownloadProgressRunnable;

    /**
     * Opens without a file, so the first resume starts a download.
     */
    public static DownloadDialogFragment show(FragmentActivity fragmentActivity) {
        final DownloadDialogFragment dialog = new DownloadDialogFragment();
        dialog.show(fragmentActivity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    /**
     * Opens with an APK that may already be present; if it exists, no download is started.
     */
    public static DownloadDialogFragment show(FragmentActivity fragmentActivity, final File file) {
        EzLog.d(TAG, "show(): file.path = " + file.getPath());
        final DownloadDialogFragment dialog = new DownloadDialogFragment();
        dialog.setOtaUpdateFile(file);
        dialog.show(fragmentActivity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EzLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EzLog.d(TAG, "onCreateDialog()");
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_download_dialog, null, false);
        mVersionNameTextView = view.findViewById(R.id.build_version_name);
        mDownloadProgressBar = view.findViewById(R.id.download_progress_bar);
        mDownloadProgressTextView = view.findViewById(R.id.download_progress_text);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_msg_downloading)
                .setPositiveButton(R.string.dialog_btn_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again on click, since the file could have disappeared after
                        // install was enabled.
                        if (isOtaFileExist()) {
                            // pm install -r replaces the installed app, -i records this app's
                            // package as installer, and --user 0 targets the primary user.
                            final String runtimeExecCommand = "pm install -r -i " + getActivity().getPackageName() + " --user 0 " + mOtaUpdateFile.getAbsolutePath();
                            EzLog.d(TAG, "[exec] " + runtimeExecCommand);
                            Utility.setRestartIntent(getActivity(), 60000);
                            // The command runs on its own thread so the UI thread does not wait
                            // for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.runtimeExec(runtimeExecCommand);
                                }
                            }).start();
                            Utility.showToast(getActivity(), R.string.dialog_msg_download_complete);
                            WaitDialog.show(getActivity());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setView(view);

        mDialog = builder.create();
        // Touches outside the dialog are ignored, so a stray tap cannot cancel a running download.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button only exists once the dialog is shown, so it is disabled here
                // rather than on the builder.
                if (!isOtaFileExist()) {
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        EzLog.d(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume from the last checked version name in preferences.
        mVersionNameTextView.setText(getString(R.string.dialog_msg_version, SharedPreferencesHelper.getOtaLastCheckedVersionName()));

        if (isOtaFileExist()) {
            // A present file means there is nothing to download; the bar is filled to 100 %.
            updateProgress(100);
        } else {
            // Keeps one download across resumes; without this check each return to the fragment
            // would enqueue another.
            if (mDownloadId == -1) {
                mDownloadId = getDownloadManager(getActivity()).enqueue(createDownloadRequest(SharedPreferencesHelper.getOtaDownloadUrl()));
            }

            EzLog.d(TAG, "start OTA download process, mDownloadId = " + mDownloadId);
            mDownloadProgressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each poll asks DownloadManager for the row of mDownloadId.
                    final Cursor cursor = getDownloadManagerCursor(mDownloadId);
                    // An id with no row, for example one removed elsewhere, stops the loop because
                    // nothing reposts.
                    if (cursor.getCount() == 0) {
                        EzLog.d(TAG, "download process not exist, mDownloadId = " + mDownloadId);
                        return;
                    }
                    cursor.moveToFirst();
                    // Percent done: 5,000,000 of 20,000,000 bytes gives 25.0, shown as 25 %.
                    final float downloadProgress = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            / cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) * 100f;
                    EzLog.d(TAG, "downloadProgress = " + downloadProgress);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress((int) downloadProgress);
                        }
                    });

                    // Status decides whether the loop stops with success, stops with an error, or
                    // polls again.
                    final int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        EzLog.d(TAG, "OTA download successful");
                        // Removes any pending repost so polling ends here.
                        mDownloadProgressHandler.removeCallbacks(mDownloadProgressRunnable);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showCenterToast(getActivity(), R.string.dialog_msg_download_complete);
                                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                // The finished APK's location comes from Utility, not from the
                                // DownloadManager row.
                                mOtaUpdateFile = Utility.getOtaUpdateFile();
                            }
                        });
                    } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                        final int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        EzLog.d(TAG, "OTA download failed, reason = " + reason);
                        // Only ERROR_INSUFFICIENT_SPACE gets its own message; every other reason
                        // shows the generic failure text.
                        final String errorMessage = (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) ?
                                getString(R.string.dialog_msg_download_not_enough_storage) :
                                getString(R.string.dialog_msg_download_fail);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_warning)
                                .setMessage(errorMessage)
                                .show();

                        // Dismissing runs onDismiss, which removes the failed download and resets
                        // mDownloadId.
                        dismiss();
                    } else {
                        EzLog.d(TAG, "OTA downloadStatus = " + downloadStatus);
                        // Pending, running and paused downloads are polled again after one period.
                        mDownloadProgressHandler.postDelayed(mDownloadProgressRunnable, DOWNLOAD_PROGRESS_UPDATE_PERIOD);
                    }
                    cursor.close();
                }
            };
            // Built without a looper argument, so it uses the current thread's looper, here the
            // main thread's.
            mDownloadProgressHandler = new Handler();
            mDownloadProgressHandler.postDelayed(mDownloadProgressRunnable, DOWNLOAD_PROGRESS_UPDATE_PERIOD);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EzLog.d(TAG, "onDismiss()");
        // Null when onResume took the existing-file path, or after an earlier onDismiss already
        // cleared it.
        if (mDownloadProgressHandler != null) {
            mDownloadProgressHandler.removeCallbacks(mDownloadProgressRunnable);
            mDownloadProgressHandler = null;
            mDownloadProgressRunnable = null;
        }

        final Cursor cursor = getDownloadManagerCursor(mDownloadId);
        // A finished download is kept; any other one is removed from DownloadManager, which also
        // deletes its partial file, and the id is reset so the next resume starts fresh.
        if (cursor.getCount() >= 0 && cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
            getDownloadManager(getActivity()).remove(mDownloadId);
            mDownloadId = -1;
        }
        cursor.close();
        // Cleared so install stays disabled until a later successful download sets it again.
        mOtaUpdateFile = null;
    }

    private void updateProgress(int progress) {
        mDownloadProgressBar.setProgress(progress);
        mDownloadProgressTextView.setText(generateProgressText(progress));
    }

    private String generateProgressText(int progress) {
        // For example 42 becomes "42 %".
        return progress + " %";
    }

    public void setOtaUpdateFile(final File file) {
        mOtaUpdateFile = file;
    }

    /**
     * False before any file is set and after onDismiss clears it.
     */
    private boolean isOtaFileExist() {
        return mOtaUpdateFile != null && mOtaUpdateFile.exists();
    }

    /**
     * Filters by a single id, so the cursor holds at most one row.
     */
    private Cursor getDownloadManagerCursor(long downloadId) {
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        return getDownloadManager(getActivity()).query(query);
    }

    private DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private DownloadManager.Request createDownloadRequest(String url) {
        // Saved under a fixed APK name in the public Downloads directory, with no system
        // notification shown.
        return new DownloadManager.Request(Uri.parse(url))
                .setTitle("EZWrite 5.0")
                .setDescription("Downloading OTA update")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ezwrite_update.apk");
    }
}
