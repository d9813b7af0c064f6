// Stand-in for the TV service's ITvChannel binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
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

/** DVB channel, satellite and region service. */
public interface ITvChannel extends IInterface {
    void setDtvAntennaType(int type) throws RemoteException;
    ProgramInfo getProgramInfo(ProgramInfoQueryCriteria criteria, int type) throws RemoteException;
    int getCurrentSatelliteCount() throws RemoteException;
    SatelliteInfo getSatelliteInfo(int index) throws RemoteException;
    int getCurrentSatelliteNumber() throws RemoteException;
    boolean setCurrentSatelliteNumber(int index) throws RemoteException;
    int getTransponderCount(int satIndex) throws RemoteException;
    int getCurrentTransponderNumber() throws RemoteException;
    boolean setCurrentTransponderNumber(int index) throws RemoteException;
    DvbsTransponderInfo getTransponderInfo(int satIndex, int index) throws RemoteException;
    boolean setDvbsScanParam(DvbsScanParam param) throws RemoteException;
    boolean updateSatelliteInfo(int index, SatelliteInfo info) throws RemoteException;
    boolean updateTransponderInfo(int satIndex, int index, DvbsTransponderInfo info) throws RemoteException;
    boolean addSatelliteInfo(SatelliteInfo info) throws RemoteException;
    boolean addTransponderInfo(int satIndex, DvbsTransponderInfo info) throws RemoteException;
    boolean deleteSatelliteInfo(int index) throws RemoteException;
    boolean deleteTransponderInfo(int satIndex, int index) throws RemoteException;
    boolean verifySlotFrequency() throws RemoteException;
    boolean setDishLNBPowerMode(int mode) throws RemoteException;
    boolean setDish22KMode(int mode) throws RemoteException;
    boolean setDishToneburstMode(int mode) throws RemoteException;
    boolean setDiSEqCSwitchPort(int type, int port) throws RemoteException;
    boolean sendDiSEqCMotorCommand(int command) throws RemoteException;
    boolean setProgramSortByType(int sortId) throws RemoteException;
    int getUserLocationCount() throws RemoteException;
    LocationInfo getUserLocationInfo(int index) throws RemoteException;
    int getUnusedMotorPosition() throws RemoteException;
    void setUserLocationSetting(UserLocationSetting setting) throws RemoteException;
    UserLocationSetting getUserLocationSetting() throws RemoteException;
    DvbTargetRegionInfo getRegionInfo() throws RemoteException;
    boolean setRegionInfo(String country, short level1Index, short level2Index, int chIdx) throws RemoteException;
    DvbRegionChannelListInfo getRegionChannellistInfo() throws RemoteException;
    boolean setRegionalChannelListID(int chIdx) throws RemoteException;
    int getDefaultNetworkId() throws RemoteException;
    int getSystemNetworkId() throws RemoteException;
    void setSystemNetworkId(int id) throws RemoteException;
    void setUserLocationCode(int code) throws RemoteException;
    int getUserLocationCode() throws RemoteException;
    EwsInfo getEWSInfo() throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements ITvChannel {
        static final String DESCRIPTOR = "com.telteren.android.tv.ITvChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * As in this stub's ITvCa, a remote binder yields null here rather than a Proxy wrapping
         * it, as a generated AIDL Stub would. With no onTransact, transactions from other
         * processes get only Binder's default handling and never reach these methods.
         */
        public static ITvChannel asInterface(IBinder obj) {
            return obj == null ? null : (ITvChannel) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
