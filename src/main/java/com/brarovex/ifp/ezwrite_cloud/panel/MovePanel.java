/*
 * Move tool without a pop-up panel: a click sets activity mode 4 and marks the button selected.
 * closeAll restores the normal icon.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.widget.ImageButton;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;

public class MovePanel extends MainScreenToolPanel {
    private static final String TAG = MovePanel.class.getSimpleName();

    private ImageButton mMove;

    public MovePanel(MainScreenActivity activity) {
        super(activity);
    }

    @Override
    protected void findView() {
        mMove = mActivity.findViewById(R.id.toolbar_move);
    }

    /**
     * Nothing to hide because this tool has no panel view; isVisible likewise always reports
     * false.
     */
    @Override
    public void closePanel() {

    }

    @Override
    public void closeAll() {
        mMove.setBackgroundResource(R.drawable.ic_move_normal);
    }

    @Override
    public void onClick() {
        mActivity.setMode(4);
        mMove.setBackgroundResource(R.drawable.ic_move_selected);
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
