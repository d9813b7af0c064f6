/*
 * Asks a server by HTTP GET, on a background thread, for a file URL for a given type, and hands
 * the raw response body to an OnUrlRequestListener on the main thread. The endpoint comes from
 * Utility: the short or the regular file URL request, depending on the flag set at construction.
 * doInBackground expects the file path and the type. The type becomes a query parameter, while the
 * path is only stored so onPostExecute can pass it back with the body. A null result ends in
 * onFailure; it comes from a missing context, a wrong argument count, a failed call or an
 * unreadable body.
 */
package com.brarovex.ifp.ezwrite_cloud.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUrlRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = FileUrlRequestTask.class.getSimpleName();

    private WeakReference<Context> mContext;
    private OnUrlRequestListener mListener;
    private String mFilePath;
    private String mFileType;
    /**
     * Picks the endpoint in doInBackground; false unless the three-argument constructor sets it.
     */
    private boolean mIsShortUrl;

    public FileUrlRequestTask(final WeakReference<Context> context, final OnUrlRequestListener listener) {
        mContext = context;
        mListener = listener;
        mIsShortUrl = false;
    }

    public FileUrlRequestTask(final WeakReference<Context> context, final OnUrlRequestListener listener, final boolean isShortUrl) {
        this(context, listener);
        mIsShortUrl = isShortUrl;
    }

    @Override
    protected String doInBackground(final String... params) {
        // The context is held weakly, so once it is gone the task returns null and reports failure
        // without sending any request.
        final Context context = mContext.get();
        if (context == null) {
            EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): context is null");
            return null;
        }

        final String url = (mIsShortUrl) ? Utility.getShortFileUrlRequest(context) : Utility.getFileUrlRequest(context);
        EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): url = " + url);
        // Only two parameters are accepted; any other count is logged, parameter by parameter, and
        // yields null.
        if (params.length == 2) {
            mFilePath = params[0];
            mFileType = params[1];
            EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): filePath = " + mFilePath +
                    ", mimeType = " + mFileType);

            final Response response = getFileUrl(url, mFileType);
            if (response != null && response.isSuccessful()) {
                EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): success");
                try {
                    // The body text is returned as is, unparsed; reading it can throw IOException,
                    // which also ends in failure.
                    return response.body().string();
                } catch (final IOException e) {
                    EzLog.e(TAG, "FileUrlRequestTask::doInBackground(): exception", e);
                    return null;
                }
            }

            EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): failure");
        } else {
            EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): wrong parameter length: " + params.length);
            for (String param : params) {
                EzLog.d(TAG, "FileUrlRequestTask::doInBackground(): " + param);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            // mFilePath holds the first parameter, stored by doInBackground, and is paired here
            // with the body text.
            mListener.onSuccess(mFilePath, response);
        } else {
            mListener.onFailure();
        }
    }

    private Response getFileUrl(String url, String type) {
        final OkHttpClient client = new OkHttpClient();

        final HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        // The type is appended as a query parameter, kept alongside any query the endpoint URL
        // already carries.
        httpBuilder.addQueryParameter("type", type);

        final Request request = new Request.Builder()
                .url(httpBuilder.build())
                .build();

        Response response = null;
        try {
            // An IOException leaves response null, which the caller treats like an unsuccessful
            // reply.
            response = client.newCall(request).execute();
        } catch (final IOException e) {
            EzLog.e(TAG, "getFileUrl() exception", e);
        }

        EzLog.d(TAG, "getFileUrl(): response = " + response);
        return response;
    }
}
