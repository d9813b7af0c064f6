/*
 * Runs as a sticky service that coordinates a paired-screen session with a peer device, and on API
 * 26+ it runs in the foreground. A connection start command registers a broadcast receiver and
 * clears the files directory. The receiver relays peer actions to the main screen as local
 * broadcasts and answers the peer through PeerDeviceManager.sendRemoteMessage. A version handshake
 * must come first: the check-version request stores the peer's version, and a start request is
 * refused while that version is null. Starting launches a DataTransferListener thread rooted at
 * getFilesDir; stopping destroys its socket, interrupts it and clears the static flag behind
 * isInDualMode.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferListener;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.IWindowManager;

public class DuoModeService extends Service {
    private static final String TAG = DuoModeService.class.getSimpleName();

    /**
     * Static so that isInDualMode can be read without a service reference, as PeerDeviceManager
     * does; it is set only in startDuoModeConnection and cleared in stopDuoModeConnection.
     */
    private static boolean mInDuoMode;

    /**
     * Serves as the channel id both when the channel is created and on the notification builder,
     * so the foreground notification is posted to the channel created in onCreate.
     */
    private String mNotificationId = "ezwrite";
    private String mNotificationName = "ezwrite_notification";
    /**
     * The peer's version string from the check-version request. Null means no handshake yet, and
     * it is reset on a failed foreground check, on multi-window rejection and on stop.
     */
    private String mPeerDeviceVersion = null;

    private Context mContext;

    private DataTransferListener mDataTransferListener = null;
    private NotificationManager mNotificationManager;
    public static final String ACTION_DUOMODE_CONNECTION = "com.brarovex.ifp.ezwrite_cloud.service.action_duomode_connection";
    public static final String ACTION_START_ACTIVITY_REQUEST = "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_request";
    public static final String ACTION_START_ACTIVITY_REPLY = "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply";
    public static final String ACTION_APPLY_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_apply_start_duomode";
    public static final String ACTION_REQUEST_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_request_start_duomode";
    public static final String ACTION_REPLY_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_reply_start_duomode";
    public static final String ACTION_STOP_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_stop_duomode";
    public static final String ACTION_STOP_REQUEST_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_stop_request_start_duomode";
    public static final String ACTION_BLOCK_DUOMODE_ICON = "com.brarovex.ifp.ezwrite_cloud.service.action_block_duomode_icon";
    public static final String ACTION_MAIN_START_DUOMODE_SERVICE = "com.brarovex.ifp.ezwrite_cloud.service.action_main_start_duomode_service";
    public static final String ACTION_MAIN_REQUEST_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_main_request_start_duomode";
    public static final String ACTION_MAIN_STOP_REQUEST_START_DUOMODE = "com.brarovex.ifp.ezwrite_cloud.service.action_main_stop_request_start_duomode";
    public static final String ACTION_MAIN_BLOCK_DUOMODE_ICON = "com.brarovex.ifp.ezwrite_cloud.service.action_main_block_duomode_icon";
    public static final String ACTION_CHECK_VERSION_REQUEST = "com.brarovex.ifp.ezwrite_cloud.service.action_check_version_request";
    public static final String ACTION_CHECK_VERSION_REPLY = "com.brarovex.ifp.ezwrite_cloud.service.action_check_version_reply";

    public static final String DUO_MODE_KEY_MESSAGE = "message";

    public final static String ERROR_TIMEOUT = "timeout";
    public final static String ERROR_USER_REJECT = "user reject";
    public final static String ERROR_HOST_VERSION_INVALID = "host version is invalid";
    public final static String ERROR_MULTI_WINDOW_MODE = "multi window mode";
    public final static String ERROR_VERSION_NOT_MATCHED = "version not matched";
    /**
     * Delay in milliseconds that isInMultiWindowMode waits before sending the stop request to the
     * peer.
     */
    public static final int SEND_STOP_DUOMODE_TIME = 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        // Below API 26 no channel is created and startForeground is not called. From API 26 the
        // channel must exist before startForeground posts notification id 1 on it, and
        // IMPORTANCE_MIN keeps it low-key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(mNotificationId, mNotificationName, NotificationManager.IMPORTANCE_MIN);
            mNotificationManager.createNotificationChannel(notificationChannel);
            startForeground(1, getNotification(this));
        }
    }

    /**
     * Builds a notification with no content, bound to the mNotificationId channel on API 26+.
     */
    private Notification getNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(mNotificationId);
        }
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only the connection action does any setup. A null intent, which a sticky restart can
            // deliver, makes getAction throw, and the catch below logs it.
            if (ACTION_DUOMODE_CONNECTION.equals(intent.getAction())) {

                registerStitchingActionReceiver();
                // Wipes getFilesDir, the same directory DataTransferListener is later given,
                // before any session begins.
                removeFileCache();
            }

        } catch (Exception e) {
            EzLog.d(TAG, e.toString());
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the listener thread and its socket when the service ends, even if no stop
        // broadcast arrived.
        stopDuoModeConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers mStitchingReceiver for seven peer-facing actions. The MAIN_ actions are only sent
     * out through sendMessage and are never received here.
     */
    private void registerStitchingActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REQUEST_START_DUOMODE);
        intentFilter.addAction(ACTION_APPLY_START_DUOMODE);
        intentFilter.addAction(ACTION_REPLY_START_DUOMODE);
        intentFilter.addAction(ACTION_STOP_DUOMODE);
        intentFilter.addAction(ACTION_BLOCK_DUOMODE_ICON);
        intentFilter.addAction(ACTION_STOP_REQUEST_START_DUOMODE);
        intentFilter.addAction(ACTION_CHECK_VERSION_REQUEST);
        mContext.registerReceiver(mStitchingReceiver, intentFilter);
    }

    private BroadcastReceiver mStitchingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A peer's start request passes three gates in order: this app is in the
                // foreground, the screen is not split, and a peer version is known. Only then is
                // the main screen asked to show the request. Failing the first gate also clears
                // the version, so the peer must handshake again.
                case ACTION_REQUEST_START_DUOMODE:
                    if (!Utility.isPackageInForeground(mContext, mContext.getPackageName())) {
                        EzLog.d(TAG, "Fail to start Duo Mode because EZWrite does not open.");
                        mPeerDeviceVersion = null;
                        return;
                    }
                    if (isInMultiWindowMode()) {
                        return;
                    }
                    // The peer never sent a check-version request, or sent one without an extra,
                    // so the main screen is told the host version is invalid.
                    if (mPeerDeviceVersion == null) {
                        EzLog.d(TAG, "Please update apk version");
                        sendMessage(ACTION_MAIN_STOP_REQUEST_START_DUOMODE, ERROR_HOST_VERSION_INVALID);
                        return;
                    }
                    sendMessage(ACTION_MAIN_REQUEST_START_DUOMODE, null);
                    break;
                case ACTION_APPLY_START_DUOMODE:
                    // Replies before starting, so the peer, on receiving REPLY_START_DUOMODE, runs
                    // the same multi-window check and startup.
                    PeerDeviceManager.getInstance().sendRemoteMessage(ACTION_REPLY_START_DUOMODE, "");
                    // falls through: the applying side starts Duo Mode as well
                case ACTION_REPLY_START_DUOMODE:
                    if (isInMultiWindowMode()) {
                        return;
                    }
                    startupDuoMode();
                    break;
                case ACTION_STOP_DUOMODE:
                    stopDuoModeConnection();
                    break;
                // The peer's message extra is passed to the main screen unchanged, and may be
                // null.
                case ACTION_BLOCK_DUOMODE_ICON:
                    sendMessage(ACTION_MAIN_BLOCK_DUOMODE_ICON, intent.getStringExtra(DUO_MODE_KEY_MESSAGE));
                    break;
                case ACTION_STOP_REQUEST_START_DUOMODE:
                    sendMessage(ACTION_MAIN_STOP_REQUEST_START_DUOMODE, intent.getStringExtra(DUO_MODE_KEY_MESSAGE));
                    break;
                // Handshake step: stores the peer's version and replies with this app's version
                // name. A missing extra leaves the version null, so a later start request is
                // rejected with ERROR_HOST_VERSION_INVALID.
                case ACTION_CHECK_VERSION_REQUEST:
                    mPeerDeviceVersion = intent.getStringExtra(DUO_MODE_KEY_MESSAGE);
                    if (mPeerDeviceVersion == null) {
                        return;
                    }
                    PeerDeviceManager.getInstance().sendRemoteMessage(ACTION_CHECK_VERSION_REPLY, Utility.getVersionName(mContext));
                    break;

            }
        }
    };

    public static boolean isInDualMode() {
        return mInDuoMode;
    }

    private void removeFileCache() {
        // Deletion happens only when both the storage and the audio permission are granted;
        // otherwise cached files remain.
        if (Utility.hasStorageAndAudioPermission(this)) {
            Utility.deleteRecursive(getFilesDir());
        }
    }

    private void startupDuoMode() {
        // The main screen is notified before the listener thread starts.
        sendMessage(ACTION_MAIN_START_DUOMODE_SERVICE, null);
        startDuoModeConnection();
    }

    private void startDuoModeConnection() {
        // Guard that makes repeated start messages harmless: a second listener is not created
        // while one exists, and the flag is set only with a new listener.
        if (mDataTransferListener == null) {
            mInDuoMode = true;
            mDataTransferListener = new DataTransferListener(getFilesDir().getAbsolutePath());
            mDataTransferListener.start();
        }
    }


    private void stopDuoModeConnection() {
        // Cleared first, so isInDualMode reports false even when no listener was ever started.
        mInDuoMode = false;

        if (mDataTransferListener == null) {
            return;
        }

        // The socket is destroyed before the interrupt, and the interrupt is skipped if the thread
        // has already finished; the version reset then forces a new handshake for the next
        // session.
        mDataTransferListener.destroySocket();
        if (mDataTransferListener.isAlive()) {
            mDataTransferListener.interrupt();
        }
        mDataTransferListener = null;
        mPeerDeviceVersion = null;
    }

    /**
     * Sends a global broadcast to the main-screen components. A null message adds no extra, so
     * receivers read null for DUO_MODE_KEY_MESSAGE.
     */
    private void sendMessage(String action, String message) {
        Intent intent = new Intent(action);
        if (message != null) {
            intent.putExtra(DUO_MODE_KEY_MESSAGE, message);
        }
        mContext.sendBroadcast(intent);
    }

    private boolean isInMultiWindowMode() {
        // -1 means no docked stack, i.e. not in split-screen
        if (IWindowManager.getDockedStackSide() == -1) {
            return false;
        }
        // When the screen is split, the local main screen is told at once and the peer after
        // SEND_STOP_DUOMODE_TIME ms. The Handler uses the calling thread's looper, here the main
        // thread, where the receiver runs. Callers simply return on true.
        sendMessage(ACTION_MAIN_STOP_REQUEST_START_DUOMODE, ERROR_MULTI_WINDOW_MODE);
        Handler handler = new Handler();
        handler.postDelayed(() -> PeerDeviceManager.getInstance().sendRemoteMessage(ACTION_STOP_REQUEST_START_DUOMODE, ERROR_MULTI_WINDOW_MODE), SEND_STOP_DUOMODE_TIME);
        mPeerDeviceVersion = null;

        return true;
    }
}
