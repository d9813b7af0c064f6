/*
 * Shows a floating countdown-timer setup window with four digit wheels for minute tens, minute
 * units, second tens and second units. The up/down arrows step a digit once on a tap and repeat
 * every 100 ms while held. onStartCommand fills the wheels from saved digits or initial ones,
 * depending on the boolean TIMER extra. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy can set the digits from a seconds count, start the countdown or close
 * the window. Starting, by button or broadcast, sums the digits into seconds, closes this service,
 * launches TimerStart with that total and saves the digits through SharedPreferencesHelper.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;

import kankan.wheel.widget.WheelView;

public class TimerService extends BaseService {
    private static final String TAG = "TimerService";
    public static final String TIMER = "timer";
    /**
     * Broadcast actions handled by TimerReceiver: set the digits from a "time" extra in seconds,
     * start the countdown, or close the window.
     */
    private static final String SET_TIMER = "com.brarovex.ifp.ezwrite_cloud.SET_TIMER";
    private static final String START_TIMER = "com.brarovex.ifp.ezwrite_cloud.START_TIMER";
    private static final String DESTROY_TIMER = "com.brarovex.ifp.ezwrite_cloud.DESTROY_TIMER";

    /**
     * Milliseconds before the first repeat of a held arrow and between later repeats.
     */
    private static final int DELAY = 100;

    private ImageView mDelete;
    private ImageView mMin1Up;
    private ImageView mMin2Up;
    private ImageView mMin1Down;
    private ImageView mMin2Down;
    private ImageView mSec1Up;
    private ImageView mSec2Up;
    private ImageView mSec1Down;
    private ImageView mSec2Down;
    private WheelView mWheelView1;
    private WheelView mWheelView2;
    private WheelView mWheelView3;
    private WheelView mWheelView4;
    /**
     * mMinWheel2 and mSecWheel2 are the tens digits and mMinWheel1 and mSecWheel1 the units, as
     * the weights in start() show; in declaration order they wrap mWheelView1 to mWheelView4.
     */
    private Wheel mMinWheel2;
    private Wheel mMinWheel1;
    private Wheel mSecWheel2;
    private Wheel mSecWheel1;
    private LinearLayout mStart;
    private boolean mUseSharedPreferences;
    /**
     * Id of the arrow last clicked or long-pressed; setValue() and the repeat runnable read it to
     * know which digit to change.
     */
    private int mId;

    private TimerReceiver mReceiver;

    private View.OnClickListener mMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.timer_close:
                stopSelf();
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener mStartListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.timer_btn_start:
                start();
                // Digits are passed as minute units, minute tens, second units, second tens, in
                // that argument order.
                SharedPreferencesHelper.saveTimer(mMinWheel1.getValue(),
                    mMinWheel2.getValue(),
                    mSecWheel1.getValue(),
                    mSecWheel2.getValue());
                break;
            default:
                break;
            }
        }
    };

    /**
     * True from a long press until the repeat runnable ends or the release click arrives.
     */
    private boolean mIsLongClick;
    private View.OnClickListener mUpDownListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mId = view.getId();

            // Because onLongClick returns false, releasing a held arrow still fires this click;
            // that click only ends the repeat instead of adding one more step.
            if (mIsLongClick) {
                mIsLongClick = false;
                mHandler.removeCallbacks(mLongPressed);
            } else
                setValue();
        }
    };

    private View.OnLongClickListener mUpDownLongListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            mId = view.getId();
            mIsLongClick = true;
            // The first repeat runs after DELAY ms, and mLongPressed then reschedules itself.
            mHandler.postDelayed(mLongPressed, DELAY);
            return false;
        }
    };

    /**
     * Has no message handling of its own; it only posts and removes mLongPressed on the thread
     * where it was created.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next one, every DELAY ms, until mIsLongClick is cleared by
            // the release click; if the button is no longer pressed, the repeat ends.
            if (mIsLongClick && mBaseLayout.findViewById(mId).isPressed()) {
                setValue();
                mHandler.postDelayed(mLongPressed, DELAY);
            } else {
                mIsLongClick = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // findView needs mBaseLayout, and initial() builds the Wheel wrappers that the listeners
        // and onStartCommand use.
        findView();
        setOnClickListener();
        initial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is registered in initial(); the null check covers a service that ended
        // before initial() assigned it.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is read without a null check; with START_NOT_STICKY the system does not restart
        // the service with a null intent. A true TIMER extra restores the saved digits, and
        // otherwise initTimer sets them.
        mUseSharedPreferences = intent.getBooleanExtra(TIMER, false);

        if (mUseSharedPreferences)
            SharedPreferencesHelper.loadTimer(mMinWheel1, mMinWheel2, mSecWheel1, mSecWheel2);
        else
            SharedPreferencesHelper.initTimer(mMinWheel1, mMinWheel2, mSecWheel1, mSecWheel2);

        return START_NOT_STICKY;
    }

    @Override
    protected void setupLayoutParams() {
        // Same overlay type choice as the stopwatch window: TYPE_APPLICATION_OVERLAY from Android
        // O on, TYPE_TOAST before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        /** Create a new window can be filtered out and passed Touch Events. */
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes focus and lets touches outside it pass to other windows, while
        // outside touches are still reported.
        mLayoutParams.flags =
            LayoutParams.FLAG_HARDWARE_ACCELERATED
            | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | LayoutParams.FLAG_NOT_FOCUSABLE
            | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        /** Base on Gravity.CENTER, so let initial x, y to zero. */
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.toolset_timer_window_width);
        mLayoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.toolset_timer_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.timer_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.timer_layout);
    }

    private void findView() {
        mDelete = (ImageView) mBaseLayout.findViewById(R.id.timer_close);
        mMin1Up = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_min1_up);
        mMin2Up = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_min2_up);
        mMin1Down = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_min1_down);
        mMin2Down = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_min2_down);
        mSec1Up = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_sec1_up);
        mSec2Up = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_sec2_up);
        mSec1Down = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_sec1_down);
        mSec2Down = (ImageView) mBaseLayout.findViewById(R.id.timer_timer_sec2_down);
        mWheelView1 = (WheelView) mBaseLayout.findViewById(R.id.timer_timer_min2_wheel);
        mWheelView2 = (WheelView) mBaseLayout.findViewById(R.id.timer_timer_min1_wheel);
        mWheelView3 = (WheelView) mBaseLayout.findViewById(R.id.timer_timer_sec2_wheel);
        mWheelView4 = (WheelView) mBaseLayout.findViewById(R.id.timer_timer_sec1_wheel);
        mStart = (LinearLayout) mBaseLayout.findViewById(R.id.timer_btn_start);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mMenuListener);
        // Every arrow gets both listeners: the click for single steps and for ending a hold, and
        // the long click for starting the repeat.
        View[] upDownView = new View[]{
            mMin1Up,
            mMin2Up,
            mMin1Down,
            mMin2Down,
            mSec1Up,
            mSec2Up,
            mSec1Down,
            mSec2Down
        };
        for (View view : upDownView) {
            view.setOnClickListener(mUpDownListener);
            view.setOnLongClickListener(mUpDownLongListener);
        }
        mStart.setOnClickListener(mStartListener);
    }

    private void initial() {
        mMinWheel2 = new Wheel(this, mWheelView1, true);
        mMinWheel1 = new Wheel(this, mWheelView2, true);
        mSecWheel2 = new Wheel(this, mWheelView3, true);
        mSecWheel1 = new Wheel(this, mWheelView4, true);

        mMinWheel2.init(10);
        mMinWheel1.init(10);
        mSecWheel2.init(6);
        mSecWheel1.init(10);

        mReceiver = new TimerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_TIMER);
        filter.addAction(START_TIMER);
        filter.addAction(DESTROY_TIMER);
        // Registered here and unregistered in onDestroy, so the three actions are handled only
        // while this window exists.
        registerReceiver(mReceiver, filter);
    }

    private void start() {
        // Closes this setup window; the wheels are still read below in this same call, and callers
        // save them after start() returns.
        stopSelf();

        int sec = 0;
        // Weights are 600, 60, 10 and 1 seconds: digits 1, 2, 3 and 4 give 600 + 120 + 30 + 4 =
        // 754 seconds, sent to TimerStart under the "time" extra.
        sec += mMinWheel2.getValue() * 10 * 60;
        sec += mMinWheel1.getValue() * 60;
        sec += mSecWheel2.getValue() * 10;
        sec += mSecWheel1.getValue();

        Intent intent = new Intent();
        intent.setClass(this, TimerStart.class);
        intent.putExtra("time", sec);
        startService(intent);
    }

    private void setValue() {
        // Steps by one the wheel that matches the arrow in mId; what happens past a wheel's ends
        // is left to Wheel.setValue.
        switch (mId) {
        case R.id.timer_timer_min1_down:
            mMinWheel1.setValue(mMinWheel1.getValue() - 1, true);
            break;
        case R.id.timer_timer_min1_up:
            mMinWheel1.setValue(mMinWheel1.getValue() + 1, true);
            break;
        case R.id.timer_timer_min2_down:
            mMinWheel2.setValue(mMinWheel2.getValue() - 1, true);
            break;
        case R.id.timer_timer_min2_up:
            mMinWheel2.setValue(mMinWheel2.getValue() + 1, true);
            break;
        case R.id.timer_timer_sec1_down:
            mSecWheel1.setValue(mSecWheel1.getValue() - 1, true);
            break;
        case R.id.timer_timer_sec1_up:
            mSecWheel1.setValue(mSecWheel1.getValue() + 1, true);
            break;
        case R.id.timer_timer_sec2_down:
            mSecWheel2.setValue(mSecWheel2.getValue() - 1, true);
            break;
        case R.id.timer_timer_sec2_up:
            mSecWheel2.setValue(mSecWheel2.getValue() + 1, true);
            break;
        default:
            break;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change the wheels
     * directly.
     */
    private class TimerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EzLog.d(TAG, "[alexa] action: " + action);
            if (action.equals(SET_TIMER)) {
                EzLog.d(TAG, "[alexa] SET_TIMER");
                // A missing "time" extra means 600 seconds. Anything above 5999 seconds is clamped
                // to 99:59; otherwise 754 seconds splits into min 12 and sec 34.
                int time = intent.getIntExtra("time", 600);
                int min = 0;
                int sec = 0;
                if (time > 99 * 60 + 59) {
                    EzLog.d(TAG, "[alexa] time out of range, set timer to 99:59");
                    min = 99;
                    sec = 59;
                } else {
                    min = time / 60;
                    sec = time % 60;
                }
                EzLog.d(TAG, String.format("[alexa] time: %d, min: %d, sec: %d", time, min, sec));
                // Each field is split into tens and units digits: min 12 gives 1 and 2, and sec 34
                // gives 3 and 4.
                mMinWheel2.setValue(min / 10, true);
                mMinWheel1.setValue(min % 10, true);
                mSecWheel2.setValue(sec / 10, true);
                mSecWheel1.setValue(sec % 10, true);
            } else if (action.equals(START_TIMER)) {
                EzLog.d(TAG, "[alexa] START_TIMER");
                // Same start-and-save sequence as the Start button.
                start();
                SharedPreferencesHelper.saveTimer(mMinWheel1.getValue(),
                    mMinWheel2.getValue(),
                    mSecWheel1.getValue(),
                    mSecWheel2.getValue());
            } else if (action.equals(DESTROY_TIMER)) {
                EzLog.d(TAG, "[alexa] DESTROY_TIMER");
                // Closes the window; onDestroy then unregisters this receiver.
                stopSelf();
            }
        }
    }
}
