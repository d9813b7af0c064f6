/*
 * Base for main-screen panels that share one activity and one main view. The constructor stores
 * the activity and calls findView, and subclasses look up their views there and call findMainView.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;

public abstract class MainScreenToolPanel extends ToolbarPanel {
    protected MainScreenActivity mActivity;
    protected View mMainView;

    public MainScreenToolPanel(MainScreenActivity activity) {
        mActivity = activity;
        // findView runs inside this constructor, before subclass field initializers and
        // constructor bodies, so overrides may rely only on mActivity.
        findView();
    }

    void findMainView(int id) {
        mMainView = mActivity.findViewById(id);
    }

    @Override
    public boolean isVisible() {
        // Reports false while no main view was found.
        return mMainView != null && mMainView.getVisibility() == View.VISIBLE;
    }
}
