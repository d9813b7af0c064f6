/*
 * Tracks the digit shown by one flip-view wheel of a two-digit team score and, after each flip,
 * recomputes that team's score and shows the winner icons. Each wheel has its own listener, and a
 * team's score is read from its pair of sibling listeners through the shared listener list. The
 * listener at index 2k+1 gives the tens digit and the one at 2k the ones digit. Team scores and
 * the highest score are static, so every listener of a board shares them, and constructing any
 * listener zeroes them. setListenerList, setWinnerView and setScoreboard must all be called before
 * the first flip, since onViewFlipped uses all three.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.view.View;

import com.aphidmobile.flip.FlipViewController;
import com.cunoraz.gifview.library.GifView;

import java.util.ArrayList;
import java.util.Arrays;

public class ScoreBoardListener implements FlipViewController.ViewFlipListener{

    /**
     * Team indices into the winner-view list, in the order of the winner array the service builds.
     */
    private static final int TEAM_A = 0;
    private static final int TEAM_B = 1;
    private static final int TEAM_C = 2;
    private static final int TEAM_D = 3;
    private static final int TEAM_E = 4;

    /**
     * Adapter ids, equal to each wheel's position in the board array: even ids are a team's ones
     * digit, odd ids its tens digit.
     */
    private static final int TEAM_A1 = 0;
    private static final int TEAM_A2 = 1;
    private static final int TEAM_B1 = 2;
    private static final int TEAM_B2 = 3;
    private static final int TEAM_C1 = 4;
    private static final int TEAM_C2 = 5;
    private static final int TEAM_D1 = 6;
    private static final int TEAM_D2 = 7;
    private static final int TEAM_E1 = 8;
    private static final int TEAM_E2 = 9;

    /**
     * Selections outside 5..15 are shifted by one digit cycle, so the wheel can keep flipping in
     * either direction.
     */
    private static final int NUM_LOWER_BOUND = 5;
    private static final int NUM_UPPER_BOUND = 15;

    /**
     * Shared by every listener; a team that is not on the board stays at zero.
     */
    private static int mTeamAscore;
    private static int mTeamBscore;
    private static int mTeamCscore;
    private static int mTeamDscore;
    private static int mTeamEscore;

    private static int[] mScoreArray;
    private static int mHighestScore;

    private ScoreBoardAdapter mAdapter;
    private FlipViewController mScoreboard;
    /**
     * Digit this wheel currently shows, read by sibling listeners through getNumber.
     */
    private int mNumber;

    private ArrayList<ScoreBoardListener> mListenerList;
    private ArrayList<GifView> mWinnerList;

    /**
     * Resets every shared team score, so building a new board starts all teams at zero.
     */
    public ScoreBoardListener(ScoreBoardAdapter adapter) {
        mAdapter = adapter;
        mTeamEscore = 0;
        mTeamDscore = 0;
        mTeamCscore = 0;
        mTeamBscore = 0;
        mTeamAscore = 0;
        mHighestScore = 0;
    }

    @Override
    public void onViewFlipped(View view, int position) {
        // With a length of 10, position 3 gives digit 3 and the selection jumps to 13, which shows
        // the same digit; position 17 gives 7 and jumps to 7.
        int length = mAdapter.getNumberResourceLength();
        mNumber = position % length;
        if (position < NUM_LOWER_BOUND) {
            mScoreboard.setSelection(position + length);
        } else if (position > NUM_UPPER_BOUND) {
            mScoreboard.setSelection(position - length);
        }

        // The adapter id tells which team this wheel belongs to, and both wheels of a team rebuild
        // the same two-digit score from the sibling listeners.
        switch (mAdapter.getId()) {
            case TEAM_A1:
            case TEAM_A2:
                mTeamAscore = getScore(TEAM_A2, TEAM_A1);
                break;
            case TEAM_B1:
            case TEAM_B2:
                mTeamBscore = getScore(TEAM_B2, TEAM_B1);
                break;
            case TEAM_C1:
            case TEAM_C2:
                mTeamCscore = getScore(TEAM_C2, TEAM_C1);
                break;
            case TEAM_D1:
            case TEAM_D2:
                mTeamDscore = getScore(TEAM_D2, TEAM_D1);
                break;
            case TEAM_E1:
            case TEAM_E2:
                mTeamEscore = getScore(TEAM_E2, TEAM_E1);
                break;
            default:
                break;
        }
        showWinner();
    }

    public void setWinnerView(GifView[] winner) {
        mWinnerList = new ArrayList<GifView>(Arrays.asList(winner));
    }

    public void setListenerList(ScoreBoardListener[] listener) {
        mListenerList = new ArrayList<ScoreBoardListener>(Arrays.asList(listener));
    }

    public void setScoreboard(FlipViewController scoreboard) {
        mScoreboard = scoreboard;
    }

    public int getNumber() {
        return mNumber;
    }

    /**
     * Combines two sibling digits: tens 4 and ones 7 give 47.
     */
    private int getScore(int idx10, int idx1) {
        int score = mListenerList.get(idx10).getNumber() * 10 +
                mListenerList.get(idx1).getNumber();
        return score;
    }

    private void showWinner() {
        // Sorting a fresh copy puts the maximum last without reordering the team fields.
        mScoreArray = new int[]{mTeamAscore, mTeamBscore, mTeamCscore, mTeamDscore, mTeamEscore};
        Arrays.sort(mScoreArray);
        mHighestScore = mScoreArray[mScoreArray.length - 1];

        // Every icon is hidden first, so a team that has lost the lead also loses its icon.
        for (GifView winner : mWinnerList) {
            winner.setVisibility(View.INVISIBLE);
        }
        // The list size equals the number of teams on the board; when every team ties, including
        // all at zero, no icon is shown.
        switch (mWinnerList.size()) {
            case 2:
                if (mTeamAscore == mTeamBscore) {
                    break;
                }
                // Every team at the highest score gets an icon: with A=12, B=30 and C=30, B and C
                // are shown.
                showWinnerIcon(mTeamAscore, TEAM_A);
                showWinnerIcon(mTeamBscore, TEAM_B);
                break;
            case 3:
                if (mTeamAscore == mTeamBscore && mTeamBscore == mTeamCscore) {
                    break;
                }
                showWinnerIcon(mTeamAscore, TEAM_A);
                showWinnerIcon(mTeamBscore, TEAM_B);
                showWinnerIcon(mTeamCscore, TEAM_C);
                break;
            case 4:
                if (mTeamAscore == mTeamBscore && mTeamBscore == mTeamCscore
                        && mTeamCscore == mTeamDscore) {
                    break;
                }
                showWinnerIcon(mTeamAscore, TEAM_A);
                showWinnerIcon(mTeamBscore, TEAM_B);
                showWinnerIcon(mTeamCscore, TEAM_C);
                showWinnerIcon(mTeamDscore, TEAM_D);
                break;
            case 5:
                if (mTeamAscore == mTeamBscore && mTeamBscore == mTeamCscore
                        && mTeamCscore == mTeamDscore && mTeamDscore == mTeamEscore) {
                    break;
                }
                showWinnerIcon(mTeamAscore, TEAM_A);
                showWinnerIcon(mTeamBscore, TEAM_B);
                showWinnerIcon(mTeamCscore, TEAM_C);
                showWinnerIcon(mTeamDscore, TEAM_D);
                showWinnerIcon(mTeamEscore, TEAM_E);
                break;
            default:
                break;
        }
    }

    private void showWinnerIcon(int score, int idx) {
        if (score >= mHighestScore) {
            mWinnerList.get(idx).setVisibility(View.VISIBLE);
        }
    }
}
