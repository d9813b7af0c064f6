/*
 * Records the screen with the platform MediaRecorder, fed by a MediaProjection virtual display at
 * a fixed 1280x720. The caller must pass in the screen capture permission result through
 * setIntentData before startRecord, because doStartRecord turns that result into a
 * MediaProjection. Starting configures and prepares the recorder, obtains the projection, mirrors
 * the screen onto the recorder's surface and then starts it. Stopping, recorder errors and a
 * projection stopped from elsewhere all end in destroyMediaProjection, which tears everything down
 * and deletes the file if stopping throws.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.StatFs;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;

import java.io.File;
import java.io.IOException;

public class NativeRecorderController extends RecorderController
                                      implements MediaRecorder.OnInfoListener,
                                                 MediaRecorder.OnErrorListener {
    public static final String RECORDER_INTENT_DATA = "recorder_intent_data";
    public static final String RECORDER_INTENT_RESULT = "recorder_intent_result";
    private static final String TAG = "NativeRecorderController";
    /**
     * Passed as the video encoding bit rate: 12,000,000 bits per second.
     */
    private static final int MAX_BIT_RATE_720P = 12000000;
    private MediaProjectionCallback mMediaProjectionCallback;
    private MediaRecorder mMediaRecorder;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private int mIntentResult;
    private Intent mIntentData;
    private int mScreenDensityDpi;
    private int mScreenWidth;
    private int mScreenHeight;

    public NativeRecorderController(Context context, ICallBack<Void> callBack) {
        super(context, callBack);
        // Only the density is read from the device. Width and height are fixed, so the capture is
        // 1280x720 whatever the panel size.
        mScreenDensityDpi = context.getResources().getDisplayMetrics().densityDpi;

        mScreenWidth = 1280;
        mScreenHeight = 720;
    }

    @Override
    protected boolean doStartRecord()
    {
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);

            // MediaRecorder needs this order: sources first, then output format, then size,
            // encoders and rates, then the output file, with prepare last. Calling these out of
            // order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            // Caps the file at the free space of the current account's storage, as measured at
            // start.
            mMediaRecorder.setMaxFileSize(getFreeSpaceInBytes());
            mMediaRecorder.setVideoSize(mScreenWidth, mScreenHeight);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncodingBitRate(MAX_BIT_RATE_720P);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setOutputFile( getSavePath() );
            mMediaRecorder.prepare();

        } catch (IOException | IllegalStateException e) {
            EzLog.e(TAG, "doStartRecord()", e);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            return false;
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null == mediaProjectionManager) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }

        mMediaProjectionCallback = new MediaProjectionCallback();
        // Uses the result code and data stored by setIntentData. Without them no projection is
        // returned and start fails.
        mMediaProjection = mediaProjectionManager.getMediaProjection(mIntentResult, this.mIntentData);
        if (null == mMediaProjection) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }

        // Registered so that a projection stopped from outside tears down the recording through
        // MediaProjectionCallback.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        // Created only after prepare, because the recorder's input surface is not available before
        // then.
        mVirtualDisplay = createVirtualDisplay();

        try {
            mMediaRecorder.start();
        }
        catch (IllegalStateException e) {
            EzLog.e(TAG, "Fail to start recording", e);
            destroyMediaProjection();
            return false;
        }

        return true;
    }

    @Override
    protected boolean doStopRecording() {
        stopScreenSharing();
        return true;
    }

    public void setIntentData(Intent intent) {
        this.mIntentData = intent.getParcelableExtra(RECORDER_INTENT_DATA);
        this.mIntentResult = intent.getIntExtra(RECORDER_INTENT_RESULT, -1);
    }

    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("ScreenRecording",
                mScreenWidth,
                mScreenHeight,
                mScreenDensityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(),
                null,
                null);
    }

    private void destroyMediaProjection() {
        if (null == mMediaRecorder)
            return;

        try {
            // stop throws a RuntimeException when no valid audio or video was captured, for
            // example right after start. The partial file is then deleted.
            mMediaRecorder.stop();
            EzLog.d(TAG, "MediaProjection Stopped");

        } catch (RuntimeException e) {
            EzLog.e(TAG, "Fatal exception! Destroying media projection failed.", e);
            File file = new File( getSavePath() );
            boolean deleted = file.delete();
            if (deleted) {
                EzLog.d(TAG, "Corrupted file delete successful");
            }
        } finally {
            mMediaRecorder.reset();
            mVirtualDisplay.release();
            mMediaRecorder.release();
            // The callback is unregistered before stop, so this teardown does not re-enter onStop.
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // A null recorder marks teardown as done, so any later call returns at the top.
            mMediaRecorder = null;
        }
    }

    private void stopScreenSharing() {
        // The virtual display is set only after a start got past projection setup, so null here
        // means recording never reached that point.
        if (mVirtualDisplay == null) {
            EzLog.d(TAG, "Virtual display is null. Screen sharing already stopped");
            return;
        }
        destroyMediaProjection();
    }

    private long getFreeSpaceInBytes() {
        String rootPath = AccountManager.getInstance().getCurrentAccountPath();
        StatFs fs = new StatFs(rootPath);
        long availableSpace = fs.getAvailableBytes();
        // Shifting right by 30 divides by 2^30 and truncates, so 5,500,000,000 bytes logs as 5 GB.
        EzLog.d(TAG, "Free space: " + (availableSpace >> 30) + " GB");
        return availableSpace;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        EzLog.d(TAG, "startRecord(): error = " + what
                + ", extra: " + extra);
        // Any recorder error ends the session and shows the recording-stopped toast.
        destroyMediaProjection();
        stopSelf(R.string.toast_recording_stopped);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        EzLog.d(TAG, "startRecord(): info = " + what + ", extra: " + extra);
    }

    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            EzLog.d(TAG,"Recording Stopped");
            stopScreenSharing();
            stopSelf(STOP_SELF_WITHOUT_TOAST);
        }
    }
}
