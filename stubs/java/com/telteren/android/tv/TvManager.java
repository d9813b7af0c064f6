// Stand-in for the TV middleware's TvManager (vendor library, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.RemoteException;
import android.os.ServiceManager;

/** Hands out the TV sub-services of the "tv" system service, for managers that do not bind to it. */
public class TvManager {
    private static TvManager sInstance;

    public static synchronized TvManager getInstance() {
        if (sInstance == null) sInstance = new TvManager();
        return sInstance;
    }

    /** The "tv" service; null when the device has none, like ServiceManager. */
    private static ITvService service() {
        return ITvService.Stub.asInterface(ServiceManager.getService(TvServiceBinder.TV_SERVICE));
    }

    public ITvHbbTV getTvHbbTV() {
        try {
            ITvService s = service();
            return s == null ? null : s.getTvHbbTV();
        } catch (RemoteException e) {
            return null;
        }
    }

    public ITvChannel getTvChannel() {
        try {
            ITvService s = service();
            return s == null ? null : s.getTvChannel();
        } catch (RemoteException e) {
            return null;
        }
    }

    public ITvOad getTvOad() {
        try {
            ITvService s = service();
            return s == null ? null : s.getTvOad();
        } catch (RemoteException e) {
            return null;
        }
    }
}
