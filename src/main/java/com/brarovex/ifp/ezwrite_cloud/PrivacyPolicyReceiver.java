package com.brarovex.ifp.ezwrite_cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;

/**
 * Receives the setup wizard's privacy policy answer and keeps it, so analytics (FA) is sent only
 * while the user agrees.
 */
public class PrivacyPolicyReceiver extends BroadcastReceiver {
    private static final String TAG = PrivacyPolicyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the stored choice changes only on this broadcast.
        if (!PrivacyPolicyReceiverKt.OOBE_PRIVACY_AGREE_CHANGE.equals(intent.getAction())) {
            return;
        }
        // A missing extra counts as not agreed, which keeps analytics off.
        boolean agreed = intent.getBooleanExtra(PrivacyPolicyReceiverKt.EXTRA_HAS_AGREE, false);
        EzLog.d(TAG, "privacy policy agreed: " + agreed);
        DeviceUtil.getInstance().setHasPrivacyPolicy(context, agreed);
    }
}
