// Stand-in for com.brarovex.devicejoinservice.IDeviceJoinService (AIDL of the vendor's device join (duo mode) system service,
// not served): AIDL-style interface with only the members this project calls.
// In-process binders only: asInterface has no Parcel proxy for a remote binder.
package com.brarovex.devicejoinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceJoinService extends IInterface {
    /** JSON array of the joined devices: objects with remoteIp, mac, joinMode, adjacentSide. */
    String getJointDevices() throws RemoteException;

    /** Delivers action with extra on the joined device with that mac, to package pkg. */
    boolean sendMessage(String mac, String pkg, String action, String extra) throws RemoteException;

    /** Starts activity of pkg on the joined device with that mac, passing extra. */
    void startAppRemote(String mac, String pkg, String activity, String extra) throws RemoteException;

    /**
     * No onTransact here, unlike a generated Stub, so calls from another process never reach these
     * methods.
     */
    abstract class Stub extends Binder implements IDeviceJoinService {
        private static final String DESCRIPTOR = "com.brarovex.devicejoinservice.IDeviceJoinService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceJoinService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceJoinService) {
                return (IDeviceJoinService) iin;
            }
            throw new UnsupportedOperationException("no cross-process proxy for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
