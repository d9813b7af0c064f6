// Stand-in for the TV service's IIstEvent binder interface (vendor system service, not served): only the members this project calls.
package com.telteren.android.tv.iapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import java.util.List;
import java.util.Map;

/** Board (IST) settings service: sources, locks, samba, timers; most settings live in system properties the manager reads back. */
public interface IIstEvent extends IInterface {
    void addClient(IIstEventClient client) throws RemoteException;
    void removeClient(IIstEventClient client) throws RemoteException;
    boolean postEventToUser(KeyEvent event) throws RemoteException;
    void restoreToDefaultForCustomerData() throws RemoteException;
    void setLastChannel(String source) throws RemoteException;
    void setCurSourceChannel(String source) throws RemoteException;
    void setNavigationBarTyple(String mode) throws RemoteException;
    void setPreSourceChannel(String source) throws RemoteException;
    void setBootSourceMode(String mode) throws RemoteException;
    void setOpsMode(String mode) throws RemoteException;
    void setSystemProperties(String key, String val) throws RemoteException;
    void setInputSrcCustomerNameMap(String key, String val) throws RemoteException;
    List<String> getSourceOrderList() throws RemoteException;
    Map<String, String> getInputSrcPlugStateMap() throws RemoteException;
    void refreshInputSrcPlugStateMap(String key, String val) throws RemoteException;
    Map<String, String> getInputSrcMap() throws RemoteException;
    void refreshIstSourceTreeMap() throws RemoteException;
    void setIsSignalLock(boolean lock) throws RemoteException;
    boolean isSignalLock() throws RemoteException;
    void setChildLock(boolean lock) throws RemoteException;
    boolean getChildLock() throws RemoteException;
    void setisAndroidTouch(boolean on) throws RemoteException;
    boolean isAndroidTouch() throws RemoteException;
    void setEyeProtectionStatus(int status) throws RemoteException;
    int getEyeProtectionStatus() throws RemoteException;
    void setNoSignalShutdownTime(int time) throws RemoteException;
    int getNoSignalShutdownTime() throws RemoteException;
    void setSourceIdentifyMode(int mode) throws RemoteException;
    int getSourceIdentifyMode() throws RemoteException;
    void setInAndroidWindow(boolean in) throws RemoteException;
    void setVolumeMode(String mode) throws RemoteException;
    String getVolumeMode() throws RemoteException;
    void setVolumeValue(int value) throws RemoteException;
    int getVolumeValue() throws RemoteException;
    void saveBrightnessMode(String mode) throws RemoteException;
    void startSystemService(String name) throws RemoteException;
    void istSetKeypadLock(boolean locked) throws RemoteException;
    void istSetRemoteIrLock(boolean locked) throws RemoteException;
    void istSetTouchLock(boolean locked) throws RemoteException;
    void istsetUsbLockStatus(boolean locked) throws RemoteException;
    void istSetUsbLocked(boolean locked) throws RemoteException;
    void setNoAndroidSystemStatus(String status) throws RemoteException;
    void setPowerOffReminder(boolean on) throws RemoteException;
    void setSwitchOn(String key, boolean on) throws RemoteException;
    void setDeviceName(String name) throws RemoteException;
    void setOffTimerStatus(boolean on) throws RemoteException;
    void setOffTimer(String time) throws RemoteException;
    void removeTaskById(int id) throws RemoteException;
    void setSambaStatus(boolean on) throws RemoteException;
    void setSambaUserName(String name) throws RemoteException;
    void setSambaPassword(String password) throws RemoteException;
    void setSambaSharedStatus(boolean on) throws RemoteException;

    /** Local binder: asInterface hands back the object attached under DESCRIPTOR (no remote proxy). */
    abstract class Stub extends Binder implements IIstEvent {
        static final String DESCRIPTOR = "com.telteren.android.tv.iapi.IIstEvent";

        /**
         * There is no onTransact override, so calls arriving through transact reach Binder's
         * default, which handles none of this interface's methods; a generated AIDL stub would
         * dispatch each one to its implementation.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIstEvent asInterface(IBinder obj) {
            // For a binder from another process, queryLocalInterface gives null, so this returns
            // null, whereas a generated AIDL stub wraps that binder in a proxy; a local interface
            // that is not an IIstEvent throws ClassCastException here, where AIDL would also fall
            // back to a proxy.
            return obj == null ? null : (IIstEvent) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
