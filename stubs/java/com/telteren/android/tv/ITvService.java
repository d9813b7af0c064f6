// Stand-in for the TV service's ITvService binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.telteren.android.tv.iapi.IIstEvent;

/** The TV service root: hands out its sub-services. */
public interface ITvService extends IInterface {
    ITvCa getTvCa() throws RemoteException;
    ITvChannel getTvChannel() throws RemoteException;
    ITvHbbTV getTvHbbTV() throws RemoteException;
    ITvOad getTvOad() throws RemoteException;
    IIstEvent getIstEvent() throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements ITvService {
        static final String DESCRIPTOR = "com.telteren.android.tv.ITvService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvService asInterface(IBinder obj) {
            // Null for a remote binder, where generated AIDL code returns a proxy.
            return obj == null ? null : (ITvService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
