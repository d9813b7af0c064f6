/*
 * Drives the SDK helpers against the in-process OSService panel, which is reset before each test
 * so that sources, volumes and events start fresh. One test walks through source switching,
 * per-source volume, signal detection and the forced power-on source. The other checks that OS
 * events reach a subscriber only while it is registered, and that a repeated status is delivered
 * once.
 */
package com.renvivex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.interfaces.ISDKSourceHelper.SDKSourceItem;
import com.renvivex.sdk.model.SDKAmsLoginStatus;
import com.renvivex.sdk.service.OSService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenSDKTest {

    @Before
    public void resetPanel() {
        OSService.get().reset();
    }

    /** Runs the main looper until the value arrives (postCommand replies from another thread). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 3000 rounds of 10 ms, about 30 seconds, and then returns null, which
        // makes the caller's assertion fail.
        for (int i = 0; i < 3000 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void sourcesSwitchAndReportTheirSignalAndVolume() throws InterruptedException {
        assertEquals(SDKSourceItem.ANDROID, SDKSourceHelper.I.getCurrentSource());
        // The test expects TYPE_C2 to be refused while the current source stays ANDROID.
        assertFalse(SDKSourceHelper.I.changeSource(SDKSourceItem.TYPE_C2));
        // Volume 42 is set while on ANDROID. After the switch to HDMI1 it reads 30, and switching
        // back brings back 42, so each source keeps its own volume.
        SDKAudioHelper.I.setVolume(42);

        AtomicReference<SDKSourceItem> changed = new AtomicReference<>();
        SDKSourceHelper.I.changeSource(SDKSourceItem.HDMI1, changed::set);
        assertEquals(SDKSourceItem.HDMI1, await(changed));
        assertEquals(SDKSourceItem.HDMI1, SDKSourceHelper.I.getCurrentSource());
        assertEquals(SDKSourceItem.ANDROID, SDKSourceHelper.I.getLastSource());
        assertEquals(30, SDKAudioHelper.I.getVolume());
        // A source counts as stable only once the panel reports a signal for it under the key
        // "SIGNAL/" plus the source name.
        assertFalse(SDKSourceHelper.I.isCurrentSourceStable());

        OSService.get().put("SIGNAL/HDMI1", true);
        assertTrue(SDKSourceHelper.I.isCurrentSourceStable());
        // The list holds ANDROID as well as HDMI1, even though no signal key was put for ANDROID.
        assertEquals(Arrays.asList(SDKSourceItem.ANDROID, SDKSourceItem.HDMI1), SDKSourceHelper.I.getSignalSources());

        assertTrue(SDKSourceHelper.I.changeToLastSource());
        assertEquals(42, SDKAudioHelper.I.getVolume());

        SDKSourceHelper.I.setForcePowerChannel("HDMI2");
        assertEquals(SDKSourceItem.HDMI2, SDKSourceHelper.I.getForceSource());
        // setPowerChannelWithLast clears the forced source, so getForceSource then returns null.
        SDKSourceHelper.I.setPowerChannelWithLast();
        assertNull(SDKSourceHelper.I.getForceSource());
    }

    public static class LoginWatcher {
        final List<SDKAmsLoginStatus> seen = new ArrayList<>();

        @OnEventOfOS
        public void onLogin(OSEvent.AmsLoginStatusChanged e) {
            seen.add(e.status);
        }
    }

    @Test
    public void osEventsReachRegisteredSubscribersOnly() {
        LoginWatcher watcher = new LoginWatcher();
        OsEventBus.getInstance().register(watcher);
        SDKConfigureHelper.I.setAmsLoginStatus(SDKAmsLoginStatus.LOGIN);
        // Setting the same status twice yields a single event, so the watcher records LOGIN only
        // once.
        SDKConfigureHelper.I.setAmsLoginStatus(SDKAmsLoginStatus.LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SDKAmsLoginStatus.LOGIN), watcher.seen);

        OsEventBus.getInstance().unregister(watcher);
        // After unregister the status still changes to LOGOUT, but the watcher's list stays at one
        // entry.
        SDKConfigureHelper.I.setAmsLoginStatus(SDKAmsLoginStatus.LOGOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SDKAmsLoginStatus.LOGOUT, SDKConfigureHelper.I.getAmsLoginStatus());
        assertEquals(1, watcher.seen.size());
    }
}
