// Stand-in for com.renvivex.smartpen.aidl.ISmartPen20Service (AIDL of the device's smart pen system service,
// not served): AIDL-style interface with only the members this project calls.
// In-process binders only: asInterface has no Parcel proxy for a remote binder.
package com.renvivex.smartpen.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartPen20Service extends IInterface {
    void requestConnect(ISmartPen20Listener listener) throws RemoteException;

    void sendSmartPen20Event(String json, int mode, int type) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, no onTransact: incoming transactions reach no method.
     */
    abstract class Stub extends Binder implements ISmartPen20Service {
        private static final String DESCRIPTOR = "com.renvivex.smartpen.aidl.ISmartPen20Service";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartPen20Service asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISmartPen20Service) {
                return (ISmartPen20Service) iin;
            }
            throw new UnsupportedOperationException("no cross-process proxy for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
