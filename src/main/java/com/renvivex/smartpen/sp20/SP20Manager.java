/*
 * Connects the app to a pen service and relays its events to the app's listeners. The constructor
 * creates an SP20ConnectManager with itself as the callback and binds the service at once.
 * Incoming JSON is keyed by mode and type, parsed with Gson into model classes, and passed to
 * typed listener lists. Mouse data (mode 1, type 4) is handled on the thread that delivered it and
 * also drives a click/long-click timer run through a main-looper Handler; every other event is
 * posted to the main thread. Some listener lists are one-shot and are emptied after each dispatch.
 */
package com.renvivex.smartpen.sp20;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.renvivex.smartpen.sp20.model.BaseEvent;
import com.renvivex.smartpen.sp20.model.listener.ListenerAllPen;
import com.renvivex.smartpen.sp20.model.listener.ListenerConnectingTimer;
import com.renvivex.smartpen.sp20.model.listener.ListenerMouseData;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenButton;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenChargingChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenConnectState;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenHolderVersion;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenPowerChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenSignal;
import com.renvivex.smartpen.sp20.model.listener.ListenerSupportConnecting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SP20Manager implements SP20ConnectManager.OnSP20Listener {

    /**
     * Delay before a queued click is delivered, and also the quiet gap after the last mouse sample
     * that ends a gesture when no long click is in progress.
     */
    private static final int CLICK_UP_TIME = 200;// 点击判定延时(毫秒)

    /**
     * Message codes handled by mHandler; msg.obj carries the raw mouse JSON for the click and
     * long-click codes.
     */
    private static final int WHAT_ON_CLICK = 10001;
    private static final int WHAT_ON_LONG_CLICK = 10002;
    private static final int WHAT_ON_CLICK_UP = 10003;

    /**
     * Compared with the time since the gesture's first sample, not with the gap between samples;
     * after a long click the reset waits this plus 300 ms (800 ms).
     */
    private static final int LONG_CLICK_TIME = 500;// 长按时间(毫秒)

    private SP20ConnectManager mSP20ConnectManager;
    private Gson mGson;

    private List<IOnSP20.OnPenConnectStateListener> mOnPenConnectStateListeners;
    private List<IOnSP20.OnPenHolderVersionListener> mOnPenHolderVersionListeners;
    private List<IOnSP20.OnAllPenDataListener> mOnAllPenDataListeners;
    private List<IOnSP20.OnPenButtonListener> mOnPenButtonListeners;
    private List<IOnSP20.OnPenPowerChangeListener> mOnPenPowerChangeListeners;
    private List<IOnSP20.OnPenChargingChangeListener> mOnPenChargingChangeListeners;
    private List<IOnSP20.OnMouseDataListener> mOnMouseDataListeners;
    private List<IOnSP20.OnPenSignalListener> mOnPenSignalListeners;
    private List<IOnSP20.OnConnectingTimeListener> mOnConnectingTimeListeners;
    private List<IOnSP20.OnSupportIntoConnectingStatusListener> mOnSupportIntoConnectingStatusListeners;

    /**
     * Time of the current gesture's first sample; 0 means no gesture has started.
     */
    private long mPreTime = 0L;
    /**
     * While either flag is true, handleMouseData skips the timing logic until WHAT_ON_CLICK_UP
     * clears both flags.
     */
    private boolean mIsLongClick = false;
    private boolean mIsClick = false;

    public SP20Manager(Context context) {
        mGson = new Gson();

        mOnPenConnectStateListeners = new ArrayList<>();
        mOnPenHolderVersionListeners = new ArrayList<>();
        mOnAllPenDataListeners = new ArrayList<>();
        mOnPenButtonListeners = new ArrayList<>();
        mOnPenPowerChangeListeners = new ArrayList<>();
        mOnPenChargingChangeListeners = new ArrayList<>();
        // Copy-on-write because this list is iterated both on the delivering thread and on the
        // main thread, and iteration runs over a snapshot while other threads add or remove. The
        // other lists are iterated only through mHandler on the main thread.
        mOnMouseDataListeners = new CopyOnWriteArrayList<>();
        mOnPenSignalListeners = new ArrayList<>();
        mOnConnectingTimeListeners = new ArrayList<>();
        mOnSupportIntoConnectingStatusListeners = new ArrayList<>();

        // Binding starts in the constructor, so events can arrive as soon as the service connects.
        mSP20ConnectManager = new SP20ConnectManager(context, this);
        mSP20ConnectManager.bindService();
    }

    @Override
    public void onSmartPen20Event(String json, int mode, int type) {
        if (mode == 1 && type == 4) { // 笔数据事件直接在回调线程处理
            // The parsed object goes to onMouseData right away; the raw JSON goes to the timer and
            // is parsed again when a click or long click fires.
            handlePenEvent(mGson.fromJson(json, ListenerMouseData.class));
            handleMouseData(json);
        } else {
            // Posting moves every non-mouse listener call onto the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleListenerEvent(json, mode, type);
                }
            });
        }
    }


    /**
     * Empties every list before unbinding, so no listener in these lists is called after this.
     */
    public void onDestroy() {
        mOnPenConnectStateListeners.clear();
        mOnPenHolderVersionListeners.clear();
        mOnAllPenDataListeners.clear();
        mOnPenButtonListeners.clear();
        mOnPenPowerChangeListeners.clear();
        mOnPenChargingChangeListeners.clear();
        mOnMouseDataListeners.clear();
        mOnPenSignalListeners.clear();
        mOnConnectingTimeListeners.clear();
        mOnSupportIntoConnectingStatusListeners.clear();
        mSP20ConnectManager.unbindService();
    }

    public void postRequestEvent(BaseEvent event) {
        // mode and type are sent beside the JSON and are read from the event itself.
        String json = mGson.toJson(event);
        mSP20ConnectManager.sendSmartPen20Event(json, event.getMode(), event.getType());
    }

    /**
     * Runs on the main looper, so onClick and onLongClick run on the main thread while onMouseData
     * does not. WHAT_ON_CLICK sets mIsClick so later samples queue no further click.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_CLICK:
                    mIsClick = true;
                    handleClickPenEvent(mGson.fromJson((String) msg.obj, ListenerMouseData.class));
                    break;
                case WHAT_ON_LONG_CLICK:
                    handleLongClickPenEvent(mGson.fromJson((String) msg.obj, ListenerMouseData.class));
                    break;
                case WHAT_ON_CLICK_UP:
                    mIsLongClick = false;
                    mIsClick = false;
                    mPreTime = 0L;
                    break;
            }
        }
    };

    // click 和 long click 处理
    private void handleMouseData(String mouseData) {
        // Example: the first sample at t=1000 only sets mPreTime. A second sample at t=1100 gives
        // delTime 100, so a click is queued for t=1300. If no sample follows, the click runs, then
        // the reset. If samples continue to t=1600, delTime is 600 > 500: the pending click is
        // dropped and the long click is sent at once.
        if (!mIsLongClick && !mIsClick) {
            long timeNow = System.currentTimeMillis();
            if (mPreTime != 0L) {
                long delTime = timeNow - mPreTime;
                if (delTime > LONG_CLICK_TIME) { // 按住
                    // Each short sample replaces the queued click, so a click fires only once
                    // samples stop for 200 ms. A single sample alone never produces a click.
                    mHandler.removeMessages(WHAT_ON_CLICK);
                    sendHandleMessages(WHAT_ON_LONG_CLICK, mouseData);
                    mIsLongClick = true;
                    // After a long click, mPreTime returns to 0 and mIsLongClick blocks re-entry
                    // until the reset message runs.
                    mPreTime = 0L;
                } else { // 点击
                    mHandler.removeMessages(WHAT_ON_CLICK);
                    sendHandleMessages(WHAT_ON_CLICK, mouseData, CLICK_UP_TIME);
                }
            }
            if (mPreTime == 0L) {
                mPreTime = timeNow;
            }
        }
        // Every sample, even a flagged one, pushes back the reset. The click and the reset share
        // the same 200 ms delay and the click is queued first, so the click runs before the reset.
        mHandler.removeMessages(WHAT_ON_CLICK_UP);
        mHandler.sendEmptyMessageDelayed(WHAT_ON_CLICK_UP, mIsLongClick ? LONG_CLICK_TIME + 300 : CLICK_UP_TIME);
    }

    private void sendHandleMessages(int what, String object) {
        // Zero delay: a long click is dispatched on the next main-loop pass.
        sendHandleMessages(what, object, 0L);
    }

    private void sendHandleMessages(int what, String object, long delayMillis) {
        Message msg = new Message();
        msg.obj = object;
        msg.what = what;
        // Parsing waits until the message is handled, so the JSON string is what crosses threads.
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    //公共处理
    private void handleListenerEvent(String object, int mode, int type) {
        // Only mode 1 is dispatched, and unknown types are dropped. Type 4 never gets here because
        // onSmartPen20Event diverts it first.
        if (mode == 1) {
            if (type == 0) { // 电量变更事件
                handlePenEvent(mGson.fromJson(object, ListenerPenPowerChange.class));
            } else if (type == 1) { // 按键点击事件
                handlePenEvent(mGson.fromJson(object, ListenerPenButton.class));
            } else if (type == 2) { // 充电状态变更事件
                handlePenEvent(mGson.fromJson(object, ListenerPenChargingChange.class));
            } else if (type == 3) { // 所有笔ID事件
                handlePenEvent(mGson.fromJson(object, ListenerAllPen.class));
            } else if (type == 5) { // 笔连接状态变更事件
                handlePenEvent(mGson.fromJson(object, ListenerPenConnectState.class));
            } else if (type == 6) { // 返回充电套版本号事件
                handlePenEvent(mGson.fromJson(object, ListenerPenHolderVersion.class));
            } else if (type == 7) { // 无线信号事件
                handlePenEvent(mGson.fromJson(object, ListenerPenSignal.class));
            } else if (type == 8) { // 进入自动连接耗时事件
                handlePenEvent(mGson.fromJson(object, ListenerConnectingTimer.class));
            } else if (type == 9) { // 获取系统是否支持自动连接
                handlePenEvent(mGson.fromJson(object, ListenerSupportConnecting.class));
            }
        }
    }

    /**
     * The handlePenEvent overload is chosen by the static type of the parsed model class, so each
     * branch above reaches exactly one listener list.
     */
    private void handlePenEvent(ListenerPenSignal signal) {
        for (IOnSP20.OnPenSignalListener listener : mOnPenSignalListeners) {
            listener.onPenSignal(signal);
        }
    }

    private void handlePenEvent(ListenerPenConnectState event) {
        for (IOnSP20.OnPenConnectStateListener listener : mOnPenConnectStateListeners) {
            listener.onPenConnectState(event);
        }
    }

    /**
     * Called on the thread that delivered onSmartPen20Event, not on the main thread.
     */
    private void handlePenEvent(ListenerMouseData event) {
        for (IOnSP20.OnMouseDataListener listener : mOnMouseDataListeners) {
            listener.onMouseData(event);
        }
    }

    private void handleClickPenEvent(ListenerMouseData event) {
        for (IOnSP20.OnMouseDataListener listener : mOnMouseDataListeners) {
            listener.onClick(event);
        }
    }

    private void handleLongClickPenEvent(ListenerMouseData event) {
        for (IOnSP20.OnMouseDataListener listener : mOnMouseDataListeners) {
            listener.onLongClick(event);
        }
    }

    private void handlePenEvent(ListenerPenPowerChange event) {
        for (IOnSP20.OnPenPowerChangeListener listener : mOnPenPowerChangeListeners) {
            listener.onPenPowerChange(event);
        }
    }

    private void handlePenEvent(ListenerPenButton event) {
        for (IOnSP20.OnPenButtonListener listener : mOnPenButtonListeners) {
            listener.onPenButton(event);
        }
    }

    private void handlePenEvent(ListenerPenChargingChange event) {
        for (IOnSP20.OnPenChargingChangeListener listener : mOnPenChargingChangeListeners) {
            listener.onPenChargingChange(event);
        }
    }

    private void handlePenEvent(ListenerAllPen event) {
        for (IOnSP20.OnAllPenDataListener listener : mOnAllPenDataListeners) {
            listener.onAllPenData(event);
        }
        // One-shot: listeners are cleared after one delivery, so a caller must add its listener
        // again before each request. An event that arrives with no listener registered reaches
        // nobody.
        mOnAllPenDataListeners.clear();
    }

    private void handlePenEvent(ListenerPenHolderVersion event) {
        for (IOnSP20.OnPenHolderVersionListener listener : mOnPenHolderVersionListeners) {
            listener.onPenHolderVersion(event);
        }
        // One-shot like the all-pen list; cleared after each version event.
        mOnPenHolderVersionListeners.clear();
    }

    private void handlePenEvent(ListenerConnectingTimer event) {
        for (IOnSP20.OnConnectingTimeListener listener : mOnConnectingTimeListeners) {
            // Only the start time and elapsed time are passed, not the event object.
            listener.onConnectingTime(event.getStartTime(), event.getTime());
        }
        mOnConnectingTimeListeners.clear();
    }

    private void handlePenEvent(ListenerSupportConnecting event) {
        for (IOnSP20.OnSupportIntoConnectingStatusListener listener : mOnSupportIntoConnectingStatusListeners) {
            listener.onSupportResult(event.isSupport());
        }
        // One-shot; each listener gets a single support result and is then dropped.
        mOnSupportIntoConnectingStatusListeners.clear();
    }

    /**
     * Routes by the first matching interface in this chain. A listener that implements several
     * interfaces joins only the first matching list. There is no duplicate check, so adding the
     * same listener twice delivers every event to it twice.
     */
    public void addSP20Listener(IOnSP20.OnBaseListener listener) {
        if (listener instanceof IOnSP20.OnPenConnectStateListener) {
            mOnPenConnectStateListeners.add((IOnSP20.OnPenConnectStateListener) listener);
        } else if (listener instanceof IOnSP20.OnPenHolderVersionListener) {
            mOnPenHolderVersionListeners.add((IOnSP20.OnPenHolderVersionListener) listener);
        } else if (listener instanceof IOnSP20.OnAllPenDataListener) {
            mOnAllPenDataListeners.add((IOnSP20.OnAllPenDataListener) listener);
        } else if (listener instanceof IOnSP20.OnPenButtonListener) {
            mOnPenButtonListeners.add((IOnSP20.OnPenButtonListener) listener);
        } else if (listener instanceof IOnSP20.OnPenPowerChangeListener) {
            mOnPenPowerChangeListeners.add((IOnSP20.OnPenPowerChangeListener) listener);
        } else if (listener instanceof IOnSP20.OnPenChargingChangeListener) {
            mOnPenChargingChangeListeners.add((IOnSP20.OnPenChargingChangeListener) listener);
        } else if (listener instanceof IOnSP20.OnMouseDataListener) {
            mOnMouseDataListeners.add((IOnSP20.OnMouseDataListener) listener);
        } else if (listener instanceof IOnSP20.OnPenSignalListener) {
            mOnPenSignalListeners.add((IOnSP20.OnPenSignalListener) listener);
        } else if (listener instanceof IOnSP20.OnConnectingTimeListener) {
            mOnConnectingTimeListeners.add((IOnSP20.OnConnectingTimeListener) listener);
        } else if (listener instanceof IOnSP20.OnSupportIntoConnectingStatusListener) {
            mOnSupportIntoConnectingStatusListeners.add((IOnSP20.OnSupportIntoConnectingStatusListener) listener);
        }
    }

    /**
     * Uses the same order as addSP20Listener, so removal finds the list the listener was added to.
     * List.remove(Object) drops only the first occurrence, so a listener added twice needs two
     * removals.
     */
    public void removeSP20Listener(IOnSP20.OnBaseListener listener) {
        if (listener instanceof IOnSP20.OnPenConnectStateListener) {
            mOnPenConnectStateListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnPenHolderVersionListener) {
            mOnPenHolderVersionListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnAllPenDataListener) {
            mOnAllPenDataListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnPenButtonListener) {
            mOnPenButtonListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnPenPowerChangeListener) {
            mOnPenPowerChangeListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnPenChargingChangeListener) {
            mOnPenChargingChangeListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnMouseDataListener) {
            mOnMouseDataListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnPenSignalListener) {
            mOnPenSignalListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnConnectingTimeListener) {
            mOnConnectingTimeListeners.remove(listener);
        } else if (listener instanceof IOnSP20.OnSupportIntoConnectingStatusListener) {
            mOnSupportIntoConnectingStatusListeners.remove(listener);
        }
    }

}
