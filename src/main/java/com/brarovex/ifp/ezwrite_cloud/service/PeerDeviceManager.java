/*
 * Lazily created singleton that holds a bound IDeviceJoinService AIDL connection, used to find and
 * message a paired device. initialize must run first with a context: it binds the service, and
 * onServiceConnected stores the proxy and pulls the joined-device list into mPeerDeviceInfo. The
 * accessors read that cached info and fall back to defaults when no peer is known, and the send
 * methods address the peer by its MAC. Peer list changes are reported to MainScreenActivity's
 * handler as numbered messages.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.brarovex.devicejoinservice.IDeviceJoinService;
import com.brarovex.devicejoinservice.model.DeviceInfo;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeerDeviceManager {
    private static final String TAG = PeerDeviceManager.class.getSimpleName();

    private Context mContext;
    private IDeviceJoinService mService;
    public static final String ACTION_BOUND_DEVICE_LIST_CHANGED =
            "com.brarovex.join_device.action.BOUNDED_DEVICE_LIST_CHANGED";
    public static final String ACTION_DEVICE_JOIN_SERVICE =
            "com.brarovex.devicejoinservice.IDeviceJoinService";
    private static final String PACKAGE_NAME_DEVICE_JOIN_SERVICE =
            "com.brarovex.devicejoinservice";

    /**
     * joinMode values as they appear in the device JSON; joinMode() returns JOIN_MODE_NONE when no
     * peer is cached.
     */
    public static final int JOIN_MODE_NONE = 1;
    public static final int JOIN_MODE_ADJACENT_CLIENT = 3;
    public static final int JOIN_MODE_ADJACENT_HOST = 2;
    private static final int JOIN_MODE_REMOTE_CLIENT = 5;
    private static final int JOIN_MODE_REMOTE_HOST = 4;

    /**
     * adjacentSide values from the device JSON; screenIndex() returns SCREEN_INDEX_NONE when no
     * peer is cached.
     */
    public static final int SCREEN_INDEX_NONE = 0;
    public static final int SCREEN_INDEX_RIGHT = 1;
    public static final int SCREEN_INDEX_LEFT = 2;

    private DeviceInfo mPeerDeviceInfo = null;
    private boolean mDuoModeEnabled;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile PeerDeviceManager sInstance = null;

    public static PeerDeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (PeerDeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new PeerDeviceManager();
                }
            }
        }

        return sInstance;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The binder's descriptor must match before it is wrapped; any other binder is
                // only logged, and mService stays unset.
                String intefaceDescriptor = service.getInterfaceDescriptor();
                if (intefaceDescriptor.equals(ACTION_DEVICE_JOIN_SERVICE)) {
                    mService = IDeviceJoinService.Stub.asInterface(service);
                    EzLog.d(TAG, "device join service connected");
                    updatePeerDeviceInfo();

                } else {
                    EzLog.d(TAG, "Error get getInterfaceDescriptor:" + intefaceDescriptor);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Drops the proxy so isServiceConnected turns false; the cached peer info is kept.
            Log.d(TAG, "device join service disconnected");
            Utility.showCenterToast(mContext, "device join service disconnected");
            mService = null;
        }
    };

    public void initialize(Context context) {
        Log.d(TAG, "initialize()");
        // Every send and toast uses this context, so calling them before initialize fails.
        // BIND_AUTO_CREATE starts the join service if it is not running, and a false result means
        // onServiceConnected will not be called.
        mContext = context;
        Intent intent = new Intent(ACTION_DEVICE_JOIN_SERVICE);
        intent.setPackage(PACKAGE_NAME_DEVICE_JOIN_SERVICE);
        boolean result = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        EzLog.d(TAG, "bindService:" + result);
    }

    /**
     * Unbinds only while a proxy is held; mService itself is not cleared here.
     */
    public void unbindService() {
        if (isServiceConnected()) {
            mContext.unbindService(mConnection);
        }

    }

    public void updatePeerDeviceInfo() {
        if (!isServiceConnected()) {
            return;
        }

        try {
            String deviceStr = mService.getJointDevices();
            // A null list or an empty JSON array clears the peer. Message 2060 with GONE is always
            // posted, and 2031 only while a session is active.
            if (deviceStr == null || deviceStr.equals("[]")) {
                EzLog.d(TAG, "Getting join device error.");
                if (DuoModeService.isInDualMode()) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 2031);
                }
                Utility.sendMessage(MainScreenActivity.mHandler, 2060, View.GONE);
                mPeerDeviceInfo = null;
                return;
            }

            // The object is replaced before parsing, so a JSONException partway through leaves
            // partly filled info in place.
            mPeerDeviceInfo = new DeviceInfo();
            JSONArray json = new JSONArray(deviceStr);
            // Each entry overwrites the same fields, so the last one wins. With two devices,
            // remoteIp, mac, joinMode and adjacentSide all come from the second entry.
            for (int i = 0; i < json.length(); i++) {
                JSONObject device = json.getJSONObject(i);
                mPeerDeviceInfo.remoteIp = device.getString("remoteIp");
                mPeerDeviceInfo.mac = device.getString("mac");
                mPeerDeviceInfo.joinMode = device.getInt("joinMode");
                mPeerDeviceInfo.adjacentSide = device.getInt("adjacentSide");
            }

            // The VISIBLE message is posted only when Utility.canUseDuoMode allows it; otherwise
            // nothing is posted.
            if (Utility.canUseDuoMode()) {
                Utility.sendMessage(MainScreenActivity.mHandler, 2060, View.VISIBLE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            EzLog.d(TAG, e.toString());
        } catch (JSONException e) {
            EzLog.d(TAG, e.toString());
        }
    }

    public int joinMode() {
        return (mPeerDeviceInfo != null) ? mPeerDeviceInfo.joinMode : JOIN_MODE_NONE;
    }

    public String remoteIp() {
        return (mPeerDeviceInfo != null) ? mPeerDeviceInfo.remoteIp : null;
    }

    public String remoteMac() {
        return (mPeerDeviceInfo != null) ? mPeerDeviceInfo.mac : null;
    }

    public void startDuoMode() {
        mDuoModeEnabled = true;
    }

    public void stopDuoMode() {
        mDuoModeEnabled = false;
    }

    public boolean duoMode() {
        return mDuoModeEnabled;
    }

    public int screenIndex() {
        return (mPeerDeviceInfo != null) ? mPeerDeviceInfo.adjacentSide : SCREEN_INDEX_NONE;
    }

    private boolean isServiceConnected() {
        if (mService != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends to the cached peer MAC under this package name. Any exception, including one raised
     * while mService is still null, is logged and reported as false.
     */
    public boolean sendRemoteMessage(String action, String extra) {
        try {
            return mService.sendMessage(remoteMac(), mContext.getPackageName(), action, extra);
        } catch (Exception e) {
            EzLog.d(TAG, "Send Message fail." + e.toString());
            return false;
        }
    }

    /**
     * Asks the join service to launch this package on the peer at this device's top activity name;
     * failures are only logged.
     */
    public void sendOpenEZWriteRequest(String extra) {
        try {
            mService.startAppRemote(
                    remoteMac(),
                    mContext.getPackageName(),
                    Utility.getTopActivityName(mContext),
                    extra);
        } catch (Exception e) {
            EzLog.d(TAG, "Fail to open EZWrite." + e.toString());
        }
    }

    public void sendDuoModeRequest() {
        // Sends the start request that DuoModeService's receiver handles, with an empty extra.
        sendRemoteMessage(DuoModeService.ACTION_REQUEST_START_DUOMODE, "");
    }
}
