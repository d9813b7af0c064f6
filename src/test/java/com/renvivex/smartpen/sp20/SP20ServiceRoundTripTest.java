/*
 * Binds SP20 to a SmartPen20ServiceStandIn through Robolectric's bindService shadow and checks
 * traffic in both directions. Requests such as mouse-data mode, the pen list and disconnect reach
 * the service. Service events such as clicks, charging and connection changes reach the listeners
 * added to SP20. Requests made before the binding completes wait until the main looper is idled.
 * tearDown calls SP20.I.onDestroy so the shared instance starts the next test unbound.
 */
package com.renvivex.smartpen.sp20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renvivex.smartpen.sp20.model.listener.ListenerAllPen;
import com.renvivex.smartpen.sp20.model.listener.ListenerMouseData;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenChargingChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenConnectState;
import com.renvivex.smartpen.stub.SmartPen20ServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * SP20's requests travel as Gson JSON through the bound pen service and come back as listener
 * events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SP20ServiceRoundTripTest {
    private final SmartPen20ServiceStandIn mService = new SmartPen20ServiceStandIn();

    @After
    public void tearDown() {
        SP20.I.onDestroy();
    }

    @Test
    public void requestsReachThePenServiceAndItsEventsComeBack() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SmartPen20ServiceStandIn.ACTION).setPackage(SmartPen20ServiceStandIn.PACKAGE),
                new ComponentName(SmartPen20ServiceStandIn.PACKAGE, SmartPen20ServiceStandIn.class.getName()),
                mService.onBind(null));
        // Pen A is added with RED before init, so the first pen list already contains it.
        mService.addPen("A", SP20.RED);
        SP20.I.init(app);

        // Sent before the binding completes: queued, then delivered in order.
        List<ListenerAllPen> allPens = new ArrayList<>();
        SP20.I.setMouseData(true);
        SP20.I.requestAllPenData(allPens::add);
        // Still false at this point, because the queued request only reaches the service when the
        // main looper runs.
        assertFalse(mService.isMouseOn());
        idle(0);
        assertTrue(mService.isMouseOn());
        assertEquals(1, allPens.size());
        assertEquals("A", allPens.get(0).getSmartPen20().get(0).getPenId());
        assertEquals(SP20.RED, allPens.get(0).getSmartPen20().get(0).getPenColorId());

        List<ListenerMouseData> clicks = new ArrayList<>();
        SP20.I.addSP20Listener(new IOnSP20.OnMouseDataListener() {
            @Override
            public void onClick(ListenerMouseData event) {
                clicks.add(event);
            }

            @Override
            public void onLongClick(ListenerMouseData event) {
            }

            @Override
            public void onMouseData(ListenerMouseData event) {
            }
        });
        // The click comes from pen A at raw x 10, y 20, and the delivered event carries A's
        // colour, RED.
        assertTrue(mService.emitShortClick("A", 10, 20));
        // Advances the main looper's clock by 300 ms before checking, so anything the click posts
        // with a delay of up to 300 ms has run.
        idle(300);
        assertEquals(1, clicks.size());
        assertEquals(SP20.RED, clicks.get(0).getSmartPen20().getPenColorId());
        assertEquals(10, clicks.get(0).getRawX());

        List<ListenerPenChargingChange> charging = new ArrayList<>();
        SP20.I.addSP20Listener((IOnSP20.OnPenChargingChangeListener) charging::add);
        mService.emitChargingChange("A", SP20.NOT_CHARGING);
        idle(0);
        assertEquals(SP20.NOT_CHARGING, charging.get(0).getSmartPen20().getChargingState());

        List<ListenerPenConnectState> states = new ArrayList<>();
        SP20.I.addSP20Listener((IOnSP20.OnPenConnectStateListener) states::add);
        // After the disconnect, the listener sees pen A with isConnected false, and a second
        // pen-list request adds an empty list at index 1 of allPens.
        SP20.I.disconnectPen("A");
        SP20.I.requestAllPenData(allPens::add);
        idle(0);
        assertEquals("A", states.get(0).getSmartPen20().getPenId());
        assertFalse(states.get(0).isConnected());
        assertTrue(allPens.get(1).getSmartPen20().isEmpty());
    }

    private static void idle(long millis) {
        // idleFor runs each main-looper task due within the given time; 0 runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
