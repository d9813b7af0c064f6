/*
 * Foreground service that shows the floating tool panel as an overlay window centred on a
 * requested point. A bound FloatScreenActivity drives the panel through FloatWindowBinder.
 * onCreate posts the notification and registers the active-pen receiver. onStartCommand stops the
 * service when a docked window exists, when EZWrite is in the foreground, or when rotation is
 * 90/270. Otherwise it adds the panel and registers the local receiver. onDestroy removes the
 * panel, restores gestures and unregisters both receivers.
 */
package com.brarovex.ifp.ezwrite_cloud.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.App;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.IWindowManager;

public class FloatWindowService extends Service {
    private final String TAG = getClass().getName();

    private WindowManager mWindowManager;
    private FloatToolPanel mPanel;

    public static final String ACTION_UPDATE_PANEL_POSITION = "update_panel_position";

    public static final int WINDOW_COLOR_OFFSET = 0x4B;

    /**
     * Set only in onStartCommand, after the early stop checks.
     */
    public Context mContext;

    private int mPositionX;
    private int mPositionY;
    /**
     * Local receiver that resets the record button when recording stops and re-centres the panel
     * on a new point.
     */
    private BroadcastReceiver mMediaRecorderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "state_recording_stopped":
                    mPanel.changeIconOfRecordingButton(R.drawable.ic_recorder_start, true);
                    break;
                // Centre minus half the panel size: with width 200, heights 100+60 and centre
                // (500,400), the panel goes to (400,320); missing extras fall back to the start
                // position, which this path never updates.
                case ACTION_UPDATE_PANEL_POSITION:
                    Resources resources = getResources();
                    int x = intent.getIntExtra(FloatToolReceiver.KEY_CENTER_X, mPositionX)
                            - (resources.getDimensionPixelSize(R.dimen.floating_tool_button_panel_width) / 2);
                    int y = intent.getIntExtra(FloatToolReceiver.KEY_CENTER_Y, mPositionY)
                            - ((resources.getDimensionPixelSize(R.dimen.floating_tool_button_panel_height)
                            + resources.getDimensionPixelSize(R.dimen.floating_tool_color_panel_height)) / 2);
                    mPanel.updateViewPosition(x, y);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        EzLog.d(TAG, "onCreate");
        UtilityKt.updateLocaleResource(getResources());
        super.onCreate();
        // From O, a silent channel and an empty notification keep the service in the foreground,
        // as startForegroundService requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "ezwrite_floating_tool_channel";
            NotificationChannel channel = new NotificationChannel(channelId, "EZWrite",
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setContentTitle("");
            notificationBuilder.setContentText("");
            Notification notification = notificationBuilder.build();
            startForeground(1, notification);
        }
        // Registered in onCreate so it lives as long as the service; onDestroy unregisters it.
        registerActivePenReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a binder whose getService returns this instance, giving the activity
        // direct access to the panel setters.
        return new FloatWindowBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EzLog.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // Any value other than -1 is treated as a docked window, so the tool is refused with a
        // toast.
        if (IWindowManager.getDockedStackSide() != -1) {
            Utility.showCenterToast(this, R.string.dock_non_resizeble_failed_to_dock_text);
            stopSelf();
            return START_NOT_STICKY;
        }

        // The floating tool is not started while EZWrite is in the foreground.
        if (((App) getApplication()).isEZWriteForeground()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        mContext = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Only rotations 0 and 180 show the panel; 90 and 270 get a toast and the service stops.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
            mPositionX = intent.getIntExtra("PositionX", 0);
            mPositionY = intent.getIntExtra("PositionY", 0);

            initUI();

            // Gestures stay off while the panel is shown and are turned back on in onDestroy.
            Utility.setGestureStatus(false);
            IntentFilter mediaRecorderIntentFilter = new IntentFilter();
            mediaRecorderIntentFilter.addAction("state_recording_stopped");
            mediaRecorderIntentFilter.addAction(ACTION_UPDATE_PANEL_POSITION);
            LocalBroadcastManager.getInstance(this).registerReceiver(mMediaRecorderBroadcastReceiver, mediaRecorderIntentFilter);
        } else {
            Utility.showCenterToast(this, R.string.toast_not_support_portrait_mode);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EzLog.d(TAG, "onDestroy");

        // mPanel is null when the service stopped before initUI ran, so nothing is removed then.
        if (mPanel != null)
            mWindowManager.removeView(mPanel);
        Utility.setGestureStatus(true);

        mWindowManager = null;
        unregisterReceiver(mActivePenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaRecorderBroadcastReceiver);
        super.onDestroy();
    }

    public void initUI() {
        // The overlay type depends on the API level; FLAG_NOT_FOCUSABLE leaves key input to the
        // window beneath. The size is the button-panel width by the sum of both panel heights,
        // placed from the top-left so that (mPositionX, mPositionY) is its centre.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = getResources().getDimensionPixelSize(R.dimen.floating_tool_button_panel_width)
                       ;
        params.height = getResources().getDimensionPixelSize(R.dimen.floating_tool_button_panel_height)
                + getResources().getDimensionPixelSize(R.dimen.floating_tool_color_panel_height)
                ;
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = mPositionX - (params.width / 2);
        params.y = mPositionY - (params.height / 2);

        mPanel = new FloatToolPanel(this);
        // The panel keeps these params as its own layout params.
        mPanel.setParams(params);
        mPanel.setBackgroundColor(0x00000000);
        mWindowManager.addView(mPanel, params);
    }

    /**
     * This and the setters below forward to mPanel, which exists only after initUI has run.
     */
    public void setPanelAttachActivity(FloatScreenActivity screenActivity) {
        mPanel.attachActivity(screenActivity);
    }

    public void setPanelViewVisibility(boolean bool) {
        mPanel.fullPanelView.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPanelVisibility(boolean bool) {
        mPanel.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPanelRecordIcon(int resId, boolean enabled) {
        mPanel.changeIconOfRecordingButton(resId, enabled);
    }

    public void setPanelLock(boolean isLock) {
        mPanel.lock = isLock;
    }

    public void backToEZWrite() {
        mPanel.backToEZWrite();
    }

    public void setPanelPenColor(int panelPenColor) {
        mPanel.setPenColor(panelPenColor);
    }

    public class FloatWindowBinder extends Binder {

        public FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    /**
     * A short click of the active pen carries a penColorId that recolours the panel; it is ignored
     * before the panel exists or when the intent has no extras.
     */
    private BroadcastReceiver mActivePenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || mPanel == null) return;
                int penColorId = bundle.getInt("penColorId");
                mPanel.changeActivePenColor(penColorId);
            }
        }
    };

    /**
     * Registered with the context rather than LocalBroadcastManager, so it receives this action
     * from outside the app's local bus.
     */
    private void registerActivePenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click");
        registerReceiver(mActivePenReceiver, filter);
    }
}
