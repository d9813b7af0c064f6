/*
 * Base class for screen recorder back ends. Subclasses supply doStartRecord and doStopRecording,
 * and this class turns their outcome into START_RECORDER or STOP_RECORDER messages for every
 * registered RecorderHandler. Each handler posts to the thread its constructor ran on and calls
 * its listener. The controller registers itself first, so onStartRecording and onStopRecording
 * update the recording flag, show or hide a floating label and, after a stop, show a dialog with
 * the saved file path. stopSelf shows an optional toast and calls the owner's callback. onDestroy
 * removes the label, clears the flag, broadcasts a stop locally and drops the handlers.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class controls the screen recorder.
 */

public abstract class RecorderController implements RecorderListener  {

    /**
     * Message what codes handled by RecorderHandler.
     */
    public static final int START_RECORDER = 0;
    public static final int STOP_RECORDER = 1;
    /**
     * Storage states set through setStorageState. STORAGE_LOW changes the stop dialog and blocks a
     * start in LangoRecorderController.
     */
    public static final int STORAGE_OK = 0;
    public static final int STORAGE_LOW = 1;

    protected boolean mIsRecording;
    protected Context mContext;
    protected List<RecorderHandler> mHandlerList;

    /**
     * Cached output path. It is null until getSavePath builds it and is reset to null at each
     * start, so each recording gets a new name.
     */
    protected String mSavedFilePath;
    protected ICallBack<Void> mStopSelfCallback;
    private View mRecordingLabel;

    /**
     * Passing this to stopSelf skips the toast and only runs the stop-self callback.
     */
    public static final int STOP_SELF_WITHOUT_TOAST = -1;
    private int mStorageState = STORAGE_OK;
    public RecorderController(Context context, ICallBack<Void> mStopSelfCallback) {
        this.mContext = context;
        this.mStopSelfCallback = mStopSelfCallback;
        mIsRecording = false;
        // The controller is its own first listener, so the start and stop messages it sends also
        // reach its own onStartRecording and onStopRecording.
        addListener( context, this );
    }

    /**
     * RecorderHandler relies on the no-argument Handler constructor. This must therefore run on a
     * thread with a Looper, and messages are handled on that thread.
     */
    void addListener(final Context ctx, RecorderListener listener) {
        if (null == mHandlerList){
            mHandlerList = new ArrayList<>();
        }

        mHandlerList.add( new RecorderHandler(ctx, listener) );
    }

    public void startRecord() {
        mSavedFilePath = null;

        // Listeners hear of a start only when it succeeds. On failure the wait dialog is closed
        // and the controller ends with a failure toast.
        if (doStartRecord()) {
            for (RecorderHandler h : mHandlerList) {
                h.sendEmptyMessage(START_RECORDER);
            }
        } else {
            WaitDialog.dismiss();
            stopSelf(R.string.toast_start_recording_failed);
        }
    }
    protected abstract boolean doStartRecord();

    @Override
    public void onStartRecording() {
        WaitDialog.dismiss();
        mIsRecording = true;
        showRecordingLabel();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void stopRecording() {
        // Unlike a failed start, a failed stop only closes the wait dialog and keeps the
        // controller alive.
        if (doStopRecording()) {
            for (RecorderHandler h : mHandlerList) {
                h.sendEmptyMessage(STOP_RECORDER);
            }
        } else {
            WaitDialog.dismiss();
        }
    }
    protected abstract boolean doStopRecording();

    /**
     * Shows a dialog telling where the recorded file was saved.
     */
    @Override
    public void onStopRecording() {
        mIsRecording = false;
        WaitDialog.dismiss();
        hideRecordingLabel();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);

        String message;
        if (mStorageState == STORAGE_LOW) {
            builder.setTitle(R.string.dialog_title_recorded_storage_low);
            message = mContext.getString(R.string.dialog_msg_recorded_storage_low_file_saved_to);

        } else {
            message = mContext.getString(R.string.dialog_msg_recorded_file_saved_to);
        }

        // Uses the same cached path as the recording, turned into a user-facing form with the
        // internal storage label.
        message += "\n\n" + FileUtil.convertAbsolutePathToUserFriendly(getSavePath(), mContext.getString(R.string.dialog_item_internal));
        // The dialog can only be closed with OK, which ends the controller without a toast.
        AlertDialog dialog = builder.setMessage(message).
            setCancelable(false)
            .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> stopSelf(-1))
            .create();

        Window window = dialog.getWindow();
        if (null != window) {
            // An overlay window type lets the dialog appear above other apps.
            // TYPE_APPLICATION_OVERLAY exists from Android O, and older releases fall back to
            // TYPE_PHONE.
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_PHONE);
        }

        dialog.show();
    }

    protected void stopSelf(int toastResId) {
        // -1 is STOP_SELF_WITHOUT_TOAST.
        if (-1 != toastResId) {
            Utility.showCenterToast(mContext, toastResId);
        }

        if (null != mStopSelfCallback) {
            mStopSelfCallback.doCallBack(null);
        }
    }

    public void onDestroy() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if((null != windowManager) && (null != mRecordingLabel)){
            windowManager.removeView( mRecordingLabel );
        }

        mIsRecording = false;
        Intent it = new Intent();
        it.setAction("state_recording_stopped");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

        // After this, no listener receives the start or stop messages this controller sends.
        mHandlerList.clear();
    }

    static class RecorderHandler extends Handler {
        private WeakReference<Context> mReference;
        private RecorderListener mRecorderListener;

        RecorderHandler(Context ctx, RecorderListener callBack) {
            mReference = new WeakReference<>(ctx);
            this.mRecorderListener = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the weakly held context has been collected, so a pending
            // handler does not keep it alive.
            Context ctx = mReference.get();
            if (null == ctx)
                return;

            if (null == mRecorderListener)
                return;

            switch (msg.what){
                case START_RECORDER:
                    mRecorderListener.onStartRecording();
                    break;
                case STOP_RECORDER:
                    mRecorderListener.onStopRecording();
                    break;
                default:
                    break;
            }
        }
    }

    public void setStorageState(int storageState) {
        mStorageState = storageState;
    }

    public int getStorageState() {
        return mStorageState;
    }

    protected String getSavePath(){
        if (null == mSavedFilePath){
            // The path is the current account directory followed by a file name built from the
            // current time.
            mSavedFilePath = AccountManager.getInstance().getCurrentAccountPath() + FileUtil.getRecordingFileNameByCurrentTime();
        }
        return mSavedFilePath;
    }

    protected void showRecordingLabel() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager.LayoutParams params;

        if ((null == windowManager) || (null == inflater))
            return;

        // With the not-focusable flag, the label floats over other windows without taking key
        // input. TYPE_PHONE is replaced with TYPE_APPLICATION_OVERLAY from Android O.
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.gravity = Gravity.TOP | Gravity.END;
        mRecordingLabel = inflater.inflate (R.layout.recording_label, null);

        float dpi = mContext.getResources().getDisplayMetrics().xdpi;
        // Scales 10 by xdpi/160. For example, an xdpi of 320 gives round(320 / 160 * 10) = 20 px
        // of padding on each side.
        final int padding = Math.round(dpi / 160 * 10);
        mRecordingLabel.setPadding(padding, padding, padding, padding);
        windowManager.addView(mRecordingLabel, params);
    }

    protected void hideRecordingLabel() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if((null != windowManager) && (null != mRecordingLabel)){
            windowManager.removeView( mRecordingLabel );
            // Cleared so that a second hide does not try to remove the view again.
            mRecordingLabel = null;
        }
    }
}
