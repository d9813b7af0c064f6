/*
 * Keeps a binding to the smart pen system service and relays JSON events in both directions.
 * Outgoing events go through sendSmartPen20Event. Incoming ones arrive on the inner listener and
 * are handed to the OnSP20Listener given to the constructor. bindService starts the cycle; once
 * the service connects, the manager registers its listener and replays, oldest first, any events
 * queued while unbound. A failed bind is retried every two seconds through a handler, a lost
 * connection triggers a rebind, and unbindService ends the cycle by dropping the queue, pending
 * retries and the context.
 */
package com.renvivex.smartpen.sp20;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renvivex.smartpen.aidl.ISmartPen20Listener;
import com.renvivex.smartpen.aidl.ISmartPen20Service;

import java.util.ArrayList;
import java.util.List;

public class SP20ConnectManager {
    private static final String TAG = "SP20ConnectManager";
    private Context mContext;
    private OnSP20Listener mOnSP20Listener;
    private SP20ConnectListener mSP20ConnectListener;
    private ISmartPen20Service mBinder;
    private ServiceConnection mServiceConnection;
    private boolean mIsConnect;
    private List<CacheEvent> mCacheEventList = new ArrayList<>();
    /**
     * The no-argument Handler uses the Looper of the constructing thread, so this object has to be
     * created on a thread that has one. Any message it receives starts another bind attempt.
     */
    private Handler mConnectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            bindService();
        }
    };

    public SP20ConnectManager(Context context, OnSP20Listener onSP20Listener) {
        this.mContext = context;
        this.mOnSP20Listener = onSP20Listener;

        mSP20ConnectListener = new SP20ConnectListener();
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(TAG, "onServiceConnected: ");
                mBinder = ISmartPen20Service.Stub.asInterface(iBinder);
                try {
                    // A RemoteException here is only logged; the connection is still marked live
                    // and queued events are still replayed.
                    mBinder.requestConnect(mSP20ConnectListener);
                } catch (RemoteException e) {
                    Log.w(TAG, "onServiceConnected: ", e);
                }
                mIsConnect = true;

                //连接上服务之后，如果有缓存的事件，就要发送出去
                if (!mCacheEventList.isEmpty()) {
                    // The size is taken once and index 0 is removed on each pass, so events go out
                    // in the order they were queued. Because mIsConnect is already true, each call
                    // sends directly instead of queueing again.
                    int size = mCacheEventList.size();
                    for (int i = 0; i < size; i++) {
                        CacheEvent cacheEvent = mCacheEventList.remove(0);
                        sendSmartPen20Event(cacheEvent.mJson, cacheEvent.mMode, cacheEvent.mType);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.w(TAG, "onServiceDisconnected: ");
                mIsConnect = false;
                mBinder = null;
                // Rebinds at once; events sent meanwhile are queued until the next
                // onServiceConnected.
                bindService();
            }
        };
    }

    public void sendSmartPen20Event(String json, int mode, int type) {
        // Events sent before the service is up are stored, not dropped. A RemoteException during a
        // live send is logged, and that event is lost.
        if (mBinder == null || !mIsConnect) {
            mCacheEventList.add(new CacheEvent(json, mode, type));
            return;
        }

        try {
            mBinder.sendSmartPen20Event(json, mode, type);
        } catch (RemoteException e) {
            Log.w(TAG, "sendSmartPen20Event: ", e);
        }
    }

    public void bindService() {
        if (mContext == null) {
            return;
        }
        Log.d(TAG, "bindService: ");
        Intent intent = new Intent("com.renvivex.osservice.hardware.smartpen20");
        intent.setPackage("com.renvivex.osservice");
        boolean isBind = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        if (!isBind) {
            // The handler calls bindService again, so failed binds keep rescheduling every 2000 ms
            // until one succeeds or unbindService removes the pending message.
            mConnectHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    public void unbindService() {
        // Afterwards bindService returns at once because the context is null, so this manager
        // cannot bind again.
        mContext.unbindService(mServiceConnection);
        mCacheEventList.clear();
        mConnectHandler.removeCallbacksAndMessages(null);
        mSP20ConnectListener = null;
        mContext = null;
    }

    public boolean isConnect() {
        return mIsConnect;
    }

    private class SP20ConnectListener extends ISmartPen20Listener.Stub {

        @Override
        public void onSmartPen20Event(String json, int mode, int type) throws RemoteException {
            if (mOnSP20Listener != null) {
                mOnSP20Listener.onSmartPen20Event(json, mode, type);
            }
        }
    }

    private class CacheEvent{
        String mJson;
        int mMode;
        int mType;

        CacheEvent(String json, int mode, int type) {
            mJson = json;
            mMode = mode;
            mType = type;
        }
    }

    public interface OnSP20Listener {
        void onSmartPen20Event(String json, int mode, int type);
    }
}
