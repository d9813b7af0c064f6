/*
 * A started and bound service that creates the shared UpdaterController and serves as a
 * LifecycleOwner. Every start command cancels the pending daily check and runs one update check at
 * once. When that check reports back, pass or fail, the daily cycle is armed again, so the next
 * periodic check comes about 24 hours after the latest one-time check. The periodic runnable runs
 * a check and then reposts itself, while bound clients reach the service through ServiceBinder.
 */
package com.brarovex.ifp.ezwrite_cloud.updater.controller;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

import java.lang.ref.WeakReference;

public class UpdaterService extends Service implements LifecycleOwner {
    private static final String TAG = "UpdaterService";
    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    public static final String ONETIME_CHECK_ACTION = "oneshot_check_action";

    private final IBinder mBinder = new ServiceBinder();
    private LifecycleRegistry mLifecycleRegistry;
    private UpdaterController mUpdaterController;

    /**
     * Runs on the check's worker thread; removing before posting keeps at most one pending
     * periodic runnable.
     */
    private ICallBack<Boolean> mOneTimeOtaCheckListener = (isSuccess) -> {
        EzLog.d(TAG, "mOneTimeOtaCheckListener: isSuccess = " + isSuccess
                + ", re-schedule a new periodic work");
        cancelPeriodicOtaCheckTask();
        schedulePeriodicOtaCheckTask();
    };
    /**
     * Only logs, because the periodic runnable reposts itself whatever the result.
     */
    private ICallBack<Boolean> mPeriodicOtaCheckListener = (isSuccess) -> {
        EzLog.d(TAG, "mPeriodicOtaCheckListener: isSuccess = " + isSuccess
                + ", schedule a new periodic work");
    };

    /**
     * Created during service construction, so it posts to the main thread's looper.
     */
    private Handler mPeriodicOtaCheckHandler = new Handler();
    private Runnable mPeriodicOtaCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Do OTA check
            new OtaCheckTask(new WeakReference<>(UpdaterService.this), mPeriodicOtaCheckListener).execute();
            // Schedule next work
            mPeriodicOtaCheckHandler.postDelayed(this, ONE_DAY_IN_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        Resources resources = this.getResources();
        // The locale is applied to the resources before super.onCreate runs.
        UtilityKt.updateLocaleResource(resources);
        super.onCreate();

        // First creation of the controller singleton; UpdaterController.getInstance() returns null
        // before this.
        mUpdaterController = UpdaterController.getInstance(this);
        // Use Updater service as life cycle owner
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EzLog.d(TAG, "start UpdaterService");

        mLifecycleRegistry.markState(Lifecycle.State.STARTED);

        boolean isOneshotCheck = false;
        if (intent != null) {
            isOneshotCheck = ONETIME_CHECK_ACTION.equals(intent.getAction());
        }
        // Cancelling first stops the daily runnable from firing alongside the fresh check; the
        // one-time listener re-arms it.
        cancelPeriodicOtaCheckTask();
        doOneTimeOtaCheckTask(mOneTimeOtaCheckListener);

        // START_STICKY lets the system restart the service after it is killed, and a restart may
        // deliver a null intent, hence the check above.
        return START_STICKY;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    public UpdaterController getUpdaterController() {
        return mUpdaterController;
    }

    private void doOneTimeOtaCheckTask(final ICallBack<Boolean> listener) {
        EzLog.d(TAG, "doOneTimeOtaCheckTask");
        // Posts to the calling thread's looper, the main thread here, so the AsyncTask is started
        // from there.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new OtaCheckTask(new WeakReference<>(UpdaterService.this), listener).execute();
            }
        });
    }

    private void schedulePeriodicOtaCheckTask() {
        mPeriodicOtaCheckHandler.postDelayed(mPeriodicOtaCheckRunnable, ONE_DAY_IN_MILLIS);
    }

    private void cancelPeriodicOtaCheckTask() {
        mPeriodicOtaCheckHandler.removeCallbacks(mPeriodicOtaCheckRunnable);
    }

    /**
     * Lets clients in the same process reach the service and, through it, getUpdaterController.
     */
    public class ServiceBinder extends Binder {
        public UpdaterService getService() {
            return UpdaterService.this;
        }
    }
}
