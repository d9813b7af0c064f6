/*
 * Shows and hides the collaboration panel from the invite toolbar button, keeping the button's
 * selected state in step with the panel. A tap on a button inside the panel is reported to the
 * registered callback as an action string, and the panel then closes.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;

public class CollaboratePanel extends ToolbarPanel {
    private static final String TAG = CollaboratePanel.class.getSimpleName();

    protected AppCompatActivity mActivity;
    private View mPanel;
    private AppCompatImageButton mToolbarInviteButton;
    /**
     * Receives the strings from selectMode; it must be set before an invite or join tap reaches
     * selectMode.
     */
    private ICallBack<String> mPanelCallback;

    public void setOnDialogInteractionCallback(ICallBack<String> panelCallback) {
        mPanelCallback = panelCallback;
    }

    public CollaboratePanel(AppCompatActivity activity){
        mActivity = activity;
        findView();
    }

    @Override
    protected void findView() {
        mToolbarInviteButton = mActivity.findViewById(R.id.toolbar_invite);
        mPanel = mActivity.findViewById(R.id.collaborate_panel);
    }

    @Override
    public void closePanel() {
        // When the layout has no panel view, closePanel leaves the button state unchanged and does
        // nothing.
        if(mPanel != null) {
            mToolbarInviteButton.setSelected(false);
            mPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeAll() {
        closePanel();
    }

    @Override
    public void onClick() {
        if(mPanel.getVisibility() == View.GONE) {
            mToolbarInviteButton.setSelected(true);
            Animation.fadeIn(mPanel);
        } else {
            mToolbarInviteButton.setSelected(false);
            Animation.fadeOutDown(mPanel);
        }
    }

    @Override
    public boolean isVisible() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Invite and join map to fixed callback strings; the receiver tells the two actions apart by
     * those strings.
     */
    public void selectMode(View v) {
        switch (v.getId()) {
            case R.id.btn_invite:
                mPanelCallback.doCallBack("benq_collaborate_btn_invite");
                break;
            case R.id.btn_join:
                mPanelCallback.doCallBack("benq_collaborate_panel_join");
                break;
            default:
                break;
        }
        // Runs for every view, including ids that match neither case, so any tap routed here
        // closes the panel.
        closePanel();
    }
}
