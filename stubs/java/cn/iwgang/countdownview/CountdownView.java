// Stand-in for iwgang CountdownView (library, not served): only the members this project calls.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down on the main looper and shows the time left as text, e.g. "01:30" with minutes and
 * seconds shown. The largest unit shown also holds the hidden larger units (no hours: "75:00").
 * Seconds are rounded up, so "00:00" shows only at the end.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private OnCountdownEndListener mOnCountdownEndListener;
    private long mRemainTime;
    private long mEndAt;
    private boolean mRunning;
    private boolean mShowDay;
    private boolean mShowHour = true;
    private boolean mShowMinute = true;
    private boolean mShowSecond = true;
    private boolean mShowMillisecond;
    private String mSuffix = ":";
    private String mSuffixMillisecond = ".";

    public CountdownView(Context context, AttributeSet attrs) {
        // The countdown's XML attributes (which units show, suffixes) are not read here, unlike
        // the library, which takes them from the layout; only dynamicShow changes them in this
        // stub.
        super(context, attrs);
        show();
    }

    public void start(long millisecond) {
        mHandler.removeCallbacks(mTick);
        mRemainTime = Math.max(0, millisecond);
        resume();
    }

    public void pause() {
        if (!mRunning) return;
        mHandler.removeCallbacks(mTick);
        mRemainTime = Math.max(0, mEndAt - SystemClock.elapsedRealtime());
        mRunning = false;
        show();
    }

    /** Continues a paused countdown. */
    public void restart() {
        if (!mRunning && mRemainTime > 0) resume();
    }

    public void stop() {
        pause();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mOnCountdownEndListener = listener;
    }

    public void dynamicShow(DynamicConfig config) {
        if (config.showDay != null) mShowDay = config.showDay;
        if (config.showHour != null) mShowHour = config.showHour;
        if (config.showMinute != null) mShowMinute = config.showMinute;
        if (config.showSecond != null) mShowSecond = config.showSecond;
        if (config.showMillisecond != null) mShowMillisecond = config.showMillisecond;
        if (config.suffixMillisecond != null) mSuffixMillisecond = config.suffixMillisecond;
        show();
    }

    private void resume() {
        mEndAt = SystemClock.elapsedRealtime() + mRemainTime;
        mRunning = true;
        tick();
    }

    private void tick() {
        if (!mRunning) return;
        mRemainTime = Math.max(0, mEndAt - SystemClock.elapsedRealtime());
        show();
        if (mRemainTime == 0) {
            mRunning = false;
            if (mOnCountdownEndListener != null) mOnCountdownEndListener.onEnd(this);
            return;
        }
        // next change of the text: 10 ms with milliseconds shown, else the next whole second
        long delay = mShowMillisecond ? 10 : (mRemainTime - 1) % 1000 + 1;
        mHandler.postDelayed(mTick, Math.min(delay, mRemainTime));
    }

    private void show() {
        long ms = mShowMillisecond ? mRemainTime : (mRemainTime + 999) / 1000 * 1000;
        long[] unit = {86_400_000L, 3_600_000L, 60_000L, 1000L};
        boolean[] shown = {mShowDay, mShowHour, mShowMinute, mShowSecond};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < unit.length; i++) {
            if (!shown[i]) continue;
            // the first unit shown takes everything above it
            long value = text.length() == 0 ? ms / unit[i] : ms % unit[i - 1] / unit[i];
            if (text.length() > 0) text.append(mSuffix);
            text.append(String.format(Locale.US, "%02d", value));
        }
        if (mShowMillisecond) {
            text.append(mSuffixMillisecond).append(String.format(Locale.US, "%02d", ms % 1000 / 10));
        }
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
