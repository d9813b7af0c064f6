/*
 * Toolbar button for select mode: clicking switches the activity's mode and shows the selected
 * icon, and closeAll restores the normal icon.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;

public class SelectPanel extends MainScreenToolPanel {

	private static final String TAG = "SelectPanel";

	public SelectPanel(MainScreenActivity activity) {
		super(activity);
	}

	@Override
	protected void findView() {
		findMainView(R.id.toolbar_select);
	}
	
	/**
	 * No separate panel exists, so closing does nothing and isVisible reports false.
	 */
	@Override
	public void closePanel() {
		
	}

	@Override
	public void closeAll() {
		mMainView.setBackgroundResource(R.drawable.ic_select_normal);
	}

	@Override
	public void onClick() {
		// 2 = select mode
		mActivity.setMode(2);
		mMainView.setBackgroundResource(R.drawable.ic_select_selected);
	}

	@Override
	public boolean isVisible() {
		return false;
	}
}
