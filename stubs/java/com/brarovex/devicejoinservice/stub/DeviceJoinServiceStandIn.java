// Stand-in for the vendor's device join system service (package com.brarovex.devicejoinservice,
// bound with action com.brarovex.devicejoinservice.IDeviceJoinService; not served): one joined
// peer at the loopback address, so duo-mode transfer over TCP reaches this same device.
package com.brarovex.devicejoinservice.stub;

import android.content.Context;
import android.content.Intent;

import com.brarovex.devicejoinservice.IDeviceJoinService;
import com.brarovex.devicejoinservice.model.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The peer is this device seen over loopback: messages and app starts sent to it are delivered
 * here, as the join service on the peer would deliver them (extra under "message").
 */
public class DeviceJoinServiceStandIn extends IDeviceJoinService.Stub {
    public static final String LOOPBACK_IP = "127.0.0.1";
    /** A locally administered mac, since a loopback peer has no hardware address. */
    public static final String LOOPBACK_MAC = "02:00:00:00:00:01";
    private static final String KEY_MESSAGE = "message";

    private final Context mContext;
    private DeviceInfo mPeer;

    public DeviceJoinServiceStandIn(Context context, int joinMode, int adjacentSide) {
        mContext = context;
        mPeer = new DeviceInfo();
        mPeer.remoteIp = LOOPBACK_IP;
        mPeer.mac = LOOPBACK_MAC;
        mPeer.joinMode = joinMode;
        mPeer.adjacentSide = adjacentSide;
    }

    @Override
    public synchronized String getJointDevices() {
        JSONArray devices = new JSONArray();
        if (mPeer != null) {
            try {
                devices.put(new JSONObject().put("remoteIp", mPeer.remoteIp).put("mac", mPeer.mac)
                        .put("joinMode", mPeer.joinMode).put("adjacentSide", mPeer.adjacentSide));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return devices.toString();
    }

    @Override
    public synchronized boolean sendMessage(String mac, String pkg, String action, String extra) {
        if (!isPeer(mac)) {
            return false;
        }
        mContext.sendBroadcast(new Intent(action).setPackage(pkg).putExtra(KEY_MESSAGE, extra));
        return true;
    }

    @Override
    public synchronized void startAppRemote(String mac, String pkg, String activity, String extra) {
        if (!isPeer(mac)) {
            return;
        }
        String cls = activity.startsWith(".") ? pkg + activity : activity;
        mContext.startActivity(new Intent().setClassName(pkg, cls).putExtra(KEY_MESSAGE, extra)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private boolean isPeer(String mac) {
        return mPeer != null && mPeer.mac.equalsIgnoreCase(String.valueOf(mac));
    }
}
