/*
 * Shows a floating overlay window where the user picks two to five teams and then starts
 * ScoreBoardService with that count. The three setup overrides give the base service the window
 * parameters, the inflated view and the base layout. onCreate then looks up the views in
 * mBaseLayout, so that field must be set by the time super.onCreate returns. The delete control
 * only stops the service, while the set button stops it and starts the scoreboard with the chosen
 * count.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovex.ifp.ezwrite_cloud.R;

public class ScoreBoardChooseTeam extends BaseService {

    /**
     * Starts at 3, so pressing set without choosing a team count sends 3.
     */
    private int mNumberOfTeam = 3;

    private ImageView mDelete;
    private TextView mTeam2, mTeam3, mTeam4, mTeam5;
    private LinearLayout mBtnSet;

    @Override
    public void onCreate() {
        super.onCreate();
        findView();
        setOnClickListener();
    }

    @Override
    protected void setupLayoutParams() {
        // From Android O onward, an overlay window must use TYPE_APPLICATION_OVERLAY; older
        // releases use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;

        // NOT_FOCUSABLE leaves key input with the window behind. NOT_TOUCH_MODAL passes touches
        // outside this window to the windows behind it, and WATCH_OUTSIDE_TOUCH still reports
        // those touches to the overlay.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        mLayoutParams.gravity = Gravity.CENTER;

        // The window has a fixed size taken from dimension resources and is centred on screen.
        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_scoreboard_choose_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_scoreboard_choose_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        // Inflated with a null parent, so the layout root's own size parameters are not applied;
        // the window size comes from mLayoutParams.
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.score_board_choose_team, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.choose_team_layout);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is ignored, and the service is not recreated if the system kills it.
        return Service.START_NOT_STICKY;
    }

    private void findView() {
        mDelete = mBaseLayout.findViewById(R.id.choose_team_delete);
        mTeam2 = mBaseLayout.findViewById(R.id.choose_team_2_text);
        mTeam3 = mBaseLayout.findViewById(R.id.choose_team_3_text);
        mTeam4 = mBaseLayout.findViewById(R.id.choose_team_4_text);
        mTeam5 = mBaseLayout.findViewById(R.id.choose_team_5_text);
        mBtnSet = mBaseLayout.findViewById(R.id.choose_team_btn_set);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mClickListener);
        mTeam2.setOnClickListener(mClickListener);
        mTeam3.setOnClickListener(mClickListener);
        mTeam4.setOnClickListener(mClickListener);
        mTeam5.setOnClickListener(mClickListener);
        mBtnSet.setOnClickListener(mClickListener);
    }

    /**
     * Each team choice highlights its own text, resets the other three and records the count.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_team_delete:
                    stopSelf();
                    break;
                case R.id.choose_team_2_text:
                    chooseNumberOfTeams(R.drawable.bg_draw_number_highlight, R.drawable.bg_draw_number, R.drawable.bg_draw_number, R.drawable.bg_draw_number);
                    mNumberOfTeam = 2;
                    break;
                case R.id.choose_team_3_text:
                    chooseNumberOfTeams(R.drawable.bg_draw_number, R.drawable.bg_draw_number_highlight, R.drawable.bg_draw_number, R.drawable.bg_draw_number);
                    mNumberOfTeam = 3;
                    break;
                case R.id.choose_team_4_text:
                    chooseNumberOfTeams(R.drawable.bg_draw_number, R.drawable.bg_draw_number, R.drawable.bg_draw_number_highlight, R.drawable.bg_draw_number);
                    mNumberOfTeam = 4;
                    break;
                case R.id.choose_team_5_text:
                    chooseNumberOfTeams(R.drawable.bg_draw_number, R.drawable.bg_draw_number, R.drawable.bg_draw_number, R.drawable.bg_draw_number_highlight);
                    mNumberOfTeam = 5;
                    break;
                case R.id.choose_team_btn_set:
                    stopSelf();
                    startCooperationToolService();
                    break;
            }
        }
    };

    /**
     * Backgrounds are given in team order 2, 3, 4, 5.
     */
    private void chooseNumberOfTeams(int drawable_num2, int drawable_num3, int drawable_num4, int drawable_num5) {
        mTeam2.setBackgroundResource(drawable_num2);
        mTeam3.setBackgroundResource(drawable_num3);
        mTeam4.setBackgroundResource(drawable_num4);
        mTeam5.setBackgroundResource(drawable_num5);
    }

    public int getNumberOfTeam() {
        return mNumberOfTeam;
    }

    /**
     * The count travels as an int extra under the key "team", which the receiving service must
     * read with the same key.
     */
    private void startCooperationToolService() {
        Intent intent = new Intent(this, ScoreBoardService.class);
        intent.putExtra("team", getNumberOfTeam());
        startService(intent);
    }
}
