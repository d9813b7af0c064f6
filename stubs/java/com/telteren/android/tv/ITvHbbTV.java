// Stand-in for the TV service's ITvHbbTV binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** HbbTV settings and key routing. */
public interface ITvHbbTV extends IInterface {
    boolean isHbbTVEnabled() throws RemoteException;
    boolean isAnyHbbTVApplicationRunning() throws RemoteException;
    boolean hbbtvKeyHandler(int keyCode) throws RemoteException;
    boolean getStoreCookiesEnable() throws RemoteException;
    void setStoreCookiesEnable(boolean enable) throws RemoteException;
    boolean setHbbTVOnOff(boolean enable) throws RemoteException;
    boolean getHbbTVOnOff() throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements ITvHbbTV {
        static final String DESCRIPTOR = "com.telteren.android.tv.ITvHbbTV";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvHbbTV asInterface(IBinder obj) {
            // Null for a remote binder, where generated AIDL code returns a proxy.
            return obj == null ? null : (ITvHbbTV) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
