/*
 * Lets the user choose which pages to save and whether as PNG or PDF, then hands two key strings
 * to a DialogCallback. The page list and thumbnail observer arrive through newFragment, and the
 * adapter shares that same list, so toggles from grid taps or from the two checkboxes change the
 * Page objects the grid draws. The select-all and unselect-all boxes act as exclusive options and
 * are kept in step with tap-by-tap counts. Pausing dismisses the dialog, and onDismiss drops the
 * thumbnail listener.
 */
package com.brarovex.ifp.ezwrite_cloud.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.util.ArrayList;

public class SavePageDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private final String TAG = getClass().getSimpleName();
    /**
     * Kept across onCreateDialog calls, because building a new adapter would mark every page
     * selected again.
     */
    private SavePageAdapter mSavePageAdapter;

    private CheckBox mSelectAll, mUnSelectAll;
    private RadioButton mSelectPng;
    private TextView mSelectedPages;
    /**
     * The same list the adapter draws, so a grid position indexes it directly in onItemClick.
     */
    private ArrayList<Page> mPageList=null;
    private ThumbnailObserver mThumbnailObserver = null;
    private ICallBack<Void> mListener = null;
    /**
     * onClick uses this without a null check, so setCallBack must be called before either button
     * is pressed.
     */
    DialogCallback mDialogCallback;

    /**
     * Both values are stored in fields, and onCreateDialog reads them when it builds the view.
     */
    public static SavePageDialogFragment newFragment(ArrayList<Page> pageList, ThumbnailObserver thumbnailObserver){
        SavePageDialogFragment savePageDf = new SavePageDialogFragment();
        savePageDf.setPageList(pageList);
        savePageDf.setThumbnailObserver(thumbnailObserver);
        return savePageDf;
    }

    /**
     * Returns this so the call can be chained, as in newFragment(list, observer).setCallBack(cb).
     */
    public DialogFragment setCallBack(DialogCallback dialogCallback){
        mDialogCallback = dialogCallback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_fragment_save, null);

        mSelectAll = (CheckBox) dialogView.findViewById(R.id.select_all);
        // Both checkboxes report to onCheckedChanged, which tells them apart by view id.
        mSelectAll.setOnCheckedChangeListener(this);

        mUnSelectAll = (CheckBox) dialogView.findViewById(R.id.un_select_all);
        mUnSelectAll.setOnCheckedChangeListener(this);

        mSelectPng = (RadioButton) dialogView.findViewById(R.id.radio_png);

        mSelectedPages = (TextView) dialogView.findViewById(R.id.selected_pages);

        AppCompatButton select = (AppCompatButton) dialogView.findViewById(R.id.select);
        select.setOnClickListener(this);
        select.setText(R.string.dialog_btn_confirm);

        AppCompatButton cancel = (AppCompatButton) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        if (mSavePageAdapter == null) {
            mSavePageAdapter = new SavePageAdapter(activity, mPageList);
        }
        GridView grid = (GridView) dialogView.findViewById(R.id.grid);
        grid.setAdapter(mSavePageAdapter);
        grid.setOnItemClickListener(this);
        // Refresh the grid on the UI thread whenever a thumbnail changes
        mListener = nullValue -> {
            activity.runOnUiThread(()->mSavePageAdapter.notifyDataSetChanged());
        };
        // Registered on every onCreateDialog and removed in onDismiss, so the listener must be
        // cleared there to avoid duplicate refreshes. There is no observer without storage
        // permission (see MainScreenActivity.onCreate).
        if (mThumbnailObserver != null) mThumbnailObserver.registerListener(mListener);
        // On first creation this total equals the selected count, because the adapter constructor
        // selects every page.
        mSelectedPages.setText(String.valueOf(mSavePageAdapter.getCount()));

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // No window means there is nothing to size yet, so the layout is left unchanged.
        if (window == null) return;

        Resources res = getActivity().getResources();
        int width = res.getDimensionPixelSize(R.dimen.save_dialog_max_width);
        int height = res.getDimensionPixelSize(R.dimen.save_dialog_max_height);
        window.setLayout(width, height);
    }

    @Override
    public void onPause() {
        super.onPause();
        Dialog dialog = getDialog();
        // Dismissing here leads to onDismiss, which unregisters the thumbnail listener.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing mListener makes a later dismiss skip unregistering.
        if(mListener != null && mThumbnailObserver != null) {
            mThumbnailObserver.unregisterListener(mListener);
            mListener = null;
        }
    }

    public void setPageList(ArrayList<Page> pageList){
        mPageList = pageList;
    }

    public void setThumbnailObserver(ThumbnailObserver observer){
        mThumbnailObserver = observer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EzLog.d(TAG, "onItemClick position: "+position);
        Page clickPage = mPageList.get(position);
        // For example, with 5 pages and 4 selected, tapping the unselected one gives 5, which
        // checks select-all and unchecks unselect-all.
        clickPage.setIsSelect(!clickPage.getIsSelect());
        mSavePageAdapter.notifyDataSetChanged();
        int selectCount = mSavePageAdapter.getSelected();
        mSelectedPages.setText(String.valueOf(selectCount));
        // Checking a box here also runs onCheckedChanged, which applies the same all-or-none state
        // the pages already have; unchecking returns there at once.
        mSelectAll.setChecked(selectCount == mSavePageAdapter.getCount());
        mUnSelectAll.setChecked(selectCount == 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking acts, so unchecking a box, whether by hand or from the other box, leaves
        // page selection alone.
        if(isChecked == false) return;
        // Any id other than select_all, here unselect-all, means every page is deselected.
        boolean select = buttonView.getId() == R.id.select_all;
        if (select) {
            // The resulting unchecked callback returns early, so the two boxes cannot trigger each
            // other in a loop.
            mUnSelectAll.setChecked(false);
        } else {
            mSelectAll.setChecked(false);
        }
        for (Page page : mPageList) {
            page.setIsSelect(select);
        }
        mSavePageAdapter.notifyDataSetChanged();
        mSelectedPages.setText(String.valueOf(mSavePageAdapter.getSelected()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            mDialogCallback.onCancel();
            getDialog().dismiss();
        } else if (id == R.id.select) {
            // With nothing selected, a toast asks for a page and the dialog stays open.
            if(mSavePageAdapter.getSelected() == 0){
                Utility.showToast(getActivity(), R.string.toast_plz_select_page);
            }else{
                // The PNG radio button picks the first key; otherwise the PDF key is sent.
                String fileType = mSelectPng.isChecked()?
                        "benq_fragment_dialog_png_type":"benq_fragment_dialog_pdf_type";
                String positiveWord = Config.AMS_FILE_BROWSER?
                    "benq_fragment_dialog_savePageForAms":"benq_fragment_dialog_save";
                // Unlike cancel, confirming does not dismiss the dialog here.
                mDialogCallback.OnItemClickCallback(positiveWord, fileType);
            }
        }
    }
}
