/*
 * Records the screen through a separate recorder app, reached as a bound AIDL service named by the
 * package and action constants. startRecord binds the service, and once onServiceConnected hands
 * over the IRecorder proxy, it checks whether a recording is already running before starting one.
 * Remote start and stop calls run on new threads. Success is reported by sending START_RECORDER or
 * STOP_RECORDER to every handler, which delivers the base class callbacks on that handler's
 * thread. Whenever the proxy is available, the recording state is read from the service rather
 * than from the local flag.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.xbh.recorder.IRecorder;

public class LangoRecorderController extends RecorderController {

    public static final String LANGO_PACKAGE_NAME = "com.xbh.recorder";
    public static final String LANGO_RECORDER_ACTION = "com.xbh.recorder.AIDLService";

    private IRecorder mRecorder = null;
    private ServiceConnection mConn = null;

    public LangoRecorderController(Context context, ICallBack<Void> callBack) {
        super(context, callBack);
    }

    @Override
    public void startRecord() {
        // Clearing the cached path makes getSavePath build a fresh file name for this recording.
        mSavedFilePath = null;

        // Binding is asynchronous, so the check and the start run only from onServiceConnected,
        // after mRecorder has been set.
        bindRecorderService( (ignored)->{
            if (isRecording()) {
                Utility.showCenterToast(mContext, R.string.toast_recording_already_started);
                WaitDialog.dismiss();
                return;
            }
            doStartRecord();
        });
    }

    @Override
    protected boolean doStartRecord() {

        new Thread( ()->{
            try {
                // If there is no proxy, or storage is flagged low, the thread returns without
                // starting and sends no start message.
                if ((null == mRecorder) || (getStorageState() == STORAGE_LOW)){
                    return;
                }

                mRecorder.startRecording();
                for (RecorderHandler h : mHandlerList) {
                    h.sendEmptyMessage(START_RECORDER);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                WaitDialog.dismiss();
                stopSelf(R.string.toast_start_recording_failed);
            }
        }).start();

        // Always true, because the outcome is only known later on the worker thread.
        return true;
    }

    @Override
    public boolean isRecording() {
        try {
            if (null != mRecorder) {
                // Refreshes the cached flag from the service. If the call throws, the last cached
                // value is returned.
                mIsRecording = mRecorder.isRecording();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return mIsRecording;
    }

    @Override
    public void stopRecording() {
        if (!isRecording()) {
            WaitDialog.dismiss();
            return;
        }
        doStopRecording();
    }

    @Override
    protected boolean doStopRecording() {
        new Thread( ()->{
            try {
                mRecorder.stopRecording();
                // The file is saved after stopping, under the same path that getSavePath later
                // gives the stop dialog.
                mRecorder.saveFile( getSavePath() );
                for (RecorderHandler h : mHandlerList) {
                    h.sendEmptyMessage(STOP_RECORDER);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                WaitDialog.dismiss();
            }
        }).start();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null connection means the service was never bound or has already disconnected, so
        // there is nothing to stop or unbind.
        if (null == mConn)
            return;

        if (isRecording()){
            try {
                mRecorder.stopRecording();
                for (RecorderHandler h : mHandlerList) {
                    h.sendEmptyMessage(STOP_RECORDER);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mContext.unbindService( mConn );
    }

    private void bindRecorderService(final ICallBack<Void> callBack) {
        Intent it = new Intent();
        it.setPackage( LANGO_PACKAGE_NAME );
        it.setAction( LANGO_RECORDER_ACTION );

        mConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mRecorder = IRecorder.Stub.asInterface(service);

                if (null != callBack){
                    callBack.doCallBack(null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mRecorder = null;
                mConn = null;

                // Losing the service ends the controller without a toast. mConn is cleared first,
                // so onDestroy skips unbinding.
                stopSelf(STOP_SELF_WITHOUT_TOAST);
            }
        };

        mContext.bindService(it, mConn, Context.BIND_AUTO_CREATE);
    }
}
