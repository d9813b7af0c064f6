/*
 * Handles the request to show the floating tool. It reads the requested center point and start
 * type, then stops early if the spotlight system property is set, overlay permission is missing,
 * or the tool is disabled or must not show. If FloatWindowService is already running, a
 * remote-controller request closes the tool and any other request moves the panel. Otherwise the
 * service is started with the position.
 */
package com.brarovex.ifp.ezwrite_cloud.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.util.FloatToolHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties;

public class FloatToolReceiver extends BroadcastReceiver {
    private static final String TAG = FloatToolReceiver.class.getSimpleName();

    /**
     * A missing start type is treated as the two-finger "touch" value.
     */
    public static final String KEY_FLOAT_TOOL_START_TYPE = "start_type";
    public static final String VALUE_FLOAT_TOOL_START_TYPE_TWO_FINGER = "touch";
    public static final String VALUE_FLOAT_TOOL_START_TYPE_REMOTE_CONTROLLER = "remote_controller";
    public static final String VALUE_FLOAT_TOOL_START_TYPE_ACTIVE_PEN = "sp20";

    public static final String KEY_CENTER_X = "centerx";
    public static final String KEY_CENTER_Y = "centery";

    private static final String KEY_IFP_SPOTLIGHT_OPEN = "ifpdos.spotlight.open";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing coordinates default to 0, which centres the panel on the screen's top-left
        // corner.
        int posx = intent.getIntExtra(KEY_CENTER_X, 0);
        int posy = intent.getIntExtra(KEY_CENTER_Y, 0);
        String startType = intent.getStringExtra(KEY_FLOAT_TOOL_START_TYPE);
        if (startType == null) {
            startType = VALUE_FLOAT_TOOL_START_TYPE_TWO_FINGER;
        }
        EzLog.d(TAG, String.format("floating tool position: (%d, %d), startType = %s", posx, posy, startType));
        if (SystemProperties.getBoolean(KEY_IFP_SPOTLIGHT_OPEN, false)) {
            EzLog.d(TAG, "Spotlight is opened, don't open floating tool");
            return;
        }

        if (!Utility.canDrawOverlays(context)) {
            Utility.showCenterToast(context, "Floating Tool can't be started without DrawOverlays permission");
            return;
        }

        if (!canBeCalled(context)) {
            EzLog.d(TAG, "Floating tool can NOT be called");
            return;
        }
        // A running service is reached by broadcast instead of a restart: the remote controller
        // toggles the tool off through a global broadcast, while other start types send a local
        // broadcast that the service's own receiver turns into a move.
        if (Utility.isServiceRunning(context, "floating.FloatWindowService")) {
            Intent localIntent = new Intent();
            if (VALUE_FLOAT_TOOL_START_TYPE_REMOTE_CONTROLLER.equals(startType)) {
                localIntent.setAction("com.brarovex.ifp.ezwrite.sidebar.close.floatingtool");
                context.sendBroadcast(localIntent);
            } else {
                localIntent.setAction(FloatWindowService.ACTION_UPDATE_PANEL_POSITION);
                localIntent.putExtra(KEY_CENTER_X, posx);
                localIntent.putExtra(KEY_CENTER_Y, posy);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        } else {
            // The position travels under "PositionX"/"PositionY", the keys onStartCommand reads.
            Intent serviceIntent = new Intent(context, FloatWindowService.class);
            serviceIntent.putExtra("PositionX", posx);
            serviceIntent.putExtra("PositionY", posy);
            // From Android O a background start needs startForegroundService, and the service then
            // calls startForeground in its onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Allowed only when the helper finds no reason to hide the tool and the tool is enabled.
     */
    private boolean canBeCalled(Context context) {
        return !FloatToolHelper.shouldNotShow(context) && FloatToolHelper.isFloatingToolEnabled();
    }
}
