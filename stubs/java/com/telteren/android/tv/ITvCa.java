// Stand-in for the TV service's ITvCa binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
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
import com.telteren.android.tvapi.dtv.vo.CaOperatorChildStatus;
import com.telteren.android.tvapi.dtv.vo.CaOperatorIds;
import com.telteren.android.tvapi.dtv.vo.CaOperatorInfo;
import com.telteren.android.tvapi.dtv.vo.CaServiceEntitles;
import com.telteren.android.tvapi.dtv.vo.CaSlotIDs;
import com.telteren.android.tvapi.dtv.vo.CaSlotInfo;
import com.telteren.android.tvapi.dtv.vo.CaStopIPPVBuyDlgInfo;
import com.telteren.android.tvapi.dtv.vo.CaWorkTimeInfo;

/** Conditional access (smart card) service. */
public interface ITvCa extends IInterface {
    void addClient(IEventClient client) throws RemoteException;
    void removeClient(IEventClient client) throws RemoteException;
    CACardSNInfo CaGetCardSN() throws RemoteException;
    int CaChangePin(String oldPin, String newPin) throws RemoteException;
    int CaSetRating(String pin, short rating) throws RemoteException;
    CARatingInfo CaGetRating() throws RemoteException;
    int CaSetWorkTime(String pin, CaWorkTimeInfo workTime) throws RemoteException;
    CaWorkTimeInfo CaGetWorkTime() throws RemoteException;
    int CaGetVer() throws RemoteException;
    CaOperatorIds CaGetOperatorIds() throws RemoteException;
    CaOperatorInfo CaGetOperatorInfo(short tvsId) throws RemoteException;
    CaACListInfo CaGetACList(short tvsId) throws RemoteException;
    CaSlotIDs CaGetSlotIDs(short tvsId) throws RemoteException;
    CaSlotInfo CaGetSlotInfo(short tvsId, short slotId) throws RemoteException;
    CaServiceEntitles CaGetServiceEntitles(short tvsId) throws RemoteException;
    CaEntitleIDs CaGetEntitleIDs(short tvsId) throws RemoteException;
    CaDetitleChkNums CaGetDetitleChkNums(short tvsId) throws RemoteException;
    boolean CaGetDetitleReaded(short tvsId) throws RemoteException;
    boolean CaDelDetitleChkNum(short tvsId, int detitleChkNum) throws RemoteException;
    int CaIsPaired(short num, String stbIdList) throws RemoteException;
    int CaGetPlatformID() throws RemoteException;
    int CaStopIPPVBuyDlg(CaStopIPPVBuyDlgInfo info) throws RemoteException;
    CaIPPVProgramInfos CaGetIPPVProgram(short tvsId) throws RemoteException;
    CaEmailHeadsInfo CaGetEmailHeads(short count, short fromIndex) throws RemoteException;
    CaEmailHeadInfo CaGetEmailHead(int emailId) throws RemoteException;
    CaEmailContentInfo CaGetEmailContent(int emailId) throws RemoteException;
    void CaDelEmail(int emailId) throws RemoteException;
    CaEmailSpaceInfo CaGetEmailSpaceInfo() throws RemoteException;
    CaOperatorChildStatus CaGetOperatorChildStatus(short tvsId) throws RemoteException;
    CaFeedDataInfo CaReadFeedDataFromParent(short tvsId) throws RemoteException;
    int CaWriteFeedDataToChild(short tvsId, CaFeedDataInfo feedData) throws RemoteException;
    void CaRefreshInterface() throws RemoteException;
    boolean CaOTAStateConfirm(int downLoadStartId, int freq) throws RemoteException;
    int getCurrentEvent() throws RemoteException;
    int getCurrentMsgType() throws RemoteException;
    void setCurrentEvent(int event) throws RemoteException;
    void setCurrentMsgType(int msgType) throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements ITvCa {
        static final String DESCRIPTOR = "com.telteren.android.tv.ITvCa";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder from another process, queryLocalInterface gives null and this returns null.
         * A generated AIDL Stub would instead wrap that binder in a Proxy. This Stub also has no
         * onTransact, so a call arriving from another process gets only Binder's default handling
         * and never reaches these methods.
         */
        public static ITvCa asInterface(IBinder obj) {
            return obj == null ? null : (ITvCa) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
