/*
 * Drives screen recording through the SDKMediaHelper recorder instead of the platform APIs. A
 * successful start also switches the microphone USB source to ANDROID and registers a receiver for
 * recording status broadcasts. A successful stop puts back the source saved at start and
 * unregisters that receiver, so start and stop must be called in pairs.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.renvivex.sdk.SDKDeviceHelper;
import com.renvivex.sdk.SDKMediaHelper;
import com.renvivex.sdk.model.SDKUSBSource;

public class CvteRecorderController extends RecorderController {

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ifpdos.action.SCREEN_RECORD_STATUS_CHANGED".equals(action)) {
                intent.getIntExtra("event", -1);
            }
        }
    };

    /**
     * Microphone USB source that was in effect before the last successful start. It is null until
     * then and is restored on a successful stop.
     */
    private SDKUSBSource mPreviousSource = null;

    public CvteRecorderController(Context context, ICallBack<Void> callBack) {
        super(context, callBack);
    }

    @Override
    protected boolean doStartRecord() {

        boolean bRet = SDKMediaHelper.I.startScreenRecord(getSavePath(), true, true);

        // The source switch and the receiver registration happen only when the SDK reports that
        // recording started, so a failed start leaves the device as it was.
        if (bRet) {
            mPreviousSource = SDKDeviceHelper.I.getMicUSBSource();
            SDKDeviceHelper.I.setMicUSBSource(SDKUSBSource.ANDROID);
            IntentFilter intentFilter = new IntentFilter("com.ifpdos.action.SCREEN_RECORD_STATUS_CHANGED");
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        }

        return bRet;
    }

    @Override
    protected boolean doStopRecording() {
        boolean bRet = SDKMediaHelper.I.stopScreenRecord();
        if (bRet) {
            SDKDeviceHelper.I.setMicUSBSource(mPreviousSource);
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        return bRet;
    }
}
