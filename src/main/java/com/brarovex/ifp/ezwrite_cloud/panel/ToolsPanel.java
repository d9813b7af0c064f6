/*
 * Runs the tools toolbar button and its pop-up panel, and starts the chosen tool from it. Clicking
 * the button toggles the panel with fade animations and swaps the button image. selectTools checks
 * permissions first: a missing one triggers a request and ends the call. Otherwise it starts the
 * tool's service or activity and closes the panel for the timer, scoreboard, stopwatch, draw-lots
 * and diagram tools. The action name is then passed to FA.logEvent under "tool".
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DiagramActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DrawLotsService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.GeometryService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.MathService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.ScoreBoardChooseTeam;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.StopwatchService;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.TimerService;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class ToolsPanel extends MainScreenToolPanel {

	private static final String TAG = ToolsPanel.class.getSimpleName();
	/**
	 * The toolbar button lives in the activity's layout, not inside the panel view, so it is
	 * looked up through the activity.
	 */
	private ImageButton mTools;

	public ToolsPanel(MainScreenActivity activity) {
		super(activity);
	}

	@Override
	protected void findView() {
		mTools = (ImageButton) mActivity.findViewById(R.id.toolbar_tools);
		findMainView(R.id.tools_panel);
	}

	@Override
	public void closePanel() {
		mMainView.setVisibility(View.GONE);
	}

	@Override
	public void closeAll() {
		closePanel();
		mTools.setBackgroundResource(R.drawable.ic_tools_normal);
	}

	@Override
	public void onClick() {
		// Only GONE counts as closed; any other visibility takes the closing branch.
		if (mMainView.getVisibility() == View.GONE) {
			mTools.setBackgroundResource(R.drawable.ic_tools_selected);
			Animation.fadeIn(mMainView);
			Animation.fadeInUp(mTools);
		} else {
			mTools.setBackgroundResource(R.drawable.ic_tools_normal);
			Animation.fadeOutDown(mMainView);
		}
	}

	public void selectTools(int id) {
		// permission
		if (!Utility.hasStorageAndAudioPermission(mActivity)) {
			switch (id) {
				case R.id.tools_post:
				case R.id.tools_diagram:
				case R.id.tools_geometry:
					Utility.requestStorageAndAudioPermission(mActivity, 1100);
					return;
			}
		}
		// can draw over lays
		if (!Utility.canDrawOverlays(mActivity)) {
			switch (id) {
				case R.id.tools_timer:
				case R.id.tools_stopwatch:
				case R.id.tools_drawlots:
				case R.id.tools_geometry:
				case R.id.tools_scoreboard:
				case R.id.tools_math:
					Utility.requestDrawOverlayPermission(mActivity);
					return;
			}
		}

		// action stays "unknown" when the id matches no case, and also when the timer or
		// scoreboard is already running, and it is still passed on that way.
		Bundle params = new Bundle();
		String action = "unknown";
		switch (id) {
			case R.id.tools_timer: {
				// A timer that is already running is not started again, but the panel still
				// closes.
				if (!Utility.isServiceRunning(mActivity, "cooperationtool.TimerStart")) {
					EzLog.d(TAG, "startToolTimer");
					Intent timer = new Intent(mActivity, TimerService.class);
					timer.putExtra("timer", false);
					mActivity.startService(timer);
					action = "timer";
				}
				closeAll();
				break;
			}
			case R.id.tools_scoreboard: {
				// Same guard as the timer, keyed on the scoreboard's service name.
				if (!Utility.isServiceRunning(mActivity, "cooperationtool.ScoreBoardService")) {
					EzLog.d(TAG, "startToolScoreboard");
					Intent con = new Intent(mActivity, ScoreBoardChooseTeam.class);
					mActivity.startService(con);
					action = "score_board";
				}
				closeAll();
				break;
			}
			// Stopwatch and draw lots start without a running check, so each click calls
			// startService again.
			case R.id.tools_stopwatch:
				EzLog.d(TAG, "startToolStopwatch");
				Intent con2 = new Intent(mActivity, StopwatchService.class);
				mActivity.startService(con2);
				closeAll();
				action = "stopwatch";
				break;
			case R.id.tools_drawlots:
				EzLog.d(TAG, "startToolDrawLots");
				Intent con3 = new Intent(mActivity, DrawLotsService.class);
				mActivity.startService(con3);
				closeAll();
				action = "draw_lots";
				break;
			// Post-it opens an activity and leaves the panel open.
			case R.id.tools_post:
				EzLog.d(TAG, "startPostIt");
				action = "post_it";
				Intent con10 = new Intent(mActivity, PostItActivity.class);
				mActivity.startActivity(con10);
				break;
			case R.id.tools_geometry:
				EzLog.d(TAG, "startGeometry");
				// Geometry and math switch the activity to pen mode before their service starts,
				// and the panel stays open.
				mActivity.changeToPenMode();
				Intent con11 = new Intent(mActivity, GeometryService.class);
				mActivity.startService(con11);
				action = "geometry";
				break;
			case R.id.tools_math:
				EzLog.d(TAG, "startMath");
				mActivity.changeToPenMode();
				Intent con12 = new Intent(mActivity, MathService.class);
				mActivity.startService(con12);
				action = "math";
				break;
			case R.id.tools_note:
				EzLog.d(TAG, "startNote");
				// The activity adds the sticky note itself; nothing is started and the panel stays
				// open.
				mActivity.addSticky();
				action = "sticky";
				break;
			case R.id.tools_diagram:
				EzLog.d(TAG, "startDiagram");
				// Page object selection is changed before the diagram screen opens. A null intent
				// from newIntent opens nothing, and the panel still closes.
				mActivity.setPageObjectSelect(false, true, false);
				Intent con13 = DiagramActivity.newIntent(mActivity);
				if (con13 != null) mActivity.startActivity(con13);
				closeAll();
				action = "diagram";
				break;
		}
		params.putString("action", action);
		FA.logEvent("tool", params);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it only to
	 * the diagram tool button.
	 */
	public void setToolBarView(int visible) {
		mMainView.findViewById(R.id.tools_diagram).setVisibility(visible);
	}
}
