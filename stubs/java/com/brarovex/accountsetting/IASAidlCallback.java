// Stand-in for com.brarovex.accountsetting.IASAidlCallback (AIDL callback of the vendor's account setting system service,
// not served): AIDL-style interface with only the members this project calls.
// In-process binders only: asInterface has no Parcel proxy for a remote binder.
package com.brarovex.accountsetting;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.brarovex.accountsetting.model.Member;

import java.util.Map;

/**
 * Callback contract for the account service's results, with a Binder Stub that works only when the
 * callback object lives in the same process.
 */
public interface IASAidlCallback extends IInterface {
    void onDeviceUnbind(boolean success, int errorCode) throws RemoteException;
    void onLogout(boolean success, int errorCode) throws RemoteException;
    void onLogin(boolean success, int errorCode, String accessToken) throws RemoteException;
    void onOfflineLogin(boolean success, Member member) throws RemoteException;
    void onTokenRefresh(boolean success, int errorCode, String token) throws RemoteException;
    void onGetToken(String token) throws RemoteException;
    void onGetProfilePicture(boolean success, int errorCode, Bitmap bitmap) throws RemoteException;
    void onPostProfilePicture(boolean success, int errorCode) throws RemoteException;
    void onGetPersonInfo(boolean success, int errorCode, Member member) throws RemoteException;
    void onGetBackground(boolean success, int errorCode, String filePath) throws RemoteException;
    void onPostBackground(boolean success, int errorCode) throws RemoteException;
    void onPubnubKey(boolean success, int errorCode, String subscribeKey) throws RemoteException;
    void onGetCloudSpace(boolean success, Map map) throws RemoteException;
    void onPasswordForget(boolean success, int errorCode) throws RemoteException;
    void onUploadUrlGenerate(boolean success, int errorCode, String url) throws RemoteException;
    void onPostShortcut(boolean success, int errorCode) throws RemoteException;
    void onPutShortcut(boolean success, int errorCode) throws RemoteException;
    void onDeleteShortcut(boolean success, int errorCode) throws RemoteException;
    void onAppInstall(boolean success, int errorCode) throws RemoteException;
    void onAppUninstall(boolean success, int errorCode) throws RemoteException;
    void onAppSync(boolean success, int errorCode) throws RemoteException;
    void onGetAlexaToken(boolean success, Map map) throws RemoteException;
    void onPostSetting(boolean success, int errorCode) throws RemoteException;
    void onAmazonLogin(boolean success, String data) throws RemoteException;

    /**
     * Unlike a Stub made by the AIDL tool, this one overrides no onTransact, so a transaction
     * arriving over Binder from another process never reaches any of these methods.
     */
    abstract class Stub extends Binder implements IASAidlCallback {
        private static final String DESCRIPTOR = "com.brarovex.accountsetting.IASAidlCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IASAidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IASAidlCallback) {
                return (IASAidlCallback) iin;
            }
            throw new UnsupportedOperationException("no cross-process proxy for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
