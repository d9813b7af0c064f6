/*
 * Shows the page preview list and handles adding, copying and deleting pages. The constructor
 * wires the RecyclerView to a RecyclerListAdapter and attaches an ItemTouchHelper. Opening the
 * panel registers this object with the thumbnail observer, whose doCallBack redraws the list on
 * the UI thread, and closing it unregisters. Each page action goes to the activity's pageEvent
 * with PAGE_EMPTY_INDEX and is logged under the "page" event. The preview then refreshes unless
 * the page limit blocked the action.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.helper.SimpleItemTouchHelperCallback;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class PagePanel extends MainScreenToolPanel implements ICallBack<Void> {
    /**
     * Action names for the activity's pageEvent; this class sends only add, copy and delete.
     */
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_COPY = "copy";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_MOVE = "move";
    private static final String TAG = PagePanel.class.getSimpleName();
    /**
     * Index sent with every page action from this class in place of a specific page number.
     */
    public static final int PAGE_EMPTY_INDEX = -1;

    private RecyclerView mRecyclerView;
    private RecyclerListAdapter mAdapter ;
    private ItemTouchHelper mItemTouchHelper ;
    /**
     * May be null; every use is guarded, and then thumbnail changes never redraw the list.
     */
    private ThumbnailObserver mThumbnailObserver;

    public PagePanel(MainScreenActivity activity, ThumbnailObserver thumbnailObserver) {
        super(activity);
        mThumbnailObserver = thumbnailObserver;
        // mRecyclerView is already set here because findView ran inside the super constructor.
        mAdapter = new RecyclerListAdapter(mActivity);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The helper routes touch gestures on list items to the adapter through this callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void findView() {
        findMainView(R.id.page_panel);
        mRecyclerView = mActivity.findViewById(R.id.page_preview);
    }

    @Override
    public void closePanel() {
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        closePanel();
    }

    @Override
    public void onClick() {
        if(mMainView.getVisibility() == View.GONE) {
            if (mThumbnailObserver != null) {
                // Listens for thumbnail updates only while the panel is open, so a hidden list is
                // not redrawn.
                mThumbnailObserver.registerListener(this);
            }
            updatePreviewPage();
            Animation.fadeIn(mMainView);
            Bundle bundle = new Bundle();
            bundle.putString("action", "preview_page");
            FA.logEvent("page", bundle);
        } else {
            if (mThumbnailObserver != null) {
                mThumbnailObserver.unregisterListener(this);
            }
            Animation.fadeOutDown(mMainView);
        }
    }

    public void manage(View v) {
        Bundle bundle = new Bundle();
        // Stays "unknown" for unmatched ids and for refused add or copy, and that value is still
        // logged.
        String action = "unknown";
        boolean shouldUpdatePreviewPage = true;
        switch (v.getId()) {
            case R.id.page_add:
                // At the limit the add is refused: with a maximum of 20 and 20 pages, a toast
                // shows 20 and the preview is not refreshed.
                if (mActivity.getPageList().size() < mActivity.getMaxPage()) {
                    EzLog.d(TAG, "add page in page panel");
                    mActivity.pageEvent(ACTION_ADD, PAGE_EMPTY_INDEX);
                    action = "insert";
                } else {
                    String message = mActivity.getString(R.string.toast_max_page, Integer.toString(mActivity.getMaxPage()));
                    Utility.showToast(mActivity, message);
                    shouldUpdatePreviewPage = false;
                }
                break;
            case R.id.page_delete:
                EzLog.d(TAG, "delete page in page panel");
                mActivity.pageEvent(ACTION_DELETE, PAGE_EMPTY_INDEX);
                action = "delete";
                break;
            case R.id.page_copy:
                if (mActivity.getPageList().size() < mActivity.getMaxPage()) {
                    EzLog.d(TAG, "copy page in page panel");
                    v.setEnabled(false); // Disable copy button before finishing flush out thumbnail.
                    ThumbnailUtil.getInstance().forceThumbnailSync(mActivity);
                    v.setEnabled(true);
                    // The copy event is sent only after forceThumbnailSync returns, so the page is
                    // copied with a current thumbnail.
                    mActivity.pageEvent(ACTION_COPY, PAGE_EMPTY_INDEX);
                    action = "copy";
                } else {
                    String message = mActivity.getString(R.string.toast_max_page, Integer.toString(mActivity.getMaxPage()));
                    Utility.showToast(mActivity, message);
                    shouldUpdatePreviewPage = false;
                }
                break;
            default:
                break;
        }
        bundle.putString("action", action);
        FA.logEvent("page", bundle);
        // Skipped only when the limit refused an add or copy; delete and unmatched ids still
        // refresh.
        if (shouldUpdatePreviewPage) {
            updatePreviewPage();
        }
    }

    private void updatePreviewPage() {
        Page currentPage = MainScreenActivity.getCurrentPage();
        // The current page number is used both as the scroll position and as the focused adapter
        // index.
        mRecyclerView.scrollToPosition(currentPage.getPageNumber());
        // The adapter gets the current page list before focus and the full redraw, so counts match
        // after add, copy or delete.
        mAdapter.updatePageList(mActivity.getPageList());
        mAdapter.setFocus(currentPage.getPageNumber());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void doCallBack(Void obj) {
        // runOnUiThread makes the redraw run on the UI thread whatever thread the observer calls
        // from.
        mActivity.runOnUiThread(() -> mAdapter.notifyDataSetChanged());
    }
}
