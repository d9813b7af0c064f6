/*
 * Drives one recording session to an MP4 file: it checks free space, builds a shared
 * MediaMuxerHelper, starts a ScreenRecorder and/or an AudioRecorder that feed it, and tears them
 * down in stopRecord. While recording, one broadcast receiver watches for the storage holding the
 * file being unmounted or removed. When microphone capture is on, a second one watches for USB
 * audio devices being attached. A handler rechecks free space on a repeating timer, and failures
 * and events reach the caller through OnRecordCallback, several of them posted to the main looper.
 */
package com.renvivex.sdk.recorder;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.util.RLog;

import java.io.File;
import java.io.IOException;

public class Recorder {

    private static final String TAG = "Recorder";
    private Context mContext;
    private ScreenRecorder mScreenRecorder;
    private AudioRecorder mAudioRecorder;
    private OnRecordCallback mOnRecordCallback;
    private boolean isRecording = false;
    private boolean mIsRecordMicrophone = false;
    private boolean mIsReceiverRegistered = false;
    private MediaMuxerHelper mMediaMuxerHelper;
    private StatFs mStatFs;
    /**
     * Delay between free-space checks; checkMemory drops it to 30 s once space is low, and nothing
     * raises it again.
     */
    private long mCheckInterval = 60 * 1000;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Recorder(Context context) {
        mContext = context;
    }

    public void startRecord(final String mp4FilePath,
          boolean isRecordScreen,
          boolean isRecordAudio,
          boolean isRecordMicrophone,
          OnRecordCallback onRecordCallback) {
        // A second start while a session is running is ignored, so the running session's fields
        // are not overwritten.
        if (isRecording) {
            return;
        }

        mOnRecordCallback = onRecordCallback;
        mMp4FilePath = mp4FilePath;
        mIsRecordMicrophone = isRecordMicrophone;
        mPath = new File(mp4FilePath).getParent();
        mStatFs = new StatFs(mPath);
        // Refuses to start with 5,000,000 bytes or less free on the volume holding the file's
        // parent directory; this callback runs on the caller's thread, unlike the one in
        // checkMemory.
        if (mStatFs.getAvailableBytes() <= 5 * 1000 * 1000) {
            onRecordCallback.onNoSpaceOnDevice();
            return;
        }

        try {
            // An audio track is expected when either audio source is requested, which matches the
            // condition that creates the AudioRecorder below.
            boolean isAudio = isRecordAudio || isRecordMicrophone;
            mMediaMuxerHelper = new MediaMuxerHelper(mp4FilePath, isRecordScreen, isAudio);
        } catch (IOException e) {
            RLog.e(TAG, e);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnRecordCallback.onWriteFileFailure(mp4FilePath);
                }
            });

            return;
        }

        if (isRecordScreen) {
            mScreenRecorder = new ScreenRecorder(mMediaMuxerHelper);
        }
        if (isRecordAudio || isRecordMicrophone) {
            mAudioRecorder = new AudioRecorder(mMediaMuxerHelper, isRecordAudio, isRecordMicrophone,
                  onRecordCallback);
        }

        if (null != mScreenRecorder) {
            mScreenRecorder.startRecord();
        }
        if (null != mAudioRecorder) {
            mAudioRecorder.startRecord();
        }

        // The first free-space check is scheduled after mCheckInterval, 60 s on a fresh instance;
        // each check schedules the next while isRecording holds.
        isRecording = true;
        registerReceiver();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), mCheckInterval);
    }

    private void registerReceiver() {
        if (!mIsReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addDataScheme(ContentResolver.SCHEME_FILE);
            mContext.registerReceiver(mUsbDeviceDetachedReceiver, filter);

            // The microphone receiver is registered only when microphone recording was asked for.
            // unregisterReceiver reads the same flag, which only startRecord sets, so registration
            // and unregistration stay paired.
            if (mIsRecordMicrophone) {
                IntentFilter microphoneFilter = new IntentFilter();
                microphoneFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                mContext.registerReceiver(mMicrophoneReceiver, microphoneFilter);
            }

            mIsReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mUsbDeviceDetachedReceiver);
            if (mIsRecordMicrophone) {
                mContext.unregisterReceiver(mMicrophoneReceiver);
            }
            mIsReceiverRegistered = false;
        }
    }

    public void stopRecord() {
        // Producers are finished before the muxer is released; ScreenRecorder.finishRecord joins
        // its writing thread, so that thread sends no sample to a released muxer.
        unregisterReceiver();
        if (null != mScreenRecorder) {
            mScreenRecorder.finishRecord();
            mScreenRecorder = null;
        }

        if (null != mAudioRecorder) {
            mAudioRecorder.finishRecord();
            mAudioRecorder = null;
        }

        if (null != mMediaMuxerHelper) {
            mMediaMuxerHelper.release();
            mMediaMuxerHelper = null;
        }

        isRecording = false;

        // Drops a pending storage check so a stopped session does not keep polling.
        mHandler.removeMessages(1);
    }

    public interface OnRecordCallback extends SDKParsable {

        int EVENT_STORAGE_LOW = 1;
        int EVENT_MICROPHONE_DETACHED = 2;
        int EVENT_MICROPHONE_ATTACHED = 3;

        void onNoSpaceOnDevice();

        void onEvent(int eventId, String msg);

        void onUsbDeviceDetached();

        void onWriteFileFailure(String mMp4FilePath);
    }

    private String mMp4FilePath;

    private BroadcastReceiver mUsbDeviceDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                  intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                String path = intent.getData().getPath();
                // Stops only when the removed mount path is a prefix of the output file path, e.g.
                // mount /mnt/a matches /mnt/a/rec.mp4. stopRecord runs before the callback so the
                // file is finalized first.
                if (mMp4FilePath.length() >= path.length()) {
                    String subStr = mMp4FilePath.substring(0, path.length());
                    if (path.equals(subStr)) {
                        stopRecord();
                        mOnRecordCallback.onUsbDeviceDetached();
                    }
                }
            }
        }
    };

    private BroadcastReceiver mMicrophoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only devices that report the audio or miscellaneous USB class trigger an audio
                // reinit, delayed by 2.5 s.
                if (UsbConstants.USB_CLASS_AUDIO == usbDevice.getDeviceClass()
                      || UsbConstants.USB_CLASS_MISC == usbDevice.getDeviceClass()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field once so the null check and the call use the same
                            // object even if stopRecord clears the field in between.
                            AudioRecorder audioRecorder = mAudioRecorder;
                            if (null != audioRecorder) {
                                audioRecorder.reInitAudioRecord();
                            }
                        }
                    }, 2500);
                }
            }
        }
    };

    private String mPath;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkMemory();
                    // checkMemory may call stopRecord, which clears isRecording, so this check
                    // keeps a stopped session from rescheduling itself.
                    if (isRecording) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), mCheckInterval);
                    }
                    break;
            }
        }
    };

    private void checkMemory() {
        // restat refreshes the figures for the same directory that was checked at start.
        mStatFs.restat(mPath);
        long availableBytes = mStatFs.getAvailableBytes();
        // At 5,000,000 bytes or less the session stops and onNoSpaceOnDevice is posted. Between
        // that and 10,000,000 bytes the check interval becomes 30 s and a storage-low event is
        // posted on every check.
        if (availableBytes <= 5 * 1000 * 1000) {
            stopRecord();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnRecordCallback.onNoSpaceOnDevice();
                }
            });
        } else if (availableBytes <= 10 * 1000 * 1000) {
            mCheckInterval = 30 * 1000;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnRecordCallback.onEvent(OnRecordCallback.EVENT_STORAGE_LOW, "storage is low");
                }
            });
        }
    }

}
