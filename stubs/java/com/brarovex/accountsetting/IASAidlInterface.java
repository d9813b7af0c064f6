// Stand-in for com.brarovex.accountsetting.IASAidlInterface (AIDL of the vendor's account setting system service,
// not served): AIDL-style interface with only the members this project calls.
// In-process binders only: asInterface has no Parcel proxy for a remote binder.
package com.brarovex.accountsetting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brarovex.accountsetting.model.Member;

public interface IASAidlInterface extends IInterface {
    void registerCallback(IASAidlCallback callback) throws RemoteException;

    Member getPersonInfo() throws RemoteException;

    String getCurrentAccountPath() throws RemoteException;

    int getMemberRole() throws RemoteException;

    /**
     * No onTransact here, unlike generated AIDL, so cross-process calls never reach these methods.
     */
    abstract class Stub extends Binder implements IASAidlInterface {
        private static final String DESCRIPTOR = "com.brarovex.accountsetting.IASAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IASAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IASAidlInterface) {
                return (IASAidlInterface) iin;
            }
            throw new UnsupportedOperationException("no cross-process proxy for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
