/*
 * Downloads the update APK with OkDownload into the public Downloads folder under a fixed file
 * name. It turns download callbacks into local broadcasts: a percentage on
 * ACTION_DOWNLOAD_PROGRESS, and the EndCause name plus an optional error message on
 * ACTION_DOWNLOAD_STATE. A single shared instance is created by the context-taking getInstance,
 * which this package calls from UpdaterService; the public getInstance returns null until then.
 * Any download that ends other than COMPLETED has its file deleted before the state is broadcast.
 */
package com.brarovex.ifp.ezwrite_cloud.updater.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import java.io.File;

public class UpdaterController {
    private final String TAG = UpdaterController.class.getSimpleName();

    public static final String ACTION_DOWNLOAD_PROGRESS = "action_download_progress";
    public static final String ACTION_DOWNLOAD_STATE = "action_download_state";

    public static final String EXTRA_DOWNLOAD_PROGRESS = "extra_download_progress";
    public static final String EXTRA_DOWNLOAD_STATE = "extra_download_state";
    public static final String EXTRA_DOWNLOAD_MESSAGE = "extra_download_message";

    /**
     * Receivers compare EXTRA_DOWNLOAD_STATE against these, since the state extra carries
     * EndCause.toString().
     */
    public static final String STATE_DOWNLOAD_COMPLETE = EndCause.COMPLETED.toString();
    public static final String STATE_DOWNLOAD_PRE_ALLOCATE_FAILED = EndCause.PRE_ALLOCATE_FAILED.toString();

    private static UpdaterController sUpdaterController;

    /**
     * Holds the most recent task only; each startDownload replaces it, and cancelDownload needs
     * startDownload to have run first.
     */
    private DownloadTask mTask;
    private final LocalBroadcastManager mBroadcastManager;

    private UpdaterController(Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public static synchronized UpdaterController getInstance() {
        return sUpdaterController;
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    protected static synchronized UpdaterController getInstance(Context context) {
        if (sUpdaterController == null) {
            sUpdaterController = new UpdaterController(context);
        }

        return sUpdaterController;
    }

    private DownloadListener1 mDownloadListener = new DownloadListener1() {
        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            EzLog.d(TAG, "taskStart(): downloadUrl = " + task.getUrl());
        }

        @Override
        public void retry(DownloadTask task, ResumeFailedCause cause) {
            EzLog.d(TAG, "retry()");
        }

        @Override
        public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            EzLog.d(TAG, "connected(): currentOffset = " + currentOffset
                    + ", totalLength = " + totalLength);
            // An unknown or zero length is skipped so the percentage never divides by zero.
            if (totalLength <= 0) {
                return;
            }

            // Multiplying in long before dividing keeps precision: offset 2,500,000 of 10,000,000
            // gives 250,000,000 / 10,000,000 = 25.
            int percentage = (int) (currentOffset * 100 / totalLength);
            notifyDownloadProgress(percentage);
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            EzLog.d(TAG, "progress(): currentOffset = " + currentOffset
                    + ", totalLength = " + totalLength);

            if (totalLength <= 0) {
                return;
            }

            int percentage = (int) (currentOffset * 100 / totalLength);
            notifyDownloadProgress(percentage);
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, @Nullable Exception realCause, Listener1Assist.Listener1Model model) {
            EzLog.d(TAG, "taskEnd(): cause = " + cause.toString());

            String realCauseMessage = null;
            if (realCause != null) {
                realCauseMessage = realCause.getMessage();
                EzLog.d(TAG, "Exception: " + realCauseMessage);
            }

            // Removes a partial or failed file so no incomplete APK remains; the name must match
            // the one set in startDownload.
            if (cause != EndCause.COMPLETED) {
                deleteDownloadFile();
            }

            // The message extra is added only when the library supplied an exception.
            notifyDownloadState(cause.toString(), realCauseMessage);
        }

        // Returns true only if the file existed and was deleted; taskEnd ignores the result.
        private boolean deleteDownloadFile() {
            EzLog.d(TAG, "deleteDownloadFile()");
            File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File downloadFileObj = new File(downloadDirectory, "ezwrite_update.apk");
            if (downloadFileObj.exists()) {
                return downloadFileObj.delete();
            }

            return false;
        }
    };

    public void startDownload(String downloadUrl) {
        // A null URL starts nothing and sends no broadcast.
        if (downloadUrl == null) {
            return;
        }

        File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Progress callbacks come at most every 30 ms, and a file already completed earlier is
        // downloaded again rather than reported done.
        mTask = new DownloadTask.Builder(downloadUrl, downloadDirectory)
                .setFilename("ezwrite_update.apk")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build();

        // Runs asynchronously; all results arrive through mDownloadListener.
        mTask.enqueue(mDownloadListener);
    }

    public void cancelDownload() {
        mTask.cancel();
    }

    private void notifyDownloadProgress(int percentage) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, percentage);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void notifyDownloadState(String state, String message) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOAD_STATE);
        intent.putExtra(EXTRA_DOWNLOAD_STATE, state);
        if (message != null) {
            intent.putExtra(EXTRA_DOWNLOAD_MESSAGE, message);
        }
        mBroadcastManager.sendBroadcast(intent);
    }
}
