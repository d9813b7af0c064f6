/*
 * Uploads a local file by HTTP PUT on a background thread and reports the outcome on the main
 * thread through an OnUploadFileListener. doInBackground takes exactly three strings (file path,
 * download URL, upload URL). It derives the MIME type from the path and passes both to uploadFile.
 * On a successful response it returns the download URL unchanged; otherwise it returns null.
 * onPostExecute turns a non-null result into onSuccess and null into onFailure, so the listener
 * hears once per execution.
 */
package com.brarovex.ifp.ezwrite_cloud.storage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploadTask extends AsyncTask<String, Void, String> {
    private static final String TAG = FileUploadTask.class.getSimpleName();

    private WeakReference<Context> mContext;
    private OnUploadFileListener mListener;

    public FileUploadTask(final WeakReference<Context> context, final OnUploadFileListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        EzLog.d(TAG, "FileUploadTask::doInBackground()");
        // Any other count, for example two parameters, skips the upload and ends in onFailure.
        if (params.length != 3) {
            return null;
        }

        final String filePath = params[0];
        final String downloadUrl = params[1];
        final String uploadUrl = params[2];

        final String mimeType = FileUtil.getMimeType(filePath);
        EzLog.d(TAG, "FileUploadTask::doInBackground(): filePath = " + filePath +
                ", mimeType = " + mimeType +
                ", downloadUrl = " + downloadUrl +
                ", uploadUrl = " + uploadUrl);
        // Without a MIME type no request is sent and the task reports failure.
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        final Response response = uploadFile(filePath, mimeType, uploadUrl);
        if (response != null && response.isSuccessful()) {
            EzLog.d(TAG, "FileUploadTask::doInBackground(): success");
            // The download URL is neither fetched nor checked; it is the caller's second parameter
            // passed straight through.
            return downloadUrl;
        }

        EzLog.d(TAG, "FileUploadTask::doInBackground(): failure");
        return null;
    }

    @Override
    protected void onPostExecute(String downloadUrl) {
        if (downloadUrl != null) {
            mListener.onSuccess(downloadUrl);
        } else {
            mListener.onFailure();
        }
    }

    private Response uploadFile(String filePath, String mimeType, String uploadUrl) {
        final OkHttpClient client = new OkHttpClient();

        // The whole file becomes the PUT body, labelled with the derived MIME type.
        final Request request = new Request.Builder()
                .url(uploadUrl)
                .put(RequestBody.create(MediaType.parse(mimeType), new File(filePath)))
                .build();

        Response response = null;
        try {
            // An IOException leaves response null, which doInBackground treats the same as a
            // non-2xx reply.
            response = client.newCall(request).execute();
        } catch (final IOException e) {
            EzLog.e(TAG, "uploadFile(): exception", e);
        }

        EzLog.d(TAG, "uploadFile(): response = " + response);
        return response;
    }
}
