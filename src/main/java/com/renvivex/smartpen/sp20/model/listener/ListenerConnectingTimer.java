/*
 * Listener event tagged with the connecting-timer type (8), carrying a long start timestamp and an
 * int time, both 0 until set.
 */
package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_CONNECTING_TIMER;

public class ListenerConnectingTimer extends BaseListenerEvent {

    /** 配对开始时间戳 */
    private long mStartTime;

    /** 配对时间 */
    private int mTime;

    /**
     * Setting the type here means a new instance already reports type 8 without the caller setting
     * it.
     */
    public ListenerConnectingTimer(){
        setType(TYPE_LISTENER_CONNECTING_TIMER);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    @Override
    public String toString() {
        return "ListenerConnectingTimer{" +
                "mStartTime=" + mStartTime +
                ", mTime=" + mTime +
                '}';
    }
}
