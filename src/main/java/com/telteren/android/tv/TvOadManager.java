/*
 * A process-wide singleton facade that forwards OAD control and query calls to an ITvOad
 * interface. getInstance lazily creates the one TvOadManager, and every public method first calls
 * getService, which caches a static ITvOad taken from the bound TvService or from TvManager,
 * depending on TvServiceBinder.isNeedBindService. Each call is passed straight through; a
 * RemoteException is caught, its stack trace printed, and a fallback returned instead: -1, 0,
 * false or null depending on the method, while void methods simply return.
 */
package com.telteren.android.tv;

import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.telteren.android.tvapi.dtv.vo.OadCustomerInfo;

public class TvOadManager {
    private static final String TAG = "TvOadManager";

    public final static int OAD_DOWNLOAD_FINISH = 0x0000ffff;

    public final static int OAD_UI_TYPE_DOWNLOAD_CONFIRM = 1;
    public final static int OAD_UI_TYPE_CH_CHANGE = 2;
    public final static int OAD_UI_TYPE_SCH = 3;
    public final static int OAD_UI_TYPE_OAD_SCAN_CONFIRM = 4;
    public final static int OAD_UI_TYPE_OAD_SCAN = 5;
    public final static int OAD_UI_TYPE_DOWNLOAD = 6;

  /*define the version type*/
    public final static int OAD_VERSION_TYPE_TS = 0;
    public final static int OAD_VERSION_TYPE_TV = 1;
    static TvOadManager mInstance;
    private TvOadManager() {
    }
    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test inside the class lock stops two threads that both saw null from each constructing
     * one.
     */
    public static TvOadManager getInstance() {
        if (mInstance == null) {
            synchronized (TvOadManager.class) {
                if (mInstance == null) {
                    mInstance = new TvOadManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Shared by all callers and never reset in this class, so after the first successful lookup
     * every call reuses the same ITvOad.
     */
    private static ITvOad mService;
    private static ITvOad getService() {
        if (mService != null)
            return mService;
        // Bound-service path: the ITvOad is fetched through the remote TvService rather than the
        // local TvManager.
        if (true == TvServiceBinder.isNeedBindService()) {
            ITvService bService = TvServiceBinder.getTvService();
            if (bService == null) {
                Log.e(TAG, "TvService doesn't exist!!");
                // This exception is not caught by any public method here, so every call fails with
                // it while the TvService is absent.
                throw new NullPointerException("TvService doesn't exist.");
            }
            try {
                mService = bService.getTvOad();
            } catch (RemoteException e) {
                // mService stays null after this failure, so the next getService call repeats the
                // lookup.
                e.printStackTrace();
            }
        } else {
            // Local path used when no service binding is needed.
            mService = TvManager.getInstance().getTvOad();
        }
        return mService;
    }

    /**
     * Returns the service's progress value, or -1 when the remote call fails.
     */
    public int getOadDownloadProgress() {
        ITvOad service = getService();
        try {
            return service.getOadDownloadProgress();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setOadOn() {
        ITvOad service = getService();
        try {
            service.setOadOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setOadOff() {
        ITvOad service = getService();
        try {
            service.setOadOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startOad() {
        ITvOad service = getService();
        try {
            service.startOad();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopOad(boolean isAbort) {
        ITvOad service = getService();
        try {
            service.stopOad(isAbort);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on a remote failure, which callers cannot tell apart from the service itself
     * answering false.
     */
    public boolean startOadInStandby() {
        ITvOad service = getService();
        try {
            return service.startOadInStandby();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The type argument is forwarded unchanged; -1 is returned if the remote call fails.
     */
    public int getOadVersion(int type) {
        ITvOad service = getService();
        try {
            return service.getOadVersion(type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the service's count, or -1 when the remote call fails.
     */
    public int getOadUpdatedServiceNumber() {
        ITvOad service = getService();
        try {
            return service.getOadUpdatedServiceNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds a new Time and fills it from the service's value with Time.set; null is returned on
     * remote failure, so callers must check for null before use.
     */
    public Time getOadBroadcastStartTime() {
        ITvOad service = getService();
        try {
            Time t = new Time();
            t.set(service.getOadBroadcastStartTime());
            return t;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same conversion as the start time, using the end-time value; null on remote failure.
     */
    public Time getOadBroadcastEndTime() {
        ITvOad service = getService();
        try {
            Time t = new Time();
            t.set(service.getOadBroadcastEndTime());
            return t;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startAutoOadScan() {
        ITvOad service = getService();
        try {
            service.startAutoOadScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false here means either the service declined or the remote call failed.
     */
    public boolean resetForOadUpgrade(){
        ITvOad service = getService();
        try {
            return service.resetForOadUpgrade();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean standbyForOadUpgrade(){
        ITvOad service = getService();
        try {
            return service.standbyForOadUpgrade();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to 0 on remote failure, which is indistinguishable from a real state of 0.
     */
    public int getSoftwareUpdateState() {
        ITvOad service = getService();
        try {
            return service.getSoftwareUpdateState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setSoftwareUpdateState(int state) {
        ITvOad service = getService();
        try {
            service.setSoftwareUpdateState(state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

  /**
   * Falls back to 0 on remote failure, the same as a stored time of 0.
   */
  public int getOadTime() {
      ITvOad service = getService();
      try {
          return service.getOadTime();
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return 0;
  }

  public void setOadTime(int time) {
      ITvOad service = getService();
      try {
          service.setOadTime(time);
      } catch (RemoteException e) {
          e.printStackTrace();
      }
  }

  /**
   * Returns false both when the prompt is off and when the remote call fails.
   */
  public boolean getOadViewerPrompt() {
      ITvOad service = getService();
      try {
          return service.getOadViewerPrompt();
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return false;
  }

  public void setOadViewerPrompt(boolean isReminder) {
      ITvOad service = getService();
      try {
          service.setOadViewerPrompt(isReminder);
      } catch (RemoteException e) {
          e.printStackTrace();
      }
  }

  /**
   * false covers both a refused reset and a failed remote call.
   */
  public boolean resetOad() {
      ITvOad service = getService();
      try {
          return service.resetOad();
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return false;
  }

  public boolean getOadActiveStandbyMode() {
      ITvOad service = getService();
      try {
          return service.getOadActiveStandbyMode();
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return false;
  }

    /**
     * Returns the service's answer, or false if the remote call throws.
     */
    public boolean standbyCheck() {
       ITvOad service = getService();
        try {
            return service.standbyCheck();
        } catch(RemoteException e) {
            e.printStackTrace();
        }
         return false;
      }

    public void setOadScanTime(int time) {
        ITvOad service = getService();
        try {
            service.setOadScanTime(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setOadWakeUpTime(int time) {
        ITvOad service = getService();
        try {
            service.setOadWakeUpTime(time);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's object as is, or null when the remote call fails.
     */
    public OadCustomerInfo getOadCustomerInfo() {
        ITvOad service = getService();
        try {
            return service.getOadCustomerInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
 }
