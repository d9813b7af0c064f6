// Stand-in for the device's smart pen system service (package com.renvivex.osservice, bound with
// action com.renvivex.osservice.hardware.smartpen20; not served): keeps the paired pens and the
// switches the app sets, answers SP20's requests with the listener events of the same JSON
// protocol, and lets a test make a pen click or change its charging state.
package com.renvivex.smartpen.stub;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.*;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.renvivex.smartpen.aidl.ISmartPen20Listener;
import com.renvivex.smartpen.aidl.ISmartPen20Service;
import com.renvivex.smartpen.sp20.SP20;
import com.renvivex.smartpen.sp20.model.data.SmartPen20;
import com.renvivex.smartpen.sp20.model.listener.BaseListenerEvent;
import com.renvivex.smartpen.sp20.model.listener.ListenerAllPen;
import com.renvivex.smartpen.sp20.model.listener.ListenerConnectingTimer;
import com.renvivex.smartpen.sp20.model.listener.ListenerMouseData;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenChargingChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenConnectState;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenHolderVersion;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenSignal;
import com.renvivex.smartpen.sp20.model.listener.ListenerSupportConnecting;
import com.renvivex.smartpen.sp20.model.send.SendDisconnectPenEvent;
import com.renvivex.smartpen.sp20.model.send.SendMouseEvent;
import com.renvivex.smartpen.sp20.model.send.SendMouseIconEvent;
import com.renvivex.smartpen.sp20.model.send.SendSpotlightEnableEvent;
import com.renvivex.smartpen.utils.SmartPenAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartPen20ServiceStandIn extends Service {
    public static final String ACTION = "com.renvivex.osservice.hardware.smartpen20";
    public static final String PACKAGE = "com.renvivex.osservice";
    /** Length of the pairing window opened by a request to enter pairing mode. */
    private static final int CONNECTING_SECONDS = 60;

    private final Gson mGson = new Gson();
    private final List<ISmartPen20Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, SmartPen20> mPens = new LinkedHashMap<>();
    private final String mHolderVersion;
    private boolean mMouseOn;
    private boolean mMouseIconShown;
    private boolean mSpotlightEnabled;
    private boolean mPageUpDownEnabled;
    private long mConnectingStart;

    public SmartPen20ServiceStandIn() {
        mHolderVersion = "1.0.0";
    }

    /**
     * The real service runs in package com.renvivex.osservice, so a client reaches it across
     * processes through a generated AIDL proxy. The ISmartPen20Service.Stub used here has no
     * Parcel proxy and no onTransact, so this binder serves only a client bound in the same
     * process. For a binder from another process, asInterface throws UnsupportedOperationException
     * instead of returning a proxy.
     */
    private final ISmartPen20Service.Stub mBinder = new ISmartPen20Service.Stub() {
        @Override
        public void requestConnect(ISmartPen20Listener listener) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void sendSmartPen20Event(String json, int mode, int type) {
            if (mode == MODE_SEND) {
                onRequest(json, type);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private synchronized void onRequest(String json, int type) {
        switch (type) {
            case TYPE_SEND_GET_ALL_PENS:
                ListenerAllPen allPen = new ListenerAllPen();
                allPen.setSmartPen20(new ArrayList<>(mPens.values()));
                emit(allPen);
                break;
            case TYPE_SEND_MOUSE_DATA:
                mMouseOn = mGson.fromJson(json, SendMouseEvent.class).isOn();
                break;
            case TYPE_SEND_MOUSE_ICON_DATA:
                mMouseIconShown = mGson.fromJson(json, SendMouseIconEvent.class).isShow();
                break;
            case TYPE_SEND_SPOTLIGHT_ENABLE:
                SendSpotlightEnableEvent enable = mGson.fromJson(json, SendSpotlightEnableEvent.class);
                if (enable.getEnableType() == SendSpotlightEnableEvent.PAGE_UP_PAGE_DOWN) {
                    mPageUpDownEnabled = enable.isEnable();
                } else {
                    mSpotlightEnabled = enable.isEnable();
                }
                break;
            case TYPE_SEND_DISCONNECT_PEN:
                SmartPen20 pen = mPens.remove(mGson.fromJson(json, SendDisconnectPenEvent.class).getPenId());
                if (pen != null) {
                    emitConnectState(pen, false);
                }
                break;
            case TYPE_SEND_PEN_HOLDER_VERSION:
                ListenerPenHolderVersion version = new ListenerPenHolderVersion();
                version.setVersion(mHolderVersion);
                emit(version);
                break;
            case TYPE_SEND_PEN_SIGNAL:
                for (SmartPen20 p : mPens.values()) {
                    ListenerPenSignal signal = new ListenerPenSignal();
                    signal.setSmartPen20(p);
                    emit(signal);
                }
                break;
            case TYPE_SEND_INTO_CONNECTING_STATUS:
                mConnectingStart = System.currentTimeMillis();
                break;
            case TYPE_SEND_GET_CONNECTING_TIME:
                ListenerConnectingTimer timer = new ListenerConnectingTimer();
                timer.setStartTime(mConnectingStart);
                timer.setTime(remainingConnectingSeconds());
                emit(timer);
                break;
            case TYPE_SEND_IS_SUPPORT_CONNECTING_STATUS:
                ListenerSupportConnecting support = new ListenerSupportConnecting();
                support.setSupport(true);
                emit(support);
                break;
        }
    }

    /**
     * A pen pairs with the holder: it sits in the holder (charging) at full power; reported as
     * connected. Returns the pen so a test can change more of its state.
     */
    public synchronized SmartPen20 addPen(String penId, int penColorId) {
        SmartPen20 pen = new SmartPen20();
        pen.setPenId(penId);
        pen.setPenColorId(penColorId);
        pen.setPenType(SP20.PEN_TYPE_SP20A);
        pen.setPenPower(SP20.POWER_HIGH);
        pen.setChargingState(SP20.CHARGING);
        mPens.put(penId, pen);
        mConnectingStart = 0L;
        emitConnectState(pen, true);
        return pen;
    }

    /**
     * A short click of the pen in mouse mode: a down and an up sample at one point. Returns false
     * (nothing sent) while mouse mode is off, as the pen then sends no mouse data.
     */
    public synchronized boolean emitShortClick(String penId, int rawX, int rawY) {
        SmartPen20 pen = requirePen(penId);
        if (!mMouseOn) {
            return false;
        }
        for (int action : new int[]{SmartPenAction.ACTION_SMARTPEN_DOWN, SmartPenAction.ACTION_SMARTPEN_UP}) {
            ListenerMouseData data = new ListenerMouseData();
            data.setSmartPen20(pen);
            data.setRawX(rawX);
            data.setRawY(rawY);
            data.setAction(action);
            emit(data);
        }
        return true;
    }

    /** The pen is put into (SP20.CHARGING) or taken out of (SP20.NOT_CHARGING) the holder. */
    public synchronized void emitChargingChange(String penId, int chargingState) {
        SmartPen20 pen = requirePen(penId);
        pen.setChargingState(chargingState);
        ListenerPenChargingChange change = new ListenerPenChargingChange();
        change.setSmartPen20(pen);
        emit(change);
    }

    public synchronized boolean isMouseOn() {
        return mMouseOn;
    }

    public synchronized boolean isSpotlightEnabled() {
        return mSpotlightEnabled;
    }

    private int remainingConnectingSeconds() {
        if (mConnectingStart == 0L) {
            return 0;
        }
        long left = CONNECTING_SECONDS - (System.currentTimeMillis() - mConnectingStart) / 1000L;
        return (int) Math.max(0L, left);
    }

    private SmartPen20 requirePen(String penId) {
        SmartPen20 pen = mPens.get(penId);
        if (pen == null) {
            throw new IllegalArgumentException("no paired pen " + penId);
        }
        return pen;
    }

    private void emitConnectState(SmartPen20 pen, boolean connected) {
        ListenerPenConnectState state = new ListenerPenConnectState();
        state.setSmartPen20(pen);
        state.setSuccess(true);
        state.setConnected(connected);
        emit(state);
    }

    private void emit(BaseListenerEvent event) {
        String json = mGson.toJson(event);
        for (ISmartPen20Listener listener : mListeners) {
            try {
                listener.onSmartPen20Event(json, event.getMode(), event.getType());
            } catch (RemoteException e) {
                mListeners.remove(listener);
            }
        }
    }
}
