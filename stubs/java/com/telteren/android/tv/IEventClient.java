// Stand-in for the TV service's IEventClient binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

/** Event callback a client registers with a TV sub-service. */
public interface IEventClient extends IInterface {
    boolean onEvent(Message msg) throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements IEventClient {
        static final String DESCRIPTOR = "com.telteren.android.tv.IEventClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEventClient asInterface(IBinder obj) {
            // A remote binder gives null here; AIDL-generated stubs return a proxy.
            return obj == null ? null : (IEventClient) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
