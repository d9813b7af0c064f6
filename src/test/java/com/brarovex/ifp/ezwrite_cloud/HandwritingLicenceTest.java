package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertNull;

import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handwriting tools begin behind the engine's licence: with no certificate there is no engine. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingLicenceTest {
    @Test
    public void engineDoesNotStartWithoutItsCertificate() {
        assertNull(Utility.getEngine());
    }
}
