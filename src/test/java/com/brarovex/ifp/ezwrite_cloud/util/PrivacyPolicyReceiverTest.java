/*
 * Feeds PrivacyPolicyReceiver the setup's privacy-agreement broadcast and checks that DeviceUtil's
 * stored flag follows the agreement extra in both directions.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarovex.ifp.ezwrite_cloud.PrivacyPolicyReceiver;
import com.brarovex.ifp.ezwrite_cloud.PrivacyPolicyReceiverKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyReceiverTest {

    @Test
    public void privacyAgreementFromSetupIsKept() {
        // The flag starts false, so a true result afterwards can only come from the broadcast.
        assertFalse(DeviceUtil.getInstance().getHasPrivacyPolicy());
        Intent agree = new Intent(PrivacyPolicyReceiverKt.OOBE_PRIVACY_AGREE_CHANGE)
                .putExtra(PrivacyPolicyReceiverKt.EXTRA_HAS_AGREE, true);
        new PrivacyPolicyReceiver().onReceive(RuntimeEnvironment.getApplication(), agree);
        assertTrue(DeviceUtil.getInstance().getHasPrivacyPolicy());
    }

    @Test
    public void withdrawnAgreementIsKeptToo() {
        // The flag is set true first, so a false result shows that the receiver cleared it rather
        // than leaving a default in place.
        DeviceUtil.getInstance().setHasPrivacyPolicy(RuntimeEnvironment.getApplication(), true);
        new PrivacyPolicyReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(PrivacyPolicyReceiverKt.OOBE_PRIVACY_AGREE_CHANGE)
                        .putExtra(PrivacyPolicyReceiverKt.EXTRA_HAS_AGREE, false));
        assertFalse(DeviceUtil.getInstance().getHasPrivacyPolicy());
    }
}
