/*
 * Checks the update server once on a background thread and records what it finds. doInBackground
 * fetches the server URL with a blocking OkHttp call, then handleOtaResponse parses the JSON
 * result code and writes the update details, the last-checked time and a has-update flag through
 * SharedPreferencesHelper. It also posts message 303 to the main screen's handler. The listener
 * then gets true for any successful HTTP response, even if the body failed to parse, and false
 * otherwise.
 */
package com.brarovex.ifp.ezwrite_cloud.updater.controller;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no parameters, reports no progress and returns no result; the outcome reaches callers only
 * through the listener and the stored preferences.
 */
public class OtaCheckTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = "OtaCheckTask";

    /**
     * Only these two server result codes are handled; any other code is logged and leaves every
     * preference untouched.
     */
    private static final int RESULT_CODE_HAS_UPDATE = 2001;
    private static final int RESULT_CODE_NO_UPDATE = 2002;

    private static final String KEY_RESULT_CODE = "result_code";
    private static final String KEY_RESPONSE_DATA = "data";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_DOWNLOAD_URL = "download_url";

    /**
     * A cleared reference makes checkOtaUpdate return null, which the caller reports as a failed
     * check.
     */
    private WeakReference<Context> mContext;
    /**
     * Invoked exactly once per run, on the AsyncTask worker thread rather than the main thread.
     */
    private ICallBack<Boolean> mListener;

    public OtaCheckTask(WeakReference<Context> context, @NonNull ICallBack<Boolean> listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Response response = checkOtaUpdate();
        if (response != null && response.isSuccessful()) {
            handleOtaResponse(response);
            // True means only that the HTTP status was 2xx, not that the body parsed or that an
            // update exists.
            mListener.doCallBack(true);
        } else {
            // A null or unsuccessful response represents failure
            mListener.doCallBack(false);
        }
        return null;
    }

    private Response checkOtaUpdate() {
        EzLog.d(TAG, "checkOtaUpdate()");

        Context context = mContext.get();
        if (context == null) {
            EzLog.d(TAG, "checkOtaUpdate(): context is null");
            return null;
        }

        String serverUrl = Utility.getServerUrl(context);
        EzLog.d(TAG, "serverUrl: " + serverUrl);
        if (serverUrl == null) {
            EzLog.d(TAG, "checkOtaUpdate(): serverUrl is null");
            return null;
        }

        // A fresh client is built per check; the synchronous execute below is allowed because this
        // runs off the main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(serverUrl).build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // The exception leaves response null, so doInBackground reports false.
            EzLog.e(TAG, "Fail to check OTA update API", e);
        }

        EzLog.d(TAG, "checkOtaUpdate(): response = " + response);
        return response;
    }

    // The response carries a result code; on "has update" its data object holds
    // the version code, version name and a URL-encoded download URL.
    private void handleOtaResponse(@NonNull Response response) {
        try {
            // The body can be read only once, which is why parsing happens here and nowhere else.
            String responseStr = response.body().string();
            JSONObject jsonObj = new JSONObject(responseStr);
            int resultCode = jsonObj.getInt(KEY_RESULT_CODE);
            switch (resultCode) {
                case RESULT_CODE_HAS_UPDATE: {
                    JSONObject dataObj = jsonObj.getJSONObject(KEY_RESPONSE_DATA);
                    int otaVersionCode = dataObj.getInt(KEY_VERSION_CODE);
                    String otaVersionName = dataObj.getString(KEY_VERSION_NAME);
                    String regionalOtaUrl = dataObj.getString(KEY_DOWNLOAD_URL);
                    // Reverses URL encoding, so "%2F" in the server value becomes "/".
                    String otaDownloadUrl = Uri.decode(regionalOtaUrl);
                    EzLog.d(TAG, "handleOtaResponse(): otaDownloadUrl = " + otaDownloadUrl);

                    // Update OTA information to SharedPreferences
                    SharedPreferencesHelper.setOtaUpdateInfo(otaVersionCode, otaVersionName, otaDownloadUrl);
                    break;
                }
                case RESULT_CODE_NO_UPDATE:
                    break;
                // Returning here skips the last-checked timestamp, the flag and the handler
                // message.
                default:
                    EzLog.e(TAG, "Unsupported result code: " + resultCode, null);
                    return;
            }

            // Update OTA last check time to SharedPreferences
            SharedPreferencesHelper.setOtaLastCheckedTime(System.currentTimeMillis());

            if (resultCode == RESULT_CODE_NO_UPDATE) {
                EzLog.d(TAG, "handleOtaResponse(): up to date");
            }

            // A no-update answer actually clears the stored flag rather than leaving an earlier
            // true in place.
            boolean hasNewUpdate = (resultCode == RESULT_CODE_HAS_UPDATE);
            SharedPreferencesHelper.setOtaNewUpdate(hasNewUpdate);
            // The static handler is null when the main screen is not running, and the message is
            // then simply dropped.
            if (MainScreenActivity.mHandler != null) {
                Utility.sendMessage(MainScreenActivity.mHandler,
                        303, hasNewUpdate);
            }
        } catch (IOException | JSONException e) {
            EzLog.e(TAG, "handleOtaResponse() error", e);
        }
    }
}
