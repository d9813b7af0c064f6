/*
 * Runs a countdown in a floating overlay window, taking a number of seconds from the "time" extra.
 * The user or broadcasts can pause, resume or cancel it, and at zero it sounds a looping alarm
 * with blinking text. onCreate builds the overlay through the BaseService setup hooks, then looks
 * up the views and wires the click listener. Each onStartCommand starts the countdown and
 * re-registers a receiver for four actions. mIsPlay is shared by the click listener and the
 * receiver, keeping the play/pause icon and countdown state in step; closing or resetting stops
 * this service and starts TimerService.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class TimerStart extends BaseService {

    private static final String TAG = "TimerStart";

    /**
     * Length in milliseconds of the blinking phase after the countdown ends; the alarm is stopped
     * when it runs out.
     */
    private static final int BLINK_TIME = 5000;
    /**
     * Broadcast actions handled by TimerStartReceiver. Pause and restart act only when the state
     * differs, reset returns to TimerService, and destroy only stops this service.
     */
    private static final String PAUSE_TIMER = "com.brarovex.ifp.ezwrite_cloud.PAUSE_TIMER";
    private static final String RESTART_TIMER = "com.brarovex.ifp.ezwrite_cloud.RESTART_TIMER";
    private static final String RESET_TIMER = "com.brarovex.ifp.ezwrite_cloud.RESET_TIMER";
    private static final String DESTROY_TIMER = "com.brarovex.ifp.ezwrite_cloud.DESTROY_TIMER";

    private CountdownView mCountdownView;
    private ImageView mDelete;
    private ImageView mPlayPause;
    private TextView mTimersUpText;
    /**
     * True while counting down; flipped by both the play/pause button and the pause and restart
     * broadcasts.
     */
    private boolean mIsPlay = true;
    private MediaPlayer mRingtone;
    private TimerStartReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // findView reads from mBaseLayout, so it must run after super.onCreate has gone through
        // the layout hooks, and before setOnClickListener uses the views it finds.
        findView();
        setOnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no start command got as far as registering a receiver; unregistering a
        // receiver that was never registered would throw.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing intent or missing extras throws NullPointerException here, which the catch
            // below turns into an error toast, a stop and a return to TimerService.
            Bundle bundle = intent.getExtras();
            startCountDownTimer(bundle.getInt("time"));
            EzLog.d(TAG, "[alexa] start timer");

            // Each start command replaces the receiver, so onDestroy unregisters the only one.
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            mReceiver = new TimerStartReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PAUSE_TIMER);
            intentFilter.addAction(RESTART_TIMER);
            intentFilter.addAction(RESET_TIMER);
            intentFilter.addAction(DESTROY_TIMER);
            registerReceiver(mReceiver, intentFilter);
        } catch (NullPointerException e) {
            Utility.showToast(this, getString(R.string.toast_unknown_error));
            Log.e(TAG, "NullPointerException", e);
            this.stopSelf();
            backToTimer();
        }
        // After the system kills this service it is not recreated with a null intent, which would
        // otherwise fail in the extras lookup above.
        return START_NOT_STICKY;
    }

    @Override
    protected void setupLayoutParams() {
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older versions use TYPE_TOAST instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window is neither focusable nor touch-modal, so touches outside it reach whatever is
        // underneath while its own buttons still get clicks.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_timer_start_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_timer_start_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.timer_start, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.timer_start_layout);
    }

    private void findView() {
        mDelete = (ImageView) mBaseLayout.findViewById(R.id.timer_start_close);
        mTimersUpText = (TextView) mBaseLayout.findViewById(R.id.timer_start_times_up_text);
        mPlayPause = (ImageView) mBaseLayout.findViewById(R.id.timer_start_play_pause);
        mCountdownView = (CountdownView) mBaseLayout.findViewById(R.id.vg_countdownView);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mClickListener);
        mPlayPause.setOnClickListener(mClickListener);
    }

    /**
     * Close stops the countdown and this service, then goes back to TimerService. Play/pause flips
     * mIsPlay and swaps the icon to show what the next tap will do.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.timer_start_close:
                    mCountdownView.stop();
                    stopSelf();
                    backToTimer();
                    break;

                case R.id.timer_start_play_pause:
                    if (mIsPlay) {
                        mPlayPause.setImageResource(R.drawable.ic_play);
                        mIsPlay = false;
                        mCountdownView.pause();
                    } else {
                        mPlayPause.setImageResource(R.drawable.ic_pause);
                        mCountdownView.restart();
                        mIsPlay = true;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void startCountDownTimer(final int time) {
        EzLog.d(TAG, "startCountDownTimer time : " + time);
        // Seconds are converted to milliseconds for the view, so 90 becomes 90000.
        mCountdownView.start((long) (time * 1000));
        DynamicConfig.Builder dynamicConfigBuilder = new DynamicConfig.Builder();
        dynamicConfigBuilder
                .setSuffixMillisecond("")
                .setSuffixGravity(1)
                .setShowDay(false)
                .setShowHour(time > 3600)
                .setShowMinute(true)
                .setShowSecond(true)
                .setShowMillisecond(false);
        mCountdownView.dynamicShow(dynamicConfigBuilder.build());

        // When time runs out, the digits and play/pause button are hidden, the times-up text is
        // shown and the alarm starts.
        mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                cv.setVisibility(View.GONE);
                mPlayPause.setVisibility(View.GONE);
                mTimersUpText.setVisibility(View.VISIBLE);
                playRingtone();
            }
        });
    }

    private void playRingtone() {
        // Falls back to the bundled sound when the default alarm sound cannot be loaded and create
        // returns null.
        mRingtone = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (mRingtone == null) {
            mRingtone = MediaPlayer.create(this, R.raw.timer_alarm);
        }
        mRingtone.setLooping(true);
        mRingtone.start();
        // Ticks every 100 ms for BLINK_TIME, so the text alternates between orange and white about
        // 50 times over 5 seconds. The looping alarm is then stopped in onFinish.
        CountDownTimer blink = new CountDownTimer(BLINK_TIME, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                int orange = getResources().getColor(R.color.orange_sticky);
                int white = getResources().getColor(R.color.timer_start_text);
                // Any colour other than orange, including the starting one, switches to orange, so
                // the first tick turns the text orange.
                if (mTimersUpText.getCurrentTextColor() == orange) {
                    mTimersUpText.setTextColor(white);
                } else {
                    mTimersUpText.setTextColor(orange);
                }
            }

            @Override
            public void onFinish() {
                mRingtone.stop();
            }
        };
        blink.start();
    }

    /**
     * Starts TimerService with a true "timer" extra; called after this service stops on close, on
     * reset, or after a failed start.
     */
    private void backToTimer() {
        Intent intent = new Intent();
        intent.setClass(TimerStart.this, TimerService.class);
        intent.putExtra("timer", true);
        startService(intent);
    }

    private class TimerStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EzLog.d(TAG,"[alexa] action: " + action);
            if (action.equals(PAUSE_TIMER)) {
                EzLog.d(TAG, "[alexa] PAUSE_TIMER");
                if (mIsPlay) {
                    mPlayPause.setImageResource(R.drawable.ic_play);
                    mIsPlay = false;
                    mCountdownView.pause();
                }
            } else if (action.equals(RESTART_TIMER)) {
                EzLog.d(TAG, "[alexa] RESTART_TIMER");
                if (!mIsPlay) {
                    mPlayPause.setImageResource(R.drawable.ic_pause);
                    mIsPlay = true;
                    mCountdownView.restart();
                }
            } else if (action.equals(RESET_TIMER)) {
                EzLog.d(TAG, "[alexa] RESET_TIMER");
                // Reset behaves like the close button and returns to TimerService, while destroy
                // below only stops this service.
                mCountdownView.stop();
                stopSelf();
                backToTimer();
            } else if (action.equals(DESTROY_TIMER)) {
                EzLog.d(TAG, "[alexa] DESTROY_TIMER");
                mCountdownView.stop();
                stopSelf();
            }
        }
    }
}
