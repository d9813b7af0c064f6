package com.brarovex.ifp.ezwrite_cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.brarovex.accountsetting.stub.AccountSettingServiceStandIn;
import com.brarovex.devicejoinservice.stub.DeviceJoinServiceStandIn;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DiagramActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.renvivex.smartpen.stub.SmartPen20ServiceStandIn;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's application for the tests (found by its name, "Test" + App): the panel's system
 * services that the app binds are the stand-ins of stubs/, as on a device.
 */
public class TestApp extends App {
    public static SmartPen20ServiceStandIn pen;
    public static DeviceJoinServiceStandIn deviceJoin;

    @Override
    public void onCreate() {
        pen = new SmartPen20ServiceStandIn();
        deviceJoin = new DeviceJoinServiceStandIn(this, PeerDeviceManager.JOIN_MODE_ADJACENT_HOST,
                PeerDeviceManager.SCREEN_INDEX_RIGHT);
        bind("com.brarovex.accountsetting.apiservice", "com.brarovex.accountsetting",
                new AccountSettingServiceStandIn());
        bind(PeerDeviceManager.ACTION_DEVICE_JOIN_SERVICE, "com.brarovex.devicejoinservice", deviceJoin);
        bind(SmartPen20ServiceStandIn.ACTION, SmartPen20ServiceStandIn.PACKAGE, pen.onBind(null));
        // Each test is a new process, but the app's classes outlive Robolectric's Application: the
        // preferences helper and the pen check would keep an earlier test's preferences and devices.
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "sSharedPreferenceHelper", null);
        ReflectionHelpers.setStaticField(Utility.class, "sHasActivePen", null);
        ReflectionHelpers.setStaticField(Utility.class, "sWatchingInputDevices", false);
        // Static flags as well, so they are cleared for the same reason.
        PostItActivity.sIsAlive = false;
        DiagramActivity.sIsAlive = false;
        // Last, so whatever App.onCreate binds or reads already finds the bindings and reset
        // statics.
        super.onCreate();
    }

    private void bind(String action, String pkg, android.os.IBinder binder) {
        // The component reuses the action as its class name; it names no real class.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(pkg), new ComponentName(pkg, action), binder);
    }
}
