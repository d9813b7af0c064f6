/*
 * Runs end-to-end collaboration tests between MainScreenActivity and a second socket.io client,
 * over a local Node relay started for each test. Before each test the relay is launched, the port
 * is read from its first line of output, and the app's preferences are pointed at it. After each
 * test the peer, the activity, the DrawEventClient singleton and the Rx hooks are torn down and
 * the relay is killed. The peer records every event it receives in mGot, which got and seen
 * consume. await polls a condition while draining the main looper, because socket callbacks arrive
 * on the client's own threads and the app's UI work is posted to the paused looper.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.ui.JoinRoomDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.util.ParserJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The cloud whiteboard through the socket.io relay stand-in (stubs/socketio/server.js): the app's
 * MainScreenActivity is one side, a plain socket.io client speaking DrawEventFormatter's events the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-xhdpi")
public class CloudWhiteboardTest {
    /**
     * Node process given port argument 0; the port it actually listens on is read from its first
     * output line.
     */
    private Process mRelay;
    private String mUrl;
    /**
     * Second client; it stays null in tests that never call peer().
     */
    private Socket mPeer;
    private ActivityController<MainScreenActivity> mApp;
    /** Events the peer got, as "event payload". */
    private final List<String> mGot = new CopyOnWriteArrayList<>();

    @Before
    public void startRelay() throws Exception {
        // stderr is inherited so relay errors appear in the test output, while stdout is kept for
        // reading the port.
        mRelay = new ProcessBuilder("node", "stubs/socketio/server.js", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the relay prints its first line; a null line means it exited first, and the
        // assert message shows whatever it printed.
        String line = new BufferedReader(new InputStreamReader(mRelay.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("listening on "));
        mUrl = "http://127.0.0.1:" + line.substring("listening on ".length());
        // Both URLs are written before any activity starts; the web URL gets a trailing slash,
        // which the QR dialog later shows as is.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Config.SOCKETIO_SERVER_URL, mUrl).putString(Config.WEB_SERVER_URL, mUrl + "/").commit();
    }

    @After
    public void stopRelay() {
        // The DrawEventClient singleton and Config.DRAWING_CO_CREATION are static and outlive the
        // test, so both are reset here along with the activity.
        if (mPeer != null) mPeer.close();
        if (mApp != null) mApp.pause().stop().destroy();
        DrawEventClient.getInstance().destroy();
        // Undoes the computation scheduler hook installed by joinErrorsEndAsTheCodeSays.
        RxJavaPlugins.reset();
        Config.DRAWING_CO_CREATION = false;
        mRelay.destroy();
    }

    /** MainScreenTest.start(), kept so that the activity is destroyed after the test (leaving RxBus). */
    private MainScreenActivity start() {
        mApp = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle();
        return mApp.get();
    }

    private static void idle() {
        // Runs every task due now on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the toolbar's debounce interval passes. */
    private static void click(View v) {
        assertTrue(v.performClick());
        // One second of looper time lets the debounce interval pass, so the next click is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Polls up to 1500 times with 20 ms sleeps, about 30 s of wall time, and idles the looper
        // each round so work posted from socket threads gets applied.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop, so a condition that became true during the final
        // sleep still passes.
        idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** The payload of the first such event the peer got (waiting for it), taken off the list. */
    private String got(String event) throws InterruptedException {
        // Matches on the event name followed by a space, so an event whose name merely begins with
        // this one is not taken.
        await(event, () -> mGot.stream().anyMatch(s -> s.startsWith(event + " ")));
        String hit = mGot.stream().filter(s -> s.startsWith(event + " ")).findFirst().get();
        // Removes only that first entry; later entries for the same event stay for the next call.
        mGot.remove(hit);
        // The payload is the text after "event "; for example, "clearAll {"page":1}" gives
        // {"page":1}.
        return hit.substring(event.length() + 1);
    }

    /** Waits for the peer to get this event with this payload; takes it and the event's earlier ones off. */
    private void seen(String event, String payload) throws InterruptedException {
        // Each round consumes the oldest entry for the event, so earlier payloads are dropped
        // until the expected one arrives or await inside got fails.
        while (!got(event).equals(payload)) {
            // an earlier one
        }
    }

    private void peer(String roomId, String... events) throws Exception {
        IO.Options opts = new IO.Options();
        // forceNew keeps this connection separate from any socket.io manager the app's client uses
        // in the same JVM.
        opts.forceNew = true;
        mPeer = IO.socket(mUrl, opts);
        // Handlers are registered before connect so nothing sent after the join is missed; only
        // args[0] is recorded, as its string form.
        for (String e : events) mPeer.on(e, args -> mGot.add(e + " " + args[0]));
        // The peer joins on every connect event, so a reconnect also rejoins the room.
        mPeer.on(Socket.EVENT_CONNECT, args -> mPeer.emit("join", obj("roomId", roomId)));
        mPeer.connect();
    }

    /**
     * Builds a JSONObject from alternating String keys and values; a JSONException, such as one
     * from a NaN value, is rethrown unchecked so lambdas can call this.
     */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static void touch(View v) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends down then up at (1, 1), so a view that reacts to either action gets both; the
            // looper runs afterwards.
            MotionEvent ev = MotionEvent.obtain(0, 0, action, 1, 1, 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    /** The peer draws a line from (x0, y) to (x1, y), in fractions of the screen, through DrawEventFormatter. */
    private void peerLine(String room, String id, double x0, double x1, double y) {
        // Four evenly spaced points on one row; for x0 0.3 and x1 0.6 the x values are 0.3, 0.4,
        // 0.5 and 0.6.
        String[] actions = {"create", "update", "update", "end"};
        for (int i = 0; i < actions.length; i++) {
            float x = (float) (x0 + (x1 - x0) * i / (actions.length - 1));
            // Each point goes out as its own drawing event wrapped with the room id, in red at
            // width 8, all under the same line id.
            mPeer.emit("drawing", obj("roomId", room, "drawing",
                    DrawEventFormatter.lineDrawPointToJson(id, x, (float) y, Color.RED, 8, actions[i])));
        }
    }

    @Test
    public void hostARoomThatAPeerJoinsAndDrawsIn() throws Exception {
        MainScreenActivity host = start();
        // The invite toolbar button opens the collaborate panel, and the panel's invite button
        // starts hosting.
        click(host.findViewById(R.id.toolbar_invite));
        assertEquals(View.VISIBLE, host.findViewById(R.id.collaborate_panel).getVisibility());
        click(host.findViewById(R.id.btn_invite));
        DrawEventClient client = DrawEventClient.getInstance();
        // Hosting is complete once the client is connected and the QR dialog is shown.
        await("host connected", () -> client.isConnected() && ShadowDialog.getLatestDialog() != null);
        String room = client.getRoomId();
        // Room ids are exactly eight digits.
        assertTrue(room, room.matches("\\d{8}"));
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(room, ((TextView) qr.findViewById(R.id.class_id)).getText().toString());
        assertEquals(mUrl + "/", ((TextView) qr.findViewById(R.id.class_url)).getText().toString());
        qr.dismiss();
        assertTrue(host.findViewById(R.id.toolbar_permission).isClickable());

        // a joiner asks for the board and gets its pages and strokes
        MainScreenTest.stroke(host, 400, 300, 500, 300, 600, 300);
        // Only these events are recorded; anything else the peer receives is ignored.
        peer(room, "sync", "drawing", "page", "clearAll", "collaborate", "toolbar", "disconnectAll");
        await("peer joined", mPeer::connected);
        mPeer.emit("sync", obj("roomId", room));
        // The sync reply is parsed with the app's own parser; it should hold one page with white
        // wallpaper and the single stroke drawn before the peer joined.
        SyncData sync = ParserJsonUtil.parserIfpData(got("sync"));
        assertEquals(Integer.valueOf(room), sync.getRoomId());
        assertEquals(1, sync.getPageDataBeanList().size());
        assertEquals("#FFFFFF", sync.getPageDataBeanList().get(0).getWallpaperColor());
        assertEquals(1, sync.getPageDataBeanList().get(0).getDrawDataBeanList().size());

        // the host's stroke reaches the peer; the peer's stroke is drawn on the host's board
        MainScreenTest.stroke(host, 400, 400, 500, 400, 600, 400);
        JSONObject create = new JSONObject(got("drawing"));
        assertEquals("create", create.getString("action"));
        assertEquals("line", create.getString("type"));
        // x is sent as a fraction of a 1920-wide board, so pixel 400 becomes about 0.208.
        assertEquals(400.0 / 1920, create.getJSONObject("data").getJSONObject("point").getDouble("x"), 1e-3);
        Bitmap board = host.getStateHolder().getFullScreenBitmap();
        // On a 1920 by 1080 bitmap, (864, 756) is (0.45, 0.7), which lies on the peer's line from
        // x 0.3 to 0.6 at y 0.7.
        int before = board.getPixel(864, 756);
        peerLine(room, "peer-line", 0.3, 0.6, 0.7);
        await("peer's line drawn", () -> board.getPixel(864, 756) != before);
        // Three pens: the two host strokes and the peer's line.
        assertEquals(3, MainScreenActivity.getCurrentPage().getContentCenter().getPenList().size());

        // a page added on the host is added on the peer; clearing it is cleared there too
        click(host.findViewById(R.id.toolbar_nextpage));
        assertEquals(2, host.getPageList().size());
        // The new page has index 1, the second page.
        JSONObject page = new JSONObject(got("page"));
        assertEquals("add", page.getString("action"));
        assertEquals(1, page.getInt("index"));
        MainScreenTest.stroke(host, 400, 400, 500, 400, 600, 400);
        click(host.findViewById(R.id.toolbar_clear));
        click(host.findViewById(R.id.clear_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // clearAll names the cleared page by index, here 1 for the page just added.
        assertEquals(1, new JSONObject(got("clearAll")).getInt("page"));
        assertTrue(MainScreenActivity.getCurrentPage().isClean());

        // co-creation, then broadcast: the peer is told each, and the host's tool with broadcast
        click(host.findViewById(R.id.toolbar_permission));
        touch(host.findViewById(R.id.collaborate_collaborate));
        // seen skips the duplicate true payload produced by touch down and touch up.
        seen("collaborate", "true"); // sent on touch down and again on up
        click(host.findViewById(R.id.toolbar_permission));
        touch(host.findViewById(R.id.collaborate_broadcast));
        seen("collaborate", "false");
        // Switching to broadcast also sends the host's selected tool, here the pen.
        assertEquals("pen", new JSONObject(got("toolbar")).getString("selectedTool"));

        // finishing ends the room for everyone
        click(host.findViewById(R.id.toolbar_permission));
        click(host.findViewById(R.id.finish_collaborate));
        // Waits until the peer has received disconnectAll.
        got("disconnectAll");
        assertFalse(DrawEventClient.getInstance().isConnected());
        // The permission button is clickable while a room is hosted and not after it ends.
        assertFalse(host.findViewById(R.id.toolbar_permission).isClickable());

        // the remote's blue key opens a new room (after asking about the unsaved board), then shows its code
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button answers the unsaved-board question so the new room opens; getInstance
        // is read again afterwards to get the client for that room.
        DrawEventClient again = DrawEventClient.getInstance();
        await("new room", () -> again.isConnected() && ShadowDialog.getLatestDialog().findViewById(R.id.class_id) != null);
        // The new room has a different id.
        assertNotEquals(room, again.getRoomId());
        ShadowDialog.getLatestDialog().dismiss();
        // Pressing the blue key while a room is open shows its code again instead of opening
        // another room.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        idle();
        assertEquals(again.getRoomId(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.class_id)).getText().toString());
    }

    @Test
    public void bootPreferenceOpensARoom() throws Exception {
        // The boot preference, together with the same last-used account, makes start() open a room
        // without any click.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("boot_cloud_whiteboard", true)
                .putString("last_used_account", "local_public").commit(); // the same user as last time
        start();
        DrawEventClient client = DrawEventClient.getInstance();
        await("room opened", () -> client.isConnected() && ShadowDialog.getLatestDialog() != null);
        // The app hosts the room it opened at boot.
        assertTrue(client.isHostMode());
        assertEquals(client.getRoomId(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.class_id)).getText().toString());
    }

    /** The board's wallpaper colour. */
    private static int wall(MainScreenActivity app) {
        // Casts the wall view's background to ColorDrawable and throws if it is anything else.
        return ((ColorDrawable) app.findViewById(R.id.wall_color).getBackground()).getColor();
    }

    /** Taps Join in the collaborate panel: the join room dialog's view. */
    private static View openJoin(MainScreenActivity activity) {
        click(activity.findViewById(R.id.toolbar_invite));
        click(activity.findViewById(R.id.btn_join));
        // The join dialog is found by its fragment tag, the class's simple name; requireView
        // throws if the fragment has no view yet.
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(JoinRoomDialogFragment.class.getSimpleName())).requireView();
    }

    private static void send(View join, String user, String room) {
        ((EditText) join.findViewById(R.id.field_user_name)).setText(user);
        ((EditText) join.findViewById(R.id.field_room_id)).setText(room);
        // Sets both fields, presses join, then runs the looper so the result, a toast or the wait
        // dialog, is shown.
        join.findViewById(R.id.btn_join_room).performClick();
        idle();
    }

    @Test
    public void joinARoomAndFollowItsHost() throws Exception {
        String room = "24681357";
        // A 40 by 30 PNG in the cache directory, referenced by file path as the photo's url in the
        // host's sync reply.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the peer hosts the room: a sync request gets two pages, the first with a line, a note and a photo
        JSONObject draw = obj(
                "line-1", obj("type", "line", "color", "#ED1C24", "width", 8, "points", new JSONArray()
                        .put(obj("x", 0.1, "y", 0.2)).put(obj("x", 0.2, "y", 0.2)).put(obj("x", 0.3, "y", 0.2))),
                "note-1", obj("type", "sticky", "text", "Hello", "color", "#7ab800", "position", obj("x", 0.5, "y", 0.5)),
                "photo-1", obj("type", "image", "url", png.getPath(), "width", 0.1, "height", 0.1,
                        "position", obj("x", 0.7, "y", 0.1)));
        // The reply the peer sends for each sync request: co-creation on, page 0 current, pen
        // selected, and two pages, the second with nothing drawn.
        JSONObject reply = obj("roomId", room, "collaborate", true, "currentPage", 0,
                "toolbar", DrawEventFormatter.generateSelectedTool("pen"), "pages", new JSONArray()
                        .put(obj("wallpaper", DrawEventFormatter.generateWallpaper("#F6E3CE", false), "draw", draw))
                        .put(obj("wallpaper", DrawEventFormatter.generateWallpaper("#D6D6D6", false), "draw", obj())));
        peer(room, "drawing");
        await("peer joined", mPeer::connected);
        // The reply goes out on this peer's socket, so the app's sync request has to pass through
        // the relay to reach it.
        mPeer.on("sync", args -> mPeer.emit("sync", reply));

        MainScreenActivity app = start();
        send(openJoin(app), "Ann", room);
        DrawEventClient client = DrawEventClient.getInstance();
        // IsSyncFinish together with two pages means the whole reply was applied.
        await("synced", () -> client.IsSyncFinish() && app.getPageList().size() == 2);
        assertEquals(0, MainScreenActivity.getCurrentPage().getPageNumber());
        assertEquals(Color.parseColor("#F6E3CE"), wall(app));
        assertEquals("#D6D6D6", app.getPageList().get(1).getSuccessWallpaper().getContent());
        Page first = app.getPageList().get(0);
        assertEquals(1, first.getContentCenter().getPenList().size());
        // Two draw item views, the note and the photo; the line is the one pen.
        assertEquals(2, first.getDrawItemViewList().size());
        Bitmap board = app.getStateHolder().getFullScreenBitmap();
        // On a 1920 by 1080 board, (288, 216) is (0.15, 0.2), which lies on the synced line from x
        // 0.1 to 0.3 at y 0.2.
        assertNotEquals(0, board.getPixel(288, 216));

        // the host's stroke, page and clear reach the joiner
        int before = board.getPixel(864, 756);
        peerLine(room, "peer-line", 0.3, 0.6, 0.7);
        await("host's line drawn", () -> board.getPixel(864, 756) != before);
        mPeer.emit("page", obj("roomId", room, "page", DrawEventFormatter.generatePageAdd(2)));
        await("page added", () -> app.getPageList().size() == 3);
        assertEquals(1, MainScreenActivity.getCurrentPage().getPageNumber()); // after the page shown
        // Wallpaper for page 1, the page the joiner now shows, so the wall view's colour changes.
        mPeer.emit("wallpaper", obj("roomId", room, "wallpaper", obj("page", 1, "color", "#262626")));
        await("wallpaper", () -> wall(app) == Color.parseColor("#262626"));

        // in co-creation the joiner draws into the room; in broadcast it can't
        MainScreenTest.stroke(app, 400, 800, 500, 800, 600, 800);
        assertEquals("create", new JSONObject(got("drawing")).getString("action"));
        // Waits for the stroke's end event so that none of its events land in the list after it is
        // cleared below.
        await("stroke ended", () -> mGot.stream().anyMatch(e -> e.contains("\"action\":\"end\"")));
        mPeer.emit("collaborate", obj("roomId", room, "collaborate", false));
        // Broadcast mode makes the pen button unclickable.
        await("broadcast", () -> !app.findViewById(R.id.toolbar_pen).isClickable());
        mGot.clear();
        MainScreenTest.stroke(app, 400, 900, 500, 900, 600, 900);
        // 300 ms of wall time gives any drawing event a chance to reach the peer before the list
        // is checked empty.
        Thread.sleep(300);
        assertTrue(mGot.toString(), mGot.isEmpty());

        mPeer.emit("clearAll", obj("roomId", room, "clearAll", obj("page", 1)));
        await("cleared", () -> MainScreenActivity.getCurrentPage().isClean());

        // the host finishes: the joiner is told and leaves the room
        mPeer.emit("disconnectAll", obj("roomId", room));
        // The closed-whiteboard text is compared with the message view of the latest dialog.
        String closed = app.getString(R.string.dialog_msg_whiteboard_closed);
        await("closed", () -> closed.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        assertFalse(client.isConnected());
        // After leaving, the client is back in host mode and the pen button is usable again.
        assertTrue(DrawEventClient.getInstance().isHostMode());
        assertTrue(app.findViewById(R.id.toolbar_pen).isClickable());
    }

    @Test
    public void joinErrorsEndAsTheCodeSays() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler work runs on this clock, so the 30 s timeout elapses only when the
        // test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MainScreenActivity app = start();
        View join = openJoin(app);
        // An empty room id is rejected with a toast before any connection, and the dialog stays
        // open.
        send(join, "Ann", "");
        assertEquals(app.getString(R.string.toast_username_or_roomid_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(join.isAttachedToWindow());

        // a room id the relay refuses: no host answers, and 30 s on the joiner gives up
        send(join, "Ann", "1234");
        DrawEventClient client = DrawEventClient.getInstance();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        await("connected", client::isConnected);
        // Each poll advances the clock by one second until the client drops; the check below
        // confirms that at least 30 s passed.
        await("timed out", () -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return !client.isConnected();
        });
        assertTrue(clock.now(TimeUnit.SECONDS) >= 30);
        assertEquals(app.getString(R.string.toast_collaborate_client_connect_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        assertTrue(DrawEventClient.getInstance().isHostMode());

        // no relay there
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        app.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Config.SOCKETIO_SERVER_URL, "http://127.0.0.1:" + closed.getLocalPort()).commit();
        send(openJoin(app), "Ann", "24681357");
        String error = app.getString(R.string.toast_collaborate_socket_connect_error);
        await("connect error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Once the error toast appears, the wait dialog is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(DrawEventClient.getInstance().isConnected());
    }
}
