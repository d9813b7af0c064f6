/*
 * Runs once per process before any activity or service. It publishes the instance, initialises the
 * preferences, analytics, account and duo mode sender helpers, registers a lifecycle counter and
 * then asks for two foreground services. The counter is the only state and is read through
 * isEZWriteForeground; getInstance gives null until onCreate has run.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.floating.FloatScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;

/**
 * Sets up the app-wide helpers before any component runs, starts the active pen and duo mode
 * services, and tracks whether an EZWrite screen is in the foreground.
 */
public class App extends Application {
    private static final String TAG = App.class.getSimpleName();
    private static App sInstance;

    /** Started EZWrite activities; the floating screen, drawn over other apps, is not counted. */
    private int mStartedActivities;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so getInstance is non-null for every later step
        // here.
        sInstance = this;
        SharedPreferencesHelper.init(this);
        FA.init(this);
        AccountManager.getInstance().initialize(this);
        DataSender.getInstance().setApplicationContext(this);
        // Only start and stop are counted: a start adds one and a stop takes one away. Example:
        // starting A gives 1, starting the floating screen keeps 1, starting B gives 2 and
        // stopping A gives 1, so an EZWrite screen is still in front.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (!(activity instanceof FloatScreenActivity)) {
                    mStartedActivities++;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The check for a count above zero keeps it from going negative when a stop
                // arrives with no counted start.
                if (!(activity instanceof FloatScreenActivity) && mStartedActivities > 0) {
                    mStartedActivities--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Both services call startForeground in onCreate.
        startAppService(new Intent(this, ActivePenService.class).setAction(ActivePenService.ACTION_START_ACTIVE_PEN));
        startAppService(new Intent(this, DuoModeService.class).setAction(DuoModeService.ACTION_DUOMODE_CONNECTION));
    }

    public boolean isEZWriteForeground() {
        return mStartedActivities > 0;
    }

    /**
     * Failures are logged and swallowed, so a service that cannot start neither blocks the other
     * service nor ends application start-up with an exception.
     */
    private void startAppService(Intent intent) {
        try {
            ContextCompat.startForegroundService(this, intent);
        } catch (RuntimeException e) {
            // A process started in the background may not start a foreground service (Android 12+).
            EzLog.e(TAG, "Cannot start " + intent.getComponent(), e);
        }
    }
}
