/*
 * Runs screen recording as a service. onCreate puts it in the foreground on Android O and later,
 * picks a recorder controller by the device's vendor SDK name and listens for low-storage
 * broadcasts. onStartCommand turns the start and stop actions into controller calls. Each
 * controller is built with a callback that calls stopSelf, so the controller decides when the
 * service ends. The controller field is shared by the commands, the storage receiver and
 * onDestroy; it is set in onCreate and cleared only in onDestroy.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

public class RecorderService extends Service {

    private static final String TAG = RecorderService.class.getSimpleName();
    public static final String SCREEN_RECORDING_START = "action_start_recording";
    public static final String SCREEN_RECORDING_STOP = "action_stop_recording";
    public static final String STATE_RECORDING_STOPPED = "state_recording_stopped";
    private static final String NOTIFICATION_ID = "ezwrite";
    private static final String NOTIFICATION_NAME = "ezwrite_notification";

    private RecorderController mRecorderController;
    private BroadcastReceiver mStorageLowReceiver;

    private final IBinder mBinder = new ServiceBinder();


    @Override
    public IBinder onBind(Intent intent) {
        EzLog.d(TAG, "bind RecorderService: " + intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        NotificationManager notificationManager = null;
        UtilityKt.updateLocaleResource(getResources());
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);

            // The channel must exist before this notification, which names it by id, is posted;
            // below O no channel is built and no foreground call is made.
            startForeground(1, getNotification(this));
        }

        // Any vendor SDK name other than the two listed falls back to NativeRecorderController.
        switch (DeviceUtil.getInstance().getVendorSdkName()) {
            case "lango811":
                mRecorderController = new LangoRecorderController(this, (v) -> stopSelf());
                break;
            case "cvte811":
                mRecorderController = new CvteRecorderController(this, (v) -> stopSelf());
                break;
            default:
                mRecorderController = new NativeRecorderController(this, (v) -> stopSelf());
                break;
        }

        mStorageLowReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                switch (action) {
                    case Intent.ACTION_DEVICE_STORAGE_LOW:
                        // Storage state 1 is recorded on the controller before either branch below
                        // runs.
                        mRecorderController.setStorageState(1);
                        // A running recording is stopped; otherwise the wait dialog is dismissed
                        // and the controller is asked to stop the service, passing the storage-low
                        // message resource.
                        if (mRecorderController.isRecording()) {
                            mRecorderController.stopRecording();
                        } else {
                            WaitDialog.dismiss();
                            mRecorderController.stopSelf(R.string.dialog_msg_start_record_storage_low);
                        }
                        EzLog.d(TAG, "onReceive: ACTION_DEVICE_STORAGE_LOW");
                        break;
                    default:
                        EzLog.d(TAG, "onReceive: not supported action: " + action);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        registerReceiver(mStorageLowReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EzLog.d(TAG, "start RecorderService");
        // A sticky service can be restarted by the system with a null intent; that case, like an
        // intent without an action, is ignored and the service stays sticky.
        if (intent == null) {
            return START_STICKY;
        }

        String action = intent.getAction();
        if (action == null) {
            return START_STICKY;
        }

        switch (action) {
            case SCREEN_RECORDING_START:
                // A second start is refused: while the controller records, the wait dialog is
                // closed and a toast reports it. Only the native controller is handed the start
                // intent itself, before startRecord. Unknown actions pass through the switch
                // untouched.
                if (!mRecorderController.isRecording()) {
                    if(mRecorderController instanceof NativeRecorderController) {
                        ((NativeRecorderController)mRecorderController).setIntentData(intent);
                    }
                    mRecorderController.startRecord();
                } else {
                    WaitDialog.dismiss();
                    Utility.showCenterToast(this, R.string.toast_recording_already_started);
                }
                break;
            case SCREEN_RECORDING_STOP:
                mRecorderController.stopRecording();
                break;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EzLog.d(TAG, "destroy RecorderService");
        // The receiver is unregistered before the controller is destroyed and cleared, so no
        // low-storage broadcast reaches a null controller.
        if (mStorageLowReceiver != null) {
            unregisterReceiver(mStorageLowReceiver);
        }

        mRecorderController.onDestroy();
        mRecorderController = null;
        super.onDestroy();
    }

    /**
     * Returned from onBind so a bound client can call getService and hold this running instance.
     */
    public class ServiceBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    private Notification getNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_ID);
        }
        return builder.build();
    }
}
