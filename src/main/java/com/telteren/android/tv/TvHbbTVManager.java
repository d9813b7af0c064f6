/*
 * Gives apps one shared client for HbbTV features by forwarding each call to an ITvHbbTV binder.
 * Every public method first calls getService, which returns a cached binder or gets one from
 * TvService when TvServiceBinder reports binding is needed, and otherwise from TvManager. A
 * RemoteException from a forwarded call is printed, and the method returns false, or just returns
 * for the setter.
 */
package com.telteren.android.tv;

import android.os.RemoteException;
import android.util.Log;

/**
 * Before invoke TvHbbTVManager's methods, it may be necessary to bind {@link TvService TvService}.
 */
public class TvHbbTVManager {
    private static final String TAG = "TvHbbTVManager"; ///< Debugging tag
    /**
     * Static cache shared by all callers; once getService stores a binder here, every later call
     * returns it.
     */
    private static ITvHbbTV mService; ///< Binder object
    static TvHbbTVManager mInstance;
	
    /**
     * Create an instance of TvHbbTVManager.
     */
    private TvHbbTVManager() {
    }

    /**
     * Get the instance (only one instance) of the TvHbbTVManager class.
     * 
     * @return TvHbbTVManager instance
     */
    public static TvHbbTVManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second manager.
        if (mInstance == null) {
            synchronized (TvHbbTVManager.class) {
                if (mInstance == null) {
                    mInstance = new TvHbbTVManager();
                }
            }
        }
        return mInstance;
    }

    /** Get the HbbTV service binder from TvService */
    private static ITvHbbTV getService() {
        if (mService != null){
            return mService;
        }
        // With binding needed, the binder comes from TvService, and a missing TvService throws
        // NullPointerException; otherwise TvManager supplies it.
        if (TvServiceBinder.isNeedBindService() == true) {
            ITvService tmpService = TvServiceBinder.getTvService();
            
            if (tmpService != null) {
                try {
                    mService = tmpService.getTvHbbTV();
                } catch (RemoteException e) {
                    // On RemoteException mService stays unset, so the next call tries to fetch it
                    // again.
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "TvService doesn't exist!!");
                throw new NullPointerException("TvService doesn't exist.");
            }
        } else {
            mService = TvManager.getInstance().getTvHbbTV();
        }
        
        return mService;
    }


    public boolean isHbbTVEnabled() {
        ITvHbbTV service = getService();
    
        try {
            return service.isHbbTVEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAnyHbbTVApplicationRunning() {
        ITvHbbTV service = getService();
    
        try {
            return service.isAnyHbbTVApplicationRunning();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the key code to the HbbTV service and returns its boolean; false is also returned
     * when the remote call fails.
     */
    public boolean hbbtvKeyHandler(int keyCode) {
        ITvHbbTV service = getService();
    
        try {
            return service.hbbtvKeyHandler(keyCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean getStoreCookiesEnable()
    {
        ITvHbbTV service = getService();

    	try {
            return service.getStoreCookiesEnable();
    	} catch (RemoteException e) {
            e.printStackTrace();
	    	return false;
    	}	
    }
    
    /**
     * A remote failure is printed and the method returns normally.
     */
    public void setStoreCookiesEnable(boolean enable)
    {
        ITvHbbTV service = getService();

    	try {
            service.setStoreCookiesEnable(enable);
    	} catch (RemoteException e) {
            e.printStackTrace();
    	}	
    }

    public boolean setHbbTVOnOff(boolean enable)
    {
        ITvHbbTV service = getService();

        try {
            return service.setHbbTVOnOff(enable);
    	} catch (RemoteException e) {
            e.printStackTrace();
            return false;
    	}	
    }

    public boolean getHbbTVOnOff()
    {
        ITvHbbTV service = getService();

        try {
            return service.getHbbTVOnOff();
    	} catch (RemoteException e) {
            e.printStackTrace();
            return false;
    	}	
    }

}
