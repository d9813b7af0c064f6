// Stand-in for the device's TV service (system service "tv", also bound as com.telteren.tv.service.TvService; not served).
package com.telteren.android.tv;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.telteren.android.tv.iapi.IIstEvent;
import com.telteren.android.tv.iapi.IIstEventClient;
import com.telteren.android.tv.iapi.IstEventManager;
import com.telteren.android.tvapi.common.iapi.IstInputSourceEventManager;
import com.telteren.android.tvapi.common.iapi.IstManager;
import com.telteren.android.tvapi.common.vo.ProgramInfo;
import com.telteren.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.telteren.android.tvapi.common.vo.UserLocationSetting;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.DvbsScanParam;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.DvbsTransponderInfo;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.LocationInfo;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.SatelliteInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.DvbRegionChannelListInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.DvbTargetRegionInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.EwsInfo;
import com.telteren.android.tvapi.dtv.vo.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain in-process TV service: each sub-service keeps what it is set to and answers from it.
 * It has no tuner, broadcast stream or smart card, so data that only those give (programs, EWS
 * alerts, CA mail, entitlements, OAD downloads) reads as none/empty. Register it under "tv"
 * (ServiceManager) or return it from a bound service's onBind.
 */
public class TvServiceStandIn extends ITvService.Stub {
    private final Ca mCa = new Ca();
    private final Channel mChannel = new Channel();
    private final HbbTV mHbbTV = new HbbTV();
    private final Oad mOad = new Oad();
    private final IstEvent mIstEvent;

    /** The context gives the input-source names (IstInputSourceEventManager). */
    public TvServiceStandIn(Context context) {
        mIstEvent = new IstEvent(context);
    }

    /**
     * The Stub classes leave onTransact to Binder's default, so these getters and every
     * sub-service method answer only callers in the same process. A client in another process that
     * gets this binder from ServiceManager or onBind reaches none of them, and its asInterface
     * finds no local interface.
     */
    @Override public ITvCa getTvCa() { return mCa; }
    @Override public ITvChannel getTvChannel() { return mChannel; }
    @Override public ITvHbbTV getTvHbbTV() { return mHbbTV; }
    @Override public ITvOad getTvOad() { return mOad; }
    @Override public IIstEvent getIstEvent() { return mIstEvent; }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    /** Conditional access without a card inserted: PIN, rating and work time are kept; card data is empty. */
    public static class Ca extends ITvCa.Stub {
        public static final int RC_OK = 0, RC_PIN_INVALID = 1, RC_NOT_PAIRED = 2;
        private final List<IEventClient> mClients = new ArrayList<>();
        private String mPin; // null until the first CaChangePin sets one
        private final CARatingInfo mRating = new CARatingInfo();
        private CaWorkTimeInfo mWorkTime = new CaWorkTimeInfo();
        private int mEvent, mMsgType;

        private boolean pinOk(String pin) {
            return mPin == null || mPin.equals(pin);
        }

        @Override public synchronized void addClient(IEventClient c) { if (!mClients.contains(c)) mClients.add(c); }
        @Override public synchronized void removeClient(IEventClient c) { mClients.remove(c); }
        @Override public synchronized int CaChangePin(String oldPin, String newPin) {
            if (!pinOk(oldPin)) return RC_PIN_INVALID;
            mPin = newPin;
            return RC_OK;
        }
        @Override public synchronized int CaSetRating(String pin, short rating) {
            if (!pinOk(pin)) return RC_PIN_INVALID;
            mRating.rating = rating;
            return RC_OK;
        }
        /**
         * Answered in-process, this hands the caller the stored rating object itself, so changing
         * it changes what later calls return. A call across processes would get an unparcelled
         * copy instead.
         */
        @Override public synchronized CARatingInfo CaGetRating() { return mRating; }
        @Override public synchronized int CaSetWorkTime(String pin, CaWorkTimeInfo t) {
            if (!pinOk(pin)) return RC_PIN_INVALID;
            // The caller's own object is kept, not a copy, so later changes the caller makes to it
            // show up in CaGetWorkTime. Across processes the receiver would hold a copy
            // unparcelled from the call.
            mWorkTime = t;
            return RC_OK;
        }
        @Override public synchronized CaWorkTimeInfo CaGetWorkTime() { return mWorkTime; }
        @Override public synchronized int getCurrentEvent() { return mEvent; }
        @Override public synchronized void setCurrentEvent(int e) { mEvent = e; }
        @Override public synchronized int getCurrentMsgType() { return mMsgType; }
        @Override public synchronized void setCurrentMsgType(int t) { mMsgType = t; }
        @Override public int CaIsPaired(short num, String stbIdList) { return RC_NOT_PAIRED; }
        @Override public int CaStopIPPVBuyDlg(CaStopIPPVBuyDlgInfo info) { return RC_OK; }
        @Override public int CaWriteFeedDataToChild(short tvsId, CaFeedDataInfo d) { return RC_OK; }
        @Override public CACardSNInfo CaGetCardSN() { return new CACardSNInfo(); }
        @Override public int CaGetVer() { return 0; }
        @Override public int CaGetPlatformID() { return 0; }
        @Override public CaOperatorIds CaGetOperatorIds() { return new CaOperatorIds(); }
        @Override public CaOperatorInfo CaGetOperatorInfo(short tvsId) { return new CaOperatorInfo(); }
        @Override public CaACListInfo CaGetACList(short tvsId) { return new CaACListInfo(); }
        @Override public CaSlotIDs CaGetSlotIDs(short tvsId) { return new CaSlotIDs(); }
        @Override public CaSlotInfo CaGetSlotInfo(short tvsId, short slotId) { return new CaSlotInfo(); }
        @Override public CaServiceEntitles CaGetServiceEntitles(short tvsId) { return new CaServiceEntitles(); }
        @Override public CaEntitleIDs CaGetEntitleIDs(short tvsId) { return new CaEntitleIDs(); }
        @Override public CaDetitleChkNums CaGetDetitleChkNums(short tvsId) { return new CaDetitleChkNums(); }
        @Override public boolean CaGetDetitleReaded(short tvsId) { return true; }
        @Override public boolean CaDelDetitleChkNum(short tvsId, int num) { return false; }
        @Override public CaIPPVProgramInfos CaGetIPPVProgram(short tvsId) { return new CaIPPVProgramInfos(); }
        @Override public CaEmailHeadsInfo CaGetEmailHeads(short count, short from) { return new CaEmailHeadsInfo(); }
        @Override public CaEmailHeadInfo CaGetEmailHead(int id) { return null; }
        @Override public CaEmailContentInfo CaGetEmailContent(int id) { return null; }
        @Override public void CaDelEmail(int id) { }
        @Override public CaEmailSpaceInfo CaGetEmailSpaceInfo() { return new CaEmailSpaceInfo(); }
        @Override public CaOperatorChildStatus CaGetOperatorChildStatus(short tvsId) { return new CaOperatorChildStatus(); }
        @Override public CaFeedDataInfo CaReadFeedDataFromParent(short tvsId) { return new CaFeedDataInfo(); }
        @Override public void CaRefreshInterface() { }
        @Override public boolean CaOTAStateConfirm(int startId, int freq) { return false; }
    }

    /** Satellites with their transponders, current selections and region/network settings. */
    public static class Channel extends ITvChannel.Stub {
        private final List<SatelliteInfo> mSats = new ArrayList<>();
        private final List<List<DvbsTransponderInfo>> mTps = new ArrayList<>();
        private int mCurSat, mCurTp, mAntenna, mLnbPower, mDish22K, mToneburst, mSortType, mSystemNetworkId, mUserLocationCode, mRegionalList;
        private int[] mDiseqcPort = new int[2];
        private DvbsScanParam mScanParam;
        private UserLocationSetting mLocationSetting;
        private String mRegionCountry;

        private boolean sat(int i) { return i >= 0 && i < mSats.size(); }
        private boolean tp(int s, int i) { return sat(s) && i >= 0 && i < mTps.get(s).size(); }

        @Override public synchronized void setDtvAntennaType(int type) { mAntenna = type; }
        @Override public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria q, int type) { return null; }
        @Override public synchronized int getCurrentSatelliteCount() { return mSats.size(); }
        /**
         * As with the other getters here that return a stored object, the caller in this process
         * gets the kept SatelliteInfo itself, not the copy a cross-process call would give.
         */
        @Override public synchronized SatelliteInfo getSatelliteInfo(int i) { return sat(i) ? mSats.get(i) : null; }
        @Override public synchronized int getCurrentSatelliteNumber() { return mCurSat; }
        @Override public synchronized boolean setCurrentSatelliteNumber(int i) {
            if (!sat(i)) return false;
            mCurSat = i;
            return true;
        }
        @Override public synchronized int getTransponderCount(int s) { return sat(s) ? mTps.get(s).size() : 0; }
        @Override public synchronized int getCurrentTransponderNumber() { return mCurTp; }
        @Override public synchronized boolean setCurrentTransponderNumber(int i) {
            if (!tp(mCurSat, i)) return false;
            mCurTp = i;
            return true;
        }
        @Override public synchronized DvbsTransponderInfo getTransponderInfo(int s, int i) { return tp(s, i) ? mTps.get(s).get(i) : null; }
        @Override public synchronized boolean setDvbsScanParam(DvbsScanParam p) { mScanParam = p; return p != null; }
        @Override public synchronized boolean updateSatelliteInfo(int i, SatelliteInfo info) {
            if (!sat(i) || info == null) return false;
            mSats.set(i, info);
            return true;
        }
        @Override public synchronized boolean updateTransponderInfo(int s, int i, DvbsTransponderInfo info) {
            if (!tp(s, i) || info == null) return false;
            mTps.get(s).set(i, info);
            return true;
        }
        @Override public synchronized boolean addSatelliteInfo(SatelliteInfo info) {
            if (info == null) return false;
            mSats.add(info);
            mTps.add(new ArrayList<>());
            return true;
        }
        @Override public synchronized boolean addTransponderInfo(int s, DvbsTransponderInfo info) {
            if (!sat(s) || info == null) return false;
            mTps.get(s).add(info);
            return true;
        }
        @Override public synchronized boolean deleteSatelliteInfo(int i) {
            if (!sat(i)) return false;
            mSats.remove(i);
            mTps.remove(i);
            if (mCurSat >= mSats.size()) mCurSat = Math.max(0, mSats.size() - 1);
            return true;
        }
        @Override public synchronized boolean deleteTransponderInfo(int s, int i) {
            if (!tp(s, i)) return false;
            mTps.get(s).remove(i);
            return true;
        }
        @Override public boolean verifySlotFrequency() { return true; }
        @Override public synchronized boolean setDishLNBPowerMode(int mode) { mLnbPower = mode; return true; }
        @Override public synchronized boolean setDish22KMode(int mode) { mDish22K = mode; return true; }
        @Override public synchronized boolean setDishToneburstMode(int mode) { mToneburst = mode; return true; }
        @Override public synchronized boolean setDiSEqCSwitchPort(int type, int port) {
            if (type < 0 || type > 1) return false;
            mDiseqcPort[type] = port;
            return true;
        }
        /** Command codes 0x00 (halt) to 0x0B (disable limit), as TvDvbChannelManager.DISEQC_MOTOR_CMD_*. */
        @Override public boolean sendDiSEqCMotorCommand(int cmd) { return cmd >= 0x00 && cmd <= 0x0B; }
        /** Sort types 0..5 (TvDvbChannelManager.SORTING_TYPE_*; 6 is their count). */
        @Override public synchronized boolean setProgramSortByType(int sortId) {
            if (sortId < 0 || sortId >= 6) return false;
            mSortType = sortId;
            return true;
        }
        @Override public int getUserLocationCount() { return 0; }
        @Override public LocationInfo getUserLocationInfo(int i) { return null; }
        @Override public int getUnusedMotorPosition() { return -1; }
        @Override public synchronized void setUserLocationSetting(UserLocationSetting s) { mLocationSetting = s; }
        @Override public synchronized UserLocationSetting getUserLocationSetting() { return mLocationSetting; }
        @Override public DvbTargetRegionInfo getRegionInfo() { return null; }
        @Override public synchronized boolean setRegionInfo(String country, short l1, short l2, int chIdx) {
            mRegionCountry = country;
            mRegionalList = chIdx;
            return true;
        }
        @Override public DvbRegionChannelListInfo getRegionChannellistInfo() { return null; }
        @Override public synchronized boolean setRegionalChannelListID(int chIdx) { mRegionalList = chIdx; return true; }
        @Override public int getDefaultNetworkId() { return 0; }
        @Override public synchronized int getSystemNetworkId() { return mSystemNetworkId; }
        @Override public synchronized void setSystemNetworkId(int id) { mSystemNetworkId = id; }
        @Override public synchronized void setUserLocationCode(int code) { mUserLocationCode = code; }
        @Override public synchronized int getUserLocationCode() { return mUserLocationCode; }
        @Override public EwsInfo getEWSInfo() { return null; }
    }

    /** HbbTV switch and cookie setting; no HbbTV application ever runs, so keys are not consumed. */
    public static class HbbTV extends ITvHbbTV.Stub {
        private boolean mOn, mCookies;

        @Override public synchronized boolean isHbbTVEnabled() { return mOn; }
        @Override public boolean isAnyHbbTVApplicationRunning() { return false; }
        @Override public boolean hbbtvKeyHandler(int keyCode) { return false; }
        @Override public synchronized boolean getStoreCookiesEnable() { return mCookies; }
        @Override public synchronized void setStoreCookiesEnable(boolean on) { mCookies = on; }
        @Override public synchronized boolean setHbbTVOnOff(boolean on) { mOn = on; return true; }
        @Override public synchronized boolean getHbbTVOnOff() { return mOn; }
    }

    /** OAD settings are kept; no download is ever offered, so progress, versions and times read 0. */
    public static class Oad extends ITvOad.Stub {
        private boolean mOn, mRunning, mViewerPrompt;
        private int mUpdateState, mOadTime, mScanTime, mWakeUpTime;

        @Override public synchronized void setOadOn() { mOn = true; }
        @Override public synchronized void setOadOff() { mOn = false; mRunning = false; }
        @Override public synchronized void startOad() { mRunning = mOn; }
        @Override public synchronized void stopOad(boolean abort) { mRunning = false; }
        @Override public synchronized boolean startOadInStandby() { return mRunning = mOn; }
        @Override public int getOadDownloadProgress() { return 0; }
        @Override public int getOadVersion(int type) { return 0; }
        @Override public int getOadUpdatedServiceNumber() { return 0; }
        @Override public long getOadBroadcastStartTime() { return 0; }
        @Override public long getOadBroadcastEndTime() { return 0; }
        @Override public void startAutoOadScan() { }
        @Override public boolean resetForOadUpgrade() { return false; }
        @Override public boolean standbyForOadUpgrade() { return false; }
        @Override public boolean standbyCheck() { return false; }
        @Override public synchronized boolean getOadActiveStandbyMode() { return mRunning; }
        @Override public synchronized int getSoftwareUpdateState() { return mUpdateState; }
        @Override public synchronized void setSoftwareUpdateState(int s) { mUpdateState = s; }
        @Override public synchronized int getOadTime() { return mOadTime; }
        @Override public synchronized void setOadTime(int t) { mOadTime = t; }
        @Override public synchronized boolean getOadViewerPrompt() { return mViewerPrompt; }
        @Override public synchronized void setOadViewerPrompt(boolean on) { mViewerPrompt = on; }
        @Override public synchronized void setOadScanTime(int t) { mScanTime = t; }
        @Override public synchronized void setOadWakeUpTime(int t) { mWakeUpTime = t; }
        @Override public synchronized boolean resetOad() {
            mRunning = mViewerPrompt = false;
            mUpdateState = mOadTime = mScanTime = mWakeUpTime = 0;
            return true;
        }
        @Override public OadCustomerInfo getOadCustomerInfo() { return new OadCustomerInfo(); }
    }

    /**
     * Board settings. Those IstEventManager reads back from system properties are written there;
     * the rest are kept here. Source maps come from IstInputSourceEventManager, with the names set
     * through setInputSrcCustomerNameMap laid over them.
     */
    public static class IstEvent extends IIstEvent.Stub {
        private final Context mContext;
        private final List<IIstEventClient> mClients = new ArrayList<>();
        private final Map<String, String> mCustomerNames = new HashMap<>();
        private boolean mSignalLock, mChildLock, mAndroidTouch = true;
        private int mEyeProtection, mNoSignalShutdownTime, mSourceIdentifyMode, mVolume;
        private String mVolumeMode = "";

        IstEvent(Context context) {
            mContext = context;
        }

        private IstInputSourceEventManager sources() {
            return IstManager.getInstance().getIstInputSourceEventManager(mContext);
        }

        private static void prop(String key, String val) {
            SystemProperties.set(key, val);
        }

        @Override public synchronized void addClient(IIstEventClient c) { if (!mClients.contains(c)) mClients.add(c); }
        @Override public synchronized void removeClient(IIstEventClient c) { mClients.remove(c); }

        /** Hands the key to every registered client; true when one of them handled it. */
        @Override public boolean postEventToUser(KeyEvent event) throws RemoteException {
            List<IIstEventClient> clients;
            synchronized (this) {
                clients = new ArrayList<>(mClients);
            }
            boolean handled = false;
            for (IIstEventClient c : clients) handled |= c.onKeyEvent(event);
            return handled;
        }

        @Override public synchronized void restoreToDefaultForCustomerData() {
            mCustomerNames.clear();
            mSignalLock = mChildLock = false;
            mAndroidTouch = true;
            mEyeProtection = mNoSignalShutdownTime = mSourceIdentifyMode = mVolume = 0;
            mVolumeMode = "";
        }

        @Override public void setLastChannel(String s) { prop(IstEventManager.PERSIST_IST_LAST_SOURCE, s); }
        @Override public void setCurSourceChannel(String s) { prop(IstEventManager.PERSIST_IST_SOURCE, s); }
        @Override public void setNavigationBarTyple(String m) { prop(IstEventManager.SYSTEMUIBAR_MODE, m); }
        @Override public void setPreSourceChannel(String s) { prop(IstEventManager.PERSIST_IST_PRESET_SOURCE, s); }
        @Override public void setBootSourceMode(String m) { prop(IstEventManager.PERSIST_IST_BOOT_SOURCE_MODE, m); }
        @Override public void setOpsMode(String m) { prop(IstEventManager.PERSIST_IST_OPS_START, m); }
        @Override public void setSystemProperties(String key, String val) { prop(key, val); }
        @Override public void saveBrightnessMode(String m) { prop(IstEventManager.MODE_BRIGHTNESS_MODE, m); }
        @Override public void setInAndroidWindow(boolean in) {
            prop(IstEventManager.IS_TV_OR_ANDROID, in ? IstEventManager.MODE_ANDROID : IstEventManager.MODE_TV);
        }
        /** Asks init to start the named service, as IstSambaManager does. */
        @Override public void startSystemService(String name) { prop("ctl.start", name); }
        @Override public void istSetKeypadLock(boolean l) { prop("mstar.ist.LockKeypad", onOff(l)); }
        @Override public void istSetRemoteIrLock(boolean l) { prop("mstar.ist.LockRemoteIr", onOff(l)); }
        @Override public void istSetTouchLock(boolean l) { prop("mstar.ist.LockTouch", onOff(l)); }
        @Override public void istSetUsbLocked(boolean l) { prop("mstar.ist.UsbLocked", onOff(l)); }
        @Override public void istsetUsbLockStatus(boolean l) { prop(IstEventManager.PERSIST_IST_USBLOCK_STATUS, onOff(l)); }
        @Override public void setNoAndroidSystemStatus(String s) { prop("persist.ist.NoAndroid", s); }
        @Override public void setPowerOffReminder(boolean on) { prop(IstEventManager.PERSIST_IST_POWEROFF_REMINDER, onOff(on)); }
        @Override public void setSwitchOn(String key, boolean on) { prop(key, onOff(on)); }
        @Override public void setDeviceName(String name) { prop(IstEventManager.PERSIST_IST_DEVICE_NAME, name); }
        @Override public void setOffTimerStatus(boolean on) { prop(IstEventManager.PERIST_IST_OFF_STATUS, onOff(on)); }
        @Override public void setOffTimer(String t) { prop(IstEventManager.PERIST_IST_OFF_TIME, t); }
        @Override public void setSambaStatus(boolean on) { prop(IstEventManager.PERSIST_IST_SAMBA_STATUS, onOff(on)); }
        @Override public void setSambaUserName(String n) { prop(IstEventManager.PERSIST_IST_SAMBA_USERNAME, n); }
        @Override public void setSambaPassword(String p) { prop(IstEventManager.PERSIST_IST_SAMBA_PASSWORD, p); }
        @Override public void setSambaSharedStatus(boolean on) { prop(IstEventManager.PERSIST_IST_SAMBA_SHARED_STATUS, onOff(on)); }

        /** Drops the task's record and thumbnail from the recent-task store IstEventManager lists. */
        @Override public void removeTaskById(int id) {
            new File("data/system/recent_tasks", id + "_task.xml").delete();
            new File("data/system/recent_images", id + "_task_thumbnail.png").delete();
        }

        @Override public synchronized void setInputSrcCustomerNameMap(String key, String val) { mCustomerNames.put(key, val); }
        @Override public List<String> getSourceOrderList() { return sources().getSourceOrderList(); }
        @Override public Map<String, String> getInputSrcPlugStateMap() { return sources().getInputSrcPlugStateMap(); }
        @Override public void refreshInputSrcPlugStateMap(String key, String val) { sources().refreshInputSrcPlugStateMap(key, val); }
        @Override public void refreshIstSourceTreeMap() { sources().refreshIstSourceTreeMap(); }
        @Override public synchronized Map<String, String> getInputSrcMap() {
            Map<String, String> map = new LinkedHashMap<>(sources().getInputSrcMap());
            for (Map.Entry<String, String> e : mCustomerNames.entrySet()) {
                if (map.containsKey(e.getKey())) map.put(e.getKey(), e.getValue());
            }
            return map;
        }

        @Override public synchronized void setIsSignalLock(boolean l) { mSignalLock = l; }
        @Override public synchronized boolean isSignalLock() { return mSignalLock; }
        @Override public synchronized void setChildLock(boolean l) { mChildLock = l; }
        @Override public synchronized boolean getChildLock() { return mChildLock; }
        @Override public synchronized void setisAndroidTouch(boolean on) { mAndroidTouch = on; }
        @Override public synchronized boolean isAndroidTouch() { return mAndroidTouch; }
        @Override public synchronized void setEyeProtectionStatus(int s) { mEyeProtection = s; }
        @Override public synchronized int getEyeProtectionStatus() { return mEyeProtection; }
        @Override public synchronized void setNoSignalShutdownTime(int t) { mNoSignalShutdownTime = t; }
        @Override public synchronized int getNoSignalShutdownTime() { return mNoSignalShutdownTime; }
        @Override public synchronized void setSourceIdentifyMode(int m) { mSourceIdentifyMode = m; }
        @Override public synchronized int getSourceIdentifyMode() { return mSourceIdentifyMode; }
        @Override public synchronized void setVolumeMode(String m) { mVolumeMode = m; }
        @Override public synchronized String getVolumeMode() { return mVolumeMode; }
        @Override public synchronized void setVolumeValue(int v) { mVolume = v; }
        @Override public synchronized int getVolumeValue() { return mVolume; }
    }
}
