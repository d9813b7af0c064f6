/*
 * Controls the collaboration permission panel for a permission button supplied by the caller.
 * Touching the collaborate or broadcast option sets the global co-creation flag in Config, sends
 * that state through DrawEventClient and swaps the button icon. Broadcast also clears object
 * selection and syncs the toolbar. finishCollaborate tears down the session and restores the
 * default broadcast layout. enablePermission shows or hides a caller-supplied row of views chosen
 * by host or client mode.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class PermissionPanel extends MainScreenToolPanel {
    private final static String TAG = PermissionPanel.class.getSimpleName();

    /**
     * Row indexes into mViewArray: row 0 holds the client-mode views, row 1 the host-mode views.
     */
    private static final int CLIENT_MODE = 0;
    private static final int HOST_MODE = 1;

    private LinearLayout mCollaborateLayout;
    private LinearLayout mCollaborate;
    private LinearLayout mBroadcast;

    private AppCompatImageButton mPermissionBtn;
    private AppCompatImageButton mInviteBtn;
    /**
     * Needs at least two rows, since enablePermission may index row 1.
     */
    private View[][] mViewArray;

    public PermissionPanel(MainScreenActivity activity, AppCompatImageButton permissionBtn, View[][] disableArray) {
        super(activity);
        mPermissionBtn = permissionBtn;
        mViewArray = disableArray;
        // Runs after the super constructor found the views, so mCollaborateLayout is already set.
        initialCollaborateLayout();
        // mListener is assigned by now, because field initializers run after super(...) returns
        // and before this body.
        mCollaborate.setOnTouchListener(mListener);
        mBroadcast.setOnTouchListener(mListener);
    }

    private View.OnTouchListener mListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The state change, icon swap and broadcast steps run on every touch event received;
            // only the background and closing depend on the action.
            int action = motionEvent.getAction();
            switch (view.getId()) {
                case R.id.collaborate_collaborate:
                    setCollaborateLayout(action, R.drawable.btn_broadcast_p, R.drawable.btn_broadcast_s);
                    mPermissionBtn.setImageResource(R.drawable.ic_creation);
                    setCollaborateState(true);
                    break;

                case R.id.collaborate_broadcast:
                    setCollaborateLayout(action, R.drawable.btn_creation_p, R.drawable.btn_creation_s);
                    mPermissionBtn.setImageResource(R.drawable.ic_broadcast);
                    setCollaborateState(false);
                    // The second argument is true only when the activity's mode is 2.
                    mActivity.setPageObjectSelect(false, mActivity.getMode() == 2, true);
                    mActivity.syncToolbarStateInBroadcastMode();
                    break;
            }
            // Returning false leaves the event unconsumed, so the views' own click handling still
            // runs.
            return false;
        }
    };

    private void initialCollaborateLayout() {
        mCollaborateLayout.setBackgroundResource(R.drawable.btn_creation_s);
    }

    private void setCollaborateLayout(int action, int press, int select) {
        // Down shows the pressed drawable and up shows the selected one and closes the panel;
        // other actions leave the background as it is.
        if(action == MotionEvent.ACTION_DOWN) {
            mCollaborateLayout.setBackgroundResource(press);
        } else if(action == MotionEvent.ACTION_UP) {
            mCollaborateLayout.setBackgroundResource(select);
            closePanel();
        }
    }

    @Override
    protected void findView() {
        findMainView(R.id.permission_panel);
        mCollaborateLayout = mActivity.findViewById(R.id.collaborate_layout);
        mCollaborate = mActivity.findViewById(R.id.collaborate_collaborate);
        mBroadcast = mActivity.findViewById(R.id.collaborate_broadcast);
    }

    @Override
    public void closePanel() {
        mPermissionBtn.setSelected(false);
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        closePanel();
    }

    @Override
    public void onClick() {
        if(mMainView.getVisibility() == View.GONE) {
            mPermissionBtn.setSelected(true);
            Animation.fadeIn(mMainView);
        } else {
            mPermissionBtn.setSelected(false);
            Animation.fadeOutDown(mMainView);
        }
    }

    public void selectPermission(View v) {
        switch (v.getId()) {
            case R.id.finish_collaborate:
                finishCollaborate();
                break;
            default:
                break;
        }
    }

    private void setCollaborateState(boolean state) {
        // Writes the global flag that ClearPanel reads before opening, then sends the same state
        // through the draw event client.
        Config.DRAWING_CO_CREATION = state;
        DrawEventClient.getInstance().sendCollaborateState(state);
    }

    public void enablePermission(boolean enable, boolean isHostMode) {
        // isHostMode true picks row 1, false row 0; each view in that row becomes VISIBLE or
        // INVISIBLE, which keeps its layout space.
        for(int i = 0; i < mViewArray[isHostMode ? HOST_MODE : CLIENT_MODE].length; i++) {
            if(enable) {
                mViewArray[isHostMode ? HOST_MODE : CLIENT_MODE][i].setVisibility(View.VISIBLE);
            } else {
                mViewArray[isHostMode ? HOST_MODE : CLIENT_MODE][i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void finishCollaborate() {
        EzLog.d(TAG, "finish collaborate");
        // The disconnect message goes out before destroy is called on the same client.
        DrawEventClient.getInstance().sendDisconnectAll();
        DrawEventClient.getInstance().destroy();
        initialCollaborateLayout();
        setCollaborateState(false);
        mActivity.setPageObjectSelect(false, mActivity.getMode() == 2, true);
        mActivity.setPageObjectLockState(false, "");
        closePanel();
        mPermissionBtn.setImageResource(R.drawable.ic_broadcast);
        // Restores the broadcast icon and makes the permission button non-clickable after the
        // session ends.
        Utility.setButtonClickableState(mPermissionBtn, false);
        // isHostMode is read after destroy, so the row chosen depends on the client's state after
        // teardown.
        enablePermission(true, DrawEventClient.getInstance().isHostMode());
        mActivity.setDuoModeIcon(Utility.canUseDuoMode() && !DuoModeService.isInDualMode());
        // Finally posts message 3002 to the activity's static handler.
        Utility.sendMessage(MainScreenActivity.mHandler, 3002);
    }
}
