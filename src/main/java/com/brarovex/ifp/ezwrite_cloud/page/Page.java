/*
 * Holds one page's stroke content, its overlay views, its wallpaper state, its sticky counters and
 * an undo/redo history. Callers record each change with pushAction; undo and redo pop one stack,
 * reverse or replay the change on the ContentCenter or by switching a DrawItemView's visibility,
 * then push the action onto the other stack. Undo and redo never take views out of the list: a
 * delete is shown as GONE and an add as VISIBLE, so showObject can rebuild visibility by replaying
 * the undo stack. Wallpaper keeps a current value next to the last successful one, so a change can
 * be rolled back.
 */
package com.brarovex.ifp.ezwrite_cloud.page;

import android.net.Uri;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;

public class Page implements Cloneable {
    private static final String TAG = "Page";

    /**
     * Random 32-bit value written in base 36, so at most 7 characters; it is also used in the
     * thumbnail file name.
     */
    private String mId = null;
    private int mPageNumber = -1;
    private ContentCenter mContentCenter = null;
    /**
     * Holds actions oldest first; undo pops the top, and showObject replays it bottom to top.
     */
    private Stack<PageAction> mUndoStack = null;
    private Stack<PageAction> mRedoStack = null;
    /**
     * List order matters: bringObjectToFront() raises views in this order, so the last entry ends
     * up on top.
     */
    private ArrayList<DrawItemView> mDrawItemViewList = null;
    private boolean mIsSelect = false;
    private String mThumbnailPath = null;
    private WallpaperInfo mCurrentWallpaperInfo = null;
    private WallpaperInfo mSuccessWallpaperInfo = null;
    private UUID mCurrentWallpaperUploadWorkId = null;

    /**
     * Grows without bound; getStickySequenceIndex folds it into 0..35.
     */
    private int mStickySequenceIndex = 0;

    /**
     * One counter per sticky grid cell, sized columns times rows by
     * initStickyGroupSequenceIndexPool.
     */
    private ArrayList<Integer> mStickyGroupSequenceIndexPool;

    public Page(int nPageNo, ContentCenter oContentCenter, WallpaperInfo currentWallpaperInfo) {
        mId = new BigInteger(32, new Random()).toString(36);
        mPageNumber = nPageNo;
        mContentCenter = oContentCenter;
        // The path uses the page number given here, and setPageNumber does not update it later.
        mThumbnailPath = ThumbnailUtil.getInstance().getCacheDirPath() + "page_" + mPageNumber + "_" + mId + ".png";
        // Both wallpaper fields start from clone() of the same info, so the page does not hold the
        // caller's object.
        mCurrentWallpaperInfo = currentWallpaperInfo.clone();
        mSuccessWallpaperInfo = currentWallpaperInfo.clone();
        mDrawItemViewList = new ArrayList<>();
        mUndoStack = new Stack<>();
        mRedoStack = new Stack<>();
        mIsSelect = false;

        initStickyGroupSequenceIndexPool();
    }

    /**
     * Replaces the pool with a new list, so calling it again resets every group counter to 0; for
     * example, a 3 by 2 grid gives six zeros.
     */
    public void initStickyGroupSequenceIndexPool() {
        mStickyGroupSequenceIndexPool = new ArrayList<Integer>();
        for (int i = 0; i < StickyUtil.get().stickyColumnNumber(); i++) {
            for (int j = 0; j < StickyUtil.get().stickyRowNumber(); j++) {
                mStickyGroupSequenceIndexPool.add(0);
            }
        }

    }

    public void increaseStickySequenceIndex() {
        mStickySequenceIndex ++;
    }

    /**
     * stickyIndex must be within 0..size-1 of the pool, or the ArrayList access throws.
     */
    public void increaseStickyGroupSequenceIndex(int stickyIndex) {
        int groupIndex = mStickyGroupSequenceIndexPool.get(stickyIndex);
        mStickyGroupSequenceIndexPool.set(stickyIndex, groupIndex + 1);
    }

    public int getStickySequenceIndex() {
        // Wraps the raw counter: after 37 increments this returns 1.
        return mStickySequenceIndex % 36;
    }

    public int getStickyGroupSequenceIndex(int stickyIndex) {
        return mStickyGroupSequenceIndexPool.get(stickyIndex);
    }

    public void resetStickySequenceIndex() {
        mStickySequenceIndex = 0;
    }

    public String getId() {
        return mId;
    }

    public void setPageNumber(int n) {
        mPageNumber = n;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public ContentCenter getContentCenter() {
        return mContentCenter;
    }

    public ArrayList<DrawItemView> getDrawItemViewList() {
        return mDrawItemViewList;
    }

    public Stack<PageAction> getUndoStack() {
        return mUndoStack;
    }

    /**
     * Returns the first view whose id matches, or null if none does. getId() is called on each
     * view, so every entry must have an id.
     */
    public DrawItemView findDrawItemViewById(String id) {
        if (!mDrawItemViewList.isEmpty()) {
            for (DrawItemView drawItemView : mDrawItemViewList) {
                if (drawItemView.getId().equals(id)) {
                    return drawItemView;
                }
            }
        }

        return null;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setWallpaper(int type, String value, Uri uri) {
        mCurrentWallpaperInfo.update(type, value, uri);
        mSuccessWallpaperInfo.update(type, value, uri);
    }

    public WallpaperInfo getCurrentWallpaper() {
        return mCurrentWallpaperInfo;
    }

    public void setCurrentWallpaper(int type, String value, Uri uri) {
        mCurrentWallpaperInfo.update(type, value, uri);
    }

    public WallpaperInfo getSuccessWallpaper() {
        return mSuccessWallpaperInfo;
    }

    public void setSuccessWallpaper(int type, String value, Uri uri) {
        mSuccessWallpaperInfo.update(type, value, uri);
    }

    public UUID getCurrentWallpaperUploadWorkId() {
        return mCurrentWallpaperUploadWorkId;
    }

    public void setCurrentWallpaperUploadWorkId(UUID uuid) {
        mCurrentWallpaperUploadWorkId = uuid;
    }

    /**
     * Rolls the current wallpaper back to the last successful one and forgets the pending upload
     * work id.
     */
    public void resetWallpaperToLastSuccess() {
        mCurrentWallpaperInfo.copy(mSuccessWallpaperInfo);
        mCurrentWallpaperUploadWorkId = null;
    }

    public void addDrawItemView(DrawItemView drawItemView) {
        mDrawItemViewList.add(drawItemView);
    }

    /**
     * Hides every view in the list, including views that no action refers to.
     */
    public void hideObject() {
        for (DrawItemView drawItemView : mDrawItemViewList) {
            drawItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Later entries override earlier ones, so a view that was added and then deleted ends up GONE.
     * Views with no action on the stack are left as they are.
     */
    public void showObject() {
        for (PageAction pageAction : mUndoStack) {
            switch (pageAction.getAction()) {
                case PageAction.ACTION_DRAW_ITEM_VIEW_ADD:
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.VISIBLE);
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_DELETE:
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.GONE);
                    break;
            }
        }
    }

    public void bringObjectToFront() {
        for (DrawItemView drawItemView : mDrawItemViewList) {
            drawItemView.bringToFront();
        }
    }

    /**
     * Moves only the first matching view to the end of the list; it does not raise the view on
     * screen until bringObjectToFront() runs.
     */
    public void bringObjectToFront(String nasId) {
        for (int i = 0; i < mDrawItemViewList.size(); i++) {
            DrawItemView drawItemView = mDrawItemViewList.get(i);
            if (drawItemView.getId().equals(nasId)) {
                mDrawItemViewList.remove(i);
                mDrawItemViewList.add(drawItemView);
                break;
            }
        }
    }

    public void setDrawItemViewState(boolean isSelect, boolean selectMode, boolean force) {
        EzLog.d(TAG,"setDrawItemViewState(): pageNo = " + mPageNumber
                + ", isSelect = " + isSelect + ", selectMode = " + selectMode
                + ", force = " + force);
        if (!mDrawItemViewList.isEmpty()) {
            for (DrawItemView drawItemView : mDrawItemViewList) {
                // Views selected remotely keep their selection and only get the mode change.
                if (drawItemView.isRemoteSelect()) {
                    drawItemView.selectMode(selectMode);
                } else {
                    // Views that are being touched are skipped entirely, so an active drag is not
                    // interrupted.
                    if (!drawItemView.isOnTouch()) {
                        drawItemView.isSelect(isSelect, force);
                        drawItemView.selectMode(selectMode);
                    }
                }
            }
        }
    }

    public void setDrawItemViewLockState(boolean isLocked, String lockAccount) {
        if (!mDrawItemViewList.isEmpty()) {
            for (DrawItemView drawView : mDrawItemViewList) {
                // Only views whose lock state differs are updated, so views already in the target
                // state keep their previous lock account.
                if (drawView.isLocked() != isLocked) {
                    drawView.setLocked(isLocked, lockAccount);
                }
            }
        }
    }

    public boolean isClean() {
        // Views that are hidden still count, so a page whose views were all undone is not clean.
        return (mContentCenter.isEmpty() && mDrawItemViewList.isEmpty());
    }

    /**
     * Does not clear the redo stack; callers use clearRestoreAction for that.
     */
    public void pushAction(PageAction action) {
        mUndoStack.push(action);
    }

    public void printAction() {
        for (PageAction pageAction : mUndoStack) {
            switch (pageAction.getAction()) {
                case PageAction.ADD_PATH:
                    EzLog.d(TAG, "PageAction.ADD_PATH");
                    break;

                case PageAction.DELETE_PATH:
                    EzLog.d(TAG, "PageAction.DELETE_PATH");
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_ADD:
                    EzLog.d(TAG, "PageAction.ACTION_DRAW_ITEM_VIEW_ADD, id = " + pageAction.getDrawItemViewId());
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_DELETE:
                    EzLog.d(TAG, "PageAction.ACTION_DRAW_ITEM_VIEW_DELETE, id = " + pageAction.getDrawItemViewId());
                    break;
                case PageAction.RECOGNIZE:
                    EzLog.d(TAG, "PageAction.RECOGNIZE");
                    // falls through
                case PageAction.FIST_ERASER:
                    EzLog.d(TAG, "PageAction.FIST_ERASER");
                    break;
            }
        }
    }

    public boolean canUndo() {
        boolean ret = false;

        if (mUndoStack.isEmpty()) {
            EzLog.d(TAG, "undo stack is empty");
        } else {
            ret = true;
        }

        return ret;
    }

    public void undo() {
        if (canUndo()) {
            PageAction pageAction = mUndoStack.pop();

            switch (pageAction.getAction()) {
                case PageAction.ADD_PATH:
                    EzLog.d(TAG, "undo PageAction.ADD_PATH");
                    // Sends message 902, then 901, to BrushState.sHandler after removing the
                    // latest path.
                    mContentCenter.pop();
                    Utility.sendMessage(BrushState.sHandler, 902);
                    Utility.sendMessage(BrushState.sHandler, 901);
                    break;

                case PageAction.DELETE_PATH:
                    EzLog.d(TAG, "undo PageAction.DELETE_PATH");
                    mContentCenter.popDelete();
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_ADD:
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.GONE);
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_DELETE:
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.VISIBLE);
                    break;

                // Undoing RECOGNIZE also undoes the two actions pushed before it. Those go onto
                // the redo stack first, so RECOGNIZE lands on top of them and redo finds it first.
                case PageAction.RECOGNIZE:
                    EzLog.d(TAG, "undo PageAction.RECOGNIZE");
                    undo();
                    undo();
                    Utility.sendMessage(BrushState.sHandler, 901);
                    break;
                case PageAction.FIST_ERASER:
                    EzLog.d(TAG, "undo PageAction.FIST_ERASER");
                    // Undoes the given number of earlier actions. Each nested call checks canUndo,
                    // so the loop stops doing work once the stack is empty.
                    int eraserActionNum = pageAction.getNumOfAction();
                    for (int k = 0; k < eraserActionNum; k++)
                         undo();
                    break;
            }

            // Pushed after any nested undo calls, so a compound action sits above its parts on the
            // redo stack.
            mRedoStack.push(pageAction);
            FA.logEvent("undo");
        }
    }

    public boolean canRedo() {
        boolean ret = false;

        if (mRedoStack.isEmpty()) {
            EzLog.d(TAG, "redo stack is empty");
        } else {
            ret = true;
        }

        return ret;
    }

    public void redo() {
        if (canRedo()) {
            PageAction pageAction = mRedoStack.pop();

            switch (pageAction.getAction()) {
                case PageAction.ADD_PATH:
                    EzLog.d(TAG, "redo PageAction.ADD_PATH");
                    mContentCenter.restore();
                    Utility.sendMessage(BrushState.sHandler, 902);
                    Utility.sendMessage(BrushState.sHandler, 901);
                    break;

                case PageAction.DELETE_PATH:
                    EzLog.d(TAG, "redo PageAction.DELETE_PATH");
                    mContentCenter.restoreDelete();
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_ADD:
                    EzLog.d(TAG, "redo PageAction.ACTION_DRAW_ITEM_VIEW_ADD, id = " + pageAction.getDrawItemViewId());
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.VISIBLE);
                    break;

                case PageAction.ACTION_DRAW_ITEM_VIEW_DELETE:
                    EzLog.d(TAG, "redo PageAction.ADD_IMAGE, id = " + pageAction.getDrawItemViewId());
                    setDrawItemViewVisibility(pageAction.getDrawItemViewId(), View.GONE);
                    break;

                // Mirrors the undo order: RECOGNIZE is popped first, the two actions beneath it
                // are redone, and then RECOGNIZE is pushed back above them on the undo stack.
                case PageAction.RECOGNIZE:
                    EzLog.d(TAG, "redo PageAction.RECOGNIZE");
                    redo();
                    redo();
                    Utility.sendMessage(BrushState.sHandler, 902);
                    break;
                case PageAction.FIST_ERASER:
                    EzLog.d(TAG, "redo PageAction.FIST_ERASER");
                    // Replays the recorded number of following redo entries; each nested call
                    // checks canRedo.
                    int eraserActionNum = pageAction.getNumOfAction();
                    for (int k = 0; k < eraserActionNum; k++)
                        redo();
                    break;
            }

            mUndoStack.push(pageAction);
            FA.logEvent("redo");
        }
    }

    /**
     * Changes only the first view with a matching id; an unknown id does nothing.
     */
    private void setDrawItemViewVisibility(String nasId, int visibility) {
        for (DrawItemView drawItemView : mDrawItemViewList) {
            if (drawItemView.getId().equals(nasId)) {
                drawItemView.setVisibility(visibility);
                break;
            }
        }
    }

    public void clearAction() {
        mUndoStack.clear();
    }

    public void clearRestoreAction() {
        mRedoStack.clear();
    }

    public void setIsSelect(boolean isSelect) {
        mIsSelect = isSelect;
    }

    public boolean getIsSelect() {
        return mIsSelect;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets a new random id and thumbnail path, starts both wallpapers from the
        // success wallpaper, and gets fresh sticky counters.
        Page aPage = new Page(mPageNumber, (ContentCenter) getContentCenter().clone(), getSuccessWallpaper());
        // ArrayList.clone and Stack.clone are shallow, so both pages share the same DrawItemView
        // and PageAction objects.
        aPage.mDrawItemViewList = (ArrayList<DrawItemView>)mDrawItemViewList.clone();
        aPage.mUndoStack = (Stack<PageAction>)mUndoStack.clone();
        // The copy starts with an empty redo history.
        aPage.mRedoStack = new Stack<PageAction>();
        return aPage;
    }
}
