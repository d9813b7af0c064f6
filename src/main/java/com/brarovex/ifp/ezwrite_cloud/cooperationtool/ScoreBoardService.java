/*
 * Runs a floating scoreboard overlay for two to five teams, each score shown by a ones wheel and a
 * tens wheel. onStartCommand takes the team count from the intent and registers a broadcast
 * receiver. It then wires up the matching layout's wheels, winner icons and per-wheel
 * ScoreBoardListener objects. SET_SCOREBOARD broadcasts add a signed score to one, several or all
 * teams through addPoint. addPoint clamps the total, sets both wheels and notifies their listeners
 * so the winner icons update. A DESTROY_SCOREBOARD broadcast or a tap on the delete button stops
 * the service, and onDestroy unregisters the receiver.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ImageView;

import com.aphidmobile.flip.FlipViewController;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.cunoraz.gifview.library.GifView;

import java.util.ArrayList;
import java.util.Arrays;

public class ScoreBoardService extends BaseService {

    private static final String TAG = "ScoreBoardService";

    /**
     * Only the delete button is handled; tapping it ends the service, which leads to onDestroy.
     */
    private View.OnClickListener mMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.score_board_delete:
                    stopSelf();
                    break;
            }
        }
    };

    private ScoreBoardReceiver mReceiver;
    /**
     * Clamped to 2..5 in onStartCommand; it selects which layout variant is wired and how many
     * wheel pairs the receiver uses.
     */
    private int mNumberOfTeam;
    private ImageView mDelete;
    private static final String SET_SCOREBOARD = "com.brarovex.ifp.ezwrite_cloud.SET_SCOREBOARD";
    private static final String DESTROY_SCOREBOARD = "com.brarovex.ifp.ezwrite_cloud.DESTROY_SCOREBOARD";
    /**
     * Team keys are matched with contains, so one key string can name several teams; ALL_TEAM is
     * tested before them.
     */
    private static final String TEAM_A = "a";
    private static final String TEAM_B = "b";
    private static final String TEAM_C = "c";
    private static final String TEAM_D = "d";
    private static final String TEAM_E = "e";
    private static final String ALL_TEAM = "al";
    /**
     * Starting selection of every wheel, inside the 5..15 window that ScoreBoardListener leaves
     * unshifted.
     */
    private static final int SCOREBOARD_IDX = 10;

    @Override
    public void onCreate() {
        // findView dereferences mBaseLayout, so mBaseLayout must be set by the time
        // super.onCreate() returns.
        super.onCreate();
        findView();
        setOnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the service ends before any start command has registered a receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A missing team extra reads as 0 and is clamped to 2, and a value of 7 becomes 5.
            // Only a null intent or null extras reach the catch, which gives 3.
            mNumberOfTeam = intent.getExtras().getInt("team");
            if (mNumberOfTeam < 2) {
                mNumberOfTeam = 2;
            } else if (mNumberOfTeam > 5) {
                mNumberOfTeam = 5;
            }
        } catch (NullPointerException e) {
            mNumberOfTeam = 3;
            Log.d(TAG, "number of team is null, set to 3");
        }
        EzLog.d(TAG, "number of team: " + mNumberOfTeam);
        // Unregistering the previous receiver keeps only one registered. The new receiver starts
        // with an empty wheel list, which the initTeam call below fills.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = new ScoreBoardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SET_SCOREBOARD);
        intentFilter.addAction(DESTROY_SCOREBOARD);
        registerReceiver(mReceiver, intentFilter);

        // Must run after the receiver is created, since each initTeam method hands its wheels to
        // mReceiver.
        switch (mNumberOfTeam) {
            case 5:
                initTeam5();
                break;
            case 4:
                initTeam4();
                break;
            case 3:
                initTeam3();
                break;
            case 2:
                initTeam2();
                break;
            default:
                break;
        }

        // The system does not restart the service after killing it; a new start command carrying
        // the team count is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void setupLayoutParams() {
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on, and earlier versions
        // use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes key focus, and with FLAG_NOT_TOUCH_MODAL touches outside its
        // bounds go to the windows behind it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_scoreboard_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_scoreboard_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.score_board_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.score_board_layout);
    }

    /**
     * Holds the wheels of the current board in pair order: index 2k is team k's ones wheel and
     * 2k+1 its tens wheel.
     */
    private class ScoreBoardReceiver extends BroadcastReceiver {

        private ArrayList<FlipViewController> mTeamList;

        public ScoreBoardReceiver() {
            mTeamList = new ArrayList<FlipViewController>();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EzLog.d(TAG, "[mira] action: " + action);
            if (action.equals(SET_SCOREBOARD)) {
                EzLog.d(TAG, "[mira] SET_SCOREBOARD");
                String team = intent.getExtras().getString("team");
                // The score may be negative to subtract points, and a missing score extra reads as
                // 0.
                int score = intent.getExtras().getInt("score");
                EzLog.d(TAG, String.format("[tobin] team: %s, score: %d", team, score));
                if (team == null) {
                    EzLog.d(TAG, "[mira] team value is null");
                    return;
                }
                // Tested before the per-team matching, because "al" also contains "a" and would
                // otherwise update team A only.
                if (team.equals(ALL_TEAM)) {
                    // Only the first mNumberOfTeam pairs exist in the list, so the loop stops
                    // there.
                    for (int i = 0; i < mNumberOfTeam; i++) {
                        addPoint(mTeamList.get(i * 2), mTeamList.get(i * 2 + 1), score);
                    }
                    return;
                }
                // Each check method calls the one for one team fewer before testing its own
                // letter, so only the letters of teams on the board apply. With three teams, "ad"
                // updates A only.
                switch (mNumberOfTeam) {
                    case 5:
                        checkNumberOfTeamIs5(team, score);
                        break;
                    case 4:
                        checkNumberOfTeamIs4(team, score);
                        break;
                    case 3:
                        checkNumberOfTeamIs3(team, score);
                        break;
                    case 2:
                        checkNumberOfTeamIs2(team, score);
                        break;
                    default:
                        break;
                }
            } else if (action.equals(DESTROY_SCOREBOARD)) {
                EzLog.d(TAG, "[mira] DESTROY_SCOREBOARD");
                stopSelf();
            }
        }

        private void checkNumberOfTeamIs2(String team, int score) {
            // Separate ifs, not else-if: a key such as "ab" adds the score to both teams.
            if (team.contains(TEAM_A)) {
                addPoint(mTeamList.get(0), mTeamList.get(1), score);
            }
            if (team.contains(TEAM_B)) {
                addPoint(mTeamList.get(2), mTeamList.get(3), score);
            }
        }

        private void checkNumberOfTeamIs3(String team, int score) {
            checkNumberOfTeamIs2(team, score);
            if (team.contains(TEAM_C)) {
                addPoint(mTeamList.get(4), mTeamList.get(5), score);
            }
        }

        private void checkNumberOfTeamIs4(String team, int score) {
            checkNumberOfTeamIs3(team, score);
            if (team.contains(TEAM_D)) {
                addPoint(mTeamList.get(6), mTeamList.get(7), score);
            }
        }

        private void checkNumberOfTeamIs5(String team, int score) {
            checkNumberOfTeamIs4(team, score);
            if (team.contains(TEAM_E)) {
                addPoint(mTeamList.get(8), mTeamList.get(9), score);
            }
        }

        /**
         * Appends to the list, and the check methods index from 0, so the first board added is the
         * one broadcasts update.
         */
        public void addScoreBoard(FlipViewController[] flipViewControllers) {
            mTeamList.addAll(Arrays.asList(flipViewControllers));
        }
    };

    private void findView() {
        mDelete = (ImageView) mBaseLayout.findViewById(R.id.score_board_delete);
    }

    private void initTeam5() {

        // Each team count has its own set of views in the layout, with ids suffixed by the count,
        // and only this count's button area is made visible.
        View buttonArea = mBaseLayout.findViewById(R.id.score_board_btn_area_5);
        FlipViewController teamA1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_1_5);
        FlipViewController teamA2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_2_5);
        FlipViewController teamB1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_1_5);
        FlipViewController teamB2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_2_5);
        FlipViewController teamC1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_1_5);
        FlipViewController teamC2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_2_5);
        FlipViewController teamD1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_d_1_5);
        FlipViewController teamD2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_d_2_5);
        FlipViewController teamE1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_e_1_5);
        FlipViewController teamE2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_e_2_5);

        GifView teamAwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_a_winner_5);
        GifView teamBwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_b_winner_5);
        GifView teamCwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_c_winner_5);
        GifView teamDwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_d_winner_5);
        GifView teamEwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_e_winner_5);

        buttonArea.setVisibility(View.VISIBLE);

        // Wheels must be ordered ones then tens for each team, A to E. This order matches the
        // adapter ids the listeners switch on and the pair indices the receiver uses.
        FlipViewController[] scoreboard =
                new FlipViewController[]{teamA1, teamA2, teamB1, teamB2, teamC1, teamC2, teamD1, teamD2, teamE1, teamE2};

        GifView[] winner = new GifView[]{teamAwinner, teamBwinner, teamCwinner, teamDwinner, teamEwinner};

        setGifResource(winner);

        // mNumberOfTeam is 5 here, so this array is as long as the wheel array.
        ScoreBoardListener[] scoreBoardListeners = new ScoreBoardListener[mNumberOfTeam * 2];

        initialScoreBoard(scoreboard, winner, scoreBoardListeners);

        // Gives the receiver this board's wheels, so broadcasts can change the scores.
        mReceiver.addScoreBoard(scoreboard);

    }

    /**
     * Same wiring as initTeam5, using the four-team views.
     */
    private void initTeam4() {

        View buttonArea = mBaseLayout.findViewById(R.id.score_board_btn_area_4);
        FlipViewController teamA1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_1_4);
        FlipViewController teamA2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_2_4);
        FlipViewController teamB1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_1_4);
        FlipViewController teamB2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_2_4);
        FlipViewController teamC1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_1_4);
        FlipViewController teamC2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_2_4);
        FlipViewController teamD1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_d_1_4);
        FlipViewController teamD2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_d_2_4);

        GifView teamAwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_a_winner_4);
        GifView teamBwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_b_winner_4);
        GifView teamCwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_c_winner_4);
        GifView teamDwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_d_winner_4);

        buttonArea.setVisibility(View.VISIBLE);

        FlipViewController[] scoreboard =
                new FlipViewController[]{teamA1, teamA2, teamB1, teamB2, teamC1, teamC2, teamD1, teamD2};

        GifView[] winner = new GifView[]{teamAwinner, teamBwinner, teamCwinner, teamDwinner};

        setGifResource(winner);

        ScoreBoardListener[] scoreBoardListeners = new ScoreBoardListener[mNumberOfTeam * 2];

        initialScoreBoard(scoreboard, winner, scoreBoardListeners);

        mReceiver.addScoreBoard(scoreboard);

    }

    /**
     * Same wiring as initTeam5, using the three-team views.
     */
    private void initTeam3() {

        View buttonArea = mBaseLayout.findViewById(R.id.score_board_btn_area_3);
        FlipViewController teamA1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_1_3);
        FlipViewController teamA2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_2_3);
        FlipViewController teamB1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_1_3);
        FlipViewController teamB2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_2_3);
        FlipViewController teamC1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_1_3);
        FlipViewController teamC2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_c_2_3);


        GifView teamAwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_a_winner_3);
        GifView teamBwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_b_winner_3);
        GifView teamCwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_c_winner_3);

        buttonArea.setVisibility(View.VISIBLE);

        FlipViewController[] scoreboard =
                new FlipViewController[]{teamA1, teamA2, teamB1, teamB2, teamC1, teamC2};

        GifView[] winner = new GifView[]{teamAwinner, teamBwinner, teamCwinner};

        setGifResource(winner);

        ScoreBoardListener[] scoreBoardListeners = new ScoreBoardListener[mNumberOfTeam * 2];

        initialScoreBoard(scoreboard, winner, scoreBoardListeners);

        mReceiver.addScoreBoard(scoreboard);
    }

    /**
     * Same wiring as initTeam5, using the two-team views.
     */
    private void initTeam2() {

        View buttonArea = mBaseLayout.findViewById(R.id.score_board_btn_area_2);
        FlipViewController teamA1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_1_2);
        FlipViewController teamA2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_a_2_2);
        FlipViewController teamB1 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_1_2);
        FlipViewController teamB2 = (FlipViewController) mBaseLayout.findViewById(R.id.score_board_team_b_2_2);


        GifView teamAwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_a_winner_2);
        GifView teamBwinner = (GifView) mBaseLayout.findViewById(R.id.score_board_team_b_winner_2);

        buttonArea.setVisibility(View.VISIBLE);

        FlipViewController[] scoreboard =
                new FlipViewController[]{teamA1, teamA2, teamB1, teamB2};

        GifView[] winner = new GifView[]{teamAwinner, teamBwinner};

        setGifResource(winner);

        ScoreBoardListener[] scoreBoardListeners = new ScoreBoardListener[mNumberOfTeam * 2];

        initialScoreBoard(scoreboard, winner, scoreBoardListeners);

        mReceiver.addScoreBoard(scoreboard);
    }


    private void initialScoreBoard(
            FlipViewController[] scoreboard,
            GifView[] winner,
            ScoreBoardListener[] listener) {

        // Every listener is created in this loop before any is linked in the next, because each
        // listener reads its siblings' digits through the shared array. The listener array must be
        // at least as long as the wheel array.
        for (int i = 0; i < scoreboard.length; i++) {
            ScoreBoardAdapter adapter = new ScoreBoardAdapter(this);
            // The id is the wheel's index in the board array, which ScoreBoardListener maps to its
            // team and digit.
            adapter.setId(i);
            scoreboard[i].setAdapter(adapter);
            scoreboard[i].setSelection(SCOREBOARD_IDX);
            // Creating each listener zeroes the shared static team scores, so a new board starts
            // from 0.
            listener[i] = new ScoreBoardListener(adapter);
            scoreboard[i].setOnViewFlipListener(listener[i]);
        }
        for (int j = 0; j < listener.length; j++) {
            listener[j].setListenerList(listener);
            listener[j].setWinnerView(winner);
            // Each listener gets its own wheel so it can shift that wheel's selection.
            listener[j].setScoreboard(scoreboard[j]);
        }
    }

    private void setGifResource(GifView[] gifViews) {
        for (GifView gifView : gifViews) {
            gifView.setGifResource(R.drawable.winner_icon);
        }
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mMenuListener);
    }

    // The resulting score is clamped to the range 0..99.
    private void addPoint(FlipViewController teamDigit1, FlipViewController teamDigit10, int point) {

        // If either wheel is missing, the score stays unchanged.
        if (teamDigit1 == null || teamDigit10 == null) {
            return;
        }

        Adapter adapterTeamDigit10 = teamDigit10.getAdapter();
        Adapter adapterTeamDigit1 = teamDigit1.getAdapter();
        // With wheels showing 4 and 7, the current score is 47. Adding 8 gives 55, so both wheels
        // show 5. Adding 60 gives 107, which becomes 99, and adding -50 gives -3, which becomes 0.
        int curPoint = calculatePoint(teamDigit1, teamDigit10);

        int newPoint = curPoint + point;

        // A point of 0 takes the lower branch and rewrites the current digits unchanged.
        if (point > 0) {
            if (newPoint > 99) {
                setController(teamDigit1, adapterTeamDigit1, 9);
                setController(teamDigit10, adapterTeamDigit10, 9);
            } else {
                setController(teamDigit1, adapterTeamDigit1, newPoint % 10);
                setController(teamDigit10, adapterTeamDigit10, newPoint / 10);
            }
        } else {
            if (newPoint < 0) {
                setController(teamDigit1, adapterTeamDigit1, 0);
                setController(teamDigit10, adapterTeamDigit10, 0);
            } else {
                setController(teamDigit1, adapterTeamDigit1, newPoint % 10);
                setController(teamDigit10, adapterTeamDigit10, newPoint / 10);
            }
        }
    }

    /**
     * Resets the adapter with the wheel at the given digit, then calls the listener directly so
     * that its digit, its team's score and the winner icons follow. For digits 0..4 the listener
     * then moves the selection up by one cycle.
     */
    private void setController(FlipViewController controller, Adapter adapter, int point) {
        controller.setAdapter(adapter, point);
        controller.getOnViewFlipListener().onViewFlipped(controller, point);
    }

    private int calculatePoint(FlipViewController teamDigit1, FlipViewController teamDigit10) {
        // Only the last decimal digit of each selection counts, so a wheel at position 13 reads 3.
        int number1 = teamDigit1.getSelectedItemPosition() % 10;
        int number10 = teamDigit10.getSelectedItemPosition() % 10;
        return (number10 * 10) + number1;

    }
}
