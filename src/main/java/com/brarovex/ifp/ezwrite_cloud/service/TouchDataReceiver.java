/*
 * Starts FloatWindowService near a touch point carried by a broadcast, offset slightly upward.
 * This happens only when overlay permission is granted and the floating tool is enabled, not
 * suppressed and not already running. Without overlay permission a toast is shown instead.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.brarovex.accountsetting.IASAidlInterface;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.floating.FloatWindowService;
import com.brarovex.ifp.ezwrite_cloud.util.FloatToolHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class TouchDataReceiver extends BroadcastReceiver {
    private static final String TAG = TouchDataReceiver.class.getSimpleName();
    private static final int ROLE_AMS_GUEST = 2;
    IASAidlInterface mService;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utility.canDrawOverlays(context)) {
            if (canBeCalled(context)) {
                EzLog.d(TAG, "start floating tool");
                // Missing coordinates default to 0.
                float pointX = intent.getFloatExtra("centerx", 0F);
                float pointY = intent.getFloatExtra("centery", 0F);
                // The cast applies before the subtraction. For example, centerx 300.9 and centery
                // 500.7 give (300, 425), because (int) 500.7 is 500 and 500 minus 75 is 425.
                int gapTouchToToolIcon = 75;
                int calibratedPositionX = (int) pointX;
                int calibratedPositionY = (int) pointY - gapTouchToToolIcon;
                EzLog.d(TAG, String.format("floating tool position: (%d, %d)", calibratedPositionX, calibratedPositionY));
                Intent service = new Intent(context, FloatWindowService.class);
                service.putExtra("PositionX", calibratedPositionX);
                service.putExtra("PositionY", calibratedPositionY);
                context.startService(service);
            }
        } else {
            Utility.showCenterToast(context, "Floating Tool can't be started without DrawOverlays permission");
        }
    }

    /**
     * Checked in order: an already running FloatWindowService blocks a second start, then
     * FloatToolHelper's suppression rule, then the enabled setting.
     */
    private boolean canBeCalled(Context context) {
        if (Utility.isServiceRunning(context, "floating.FloatWindowService")) {
            return false;
        }

        if (FloatToolHelper.shouldNotShow(context)) {
            return false;
        }

        return FloatToolHelper.isFloatingToolEnabled();
    }

    /**
     * Reads the member role from the service set by setService. Only role 2 counts as guest, and a
     * RemoteException is logged and treated as not a guest.
     */
    private boolean isGuest() {
        try {
            if (mService.getMemberRole() == ROLE_AMS_GUEST)
                return true;
        } catch (RemoteException e) {
            EzLog.e(TAG, "check is guest error", e);
        }
        return false;

    }

    public void setService(IASAidlInterface service) {
        mService = service;
    }

}
