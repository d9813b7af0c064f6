/*
 * Drives the main screen under Robolectric to check how the pen colour changes from outside the
 * touch surface: short clicks and charging changes reported for SP20 pens through TestApp.pen, and
 * NFC tags delivered to the activity as new intents. Each test opens MainScreenActivity with
 * open(), and the pen tests then start ActivePenService from the start intent the app queued, so
 * open() must come before startPenService(). Colours are checked by drawing a stroke with
 * nextStrokeColour and reading the paint colour of the newest Pen on the current page. Time moves
 * only when the paused main looper is idled for a given span.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.floating.FloatWindowService;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.renvivex.smartpen.sp20.SP20;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

/**
 * Pen colour from the outside: the SP20 pens paired with the panel's pen holder (through the pen
 * system service's stand-in) and NFC tags held to the panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class ActivePenNfcTest {
    /**
     * Paint colours the tests expect from strokes drawn after a blue or red selection.
     */
    private static final int BLUE = -16483587, RED = -184774;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); newIntent on it hands NFC tag intents to the running activity.
     */
    private ActivityController<MainScreenActivity> board;
    /**
     * Non-null only once startPenService has run; pensOut checks it to decide whether there is a
     * service to tear down.
     */
    private ServiceController<ActivePenService> penService;

    @After
    public void pensOut() {
        if (penService != null) {
            // The pen list is the service's static state: unplugging the holder clears it.
            app.sendBroadcast(new Intent(ActivePenService.ACTION_ACTIVE_PEN_PLUGOUT));
            // Runs the queued plug-out broadcast so the pen list is cleared before the service is
            // destroyed.
            idle(0);
            penService.destroy();
        }
    }

    private MainScreenActivity open() {
        // Debouncing is a static switch, so it is set before each activity is built and every test
        // starts from the same setting.
        DebouncingOnClickListener.setEnabled(true);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what the activity posted while starting.
        board = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle(0);
        return board.get();
    }

    /** The system runs the pen service App asked for at start, then 3 s pass. */
    private void startPenService() {
        // The app only queues the start of ActivePenService, and Robolectric only records that
        // request, so the test builds the service itself from the recorded intent.
        Intent started = startedService(ActivePenService.class);
        assertNotNull("App starts the active pen service", started);
        assertEquals(ActivePenService.ACTION_START_ACTIVE_PEN, started.getAction());
        // startCommand(0, 1) passes no flags and start id 1; idling 3.1 s lets the service's
        // delayed work run before the mouse and spotlight flags are checked.
        penService = Robolectric.buildService(ActivePenService.class, started).create().startCommand(0, 1);
        idle(3100);
        assertTrue("mouse data on", TestApp.pen.isMouseOn());
        assertTrue("spotlight on", TestApp.pen.isSpotlightEnabled());
    }

    private Intent startedService(Class<?> service) {
        Intent started = null;
        // Drains the whole queue of started-service intents and keeps the last one for the class,
        // so repeated starts resolve to the newest intent; requests for other services are
        // consumed as well.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) started = i;
        }
        // Null when no start of that class was queued.
        return started;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs each task due within the span; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int nextStrokeColour(MainScreenActivity a, int y) {
        // Draws a horizontal stroke at height y from x 1200 to 1500; each call in a test uses a
        // new y so strokes do not overlap.
        MainScreenTest.stroke(a, 1200, y, 1300, y, 1400, y, 1500, y);
        List<Pen> pens = MainScreenActivity.getCurrentPage().getContentCenter().getPenList();
        // The newest Pen is last in the list; this throws if the stroke added no Pen.
        return pens.get(pens.size() - 1).getPaintColor();
    }

    @Test
    public void aPenShortClickStepsThePenColour() {
        // Two pens are paired before the app starts, and RED is listed first.
        TestApp.pen.addPen("1", SP20.RED);
        TestApp.pen.addPen("2", SP20.BLUE);
        MainScreenActivity a = open();
        startPenService();
        assertTrue(ActivePenService.isFirstActivePen(SP20.RED));

        // Pen 1's click switches the next stroke to white, and pen 2's click switches it to blue;
        // each is checked after 300 ms of idle.
        assertTrue(TestApp.pen.emitShortClick("1", 300, 200));
        idle(300);
        assertEquals(Color.WHITE, nextStrokeColour(a, 300));
        TestApp.pen.emitShortClick("2", 600, 200);
        idle(300);
        assertEquals(BLUE, nextStrokeColour(a, 400));
    }

    @Test
    public void takingAPenOutOpensTheFloatingToolAndPuttingItBackClosesIt() {
        // The floating tool is an overlay window, so overlay permission is granted first.
        ShadowSettings.setCanDrawOverlays(true);
        TestApp.pen.addPen("1", SP20.RED);
        open();
        startPenService();
        // A second pen paired later: the holder's HID device comes, and the service asks again.
        TestApp.pen.addPen("2", SP20.GREEN);
        // The plug-in broadcast makes the service read the pen list again and pick up pen 2; GREEN
        // is not the first pen because RED was listed first.
        app.sendBroadcast(new Intent(ActivePenService.ACTION_ACTIVE_PEN_PLUGIN));
        idle(0);
        assertFalse(ActivePenService.isFirstActivePen(SP20.GREEN));

        // Not charging means pen 2 has left the holder; this should queue a FloatWindowService
        // start with a positive X position.
        TestApp.pen.emitChargingChange("2", SP20.NOT_CHARGING);
        idle(0);
        Intent window = startedService(FloatWindowService.class);
        assertNotNull("the floating tool is asked to open", window);
        assertTrue(window.getIntExtra("PositionX", 0) > 0);
        // closeSent scans every broadcast sent so far, and at this point none has closed the tool.
        assertNull(closeSent());

        // Pen 1 never reported leaving the holder, so pen 2 charging again is enough to produce
        // the close broadcast.
        TestApp.pen.emitChargingChange("2", SP20.CHARGING);
        idle(0);
        assertNotNull("both pens back in the holder close it", closeSent());
    }

    private Intent closeSent() {
        // Returns the first close-floating-tool broadcast in the history, or null; nothing here
        // clears that history, so once a close has been sent it is always found.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (ActivePenService.ACTION_CLOSE_FLOATING_TOOL.equals(i.getAction())) return i;
        }
        return null;
    }

    /** A tag as the NFC service hands it over: NDEF with the records, or (none) a tag without NDEF. */
    private static Intent tag(NdefRecord... records) {
        // With no records the tag stays NfcA with an empty extras bundle, which is what makes it
        // unreadable as NDEF.
        Bundle extras = new Bundle();
        int tech = 1; // NfcA
        if (records.length > 0) {
            tech = 6; // Ndef
            // The NdefMessage stored under "ndefmsg" is what the activity reads back as the tag's
            // NDEF content.
            extras.putParcelable("ndefmsg", new NdefMessage(records));
            extras.putInt("ndefmaxlength", 137);
            extras.putInt("ndefcardstate", 2);
            extras.putInt("ndeftype", 2);
        }
        // createMockTag is a hidden static factory on Tag, so it is reached by reflection and
        // given the tag id, the tech list, one extras bundle per tech and a service handle of 0.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{4, 1, 2, 3}),
                ClassParameter.from(int[].class, new int[]{tech}),
                ClassParameter.from(Bundle[].class, new Bundle[]{extras}),
                ClassParameter.from(long.class, 0L));
        // Delivered as TAG_DISCOVERED with the tag as an extra, the form the activity receives
        // through newIntent.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void nfcTagTextSelectsThePenColour() {
        MainScreenActivity a = open();
        // newIntent passes the tag to the running activity; the text record's language is "en" and
        // its text names the colour.
        board.newIntent(tag(NdefRecord.createTextRecord("en", "Blue")));
        idle(0);
        assertEquals(BLUE, nextStrokeColour(a, 300));
        board.newIntent(tag(NdefRecord.createTextRecord("en", "Red")));
        idle(0);
        assertEquals(RED, nextStrokeColour(a, 400));
        // A recognised colour shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Another text names no colour: the pen keeps its colour, and nothing is said.
        board.newIntent(tag(NdefRecord.createTextRecord("en", "Yellow")));
        idle(0);
        assertEquals(RED, nextStrokeColour(a, 500));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A tag that holds no NDEF text cannot be read.
        board.newIntent(tag());
        idle(0);
        // Only the tag without NDEF gives the error toast, and the pen stays red after it.
        assertEquals(app.getString(R.string.toast_nfc_error), ShadowToast.getTextOfLatestToast());
        assertEquals(RED, nextStrokeColour(a, 600));
    }
}
