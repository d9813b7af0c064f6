/*
 * Runs a stopwatch in a floating overlay window. The start/stop button drives a 10 ms tick from
 * RxTimerUtil, and each tick recomputes the elapsed milliseconds and redraws the mm:ss and .cc
 * labels. The second button records laps while running and clears everything once stopped. Elapsed
 * time survives a stop because stop() copies it into lastTimestamp, and the next run adds the new
 * tick count on top of it. Laps are kept newest-first in a list of maps that a SimpleAdapter shows
 * with alternating row colors, and the close button stops the ticker before ending the service.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.RxTimerUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StopwatchService extends BaseService {
    private static final String TAG = "StopwatchService";
    /**
     * Display text for zero elapsed time; stop() compares the joined mm:ss and .cc strings against
     * it to choose the second button's label.
     */
    private static final String INITIAL_TIME = "00:00.00";
    /**
     * Tick period of the interval timer in milliseconds, and also the factor that turns a tick
     * number into elapsed milliseconds.
     */
    public static final long TIME_UNIT_10_MILLISECONDS = 10L;

    /**
     * Keys of each lap map, which the adapter binds to the lap_name and lap_time row views in that
     * order.
     */
    public static final String LAP_NAME = "name";
    public static final String LAP_TIME = "time";

    private ImageView mDelete;
    private LinearLayout mStartOrStop;
    private LinearLayout mResetOrLap;
    private TextView mStartOrStopText;
    private TextView mResetOrLapText;
    private TextView mTimerMinSec;
    private TextView mTimerMs;
    private ListView mLap;
    private SimpleAdapter mLapTimeListAdapter;
    /**
     * Backing list of the adapter with the latest lap at index 0; every change to it must be
     * followed by notifyDataSetChanged, as lap() and resetTimer() do.
     */
    private ArrayList<HashMap<String, String>> mLapTimeList;

    private int mLapCount = 0;
    /**
     * True only while the interval ticker is running; it picks between stop() and start() on the
     * same button and between lap and reset on the other.
     */
    private boolean isStart = false;
    /**
     * Set by stop() and cleared only by resetTime(); while set, each tick adds lastTimestamp to
     * the tick-based time.
     */
    private boolean isPause = false;
    /**
     * Elapsed milliseconds frozen at the last stop; currentTimestamp is the value the labels and
     * laps are formatted from.
     */
    private long lastTimestamp = 0;
    private long currentTimestamp = 0;

    private View.OnClickListener mBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.timer_close:
                stop();
                stopSelf();
                break;
            case R.id.timer_btn_start_stop:
                if (isStart)
                    stop();
                else
                    start();
                break;
            case R.id.timer_btn_reset_lap:
                // Alpha 1 is the enabled look that start() sets, while initial() and a reset set
                // 0.2, so taps on the greyed-out button are ignored.
                if (mResetOrLap.getAlpha() == 1)
                    resetOrLap();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: findView reads mBaseLayout, setOnClickListener needs the views it found,
        // and initial() attaches the adapter to mLap.
        findView();
        setOnClickListener();
        initial();
    }

    @Override
    protected void setupLayoutParams() {
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        /** Create a new window can be filtered out and passed Touch Events. */
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the window reach
        // what lies behind it, WATCH_OUTSIDE_TOUCH still reports those outside touches, and
        // LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        mLayoutParams.flags =
            LayoutParams.FLAG_HARDWARE_ACCELERATED
            | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | LayoutParams.FLAG_NOT_FOCUSABLE
            | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        /** Base on Gravity.CENTER, so let initial x, y to zero. */
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.toolset_stopwatch_window_width);
        mLayoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.toolset_stopwatch_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.stopwatch_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.stopwatch_layout);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is read from the intent; START_NOT_STICKY keeps the system from recreating the
        // service after killing it.
        return START_NOT_STICKY;
    }

    private void findView() {
        mDelete = (ImageView) mBaseLayout.findViewById(R.id.timer_close);
        mTimerMinSec = (TextView) mBaseLayout.findViewById(R.id.timer_timer_m_s);
        mTimerMs = (TextView) mBaseLayout.findViewById(R.id.timer_timer_ms);
        mStartOrStop = (LinearLayout) mBaseLayout.findViewById(R.id.timer_btn_start_stop);
        mResetOrLap = (LinearLayout) mBaseLayout.findViewById(R.id.timer_btn_reset_lap);
        mStartOrStopText = (TextView) mBaseLayout.findViewById(R.id.timer_btn_start_stop_text);
        mResetOrLapText = (TextView) mBaseLayout.findViewById(R.id.timer_btn_reset_lap_text);
        mLap = (ListView) mBaseLayout.findViewById(R.id.timer_lap);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mBtnListener);
        mStartOrStop.setOnClickListener(mBtnListener);
        mResetOrLap.setOnClickListener(mBtnListener);
    }

    private void initial() {
        mLapTimeList = new ArrayList<HashMap<String, String>>();
        // SimpleAdapter fills each timer_lap_item row from one map's name and time entries;
        // getView is overridden only to stripe the rows.
        mLapTimeListAdapter = new SimpleAdapter(
        this,
        mLapTimeList,
        R.layout.timer_lap_item,
        new String[] { LAP_NAME, LAP_TIME },
        new int[] { R.id.lap_name, R.id.lap_time }) {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                view = super.getView(position, view, parent);
                // Striping follows list position, not lap number, so because new laps go in at
                // index 0, every existing row changes color on each lap.
                if (position % 2 == 1) {
                    view.setBackgroundColor(getResources().getColor(R.color.stopwatch_lap_light));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.stopwatch_lap_dark));
                }
                return view;
            }
        };
        mLap.setAdapter(mLapTimeListAdapter);
        setBtnRes(mResetOrLap, 0.2f, R.drawable.btn_rectangle_normal);
    }

    private void setBtnRes(LinearLayout btn, float alpha, int resID) {
        btn.setAlpha(alpha);
        btn.setBackgroundResource(resID);
    }

    private void start() {
        isStart = true;

        // Each start schedules a fresh interval, which stop() ends through RxTimerUtil.cancel().
        RxTimerUtil.interval(TIME_UNIT_10_MILLISECONDS, new RxTimerUtil.IRxNext() {
            @Override
            public void doNext(long number) {

                // After a stop, the tick time is added to the frozen time: with lastTimestamp 1230
                // and a tick number of 5, the display shows 1280 ms. Without isPause, the time is
                // the tick number times 10 alone.
                if (isPause)
                    currentTimestamp = number * TIME_UNIT_10_MILLISECONDS + lastTimestamp;
                else
                    currentTimestamp = number * TIME_UNIT_10_MILLISECONDS;

                mTimerMinSec.setText(getMinSecText());
                mTimerMs.setText(getMsecText());
            }

            @Override
            public void onComplete() {
            }
        });
        // While running, the second button becomes an enabled Lap button.
        mResetOrLapText.setText(getResources().getText(R.string.timer_btn_lap));
        setBtnRes(mResetOrLap, 1f, R.drawable.btn_rectangle);
        mStartOrStopText.setText(getResources().getText(R.string.timer_btn_stop));
    }

    private void stop() {
        // Returns early when nothing is running, because the close button calls stop()
        // unconditionally and then there is no ticker to cancel or time to freeze.
        if (!isStart)
            return;

        isStart = false;
        isPause = true;
        lastTimestamp = currentTimestamp;

        RxTimerUtil.cancel();

        mStartOrStopText.setText(getResources().getText(R.string.timer_btn_start));

        // With zero elapsed time there is nothing to reset, so the label stays Lap; otherwise it
        // offers Reset. The button keeps its enabled alpha either way.
        if ((getMinSecText() + getMsecText()).equals(INITIAL_TIME))
            mResetOrLapText.setText(getResources().getText(R.string.timer_btn_lap));
        else
            mResetOrLapText.setText(getResources().getText(R.string.timer_btn_reset));
    }

    private String getMinSecText() {
        // Integer division on elapsed milliseconds: 83450 ms is 83 s, giving min 1 and sec 23,
        // shown as "01:23". Minutes are not capped, so 100 or more prints three digits.
        long min = (long) (currentTimestamp / 1000) / 60;
        long sec = (long) (currentTimestamp / 1000) % 60;
        String minSecText = null;

        if (min < 10)
            minSecText = "0" + min;
        else
            minSecText = "" + min;

        if (sec < 10)
            minSecText += ":0" + sec;
        else
            minSecText += ":" + sec;

        return minSecText;
    }

    private String getMsecText() {
        // Hundredths of a second: 83450 / 10 = 8345, and 8345 % 100 = 45, shown as ".45".
        long msec = (long) (currentTimestamp / 10) % 100;
        String msecText = null;

        if (msec < 10)
            msecText = ".0" + msec;
        else
            msecText = "." + msec;

        return msecText;
    }

    private void resetOrLap() {
        // When running, this records a lap. When stopped, it clears the time and laps, shows Lap
        // and greys the button so the click listener's alpha check ignores it until the next
        // start.
        if (isStart)
            lap();
        else {
            resetTimer();
            mResetOrLapText.setText(getResources().getText(R.string.timer_btn_lap));
            setBtnRes(mResetOrLap, 0.2f, R.drawable.btn_rectangle_normal);
        }
    }

    /**
     * Clears the stop offset and isPause so the next start counts from the tick number alone;
     * currentTimestamp is left as is, and the labels are set from string resources instead.
     */
    private void resetTime() {
        lastTimestamp = 0;
        isPause = false;
        mTimerMinSec.setText(getResources().getText(R.string.timer_timer_m_s));
        mTimerMs.setText(getResources().getText(R.string.timer_timer_ms));
    }

    private void resetTimer() {
        resetTime();
        mLapCount = 0;
        mLapTimeList.clear();
        mLapTimeListAdapter.notifyDataSetChanged();
    }

    private void lap() {
        mLapCount++;
        HashMap<String, String> map = new HashMap<>();
        // The timer_lap_name resource is formatted with the running lap count, which restarts at 1
        // after a reset.
        map.put(LAP_NAME, this.getResources().getString(R.string.timer_lap_name, mLapCount));
        map.put(LAP_TIME, getMinSecText() + getMsecText());
        mLapTimeList.add(0, map);
        mLapTimeListAdapter.notifyDataSetChanged();
    }
}
