/*
 * Logs every intent it receives, and only for ACTION_BOOT_COMPLETED starts UpdaterService with a
 * one-shot check action.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.UpdaterService;

/**
 * Receives the boot completed intent and starts the update checking service
 */
public class UpdatesCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdatesCheckReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        EzLog.d(TAG, "UpdatesCheckReceiver(): " + intent);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent i = new Intent(context, UpdaterService.class);
            // The action string is the only data passed to UpdaterService; no extras are added.
            i.setAction("oneshot_check_action");
            context.startService(i);
        }
    }
}
