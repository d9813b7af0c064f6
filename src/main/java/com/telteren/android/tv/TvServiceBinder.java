/*
 * Keeps one process-wide binding to the TV service and hands out its ITvService proxy. bindService
 * starts an auto-create bind and stores the listener. The shared connection then fills in the
 * proxy and reports SERVICE_ON_CREATE, or clears it and reports SERVICE_ON_DESTROY on disconnect.
 * getTvService returns that proxy, which stays null until the connection arrives, and
 * unbindService drops it.
 */
package com.telteren.android.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class TvServiceBinder {
    private static final String TAG = "TvServiceBinder";

    public static final int SERVICE_ON_CREATE = 0;
    public static final int SERVICE_ON_DESTROY = 1;

    /**
     * Set only by the connection callback; it is null before connecting, after a disconnect or
     * after unbindService, and it gates both binding and unbinding.
     */
    private static ITvService mTvService = null;
    private static OnServiceStatusListener mServiceStatusListener = null;

    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            mTvService = ITvService.Stub.asInterface(service);
            // The listener's boolean result is ignored.
            if (null != mServiceStatusListener) {
                mServiceStatusListener.onServiceStatusChange(SERVICE_ON_CREATE);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected()");
            mTvService = null;
            if (null != mServiceStatusListener) {
                mServiceStatusListener.onServiceStatusChange(SERVICE_ON_DESTROY);
            }
        }
    };

    public interface OnServiceStatusListener {
        boolean onServiceStatusChange(int status);
    }

    public static boolean bindService(Context context, OnServiceStatusListener listener) {
        boolean ret = false;

        Log.d(TAG, "bindService(), mTvService = " + mTvService);
        // Once a proxy exists, no bind is made and false is returned; because the proxy arrives
        // asynchronously, it stays null between this call and onServiceConnected.
        if (null == mTvService) {
            String pkgName = "com.telteren.tv.service";
            Intent intent = new Intent("com.telteren.tv.service.TvService");
            intent.setPackage(pkgName);

            ret = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bindService(), ret = " + ret);

            // A null listener keeps any previously stored one.
            if (null != listener) {
                mServiceStatusListener = listener;
            }
        }

        return ret;
    }

    public static void unbindService(Context context) {
        Log.d(TAG, "unbindService(), mTvService = " + mTvService);
        // Does nothing until connected; state is cleared before unbinding, so a later disconnect
        // callback finds no listener.
        if (null != mTvService) {
            mTvService = null;
            mServiceStatusListener = null;
            context.unbindService(mConnection);
        }
    }

    public static ITvService getTvService() {
        if (null == mTvService) {
            Log.i(TAG, "getTvService() returns null!");
        }
        return mTvService;
    }

    public final static String TV_SERVICE = "tv";

    public static boolean isNeedBindService() {
        boolean ret = false;
        // True only when SDK_INT is exactly 25, so for example 24 or 26 give false.
        return Build.VERSION.SDK_INT == 25 ? (ret = true) : ret;
    }
}
