/*
 * Drives the clear toolbar button and its pop-up panel on the main screen. A click switches the
 * activity mode first. It then either only highlights the button (client mode with co-creation
 * off) or toggles the panel, styling the clear-object and clear-all buttons by whether the
 * activity reports an empty canvas. selectClear asks for confirmation before clearing every
 * object, and both dialog answers are logged under the "erase" analytics event.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.FA;

public class ClearPanel extends MainScreenToolPanel {
    private static final String TAG = ClearPanel.class.getSimpleName();

    /**
     * Toolbar button whose background shows the tool as selected or normal; only closeAll puts the
     * normal drawable back.
     */
    private ImageButton mClear;
    private AppCompatImageButton mClearObject;
    private AppCompatImageButton mClearAll;

    public ClearPanel(MainScreenActivity activity) {
        super(activity);
    }

    @Override
    protected void findView() {
        mClear = mActivity.findViewById(R.id.toolbar_clear);
        findMainView(R.id.clear_panel);
        mClearObject = mActivity.findViewById(R.id.clear_object);
        mClearAll = mActivity.findViewById(R.id.clear_all);
    }

    @Override
    public void closePanel() {
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        // closePanel alone leaves the toolbar icon selected, so closeAll also restores its normal
        // drawable.
        closePanel();
        mClear.setBackgroundResource(R.drawable.ic_clear_normal);
    }

    @Override
    public void onClick() {
        // The mode is set before any check, so a client that may not open the panel still changes
        // mode.
        mActivity.setMode(1);
        // A client with co-creation off only gets the highlighted button; the panel is never
        // opened for it.
        if (DrawEventClient.getInstance().isClientMode() && !Config.DRAWING_CO_CREATION) {
            mClear.setBackgroundResource(R.drawable.ic_clear_selected);
            return;
        }
        if (mMainView.getVisibility() == View.GONE) {
            mClear.setBackgroundResource(R.drawable.ic_clear_selected);
            // On an empty canvas clear-object gets the disabled drawable; otherwise it looks
            // pressed, and clear-all follows the same split when shown.
            if (mActivity.isClean()) {
                mClearObject.setBackgroundResource(R.drawable.btn_circle_disable);
                // A connected client never sees clear-all, whether or not the canvas is empty.
                if (DrawEventClient.getInstance().isClientMode() && DrawEventClient.getInstance().isConnected()){
                    mClearAll.setVisibility(View.GONE);
                } else {
                    mClearAll.setVisibility(View.VISIBLE);
                    mClearAll.setBackgroundResource(R.drawable.btn_circle_disable);
                }
            } else {
                mClearObject.setBackgroundResource(R.drawable.btn_circle_pressed);
                if (DrawEventClient.getInstance().isClientMode() && DrawEventClient.getInstance().isConnected()){
                    mClearAll.setVisibility(View.GONE);
                } else {
                    mClearAll.setVisibility(View.VISIBLE);
                    mClearAll.setBackgroundResource(R.drawable.btn_circle);
                }
            }
            Animation.fadeIn(mMainView);
            Animation.fadeInUp(mClear);
        }
        else {
            // Closing from the button only fades the panel; the toolbar icon keeps its selected
            // drawable.
            Animation.fadeOutDown(mMainView);
        }
    }

    public void selectClear(int id) {
        // Only the clear-all id on a non-empty canvas opens the dialog; any other id, or an empty
        // canvas, does nothing.
        if ((id == R.id.clear_all) && !mActivity.isClean()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
            View title = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
            TextView dialogTitle = title.findViewById(R.id.dialog_title);
            dialogTitle.setText(R.string.dialog_title_clear_all);
            builder.setCustomTitle(title);

            // Confirming clears every object, switches back to pen mode and logs clear_all as
            // "ok"; cancelling only logs "cancel".
            builder.setPositiveButton(R.string.dialog_btn_clear, (dialog, i) -> {
                mActivity.clearAll();
                mActivity.changeToPenMode();
                Bundle bundle = new Bundle();
                bundle.putString("clear_all", "ok");
                FA.logEvent("erase", bundle);
            });
            builder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, i) -> {
                Bundle bundle = new Bundle();
                bundle.putString("clear_all", "cancel");
                FA.logEvent("erase", bundle);
            });
            builder.create().show();
        }
    }
}
