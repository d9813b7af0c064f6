package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarovex.devicejoinservice.stub.DeviceJoinServiceStandIn;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferModel;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferService;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FilenameFilter;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Duo mode with the device-join stand-in's peer, which is this same device over loopback: page
 * data really goes over TCP to 127.0.0.1:12121 and comes back through this app's own
 * DataTransferListener as the peer's data. The tests play the system: they run the DuoModeService
 * that App started, deliver the intent with which the join service opens the peer's app, and run
 * the DataTransferService intents the app queues.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class DuoModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DuoModeService> service;
    private MainScreenActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity starts, so it asks for none of them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent started = null;
        // Keeps the last matching intent App started. If there is none, started stays null.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (DuoModeService.ACTION_DUOMODE_CONNECTION.equals(i.getAction())) {
                started = i;
            }
        }
        // Only created: each test calls startCommand itself, or leaves it out so the service never
        // answers.
        service = Robolectric.buildService(DuoModeService.class, started).create();
        activity = MainScreenTest.start();
        // Reports this activity as the top of the running task to anything asking ActivityManager
        // for its tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @After
    public void tearDown() {
        idle(600); // lets the toolbar's debounce (a static flag) take taps again
        service.destroy(); // closes the server socket on 12121 for the next tests
        // PeerDeviceManager is reached through getInstance, so its duo state is ended here rather
        // than carried into the next test.
        PeerDeviceManager.getInstance().stopDuoMode();
    }

    @Test
    public void strokeAndPageReachThePeerOverTheSocket() throws Exception {
        // Flags 0, start id 1.
        service.startCommand(0, 1);
        tapDuoAndOpenPeer();
        assertTrue(DuoModeService.isInDualMode());
        assertEquals(app.getString(R.string.toast_start_duomode), ShadowToast.getTextOfLatestToast());

        MainScreenTest.stroke(activity, 400, 400, 500, 400, 600, 400);
        List<Pen> pens = MainScreenActivity.getCurrentPage().getContentCenter().getPenList();
        // Two pens: the one drawn here and the copy the peer (this board over loopback) sends
        // back.
        deliverUntil(() -> pens.size() == 2);
        // The peer draws the same stroke; this panel is the right one, so for the peer the stroke
        // lies one screen width further right.
        assertEquals(pens.get(0).getPathId(), pens.get(1).getPathId());
        // For example, on a 1920 px screen the peer's copy starts at x 2320.
        assertEquals(400 + ScreenUtil.get().width(), pens.get(1).get(0).x, 0.5f);
        assertEquals(400, pens.get(1).get(0).y, 0.5f);

        // A page added here is added by the peer too, which is this board again: 1 + 1 + 1.
        tap(R.id.toolbar_nextpage);
        deliverUntil(() -> activity.getPageList().size() == 3);
        tap(R.id.toolbar_nextpage);
        deliverUntil(() -> activity.getPageList().size() == 5);
        tap(R.id.toolbar_nextpage);
        // The third tap is refused at the five-page limit, and the toast names that limit.
        assertEquals(5, activity.getPageList().size());
        assertEquals(app.getString(R.string.toast_max_page, "5"), ShadowToast.getTextOfLatestToast());

        tap(R.id.toolbar_duo_mode);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_stopduomode),
                ((TextView) exit.findViewById(R.id.dialog_title)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // don't save
        idle(0);
        assertFalse(DuoModeService.isInDualMode());
        assertEquals(app.getString(R.string.toast_stop_duomode), ShadowToast.getTextOfLatestToast());
        // Polls without running transfers. ConnectException means nothing listens on the port; any
        // other IOException keeps the loop waiting.
        waitFor(false, () -> { // the listener has let the port go
            try (Socket socket = new Socket("127.0.0.1", DataTransferConstant.DATA_TRANSFER_PORT)) {
                return false;
            } catch (IOException e) {
                return e instanceof ConnectException;
            }
        });
    }

    @Test
    public void saveJoinsBothHalves() throws Exception {
        service.startCommand(0, 1);
        tapDuoAndOpenPeer();
        // From here the test is the peer: what this panel sends is not fed back to it.
        tap(R.id.toolbar_save);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // PNG is lossless, so the red half decodes back as exactly Color.RED.
        Bitmap half = Bitmap.createBitmap(48, 27, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        half.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The model naming the file goes first; the bytes follow on their own connection and are
        // stored under that name.
        peerSends(new DataTransferModel(2020, "{\"fileName\":\"peer_0.png\"}"));
        peerSends(png.toByteArray());
        File received = new File(app.getFilesDir(), "peer_0.png");
        // Waits until the whole PNG has been written to the file.
        waitFor(false, () -> received.length() == png.size());
        // The peer's half may come before this panel's thumbnails are written: the listener then
        // checks again 10 s later. Robolectric's FileObserver reports no CLOSE_WRITE, so the one
        // the kernel sends once ThumbnailUtil's thread has written the thumbnails is given here
        // when that thread is done (10 s of the looper's clock pass far sooner than its PNG work).
        AtomicBoolean written = new AtomicBoolean();
        // Set once the callback reports 0 left.
        ICallBack<Integer> synced = left -> written.set(left == 0);
        ThumbnailUtil.getInstance().registerSyncListener(synced);
        waitFor(false, written::get);
        ThumbnailUtil.getInstance().unregisterSyncListener(synced);
        // Reached by reflection because the field is private.
        Field observer = MainScreenActivity.class.getDeclaredField("mThumbnailObserver");
        observer.setAccessible(true);
        ((FileObserver) observer.get(activity)).onEvent(FileObserver.CLOSE_WRITE, "page_0.png");
        File dir = new File(DataTransferConstant.getInstance().getFilePhotoDir());
        FilenameFilter page0 = (d, name) -> name.endsWith("_0.png");
        // Each poll advances the looper by 1 s, so the listener's 10 s recheck comes due within
        // ten polls.
        waitFor(false, () -> {
            idle(1000);
            return dir.list(page0).length == 1;
        });
        Bitmap joined = BitmapFactory.decodeFile(new File(dir, dir.list(page0)[0]).getPath());
        int y = joined.getHeight() / 2;
        // x 0 is in the left half and the last column is in the right, so these two pixels show
        // the order of the halves.
        assertEquals(Color.RED, joined.getPixel(0, y)); // the peer's half is on the left
        assertNotEquals(Color.RED, joined.getPixel(joined.getWidth() - 1, y));

        peerSends(new DataTransferModel(2022, "{\"status\":\"OK\"}")); // the peer has sent all
        waitFor(false, () -> !wait.isShowing());
        assertEquals(app.getString(R.string.dialog_save_duomode_finish), dialogTitle());
        assertTrue(DuoModeService.isInDualMode());

        tap(R.id.toolbar_duo_mode); // nothing drawn, so it stops without asking
        assertFalse(DuoModeService.isInDualMode());
    }

    @Test
    public void versionsMustMatch() throws Exception {
        // The peer's DuoModeService is not running yet, so the version check goes unanswered until
        // a peer with version 0.9 answers it.
        tapDuoAndOpenPeer();
        service.startCommand(0, 1);
        peerMessage(DuoModeService.ACTION_CHECK_VERSION_REPLY, "0.9");
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_duomode_apk_version_check), dialogMessage());
        assertFalse(DuoModeService.isInDualMode());
        // After the mismatch the Duo button takes taps again.
        assertTrue(activity.findViewById(R.id.toolbar_duo_mode).isClickable());

        // A host too old to check versions asks this panel to start duo mode.
        peerMessage(DuoModeService.ACTION_REQUEST_START_DUOMODE, "");
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.dialog_duomode_apk_version_check), dialogMessage());
        assertFalse(DuoModeService.isInDualMode());
    }

    @Test
    public void requestTimesOut() {
        // The peer's app does not open.
        tap(R.id.toolbar_duo_mode);
        assertEquals(DuoModeService.ACTION_START_ACTIVITY_REQUEST,
                shadowOf(app).getNextStartedActivity().getStringExtra("message"));
        // Stops 100 ms short of the timeout, to show that no dialog appears early and that the
        // button stays disabled while waiting.
        idle(MainScreenActivity.DUOMODE_TIMEOUT - 100);
        assertFalse(activity.findViewById(R.id.toolbar_duo_mode).isClickable());
        assertNull(dialogMessage());
        idle(100);
        assertEquals(app.getString(R.string.dialog_duomode_connection_timeout), dialogMessage());
        assertTrue(activity.findViewById(R.id.toolbar_duo_mode).isClickable());
        ShadowDialog.getLatestDialog().dismiss();

        // The peer's app opens but its DuoModeService never answers the version check.
        tapDuoAndOpenPeer();
        assertNull(dialogMessage());
        // startCommand was never called in this test, so the version check goes unanswered for the
        // full timeout.
        idle(MainScreenActivity.CHECK_VERSION_TIMEOUT);
        assertEquals(app.getString(R.string.dialog_duomode_connection_timeout), dialogMessage());
        assertFalse(DuoModeService.isInDualMode());
    }

    /** Taps Duo and opens the peer's app as the join service asks (the peer is this activity). */
    private void tapDuoAndOpenPeer() {
        tap(R.id.toolbar_duo_mode);
        // The intent the app asked the join service to start is handed back to this activity,
        // which plays the peer.
        activity.onNewIntent(shadowOf(app).getNextStartedActivity());
        idle(1000); // the peer replies a second after it opened
    }

    private void tap(int id) {
        idle(600); // past the toolbar's debounce
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A message from the peer, delivered by the join service. */
    private void peerMessage(String action, String extra) {
        TestApp.deviceJoin.sendMessage(DeviceJoinServiceStandIn.LOOPBACK_MAC, app.getPackageName(), action, extra);
        idle(0);
    }

    /** What the peer's DataTransferService sends: a model, or a file's bytes. */
    private static void peerSends(Object data) throws Exception {
        // Each send uses a new connection. Closing it ends the stream, which is how the listener
        // knows a file's bytes are complete.
        try (Socket socket = new Socket("127.0.0.1", DataTransferConstant.DATA_TRANSFER_PORT)) {
            OutputStream out = socket.getOutputStream();
            if (data instanceof byte[]) {
                out.write((byte[]) data);
            } else {
                ObjectOutputStream objects = new ObjectOutputStream(out);
                objects.writeObject(data);
                objects.flush();
            }
        }
    }

    private void deliverUntil(BooleanSupplier done) throws InterruptedException {
        waitFor(true, done);
    }

    /** Waits until done holds; with deliver, runs the queued transfers (to this device's listener). */
    private void waitFor(boolean deliver, BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit, since the transfers run on real threads.
        long end = System.currentTimeMillis() + 30000; // the machine may be busy
        while (!done.getAsBoolean()) {
            assertTrue("not delivered in time", System.currentTimeMillis() < end);
            // Drains every queued service intent. Only DataTransferService ones are run
            // (synchronously, on this thread); the rest are dropped.
            for (Intent i; deliver && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && DataTransferService.class.getName().equals(i.getComponent().getClassName())) {
                    Robolectric.buildIntentService(DataTransferService.class, i).create().handleIntent();
                }
            }
            // Gives the socket threads real time before the main looper runs what they posted.
            Thread.sleep(10);
            idle(0);
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog is showing or the dialog has no plain message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
