/*
 * Runs active-pen support as a sticky service. onCreate enters the foreground on Android O and
 * later and registers for pen plug-in and plug-out broadcasts, and the start action initialises
 * the SP20 pen library and attaches click and charging listeners. The static pen list and charging
 * map are the shared state: an all-pen data query fills them, plug-out clears them, and the static
 * helpers read them per MotionEvent to tell pen, eraser and finger input apart. Charging changes
 * drive a floating tool panel: a pen reporting state 1 opens it, and it closes once every known
 * pen is back at state 0.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.renvivex.smartpen.sp20.IOnSP20;
import com.renvivex.smartpen.sp20.SP20;
import com.renvivex.smartpen.sp20.model.data.SmartPen20;
import com.renvivex.smartpen.sp20.model.listener.ListenerAllPen;
import com.renvivex.smartpen.sp20.model.listener.ListenerMouseData;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenChargingChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivePenService extends Service {
    private static final String TAG = ActivePenService.class.getSimpleName();
    private String mNotificationId = "ezwrite";
    private String mNotificationName = "ezwrite_notification";
    private NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * Delay in milliseconds between initialising the pen library and the first pen query.
     */
    private int mDelayTime = 3000;

    /**
     * Colour ids of the connected pens, sorted ascending after each query; static so the static
     * event helpers share it with the service instance.
     */
    private static List<Integer> mPenList = new ArrayList<>();

    /**
     * Keyed by pen id. A pen at state 0 has an entry and a pen at state 1 has none, so the map
     * size counts the pens at state 0.
     */
    private static HashMap<String, Integer> mChargingState = new HashMap<String, Integer>();

    public static final String ACTION_START_ACTIVE_PEN = "com.brarovex.ifp.ezwrite_cloud.action_start_active_pen";

    public static final String ACTION_ACTIVE_PEN_SHORT_CLICK = "com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click";

    public static final String ACTION_ACTIVE_PEN_PLUGIN = "com.renvivex.HID.ADDDEVICES";

    public static final String ACTION_ACTIVE_PEN_PLUGOUT = "com.renvivex.HID.REMOVEDEVICES";

    public static final String ACTION_OPEN_FLOATING_TOOL = "com.brarovex.ifp.ezwrite.sidebar.open.floatingtool";

    public static final String ACTION_CLOSE_FLOATING_TOOL = "com.brarovex.ifp.ezwrite.sidebar.close.floatingtool";


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(mNotificationId, mNotificationName, NotificationManager.IMPORTANCE_MIN);
            mNotificationManager.createNotificationChannel(notificationChannel);

            startForeground(1, getNotification(mContext));
        }

        registerPlugAndPlayReceiver();
    }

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
            // A null intent makes getAction throw here; like any failure during initialisation it
            // is only logged, and the service still returns START_STICKY.
            if (ACTION_START_ACTIVE_PEN.equals(intent.getAction())) {
                initializeActivePen();
            }
        } catch (Exception e) {
            EzLog.d(TAG, e.toString());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initializeActivePen() {
        // Listeners are added only after the library is initialised; the delayed query runs only
        // if nothing has filled the pen list by then.
        SP20.I.init(mContext);
        SP20.I.setMouseData(true);
        SP20.I.setSP20SpotlightEnable(true);
        SP20.I.addSP20Listener(mMouseDataListener);
        SP20.I.addSP20Listener(chargingChangeListener);

        new Handler().postDelayed(mPostActivePenState, mDelayTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SP20.I.onDestroy();
        unregisterReceiver(mPlugAndPlayReceiver);
    }

    public static int getActivePenColorId(MotionEvent event) {
        return SP20.I.getTouchType(event);
    }

    public static boolean isActivePenEraser(MotionEvent event) {
        return SP20.I.isEraserButtonPressed(event);
    }

   private void openFloatingTool() {
       Intent intent = new Intent();
       intent.setAction(ACTION_OPEN_FLOATING_TOOL);

       int width = mContext.getResources().getDimensionPixelSize(R.dimen.floating_tool_button_panel_width);
       int height = mContext.getResources().getDimensionPixelSize(R.dimen.floating_tool_button_panel_height);

       // Places the panel at the bottom-right: screen size divided by the scale factor, minus the
       // panel size, in integer arithmetic. For a 3840x2160 screen at scale 2 with a 200x100
       // panel, x = 1920 - 200 = 1720 and y = 1080 - 100 = 980.
       int x = ScreenUtil.get().width() / ScreenUtil.get().scale()- width;
       int y = ScreenUtil.get().height() / ScreenUtil.get().scale()- height;

       intent.putExtra("centerx", x);
       intent.putExtra("centery", y);
       intent.setPackage(getPackageName());

       sendBroadcast(intent);
   }

   private void closeFloatingTool() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE_FLOATING_TOOL);
        intent.setPackage(getPackageName());

        sendBroadcast(intent);
   }

    /**
     * Whether the event's touch type matches one of the known active pens
     */
   public static boolean isActivePenEvent(MotionEvent event) {
       // Compares the event's touch type with the stored colour ids of a one- or two-pen list.
       int touchType = getActivePenColorId(event);

       // Return false directly if pen list is empty
       if (mPenList.size() == 0) {
           EzLog.d(TAG, "There is no active pen.");
           return false;
       }

       if (mPenList.size() == 1) {
           return mPenList.get(0) == touchType;
       }

       if (mPenList.size() == 2) {
           return mPenList.get(0) == touchType || mPenList.get(1) == touchType;
       }

       return false;
   }

    /**
     * Whether is hand writing event
     * Return true if no active pen plugged in
     */
   public static boolean isHandWritingEvent(MotionEvent event) {
       // With no active pen every event counts as handwriting; otherwise an event is handwriting
       // only when it matches no known pen colour and the eraser button is not pressed.
       if (!Utility.hasActivePen()) {
           return true;
       }

       return !isActivePenEvent(event) && !isActivePenEraser(event);
   }

   public static boolean isFirstActivePen(int penColorId) {
       if(mPenList.size() == 0) {
           EzLog.d(TAG, "There is no active pen.");

           // Return false directly if pen list is empty
           return  false;
       }

       // Because the list is sorted ascending, the first pen has the lowest colour id; for ids 3
       // and 7, only 3 returns true.
       return penColorId == mPenList.get(0);
   }

   private void queryActivePenData() {
       SP20.I.requestAllPenData(mAllPenDataListener);
   }

   private Runnable mPostActivePenState = new Runnable() {
        @Override
        public void run() {
            if(mPenList.size() == 0) {
                queryActivePenData();
            }
        }
    };

   private IOnSP20.OnAllPenDataListener mAllPenDataListener = new IOnSP20.OnAllPenDataListener() {
        @Override
        public void onAllPenData(ListenerAllPen listenerAllPen) {
            EzLog.d(TAG,"Get all pen information：" + listenerAllPen.getSmartPen20());
            // Dual pen colours are reset to black and the fixed second colour on every query
            // result, before the empty check, so even a result with no pens resets them.
            SharedPreferencesHelper.setDualPenColors(Color.BLACK, 0xFFFD2E3A);

            List<SmartPen20> smartPen20 = listenerAllPen.getSmartPen20();
            // Return directly if no pen plugged in
            if (smartPen20.size() == 0) {
                return;
            }

            // The list is rebuilt, but charging entries are only added or overwritten, so ids from
            // earlier queries stay in the map until plug-out clears it.
            mPenList.clear();
            for ( int i = 0; i < smartPen20.size(); i++ ) {
                // When plug in pen, initialize its charging state to 0
                mChargingState.put(smartPen20.get(i).getPenId(), 0);
                mPenList.add(smartPen20.get(i).getPenColorId());
            }
            Collections.sort(mPenList);
        }
    };

    private IOnSP20.OnMouseDataListener mMouseDataListener = new IOnSP20.OnMouseDataListener() {
        @Override
        public void onMouseData(ListenerMouseData listenerMouseData) {
        }

        @Override
        public void onClick(ListenerMouseData listenerMouseData) {
            EzLog.d(TAG, "onClick, penColorId:" + listenerMouseData.getSmartPen20().getPenColorId());
            // A click before any pen is known triggers a query; either way the broadcast carries
            // the clicked pen's colour id as the penColorId extra.
            if(mPenList.size() == 0) {
                queryActivePenData();
            }

            Intent intent = new Intent();
            intent.setAction(ACTION_ACTIVE_PEN_SHORT_CLICK);
            intent.putExtra("penColorId", listenerMouseData.getSmartPen20().getPenColorId());
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onLongClick(ListenerMouseData listenerMouseData) {
        }
    };

    private IOnSP20.OnPenChargingChangeListener chargingChangeListener = new IOnSP20.OnPenChargingChangeListener() {
        @Override
        public void onPenChargingChange(ListenerPenChargingChange listenerPenChargingChange) {
            EzLog.d(TAG, "onPenChargingChange: " + listenerPenChargingChange.getSmartPen20().getChargingState());

            int chargingState = listenerPenChargingChange.getSmartPen20().getChargingState();
            String penId = listenerPenChargingChange.getSmartPen20().getPenId();
            EzLog.d(TAG, "charging state = " + chargingState + ", penId = " + penId);

            // The query may fill the list later, but the comparisons below use the list and map
            // sizes as they are now.
            if (mPenList.size() == 0) {
                queryActivePenData();
            }

            // Example with two pens after a query, both mapped at 0. Pen A reports 1, is removed,
            // the map size drops to 1 and the tool opens. When A reports 0, size 1 is below 2, so
            // A is put back; the size reaches 2, and the colours are reset and the tool closed. A
            // state-0 report when the map is already as large as the list only logs.
            if (0 == chargingState) {
                if (mChargingState.size() < mPenList.size()) {
                    mChargingState.put(penId, 0);
                    if (mChargingState.size() == mPenList.size()) {
                        SharedPreferencesHelper.setDualPenColors(Color.BLACK, 0xFFFD2E3A);
                        closeFloatingTool();
                        EzLog.d(TAG, "Close floating tool");
                    }
                } else {
                    EzLog.d(TAG, "Charging state change error");
                }
            } else if (1 == chargingState) {
                // Removing the entry marks this pen as being at state 1; the open broadcast is
                // sent on every state-1 report.
                if(mChargingState.containsKey(penId)) {
                    mChargingState.remove(penId);
                }

                openFloatingTool();
            } else {
                EzLog.d(TAG, "Invalid charging state");
            }
        }
    };

    private BroadcastReceiver mPlugAndPlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Plug-in triggers a fresh query. Plug-out clears both the list and the charging map,
            // so no pen events are recognised until a later query reports the pens again.
            if(ACTION_ACTIVE_PEN_PLUGIN.equals(action)) {
                EzLog.d(TAG, "ACTION_ACTIVE_PEN_PLUGIN");
                queryActivePenData();
            }
            else if(ACTION_ACTIVE_PEN_PLUGOUT.equals(action)) {
                EzLog.d(TAG, "ACTION_ACTIVE_PEN_PLUGOUT");
                mPenList.clear();
                mChargingState.clear();
            }
        }
    };

    private void registerPlugAndPlayReceiver() {
        EzLog.d(TAG, "registerPlugAndPlayReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ACTIVE_PEN_PLUGIN);
        intentFilter.addAction(ACTION_ACTIVE_PEN_PLUGOUT);
        // Registered once in onCreate, matching the single unregisterReceiver call in onDestroy.
        registerReceiver(mPlugAndPlayReceiver, intentFilter);
    }
}
