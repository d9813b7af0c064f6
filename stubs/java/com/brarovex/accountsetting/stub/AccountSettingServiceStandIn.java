// Stand-in for the vendor's account setting system service (package com.brarovex.accountsetting,
// bound with action com.brarovex.accountsetting.apiservice; not served): answers as a device on
// which no account is signed in, i.e. the local public member. Sign-in itself is not rebuilt.
package com.brarovex.accountsetting.stub;

import android.os.Environment;

import com.brarovex.accountsetting.IASAidlCallback;
import com.brarovex.accountsetting.IASAidlInterface;
import com.brarovex.accountsetting.model.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountSettingServiceStandIn extends IASAidlInterface.Stub {
    private static final String LOCAL_PUBLIC = "local_public";

    /** Kept as the service keeps them; with no sign-in there is nothing to report to them. */
    private final List<IASAidlCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Member mMember = new Member(LOCAL_PUBLIC, LOCAL_PUBLIC, null, LOCAL_PUBLIC,
            LOCAL_PUBLIC, null, new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>());

    @Override
    public void registerCallback(IASAidlCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public Member getPersonInfo() {
        return mMember;
    }

    /** The public member's files live in the shared Downloads folder. */
    @Override
    public String getCurrentAccountPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    @Override
    public int getMemberRole() {
        return mMember.getRoleType();
    }
}
