/*
 * Connects to the separate account-setting application's AIDL service and exposes its current
 * account and account storage path to the rest of the app. initialize binds by action and package
 * name. Once the system reports the connection, the proxy is stored, a callback stub is registered
 * with the remote side, and the delegate, if set, is told the service is ready. Each query checks
 * the proxy first and falls back to null or the Downloads directory when the service is not
 * connected or a remote call throws. The single shared instance holds the proxy, so all callers
 * see the same connection state.
 */
package com.brarovex.ifp.ezwrite_cloud.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brarovex.accountsetting.IASAidlCallback;
import com.brarovex.accountsetting.IASAidlInterface;
import com.brarovex.accountsetting.model.Member;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;

import java.util.Map;

public class AccountManager {
    private static final String TAG = AccountManager.class.getSimpleName();
    private static final String USERNAME_LOCAL_PUBLIC = "local_public";

    private volatile static AccountManager sInstance = null;
    private IASAidlInterface mService;
    private Context mContext;
    private ICallBack<Void> mDelegate;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Binding is asynchronous, so mService stays null until onServiceConnected runs; callers wait
     * for the delegate callback or check isServiceConnected before expecting real values.
     * BIND_AUTO_CREATE starts the remote service if it is not running. The given context is kept
     * for the life of the singleton.
     */
    public void initialize(Context context) {
        Log.d(TAG, "initialize()");
        mContext = context;

        Intent intent = new Intent("com.brarovex.accountsetting.apiservice");
        intent.setPackage("com.brarovex.accountsetting");
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Read only when the connection is made, so a delegate set after onServiceConnected has run is
     * not called for that connection.
     */
    public void setDelegate(ICallBack<Void> callback) {
        mDelegate = callback;
    }

    public boolean isServiceConnected() {
        return mService != null;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "account service disconnected");
            // Clearing the proxy makes every query fall back to its default until a new connection
            // is reported.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IASAidlInterface.Stub.asInterface(service);
            Log.d(TAG, "account service connected");

            try {
                // The callback is registered before the delegate is notified; if registration
                // throws a RemoteException the delegate call is skipped as well, though mService
                // stays set.
                mService.registerCallback(mCallback);
                if (mDelegate != null) {
                    mDelegate.doCallBack(null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private Member getPersonInfo() {
        if (mService == null) {
            return null;
        }

        Member member = null;
        try {
            member = mService.getPersonInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return member;
    }

    /**
     * Returns null in three cases: no connection, no member returned, or a RemoteException inside
     * getPersonInfo, which is caught there and becomes a null member.
     */
    public String getAccount() {
        if (mService == null) {
            return null;
        }

        String account = null;
        Member member = getPersonInfo();
        if (member != null) {
            account = member.getAccount();
        }
        return account;
    }

    public String getCurrentAccountPath() {
        // The public Downloads path is the default. It is kept when the service is not connected
        // or the remote call throws; otherwise it is replaced by whatever the service returns,
        // including null.
        String path = FileUtil.getExternalStorageDirectoryAbsolutePathByType(Environment.DIRECTORY_DOWNLOADS);
        if (mService == null) {
            return path;
        }

        try {
            path = mService.getCurrentAccountPath();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Passed to registerCallback so the remote service has a listener; each handler here takes no
     * action on its event.
     */
    private IASAidlCallback mCallback = new IASAidlCallback.Stub() {

        @Override
        public void onDeviceUnbind(boolean success, int errorCode) {

        }

        @Override
        public void onLogout(boolean success, int errorCode) {

        }

        @Override
        public void onLogin(boolean success, int errorCode, String accessToken) {

        }

        @Override
        public void onOfflineLogin(boolean success, Member member) {

        }

        @Override
        public void onTokenRefresh(boolean success, int errorCode, String token) {

        }

        @Override
        public void onGetToken(String token) {

        }

        @Override
        public void onGetProfilePicture(boolean success, int errorCode, Bitmap bitmap) {

        }

        @Override
        public void onPostProfilePicture(boolean success, int errorCode) {

        }

        @Override
        public void onGetPersonInfo(boolean success, int errorCode, Member member) {

        }

        @Override
        public void onGetBackground(boolean success, int errorCode, String filePath) {

        }

        @Override
        public void onPostBackground(boolean success, int errorCode) {

        }

        @Override
        public void onPubnubKey(boolean success, int errorCode, String subscribeKey) {

        }

        @Override
        public void onGetCloudSpace(boolean success, Map map) {

        }

        @Override
        public void onPasswordForget(boolean success, int errorCode) {

        }

        @Override
        public void onUploadUrlGenerate(boolean success, int errorCode, String url) {

        }

        @Override
        public void onPostShortcut(boolean success, int errorCode) {

        }

        @Override
        public void onPutShortcut(boolean success, int errorCode) {

        }

        @Override
        public void onDeleteShortcut(boolean success, int errorCode) {

        }

        @Override
        public void onAppInstall(boolean success, int errorCode) {

        }

        @Override
        public void onAppUninstall(boolean success, int errorCode) {

        }

        @Override
        public void onAppSync(boolean success, int errorCode) {

        }

        @Override
        public void onGetAlexaToken(boolean success, Map map) {

        }

        @Override
        public void onPostSetting(boolean success, int errorCode) {

        }

        @Override
        public void onAmazonLogin(boolean success, String data) {

        }
    };
}
