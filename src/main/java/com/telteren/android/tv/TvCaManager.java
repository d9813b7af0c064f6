package com.telteren.android.tv;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.dtv.common.CaManager;
import com.telteren.android.tvapi.dtv.vo.CACardSNInfo;
import com.telteren.android.tvapi.dtv.vo.CARatingInfo;
import com.telteren.android.tvapi.dtv.vo.CaACListInfo;
import com.telteren.android.tvapi.dtv.vo.CaDetitleChkNums;
import com.telteren.android.tvapi.dtv.vo.CaEmailContentInfo;
import com.telteren.android.tvapi.dtv.vo.CaEmailHeadInfo;
import com.telteren.android.tvapi.dtv.vo.CaEmailHeadsInfo;
import com.telteren.android.tvapi.dtv.vo.CaEmailSpaceInfo;
import com.telteren.android.tvapi.dtv.vo.CaEntitleIDs;
import com.telteren.android.tvapi.dtv.vo.CaFeedDataInfo;
import com.telteren.android.tvapi.dtv.vo.CaIPPVProgramInfos;
import com.telteren.android.tvapi.dtv.vo.CaLockService;
import com.telteren.android.tvapi.dtv.vo.CaOperatorChildStatus;
import com.telteren.android.tvapi.dtv.vo.CaOperatorIds;
import com.telteren.android.tvapi.dtv.vo.CaOperatorInfo;
import com.telteren.android.tvapi.dtv.vo.CaServiceEntitles;
import com.telteren.android.tvapi.dtv.vo.CaSlotIDs;
import com.telteren.android.tvapi.dtv.vo.CaSlotInfo;
import com.telteren.android.tvapi.dtv.vo.CaStartIPPVBuyDlgInfo;
import com.telteren.android.tvapi.dtv.vo.CaStopIPPVBuyDlgInfo;
import com.telteren.android.tvapi.dtv.vo.CaWorkTimeInfo;

import java.util.ArrayList;

public class TvCaManager extends IEventClient.Stub {

    private static final String TAG = "TvCaManager";
    private static ITvCa mService;
    static TvCaManager mInstance;

    @Deprecated
    private ArrayList<CaManager.OnCaEventListener> mCaListeners;
    private ArrayList<OnIppvDialogEventListener> mIppvDialogEventListeners;
    private ArrayList<OnEmailEventListener> mEmailEventListeners;
    private ArrayList<OnMessageEventListener> mMessageEventListeners;
    private ArrayList<OnRequestEventListener> mRequestEventListeners;
    private ArrayList<OnEntitleEventListener> mEntitleEventListeners;
    private ArrayList<OnDetitleEventListener> mDetitleEventListeners;
    private ArrayList<OnLockEventListener> mLockEventListeners;
    private ArrayList<OnOtaEventListener> mOtaEventListeners;
    private EventHandler mHandler = null;

    /**
     * Each event family owns a block of 1000 codes, and the public codes are offsets from the
     * block start. For example, TVCA_LOCK_SERVICE is 6000 + 1 = 6001. A new code must stay
     * strictly between its START and END, or handleMessage will not route it to that family's
     * listeners.
     */
    private static final int TVCA_IPPV_DIALOG_EVENT_START = 0;
    /**
     * END is START + 999 and is compared with "<", so the last usable code in a block is START +
     * 998.
     */
    private static final int TVCA_IPPV_DIALOG_EVENT_END = TVCA_IPPV_DIALOG_EVENT_START + 999;
    public static final int TVCA_IPPV_SHOW_BUY_DIALOG = TVCA_IPPV_DIALOG_EVENT_START + 1;
    public static final int TVCA_IPPV_HIDE_DIALOG = TVCA_IPPV_DIALOG_EVENT_START + 2;

    private static final int TVCA_EMAIL_EVENT_START = 1000;
    private static final int TVCA_EMAIL_EVENT_END = TVCA_EMAIL_EVENT_START + 999;
    public static final int TVCA_EMAIL_NOTIFY_ICON = TVCA_EMAIL_EVENT_START + 1;

    private static final int TVCA_OSD_MESSAGE_EVENT_START =2000;
    private static final int TVCA_OSD_MESSAGE_EVENT_END =TVCA_OSD_MESSAGE_EVENT_START+999;
    public static final int TVCA_SHOW_OSD_MESSAGE =TVCA_OSD_MESSAGE_EVENT_START+1;
    public static final int TVCA_HIDE_OSD_MESSAGE =TVCA_OSD_MESSAGE_EVENT_START+2;
    public static final int TVCA_SHOW_BUY_MESSAGE =TVCA_OSD_MESSAGE_EVENT_START+3;
    public static final int TVCA_SHOW_FINGER_MESSAGE =TVCA_OSD_MESSAGE_EVENT_START+4;
    public static final int TVCA_SHOW_PROGRESS_STRIP =TVCA_OSD_MESSAGE_EVENT_START+5;

    private static final int TVCA_REQUEST_EVENT_START =3000;
    private static final int TVCA_REQUEST_EVENT_END = TVCA_REQUEST_EVENT_START + 999;
    public static final int TVCA_REQUEST_FEEDING = TVCA_REQUEST_EVENT_START + 1;
    public static final int TVCA_ACTION_REQUEST = TVCA_REQUEST_EVENT_START + 2;

    private static final int TVCA_ENTITLE_EVENT_START =4000;
    private static final int TVCA_ENTITLE_EVENT_END = TVCA_ENTITLE_EVENT_START + 999;
    public static final int TVCA_ENTITLE_CHANGED = TVCA_ENTITLE_EVENT_START + 1;

    private static final int TVCA_DETITLE_EVENT_START =5000;
    private static final int TVCA_DETITLE_EVENT_END = TVCA_DETITLE_EVENT_START + 999;
    public static final int TVCA_DETITLE_RECEIVED = TVCA_DETITLE_EVENT_START + 1;

    private static final int TVCA_LOCK_EVENT_START =6000;
    private static final int TVCA_LOCK_EVENT_END = TVCA_LOCK_EVENT_START + 999;
    public static final int TVCA_LOCK_SERVICE = TVCA_LOCK_EVENT_START + 1;
    public static final int TVCA_UNLOCK_SERVICE = TVCA_LOCK_EVENT_START + 2;

    private static final int TVCA_OTA_EVENT_START =7000;
    private static final int TVCA_OTA_EVENT_END = TVCA_OTA_EVENT_START + 999;
    public static final int TVCA_OTA_STATE = TVCA_OTA_EVENT_START + 1;

    /* singleton: only allowed to be created from inside TvCaManager */
    private TvCaManager() throws TvCommonException {
        mCaListeners = new ArrayList<CaManager.OnCaEventListener>();
        
        mIppvDialogEventListeners = new ArrayList<OnIppvDialogEventListener>();
        mEmailEventListeners = new ArrayList<OnEmailEventListener>();
        mMessageEventListeners = new ArrayList<OnMessageEventListener>();
        mRequestEventListeners = new ArrayList<OnRequestEventListener>();
        mEntitleEventListeners = new ArrayList<OnEntitleEventListener>();
        mDetitleEventListeners = new ArrayList<OnDetitleEventListener>();
        mLockEventListeners = new ArrayList<OnLockEventListener>();
        mOtaEventListeners = new ArrayList<OnOtaEventListener>();

        /* init mService which references to the interface instance */
        if (true == TvServiceBinder.isNeedBindService()) {
            ITvService service = TvServiceBinder.getTvService();
            if (null == service) {
                Log.e(TAG, "TvService doesn't exist!!");
                throw new TvCommonException("TvService doesn't exist.");
            }
            // A RemoteException here is only printed. mService is static, so it keeps whatever
            // value it had before.
            try {
                mService = service.getTvCa();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            IBinder service = ServiceManager.getService("tv");
            if (null == service) {
                Log.e(TAG, "TvService doesn't exist!!");
                throw new TvCommonException("TvService doesn't exist.");
            }
            try {
                mService = ITvService.Stub.asInterface(service).getTvCa();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /* Prefer the calling thread's looper, fall back to the main looper */
        Looper looper;
        // Events are delivered on the looper of the thread that first builds the singleton. When
        // that thread has no looper, they go to the main looper instead. Later callers on other
        // threads still get callbacks on that first looper.
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new EventHandler(looper);
        } else if((looper = Looper.getMainLooper()) != null) {
            mHandler = new EventHandler(looper);
        } else {
            mHandler = null;
        }

        // The manager registers itself as an event client only after the handler exists, so events
        // that arrive from then on can be queued.
        try {
            mService.addClient(TvCaManager.this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>Get an instance of TvCaManager. </p>
     * @return the instance that you required, or null if the tv service does not exist.
     */
    public static TvCaManager getInstance() {
        // This is double-checked creation under the class lock, so only one instance is built.
        // When construction fails, mInstance stays null and the next call tries again.
        if (mInstance == null) {
            synchronized (TvCaManager.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new TvCaManager();
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                        // A missing tv service yields null here instead of an exception, so
                        // callers must check the result.
                        return null;
                    }
                }
            }
        }
        return mInstance;
    }
    
    /**
     * <p>Get the card serial number. </p>
     * @return The structure CACardSNInfo would be returned, or null on a remote error.
     */
    public CACardSNInfo CaGetCardSN() {
        Log.d(TAG, "CaGetCardSN()");
        CACardSNInfo retInfo = null;
        try {
            retInfo = mService.CaGetCardSN();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Modify smart card PIN code. </p>
     * @param pbyOldPin old PIN string
     * @param pbyNewPin new PIN string
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaChangePin(String pbyOldPin, String pbyNewPin) {
        Log.d(TAG, "CaChangePin()");
        short ret = 0;
        try {
            // The service result is narrowed to short, so any bits above 16 are lost. For example,
            // 65537 would come back as 1. A remote error gives 0, which callers cannot tell apart
            // from a real 0 result.
            ret = (short) mService.CaChangePin(pbyOldPin, pbyNewPin);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Set the rating of card. </p>
     * @param pbyPin PIN string
     * @param byRating Rating value
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaSetRating(String pbyPin, short byRating) {
        Log.d(TAG, "CaSetRating(), byRating =" + byRating);
        short ret = 0;
        try {
            // The result is narrowed to short as in CaChangePin. 0 is returned when the remote
            // call fails.
            ret = (short) mService.CaSetRating(pbyPin, byRating);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get the rating of smart card. </p>
     * @return The structure CARatingInfo would be returned, or null on a remote error.
     */
    public CARatingInfo CaGetRating() {
        Log.d(TAG, "CaGetRating()");
        CARatingInfo retInfo = null;
        try {
            retInfo = mService.CaGetRating();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Set working time when card can work. </p>
     * @param pbyPin PIN string
     * @param sCaWorkTime work time
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaSetWorkTime(String pbyPin, CaWorkTimeInfo sCaWorkTime) {
        Log.d(TAG, "CaSetWorkTime()");
        short ret = 0;
        try {
            ret = (short) mService.CaSetWorkTime(pbyPin, sCaWorkTime);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get working hours. </p>
     * @return The structure CaWorkTimeInfo would be returned, or null on a remote error.
     */
    public CaWorkTimeInfo CaGetWorkTime() {
        Log.d(TAG, "CaGetWorkTime()");
        CaWorkTimeInfo retInfo = null;
        try {
            retInfo = mService.CaGetWorkTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * Get the version number of the calling CA SDK. 
     * @return Version number of CA SDK, 0 on a remote error.
     */
    public int CaGetVer() {
        Log.d(TAG, "CaGetVer()");
        int ret = 0;
        try {
            // This returns the full int without narrowing. 0 means either the reported version or
            // a remote failure.
            ret = mService.CaGetVer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Get all operator id.
     * @return the operator ids, or null on a remote error.
     */
    public CaOperatorIds CaGetOperatorIds() {
        Log.d(TAG, "CaGetOperatorIds()");
        CaOperatorIds retIds = null;
        try {
            retIds = mService.CaGetOperatorIds();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retIds;
    }
    
    /**
     * <p>Get the specify operator general data. </p>
     * @param wTVSID operatorID
     * @return the operator info, or null on a remote error.
     */
    public CaOperatorInfo CaGetOperatorInfo(short wTVSID) {
        Log.d(TAG, "CaGetOperatorInfo(), wTVSID =" + wTVSID);
        CaOperatorInfo retInfo = null;
        try {
            retInfo = mService.CaGetOperatorInfo(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get the access list information of some operator. </p>
     * @param wTVSID operatorID
     * @return the access list info, or null on a remote error.
     */
    public CaACListInfo CaGetACList(short wTVSID) {
        Log.d(TAG, "CaGetACList(), wTVSID =" + wTVSID);
        CaACListInfo retInfo = null;
        try {
            retInfo = mService.CaGetACList(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get the ID collection of smart card slot of some operator. </p>
     * @param wTVSID operatorID
     * @return the slot ids, or null on a remote error.
     */
    public CaSlotIDs CaGetSlotIDs(short wTVSID) {
        Log.d(TAG, "CaGetSlotIDs(), wTVSID =" + wTVSID);
        CaSlotIDs retIds = null;
        try {
            retIds = mService.CaGetSlotIDs(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retIds;
    }
    
    /**
     * <p>Get the information of some specify smart card slot. </p>
     * @param wTVSID operatorID
     * @param bySlotID slot ID
     * @return the slot info, or null on a remote error.
     */
    public CaSlotInfo CaGetSlotInfo(short wTVSID, short bySlotID) {
        Log.d(TAG, "CaGetSlotInfo(), wTVSID =" + wTVSID + ", bySlotID" + bySlotID);
        CaSlotInfo retInfo = null;
        try {
            retInfo = mService.CaGetSlotInfo(wTVSID, bySlotID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get the specify smart card permissions information of some operator. </p>
     * @param wTVSID operatorID
     * @return the service entitles, or null on a remote error.
     */
    public CaServiceEntitles CaGetServiceEntitles(short wTVSID) {
        Log.d(TAG, "CaGetServiceEntitles(), wTVSID =" + wTVSID);
        CaServiceEntitles retInfo = null;
        try {
            retInfo = mService.CaGetServiceEntitles(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get the entitle IDs of some operator. </p>
     * @param wTVSID operatorID
     * @return the entitle ids, or null on a remote error.
     */
    public CaEntitleIDs CaGetEntitleIDs(short wTVSID) {
        Log.d(TAG, "CaGetEntitleIDs(), wTVSID =" + wTVSID);
        CaEntitleIDs retIds = null;
        try {
            retIds = mService.CaGetEntitleIDs(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retIds;
    }
    
    /**
     * <p>Get the detitle check numbers of some operator. </p>
     * @param wTVSID operatorID
     * @return the detitle check numbers, or null on a remote error.
     */
    public CaDetitleChkNums CaGetDetitleChkNums(short wTVSID) {
        Log.d(TAG, "CaGetDetitleChkNums(), wTVSID =" + wTVSID);
        CaDetitleChkNums retInfo = null;
        try {
            retInfo = mService.CaGetDetitleChkNums(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get specify operator's authorization removal news has been read or not. </p>
     * @param wTvsID operatorID
     * @return Whether the deauthorized news has read, false on a remote error.
     */
    public boolean CaGetDetitleReaded(short wTvsID) {
        Log.d(TAG, "CaGetDetitleReaded(), wTvsID =" + wTvsID);
        boolean ret = false;
        try {
            ret = mService.CaGetDetitleReaded(wTvsID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Delete Detitle check number of smart card. </p>
     * @param wTvsID operatorID
     * @param dwDetitleChkNum Detitle check number
     * @return Delete check number success or failed.
     */
    public boolean CaDelDetitleChkNum(short wTvsID, int dwDetitleChkNum) {
        Log.d(TAG, "CaDelDetitleChkNum(), wTvsID =" + wTvsID + ", dwDetitleChkNum =" + dwDetitleChkNum);
        boolean ret = false;
        try {
            // false covers both a failed deletion and a remote error.
            ret = mService.CaDelDetitleChkNum(wTvsID, dwDetitleChkNum);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Check whether the card and STB are paired. </p>
     * @param byNum STB ID number
     * @param pbySTBID_List list of STB ID
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaIsPaired(short byNum, String pbySTBID_List) {
        Log.d(TAG, "CaIsPaired(), pbyNum =" + byNum + ", pbySTBID_List =" + pbySTBID_List);
        short ret = 0;
        try {
            // The int result is truncated to short. A remote failure returns 0.
            ret = (short) mService.CaIsPaired(byNum,pbySTBID_List);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get platform id. </p>
     * @return platform id, 0 on a remote error.
     */
    public short CaGetPlatformID() {
        Log.d(TAG, "CaGetPlatformID()");
        short ret = 0;
        try {
            // The result is narrowed to short, so platform ids above 32767 come back negative.
            ret = (short) mService.CaGetPlatformID();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Stop IPPV dialog. </p>
     * @param sCaStopBuyIppvDlgData the structure of stop pattern info.
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaStopIPPVBuyDlg(CaStopIPPVBuyDlgInfo sCaStopBuyIppvDlgData) {
        Log.d(TAG, "CaStopIPPVBuyDlg()");
        short ret = 0;
        try {
            // The result is narrowed to short. 0 also stands for a remote failure.
            ret = (short) mService.CaStopIPPVBuyDlg(sCaStopBuyIppvDlgData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get ippv program info. </p>
     * @param wTvsID TvsID
     * @return the ippv program information, or null on a remote error.
     */
    public CaIPPVProgramInfos CaGetIPPVProgram(short wTvsID) {
        Log.d(TAG, "CaGetIPPVProgram(), wTvsID =" + wTvsID);
        CaIPPVProgramInfos retInfos = null;
        try {
            retInfos = mService.CaGetIPPVProgram(wTvsID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfos;
    }

    /**
     * <p>Get Email head info. </p>
     * @param byCount Number of Email
     * @param byFromIndex Indicating that the start from which email
     * @return the email heads, or null on a remote error.
     */
    public CaEmailHeadsInfo CaGetEmailHeads(short byCount, short byFromIndex) {
        Log.d(TAG, "CaGetEmailHeads(), byCount =" + byCount + ", byFromIndex=" + byFromIndex);
        CaEmailHeadsInfo retInfos = null;
        try {
            // byCount and byFromIndex are passed through without range checks. Any limit is left
            // to the CA service.
            retInfos = mService.CaGetEmailHeads(byCount, byFromIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return retInfos;
    }
    
    /**
     * <p> Get an head of Email. </p>
     * @param dwEmailID Email ID
     * @return Header information of Email, or null on a remote error.
     */
    public CaEmailHeadInfo CaGetEmailHead(int dwEmailID) {
        Log.d(TAG, "CaGetEmailHead(), dwEmailID =" + dwEmailID);
        CaEmailHeadInfo retInfo = null;
        try {
            retInfo = mService.CaGetEmailHead(dwEmailID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get an Email content. </p>
     * @param dwEmailID Email ID
     * @return content of Email, or null on a remote error.
     */
    public CaEmailContentInfo CaGetEmailContent(int dwEmailID) {
        Log.d(TAG, "CaGetEmailContent(), dwEmailID =" + dwEmailID);
        CaEmailContentInfo retInfo = null;
        try {
            retInfo = mService.CaGetEmailContent(dwEmailID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Delete an Email. </p>
     * @param dwEmailID Email ID
     */
    public void CaDelEmail(int dwEmailID) {
        Log.d(TAG, "CaDelEmail(), dwEmailID =" + dwEmailID);
        try {
            // Remote failures are only printed, so the caller gets no sign that the email was
            // kept.
            mService.CaDelEmail(dwEmailID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>Get Email storage space info. </p>
     * @return details of Email space informations, or null on a remote error.
     */
    public CaEmailSpaceInfo CaGetEmailSpaceInfo() {
        Log.d(TAG, "CaGetEmailSpaceInfo()");
        CaEmailSpaceInfo retInfo = null;
        try {
            retInfo = mService.CaGetEmailSpaceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get specify operator child card status. </p>
     * @param wTVSID operatorID
     * @return the child card status, or null on a remote error.
     */
    public CaOperatorChildStatus CaGetOperatorChildStatus(short wTVSID) {
        Log.d(TAG, "CaGetOperatorChildStatus(), wTVSID =" + wTVSID);
        CaOperatorChildStatus retInfo = null;
        try {
            retInfo = mService.CaGetOperatorChildStatus(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>Get feed data from parent card. </p>
     * @param wTVSID operatorID
     * @return the feed data information, or null on a remote error.
     */
    public CaFeedDataInfo CaReadFeedDataFromParent(short wTVSID) {
        Log.d(TAG, "CaReadFeedDataFromParent(), wTVSID =" + wTVSID);
        CaFeedDataInfo retInfo = null;
        try {
            retInfo = mService.CaReadFeedDataFromParent(wTVSID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return retInfo;
    }
    
    /**
     * <p>write Parent data to child card. </p>
     * @param wTVSID operatorID
     * @param sFeed_Data feed data information
     * @return result code from the CA service, 0 on a remote error.
     */
    public short CaWriteFeedDataToChild(short wTVSID, CaFeedDataInfo sFeed_Data) {
        Log.d(TAG, "CaWriteFeedDataToChild(), wTVSID =" + wTVSID);
        short ret = 0;
        try {
            // The result is narrowed to short. 0 is returned on a remote failure.
            ret = (short) mService.CaWriteFeedDataToChild(wTVSID, sFeed_Data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>CA refresh interface. </p>
     */
    public void CaRefreshInterface() {
        Log.d(TAG, "CaRefreshInterface()");
        try {
            // Remote failures are printed and not reported to the caller.
            mService.CaRefreshInterface();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <p>CA OTA state confirm. </p>
     * @param DownLoadStartID
     * @param FreqF
     * @return result from the CA service, false on a remote error.
     */
    public boolean CaOTAStateConfirm(int DownLoadStartID, int FreqF) {
        Log.d(TAG, "CaOTAStateConfirm(), arg1 =" + DownLoadStartID + ", arg2 =" + FreqF);
        boolean ret = false;
        try {
            // false means either a refused confirmation or a remote error.
            ret = mService.CaOTAStateConfirm(DownLoadStartID, FreqF);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get CA current event. </p>
     */
    public int getCurrentEvent(){
    	Log.d(TAG, "getCurrentEvent()");
        int ret = 0;
        try {
            // 0 is returned when the remote call fails.
            ret = (int) mService.getCurrentEvent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Get CA current MsgType. </p>
     */
    public int getCurrentMsgType(){
    	Log.d(TAG, "getCurrentMsgType()");
        int ret = 0;
        try {
            // 0 is returned when the remote call fails.
            ret = (int) mService.getCurrentMsgType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * <p>Set CA current event. </p>
     */
    public void setCurrentEvent(int CurrentEvent){
    	 Log.d(TAG, "setCurrentEvent(), CurrentEvent =" + CurrentEvent);
         try {
             // A failed remote call leaves the service's value as it was, and the caller is not
             // told.
             mService.setCurrentEvent(CurrentEvent);
         } catch (RemoteException e) {
             e.printStackTrace();
         }
    }
    
    /**
     * <p>Set CA current MsgType. </p>
     */
    public void setCurrentMsgType(int MsgType){
    	 Log.d(TAG, "setCurrentMsgType(), MsgType =" + MsgType);
         try {
             mService.setCurrentMsgType(MsgType);
         } catch (RemoteException e) {
             e.printStackTrace();
         }
    }
    
    /**
     * Communicate with tv service to handle event calling from server.
     */
    @Override
    public boolean onEvent(Message msg) throws RemoteException {
        // The incoming Message is copied into one obtained from mHandler, so it is queued with
        // this handler as its target. It is then handled on the handler's looper thread rather
        // than on the binder thread. When no handler exists, the event is dropped, but true is
        // still returned to the service.
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.copyFrom(msg);
            mHandler.sendMessage(m);
        }
        // This always reports the event as accepted, whether or not any listener exists.
        return true;
    }
    
    /************************************************************
     * Set Listeners API Begin
     ************************************************************/
    
    @Deprecated
    public boolean registerOnCaEventListener(CaManager.OnCaEventListener l) {
        Log.d(TAG, "registerOnCaEventListener");
        // Listener lists are guarded by their own monitor, the same one handleMessage holds while
        // dispatching. Registering from inside a callback on the handler thread re-enters that
        // monitor. Adding the same listener twice makes it get every event twice.
        synchronized (mCaListeners) {
            mCaListeners.add(l);
            return true;
        }
    }

    /**
     * This also locks the manager itself, unlike the other unregister methods. The list monitor is
     * still what keeps it in step with dispatch.
     */
    public synchronized boolean unregisterOnCaEventListener(CaManager.OnCaEventListener l) {
        synchronized (mCaListeners) {
            // Only the first matching entry is removed, so a listener added twice stays registered
            // once. Removing a listener that was never added is a no-op, and the call still
            // returns true.
            mCaListeners.remove(l);
            Log.d(TAG, "unregisterOnCaEventListener  size: " + mCaListeners.size());
            return true;
        }
    }
    
    /**
     * Callback invoked when a TvCa IPPV dialog event occurs.
     */
    public static interface OnIppvDialogEventListener {

        boolean onIppvDialogEvent(int event, int arg1, int arg2, Object obj);

    }

    /**
     * Every register method always returns true, and none checks for null or duplicates.
     */
    public boolean registerOnIppvDialogEventListener(OnIppvDialogEventListener l) {
        Log.d(TAG, "registerOnIppvDialogEventListener");
        synchronized (mIppvDialogEventListeners) {
            mIppvDialogEventListeners.add(l);
            return true;
        }
    }

    /**
     * Every unregister method returns true even when the listener was absent.
     */
    public boolean unregisterOnIppvDialogEventListener(OnIppvDialogEventListener l) {
        synchronized (mIppvDialogEventListeners) {
            mIppvDialogEventListeners.remove(l);
            Log.d(TAG, "unregisterOnIppvDialogEventListener  size: " + mIppvDialogEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa email event occurs.
     */
    public static interface OnEmailEventListener {

        boolean onEmailEvent(int event, int arg1, int arg2, Object obj);

    }

    public boolean registerOnEmailEventListener(OnEmailEventListener l) {
        Log.d(TAG, "registerOnEmailEventListener");
        synchronized (mEmailEventListeners) {
            mEmailEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnEmailEventListener(OnEmailEventListener l) {
        synchronized (mEmailEventListeners) {
            mEmailEventListeners.remove(l);
            Log.d(TAG, "unregisterOnEmailEventListener  size: " + mEmailEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa OSD message event occurs.
     */
    public static interface OnMessageEventListener {

        boolean onMessageEvent(int event, int arg1, int arg2, Object obj);

    }
    
    public boolean registerOnMessageEventListener(OnMessageEventListener l) {
        Log.d(TAG, "registerOnMessageEventListener");
        synchronized (mMessageEventListeners) {
            mMessageEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnMessageEventListener(OnMessageEventListener l) {
        synchronized (mMessageEventListeners) {
            mMessageEventListeners.remove(l);
            Log.d(TAG, "unregisterOnMessageEventListener  size: " + mMessageEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa request event occurs.
     */
    public static interface OnRequestEventListener {

        boolean onRequestEvent(int event, int arg1, int arg2, Object obj);

    }
    
    public boolean registerOnRequestEventListener(OnRequestEventListener l) {
        Log.d(TAG, "registerOnRequestEventListener");
        synchronized (mRequestEventListeners) {
            mRequestEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnRequestEventListener(OnRequestEventListener l) {
        synchronized (mRequestEventListeners) {
            mRequestEventListeners.remove(l);
            Log.d(TAG, "unregisterOnRequestEventListener  size: " + mRequestEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa entitle event occurs.
     */
    public static interface OnEntitleEventListener {

        boolean onEntitleEvent(int event, int arg1, int arg2, Object obj);

    }
   
    public boolean registerOnEntitleEventListener(OnEntitleEventListener l) {
        Log.d(TAG, "registerOnEntitleEventListener");
        synchronized (mEntitleEventListeners) {
            mEntitleEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnEntitleEventListener(OnEntitleEventListener l) {
        synchronized (mEntitleEventListeners) {
            mEntitleEventListeners.remove(l);
            Log.d(TAG, "unregisterOnEntitleEventListener  size: " + mEntitleEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa detitle event occurs.
     */
    public static interface OnDetitleEventListener {

        boolean onDetitleEvent(int event, int arg1, int arg2, Object obj);

    }
    
    public boolean registerOnDetitleEventListener(OnDetitleEventListener l) {
        Log.d(TAG, "registerOnDetitleEventListener");
        synchronized (mDetitleEventListeners) {
            mDetitleEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnDetitleEventListener(OnDetitleEventListener l) {
        synchronized (mDetitleEventListeners) {
            mDetitleEventListeners.remove(l);
            Log.d(TAG, "unregisterOnDetitleEventListener  size: " + mDetitleEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa lock event occurs.
     */
    public static interface OnLockEventListener {

        boolean onLockEvent(int event, int arg1, int arg2, Object obj);

    }
    
    public boolean registerOnLockEventListener(OnLockEventListener l) {
        Log.d(TAG, "registerOnLockEventListener");
        synchronized (mLockEventListeners) {
            mLockEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnLockEventListener(OnLockEventListener l) {
        synchronized (mLockEventListeners) {
            mLockEventListeners.remove(l);
            Log.d(TAG, "unregisterOnLockEventListener  size: " + mLockEventListeners.size());
            return true;
        }
    }

    /**
     * Callback invoked when a TvCa OTA event occurs.
     */
    public static interface OnOtaEventListener {

        boolean onOtaEvent(int event, int arg1, int arg2, Object obj);

    }
    
    public boolean registerOnOtaEventListener(OnOtaEventListener l) {
        Log.d(TAG, "registerOnOtaEventListener");
        synchronized (mOtaEventListeners) {
            mOtaEventListeners.add(l);
            return true;
        }
    }

    public boolean unregisterOnOtaEventListener(OnOtaEventListener l) {
        synchronized (mOtaEventListeners) {
            mOtaEventListeners.remove(l);
            Log.d(TAG, "unregisterOnOtaEventListener  size: " + mOtaEventListeners.size());
            return true;
        }
    }
    
    /************************************************************
     * Set Listeners API End
     ************************************************************/

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "finalize TvCaManager ");
        try {
            // The client registered in the constructor is removed here, when the object is
            // finalized. The singleton is held in a static field, so this only runs once that
            // reference is gone.
            mService.removeClient(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This handler runs every listener callback on the looper chosen in the constructor. It holds
     * each list's monitor for the whole dispatch loop.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each event code goes through two dispatch stages: first to the listeners of the
            // range it falls in, then, through the switch below, to the deprecated CaManager
            // listeners. Both bounds are exclusive, so a range only covers START + 1 up to START +
            // 998. For example, 2001 through 2998 are OSD message codes, while 2000 and 2999 match
            // no range.
            if (msg.what > TVCA_IPPV_DIALOG_EVENT_START &&
                msg.what < TVCA_IPPV_DIALOG_EVENT_END)
            {
                synchronized (mIppvDialogEventListeners) {
                    for (OnIppvDialogEventListener l : new ArrayList<OnIppvDialogEventListener>(mIppvDialogEventListeners)) {
                        // The bundle is read again for each listener, so every listener gets the
                        // object freshly read from the same data. The payload travels under the
                        // key "messageObj" and not in msg.obj.
                        Bundle bundle = msg.peekData();
                        // The class loader must be set before getParcelable, or the CA value type
                        // could not be rebuilt from the parcel.
                        bundle.setClassLoader(CaStartIPPVBuyDlgInfo.class.getClassLoader());
                        Parcelable m = bundle.getParcelable("messageObj");
                        l.onIppvDialogEvent(msg.what, msg.arg1, msg.arg2, m);
                    }
                }
            }
            else if (msg.what > TVCA_EMAIL_EVENT_START &&
                     msg.what < TVCA_EMAIL_EVENT_END)
            {
                synchronized (mEmailEventListeners) {
                    for (OnEmailEventListener l : new ArrayList<OnEmailEventListener>(mEmailEventListeners)) {
                        l.onEmailEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                }
            }
            else if (msg.what > TVCA_OSD_MESSAGE_EVENT_START &&
                     msg.what < TVCA_OSD_MESSAGE_EVENT_END)
            {
                synchronized (mMessageEventListeners) {
                    for (OnMessageEventListener l : new ArrayList<OnMessageEventListener>(mMessageEventListeners)) {
                        Bundle bundle = msg.peekData();
                        bundle.setClassLoader(String.class.getClassLoader());
                        Object m = bundle.get("messageObj");
                        l.onMessageEvent(msg.what, msg.arg1, msg.arg2, m);
                    }
                }
            }
            else if (msg.what > TVCA_REQUEST_EVENT_START &&
                     msg.what < TVCA_REQUEST_EVENT_END)
            {
                synchronized (mRequestEventListeners) {
                    for (OnRequestEventListener l : new ArrayList<OnRequestEventListener>(mRequestEventListeners)) {
                        l.onRequestEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                }
            }
            else if (msg.what > TVCA_ENTITLE_EVENT_START &&
                     msg.what < TVCA_ENTITLE_EVENT_END)
            {
                synchronized (mEntitleEventListeners) {
                    for (OnEntitleEventListener l : new ArrayList<OnEntitleEventListener>(mEntitleEventListeners)) {
                        l.onEntitleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                }
            }
            else if (msg.what > TVCA_DETITLE_EVENT_START &&
                     msg.what < TVCA_DETITLE_EVENT_END)
            {
                synchronized (mDetitleEventListeners) {
                    for (OnDetitleEventListener l : new ArrayList<OnDetitleEventListener>(mDetitleEventListeners)) {
                        l.onDetitleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                }
            }
            else if (msg.what > TVCA_LOCK_EVENT_START &&
                     msg.what < TVCA_LOCK_EVENT_END)
            {
                synchronized (mLockEventListeners) {
                    for (OnLockEventListener l : new ArrayList<OnLockEventListener>(mLockEventListeners)) {
                        Bundle bundle = msg.peekData();
                        bundle.setClassLoader(CaLockService.class.getClassLoader());
                        Parcelable m = bundle.getParcelable("messageObj");
                        l.onLockEvent(msg.what, msg.arg1, msg.arg2, m);
                    }
                }
            }
            else if (msg.what > TVCA_OTA_EVENT_START &&
                     msg.what < TVCA_OTA_EVENT_END)
            {
                synchronized (mOtaEventListeners) {
                    for (OnOtaEventListener l : new ArrayList<OnOtaEventListener>(mOtaEventListeners)) {
                        l.onOtaEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                    }
                }
            }

            // This switch runs after the range dispatch for every message, so new listeners and
            // deprecated ones see the same event in that order. A code that lies inside a range
            // but has no case here still reaches its range listeners, and it is also logged as
            // unknown by the default branch.
            switch(msg.what) {
                // Dispatch to the deprecated CaManager listeners
                case TVCA_IPPV_SHOW_BUY_DIALOG:
                    // The deprecated callbacks receive CaManager.getInstance() as their source,
                    // not this TvCaManager.
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            Bundle bundle = msg.peekData();
                            bundle.setClassLoader(CaStartIPPVBuyDlgInfo.class.getClassLoader());
                            Parcelable m = bundle.getParcelable("messageObj");
                            // The Parcelable is cast to CaStartIPPVBuyDlgInfo because this
                            // callback takes that exact type.
                            l.onStartIppvBuyDlg(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2, (CaStartIPPVBuyDlgInfo)m);
                        }
                    }
                    break;
                case TVCA_IPPV_HIDE_DIALOG:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onHideIPPVDlg(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_EMAIL_NOTIFY_ICON:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onEmailNotifyIcon(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_DETITLE_RECEIVED:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onDetitleReceived(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_ENTITLE_CHANGED:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onEntitleChanged(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_OTA_STATE:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onOtaState(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_REQUEST_FEEDING:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onRequestFeeding(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_ACTION_REQUEST:
                    synchronized (mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onActionRequest(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_LOCK_SERVICE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            Bundle bundle = msg.peekData();
                            bundle.setClassLoader(CaLockService.class.getClassLoader());
                            Parcelable m = bundle.getParcelable("messageObj");
                            // The payload is cast to CaLockService to match the deprecated
                            // onLockService signature.
                            l.onLockService(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2, (CaLockService)m);
                        }
                    }
                    break;
                case TVCA_UNLOCK_SERVICE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onUNLockService(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_SHOW_OSD_MESSAGE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            Bundle bundle = msg.peekData();
                            bundle.setClassLoader(String.class.getClassLoader());
                            String m = bundle.getString("messageObj");
                            l.onShowOSDMessage(CaManager.getInstance(),msg.what,msg.arg1, msg.arg2, m);
                        }
                    }
                    break;
                case TVCA_HIDE_OSD_MESSAGE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onHideOSDMessage(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_SHOW_BUY_MESSAGE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onShowBuyMessage(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_SHOW_FINGER_MESSAGE:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onShowFingerMessage(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case TVCA_SHOW_PROGRESS_STRIP:
                    synchronized(mCaListeners) {
                        for (CaManager.OnCaEventListener l : new ArrayList<CaManager.OnCaEventListener>(mCaListeners)) {
                            l.onShowProgressStrip(CaManager.getInstance(),msg.what, msg.arg1, msg.arg2);
                        }
                    }
                    break;

                // This branch is reached by codes outside every switch case, including codes
                // already handled by a range listener above.
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }  // end of: switch(msg.what)
        }  // end of: handleMessage
    }  // end of: EventHandler

}
