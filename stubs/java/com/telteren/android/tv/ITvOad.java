// Stand-in for the TV service's ITvOad binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.telteren.android.tvapi.dtv.vo.OadCustomerInfo;

/** Over-air download (OAD) of TV software. */
public interface ITvOad extends IInterface {
    int getOadDownloadProgress() throws RemoteException;
    void setOadOn() throws RemoteException;
    void setOadOff() throws RemoteException;
    void startOad() throws RemoteException;
    void stopOad(boolean isAbort) throws RemoteException;
    boolean startOadInStandby() throws RemoteException;
    int getOadVersion(int type) throws RemoteException;
    int getOadUpdatedServiceNumber() throws RemoteException;
    long getOadBroadcastStartTime() throws RemoteException;
    long getOadBroadcastEndTime() throws RemoteException;
    void startAutoOadScan() throws RemoteException;
    boolean resetForOadUpgrade() throws RemoteException;
    boolean standbyForOadUpgrade() throws RemoteException;
    int getSoftwareUpdateState() throws RemoteException;
    void setSoftwareUpdateState(int state) throws RemoteException;
    int getOadTime() throws RemoteException;
    void setOadTime(int time) throws RemoteException;
    boolean getOadViewerPrompt() throws RemoteException;
    void setOadViewerPrompt(boolean isReminder) throws RemoteException;
    boolean resetOad() throws RemoteException;
    boolean getOadActiveStandbyMode() throws RemoteException;
    boolean standbyCheck() throws RemoteException;
    void setOadScanTime(int time) throws RemoteException;
    void setOadWakeUpTime(int time) throws RemoteException;
    OadCustomerInfo getOadCustomerInfo() throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements ITvOad {
        static final String DESCRIPTOR = "com.telteren.android.tv.ITvOad";

        /**
         * This stub leaves onTransact to Binder's default, so a transaction from another process
         * reaches none of the methods above; an AIDL-generated stub unmarshals it into the
         * matching call.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvOad asInterface(IBinder obj) {
            return obj == null ? null : (ITvOad) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
