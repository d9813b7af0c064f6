/*
 * Launches the main screen activity when its broadcast arrives, after a three-second wait and only
 * if the boot-launch preference is enabled.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent booting) {
        try {
            EzLog.d(TAG,"onReceive : boot complete!!!");
            // The wait blocks onReceive; if it is interrupted, the launch is skipped and the error
            // is logged.
            Thread.sleep(3000);

            if (SharedPreferencesHelper.getBootEZWrite()) {
                Intent intent = new Intent(context, MainScreenActivity.class);
                // A new-task flag is needed because a receiver's context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (InterruptedException e) {
            EzLog.e(TAG,"start touch service error",e);
        }
    }
}
