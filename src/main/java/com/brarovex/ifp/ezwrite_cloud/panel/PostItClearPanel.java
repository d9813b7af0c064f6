/*
 * Clear panel for the post-it editor, built from view ids the caller passes instead of fixed ids.
 * A click toggles the panel and styles the clear buttons by whether the brush state's content
 * center is empty. The brush state comes from add, which must run before the first click that
 * opens the panel.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.state.PostItBrushState;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;

public class PostItClearPanel extends ToolbarPanel {
    private static final String TAG = PostItClearPanel.class.getSimpleName();

    protected AppCompatActivity mActivity;
    private ImageButton mClear;
    private View mClearPanel;
    private AppCompatImageButton mClearObject;
    private AppCompatImageButton mClearAll;
    private PostItBrushState mBrushState;

    /**
     * All four views are resolved right away from the given ids; the no-argument findView does
     * nothing in this class.
     */
    public PostItClearPanel(AppCompatActivity activity, @IdRes int toolbarClearId, @IdRes int panelId,
                            @IdRes int clearObjectId, @IdRes int clearAllId) {
        mActivity = activity;
        findView(toolbarClearId, panelId, clearObjectId, clearAllId);
    }

    protected void findView(@IdRes int toolbarClearId, @IdRes int panelId, @IdRes int clearObjectId, @IdRes int clearAllId) {
        mClear = mActivity.findViewById(toolbarClearId);
        mClearPanel = mActivity.findViewById(panelId);
        mClearObject = mActivity.findViewById(clearObjectId);
        mClearAll = mActivity.findViewById(clearAllId);
    }

    @Override
    protected void findView() {

    }

    @Override
    public void closePanel() {
        mClearPanel.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        closePanel();
        mClear.setBackgroundResource(R.drawable.ic_clear_normal);
    }

    @Override
    public void onClick() {
        if(mClearPanel.getVisibility() == View.GONE) {
            mClear.setBackgroundResource(R.drawable.ic_clear_selected);
            // With empty content both buttons get the disabled drawable; otherwise clear-object
            // looks pressed and clear-all enabled.
            if (mBrushState.getContentCenter().isEmpty()) {
                mClearObject.setBackgroundResource(R.drawable.btn_circle_disable);
                mClearAll.setBackgroundResource(R.drawable.btn_circle_disable);
            } else {
                mClearObject.setBackgroundResource(R.drawable.btn_circle_pressed);
                mClearAll.setBackgroundResource(R.drawable.btn_circle);
            }
            Animation.fadeIn(mClearPanel);
            Animation.fadeInUp(mClear);
        }
        else {
            // Closing from the button only fades the panel; the icon stays selected until
            // closeAll.
            Animation.fadeOutDown(mClearPanel);
        }
    }

    /**
     * Reports false whatever the panel's visibility.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Replaces the brush state whose content onClick checks when the panel opens.
     */
    public void add(PostItBrushState brushState) {
        mBrushState = brushState;
    }
}
