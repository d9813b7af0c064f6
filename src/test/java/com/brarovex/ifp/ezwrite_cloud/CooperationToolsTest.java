/*
 * Tests the tools panel's classroom tools (timer, stopwatch, draw lots and scoreboard), each shown
 * as a TYPE_APPLICATION_OVERLAY window kept by a service. Robolectric only records service starts
 * and self-stops, so host() plays the system's part: after every click, broadcast or time step it
 * destroys services that stopped themselves and builds or re-commands the ones requested,
 * repeating until nothing changes. mServices maps class names to their controllers and is empty
 * once every tool has closed. pass() moves time on the RxJava TestScheduler installed for
 * computation work and on the main looper together.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import kankan.wheel.widget.WheelView;

/** The classroom tools of the tools panel: each an overlay window kept by its own service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class CooperationToolsTest {
    /**
     * Prefix for the broadcast actions the tools respond to, such as SET_TIMER.
     */
    private static final String ACTION = "com.brarovex.ifp.ezwrite_cloud.";
    /**
     * Installed as the computation scheduler in setUp, so Rx timers advance only in pass().
     */
    private final TestScheduler mRx = new TestScheduler();
    /**
     * Running services keyed by class name; only host() adds or removes entries.
     */
    private final Map<String, ServiceController<?>> mServices = new HashMap<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainScreenActivity mActivity;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        RxJavaPlugins.setComputationSchedulerHandler(s -> mRx);
        // the panel's media engine plays any sound it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        mActivity = MainScreenTest.start();
        // Clears the starts queued by the main screen so host() builds only the tools' services.
        shadowOf(mApp).clearStartedServices(); // the main screen's own services
    }

    @After
    public void tearDown() {
        // Restores the default schedulers for the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void oneMinuteTimerPausesResumesAndRings() throws Exception {
        View picker = openTool(R.id.tools_timer);
        assertEquals("10:00", wheels(picker));
        // The tens-of-minutes wheel goes down from 1 to 0 and the minutes wheel up from 0 to 1,
        // turning 10:00 into 01:00.
        click(picker, R.id.timer_timer_min2_down);
        click(picker, R.id.timer_timer_min1_up);
        assertEquals("01:00", wheels(picker));
        click(picker, R.id.timer_btn_start);
        // Starting closes the picker window and opens the countdown window.
        assertNull(overlay(R.id.timer_layout));

        View timer = overlay(R.id.timer_start_layout);
        TextView countdown = timer.findViewById(R.id.vg_countdownView);
        assertEquals("01:00", countdown.getText().toString());
        // 20 s after the start, 01:00 shows 00:40.
        pass(20_000);
        assertEquals("00:40", countdown.getText().toString());
        click(timer, R.id.timer_start_play_pause);
        // While paused, 30 s pass with no change.
        pass(30_000);
        assertEquals("00:40", countdown.getText().toString());
        click(timer, R.id.timer_start_play_pause);
        // After resuming, 39 s leave 40 − 39 = 1 s.
        pass(39_000);
        assertEquals("00:01", countdown.getText().toString());
        assertEquals(View.GONE, timer.findViewById(R.id.timer_start_times_up_text).getVisibility());

        // The last second ends the countdown; the countdown and pause button hide and the times-up
        // text shows.
        pass(1_000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.GONE, timer.findViewById(R.id.timer_start_play_pause).getVisibility());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_start_times_up_text).getVisibility());
        // The alarm player is read by reflection from TimerStart's private mRingtone field.
        MediaPlayer alarm = (MediaPlayer) field(mServices.get(
                "com.brarovex.ifp.ezwrite_cloud.cooperationtool.TimerStart").get(), "mRingtone");
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        // Five seconds later the alarm has stopped on its own.
        pass(5_000);
        assertFalse(alarm.isPlaying());

        // closing goes back to the picker, which shows the time last started
        click(timer, R.id.timer_start_close);
        assertNull(overlay(R.id.timer_start_layout));
        // The picker comes back showing 01:00, the time last started, not the original 10:00.
        assertEquals("01:00", wheels(overlay(R.id.timer_layout)));
        click(overlay(R.id.timer_layout), R.id.timer_close);
        assertNull(overlay(R.id.timer_layout));
        // Closing the picker makes its service stop itself, which host() destroys, leaving no
        // services.
        assertTrue(mServices.isEmpty());
    }

    @Test
    public void timerFollowsOutsideBroadcasts() throws Exception {
        View picker = openTool(R.id.tools_timer);
        // The time extra is in seconds: 754 s is 12 min 34 s.
        broadcast(new Intent(ACTION + "SET_TIMER").putExtra("time", 754));
        assertEquals("12:34", wheels(picker));
        // 6000 s (100 min) needs more digits than the wheels have, so it is capped at 99:59.
        broadcast(new Intent(ACTION + "SET_TIMER").putExtra("time", 100 * 60));
        assertEquals("99:59", wheels(picker));
        // Without a time extra the picker goes back to 10:00.
        broadcast(new Intent(ACTION + "SET_TIMER"));
        assertEquals("10:00", wheels(picker));
        broadcast(new Intent(ACTION + "SET_TIMER").putExtra("time", 90));
        // SET_TIMER to 90 s followed by START_TIMER starts the countdown the way the start button
        // does.
        broadcast(new Intent(ACTION + "START_TIMER"));
        assertNull(overlay(R.id.timer_layout));

        View timer = overlay(R.id.timer_start_layout);
        TextView countdown = timer.findViewById(R.id.vg_countdownView);
        assertEquals("01:30", countdown.getText().toString());
        pass(10_000);
        // A second pause has no further effect, so 10 s later the display still reads 01:20.
        broadcast(new Intent(ACTION + "PAUSE_TIMER"));
        broadcast(new Intent(ACTION + "PAUSE_TIMER"));
        pass(10_000);
        assertEquals("01:20", countdown.getText().toString());
        // A second restart has no further effect; 5 s after the restart the display reads 01:15.
        broadcast(new Intent(ACTION + "RESTART_TIMER"));
        broadcast(new Intent(ACTION + "RESTART_TIMER"));
        pass(5_000);
        assertEquals("01:15", countdown.getText().toString());

        // a panel without an alarm sound rings the app's own
        ShadowMediaPlayer.addException(DataSource.toDataSource(mApp,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new IOException("no alarm"));
        // 75 s more runs the remaining 01:15 down to zero; the default alarm uri fails to load, so
        // the player is set to R.raw.timer_alarm instead.
        pass(75_000);
        MediaPlayer alarm = (MediaPlayer) field(mServices.get(
                "com.brarovex.ifp.ezwrite_cloud.cooperationtool.TimerStart").get(), "mRingtone");
        assertEquals(R.raw.timer_alarm, shadowOf(alarm).getSourceResId());
        assertTrue(alarm.isPlaying());

        // reset: back to the picker with the time last started
        broadcast(new Intent(ACTION + "RESET_TIMER"));
        // Reset closes the countdown window and reopens the picker.
        assertNull(overlay(R.id.timer_start_layout));
        assertEquals("01:30", wheels(overlay(R.id.timer_layout)));
        // DESTROY_TIMER closes the picker and ends its service.
        broadcast(new Intent(ACTION + "DESTROY_TIMER"));
        assertNull(overlay(R.id.timer_layout));
        assertTrue(mServices.isEmpty());
    }

    @Test
    public void stopwatchLapsPausesAndResets() {
        View watch = openTool(R.id.tools_stopwatch);
        TextView time = watch.findViewById(R.id.timer_timer_m_s);
        TextView hundredths = watch.findViewById(R.id.timer_timer_ms);
        TextView resetOrLap = watch.findViewById(R.id.timer_btn_reset_lap_text);
        ListView laps = watch.findViewById(R.id.timer_lap);
        click(watch, R.id.timer_btn_reset_lap); // dimmed at zero: nothing happens
        assertEquals(0, laps.getCount());

        click(watch, R.id.timer_btn_start_stop);
        assertEquals("Stop", text(watch, R.id.timer_btn_start_stop_text));
        pass(1_510); // the first tick comes after 10 ms
        assertEquals("00:01.50", time.getText() + "" + hundredths.getText());
        // Lap 1 is taken at 1.50 s, then 61.25 s more pass before lap 2 at 62.75 s, shown as
        // 01:02.75.
        click(watch, R.id.timer_btn_reset_lap);
        pass(61_250);
        click(watch, R.id.timer_btn_reset_lap);
        assertEquals(2, laps.getCount());
        // The newest lap is listed first.
        assertEquals("Lap 2 01:02.75", lap(laps, 0));
        assertEquals("Lap 1 00:01.50", lap(laps, 1));

        click(watch, R.id.timer_btn_start_stop);
        assertEquals("Start", text(watch, R.id.timer_btn_start_stop_text));
        // While stopped, the reset/lap button reads Reset.
        assertEquals("Reset", resetOrLap.getText().toString());
        pass(3_000);
        // Stopped time does not advance.
        assertEquals("01:02.75", time.getText() + "" + hundredths.getText());
        click(watch, R.id.timer_btn_start_stop); // resumes from where it stopped
        pass(260);
        // 260 ms after resuming, the display shows 01:03.00, 0.25 s on from 01:02.75.
        assertEquals("01:03.00", time.getText() + "" + hundredths.getText());
        click(watch, R.id.timer_btn_start_stop);
        // Stopping and then pressing Reset clears the time and the laps, and the button reads Lap
        // again.
        click(watch, R.id.timer_btn_reset_lap);
        assertEquals("00:00.00", time.getText() + "" + hundredths.getText());
        assertEquals(0, laps.getCount());
        assertEquals("Lap", resetOrLap.getText().toString());

        click(watch, R.id.timer_close);
        assertNull(overlay(R.id.stopwatch_layout));
    }

    @Test
    public void drawLotsGivesEveryTeamAnotherNumber() {
        View lots = openTool(R.id.tools_drawlots);
        View draw = lots.findViewById(R.id.draw_lots_customize_btn_draw);
        click(lots, R.id.draw_lots_group_text_5);
        click(lots, R.id.draw_lots_begin_number_up);
        for (int i = 0; i < 3; i++) click(lots, R.id.draw_lots_end_number_up);
        assertFalse(draw.isEnabled()); // 1..3 is too few for five teams
        // Two more steps of the end wheel widen the range to five numbers; the numbers drawn below
        // are 01 to 05.
        click(lots, R.id.draw_lots_end_number_up);
        click(lots, R.id.draw_lots_end_number_up);
        assertTrue(draw.isEnabled());

        // Drawing disables the button until every team has a number.
        click(lots, R.id.draw_lots_customize_btn_draw);
        assertFalse(draw.isEnabled());
        click(lots, R.id.draw_lots_end_number_up); // the range is locked while drawing
        // After 4 s only team 1 has a row filled; the later rows are still blank.
        pass(4_000);
        ListView results = lots.findViewById(R.id.draw_lots_customize_result);
        assertEquals("Team 1", result(results, 0)[0]);
        assertEquals("", result(results, 1)[0]);
        pass(4 * 3_000 + 500); // four more rounds of 3 s

        Set<String> drawn = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            assertEquals("Team " + (i + 1), result(results, i)[0]);
            drawn.add(result(results, i)[1]);
        }
        // The five teams drew the five numbers of the range, each exactly once.
        assertEquals(Set.of("No. 01", "No. 02", "No. 03", "No. 04", "No. 05"), drawn);
        assertTrue(draw.isEnabled());

        // holding "up" repeats the step; a finger that slides off the button (no click) ends it
        View endUp = lots.findViewById(R.id.draw_lots_end_number_up);
        WheelView end = lots.findViewById(R.id.draw_lots_end_number_wheel);
        int before = end.getCurrentItem();
        // A long click while the button is pressed starts the repeat, and after 350 ms the wheel
        // has moved.
        endUp.setPressed(true);
        endUp.performLongClick();
        pass(350);
        assertNotEquals(before, end.getCurrentItem());
        // Releasing the press without a click stops the repeat: after 100 ms the wheel stays put
        // for a further second.
        endUp.setPressed(false);
        pass(100);
        int slidOff = end.getCurrentItem();
        pass(1_000);
        assertEquals(slidOff, end.getCurrentItem());
        click(lots, R.id.draw_lots_delete);
        // Deleting closes the draw lots window.
        assertNull(overlay(R.id.draw_lots_layout));
    }

    @Test
    public void scoreboardScoresTwoTeams() {
        View choose = openTool(R.id.tools_scoreboard);
        // Choosing two teams and pressing set closes the chooser and opens the board with the
        // two-team button area.
        click(choose, R.id.choose_team_2_text);
        click(choose, R.id.choose_team_btn_set);
        assertNull(overlay(R.id.choose_team_layout));
        View board = overlay(R.id.score_board_layout);
        assertEquals(View.VISIBLE, board.findViewById(R.id.score_board_btn_area_2).getVisibility());
        assertEquals("00:00", score(board, "a") + ":" + score(board, "b"));
        View winnerA = board.findViewById(R.id.score_board_team_a_winner_2);
        View winnerB = board.findViewById(R.id.score_board_team_b_winner_2);

        // a swipe up on team A's ones digit gives it a point
        swipeUp(board.findViewById(R.id.score_board_team_a_1_2));
        swipeUp(board.findViewById(R.id.score_board_team_a_1_2));
        assertEquals("02:00", score(board, "a") + ":" + score(board, "b"));
        // Only the leading team's winner mark is visible.
        assertEquals(View.VISIBLE, winnerA.getVisibility());
        assertEquals(View.INVISIBLE, winnerB.getVisibility());

        // SET_SCOREBOARD for team b sets b's score to 12, which puts b in the lead.
        broadcast(scoreIntent("b", 12));
        assertEquals("02:12", score(board, "a") + ":" + score(board, "b"));
        assertEquals(View.INVISIBLE, winnerA.getVisibility());
        assertEquals(View.VISIBLE, winnerB.getVisibility());
        // Both scores go up by 90: a's 2 becomes 92, and b's 12 + 90 = 102 is held at 99.
        broadcast(scoreIntent("al", 90));
        assertEquals("92:99", score(board, "a") + ":" + score(board, "b"));
        // Team a drops by 100 and stops at 00 rather than going negative.
        broadcast(scoreIntent("ac", -100)); // team c does not play
        assertEquals("00:99", score(board, "a") + ":" + score(board, "b"));
        broadcast(scoreIntent("a", 99));
        assertEquals("99:99", score(board, "a") + ":" + score(board, "b"));
        // At 99 to 99 the scores are tied, so neither winner mark shows.
        assertEquals(View.INVISIBLE, winnerA.getVisibility());
        assertEquals(View.INVISIBLE, winnerB.getVisibility());

        broadcast(new Intent(ACTION + "DESTROY_SCOREBOARD"));
        assertNull(overlay(R.id.score_board_layout));
        assertTrue(mServices.isEmpty());
    }

    /** Opens a tool from the toolbar's tools panel, as a user does, and returns its window. */
    private View openTool(int tool) {
        // Taps the tools button and then the tool, lets host() start its service, expects exactly
        // one service, and returns the first overlay window found.
        mActivity.findViewById(R.id.toolbar_tools).performClick();
        idle();
        mActivity.findViewById(tool).performClick();
        host();
        assertEquals(1, mServices.size());
        return overlays().iterator().next();
    }

    /**
     * Plays the system's part: destroys the services that stopped themselves and starts the ones
     * the app asked for (a running one gets the new start command).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void host() {
        // Repeats until a round neither destroys nor starts a service, because a service started
        // here may stop itself or request another.
        for (boolean changed = true; changed; ) {
            idle();
            changed = false;
            for (Iterator<ServiceController<?>> it = mServices.values().iterator(); it.hasNext(); ) {
                ServiceController<?> service = it.next();
                // A service that called stopSelf is destroyed and forgotten, as the system would
                // do.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    it.remove();
                    changed = true;
                }
            }
            // changed is set to true after each queued start is handled, forcing another round.
            for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; changed = true) {
                String name = intent.getComponent().getClassName();
                ServiceController service = mServices.get(name);
                try {
                    if (service == null) {
                        // A service not yet running is built from its class name and created once;
                        // a running one only receives the new intent.
                        service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                        mServices.put(name, service);
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                // Every start command uses start id 1 and no flags.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private Set<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        Set<View> views = new HashSet<>();
        for (View view : wm.getViews()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only TYPE_APPLICATION_OVERLAY windows count, which leaves out the main screen's own
            // windows.
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                views.add(view);
            }
        }
        return views;
    }

    /** The overlay window holding the view of that id, or null when none is shown. */
    private View overlay(int id) {
        for (View view : overlays()) {
            // Returns the view with that id, searched under every overlay root.
            if (view.findViewById(id) != null) return view.findViewById(id);
        }
        return null;
    }

    private void click(View window, int id) {
        window.findViewById(id).performClick();
        host();
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        host();
    }

    private void pass(long ms) {
        // Advances Rx timers and the main looper by the same span, then lets host() react.
        mRx.advanceTimeBy(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** The timer picker's four wheels as the time they show. */
    private static String wheels(View picker) {
        int[] ids = {R.id.timer_timer_min2_wheel, R.id.timer_timer_min1_wheel, R.id.timer_timer_sec2_wheel,
                R.id.timer_timer_sec1_wheel};
        StringBuilder time = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            WheelView wheel = picker.findViewById(ids[i]);
            // Reads each wheel's second child as the digit it shows, with a colon before the third
            // wheel; wheels showing 1, 0, 0, 0 give 10:00.
            time.append(i == 2 ? ":" : "").append(((TextView) wheel.getChildAt(1)).getText());
        }
        return time.toString();
    }

    private static String lap(ListView laps, int row) {
        // Builds the row view from the adapter instead of reading a displayed child, so rows that
        // are not on screen can be read too.
        View item = laps.getAdapter().getView(row, null, laps);
        return text(item, R.id.lap_name) + " " + text(item, R.id.lap_time);
    }

    private static String[] result(ListView results, int row) {
        View item = results.getAdapter().getView(row, null, results);
        return new String[]{text(item, R.id.customize_result_team_number), text(item, R.id.customize_result_number)};
    }

    private static String score(View board, String team) {
        // A team's tens and ones digits are looked up by name; "a" gives score_board_team_a_2_2
        // and score_board_team_a_1_2.
        int tens = board.getResources().getIdentifier("score_board_team_" + team + "_2_2", "id", board.getContext().getPackageName());
        int ones = board.getResources().getIdentifier("score_board_team_" + team + "_1_2", "id", board.getContext().getPackageName());
        return digit(board.findViewById(tens)) + digit(board.findViewById(ones));
    }

    private static String digit(FlipViewController wheel) {
        // The digit is the text of the flip view's selected page.
        return ((TextView) wheel.getSelectedView()).getText().toString();
    }

    private static Intent scoreIntent(String team, int score) {
        return new Intent(ACTION + "SET_SCOREBOARD").putExtra("team", team).putExtra("score", score);
    }

    private void swipeUp(View view) {
        // Both events use down time t, with the up event 50 ms later; the finger moves from y 300
        // to y 60 at x 20.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 60, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        host();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Reads a private field declared on the object's own class; getDeclaredField does not find
        // fields declared in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
