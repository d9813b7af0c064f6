/*
 * Lazily builds one shared wrapper around the system "bluetooth_manager" binder service and
 * answers whether a Bluetooth device exists. The query is looked up by name on IBluetoothManager
 * at run time through reflection. Any reflective failure is logged, and the answer falls back to
 * false.
 */
package com.telteren.android.tv.iapi;

import android.bluetooth.IBluetoothManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class IstBluetoothManager {
    public static final String TAG = "ISTBluetoothManager";
    private IBluetoothManager mService = null;
    private static IstBluetoothManager sIstBluetoothManager;
    static final Object mInstanceSync = new Object();
    public final static String ACTION_BLUETOOTH_ADDED = "com.privevel.broadcast.bluetooth.added";
    public final static String ACTION_BLUETOOTH_REMOVED = "com.privevel.broadcast.bluetooth.removed";
    /**
     * Property key whose expected values are the two constants below, "on" and "off".
     */
    public final static String PERSIST_IST_BLUETOOTH_LOADED = "persist.ist.bluetooth.loaded";
    public final static String BLUETOOTH_DEVICE_LOADED = "on";
    public final static String BLUETOOTH_DEVICE_UNLOADED = "off";

    private IstBluetoothManager(IBluetoothManager service) {
        mService = service;
    }

    public static IstBluetoothManager getInstance() {
        // The null check runs outside the lock, and the lock only wraps the service lookup and
        // construction.
        if (sIstBluetoothManager == null) {
            synchronized (mInstanceSync) {
                IBinder b = ServiceManager.getService("bluetooth_manager");
                sIstBluetoothManager = new IstBluetoothManager(
                        IBluetoothManager.Stub.asInterface(b));
            }
        }
        return sIstBluetoothManager;
    }

    public boolean isBluetoothDeviceExist() {
        boolean isExist = false;
        try {
            // Calls the no-argument method on mService and unboxes its Boolean. A missing method,
            // an access error or an exception thrown inside the call lands in the catch, and
            // isExist stays false.
            isExist = (Boolean) IBluetoothManager.class.getMethod("isBluetoothDeviceExist").invoke(mService);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            Log.d("IstBluetoothManager", "bluetoothManager exception::" + e.toString());
        }
        return isExist;
    }

}
