/*
 * Records one undoable page change as a type code plus, depending on the constructor, a draw item
 * view id or a count of earlier actions that the change covers.
 */
package com.brarovex.ifp.ezwrite_cloud.page;

public class PageAction {
    private static final String TAG = "PageAction";

    // path action
    public static final int ADD_PATH                    = 0;
    public static final int DELETE_PATH                 = 1;

    // draw item view action
    public static final int ACTION_DRAW_ITEM_VIEW_ADD       = 10;
    public static final int ACTION_DRAW_ITEM_VIEW_DELETE    = 11;

    /**
     * On undo or redo, the page also reverses or replays the two actions beneath this one.
     */
    public static final int RECOGNIZE = 21;
    public static final int FIST_ERASER = 31;


    private int mPageAction = -1;
    private String mDrawItemViewId = null;
    /**
     * Used by FIST_ERASER entries as the number of earlier actions to undo or redo together; it
     * stays 0 when the other constructors are used.
     */
    private int mNumOfAction = 0;

    public PageAction(int action) {
        mPageAction = action;
    }

    public PageAction(int action, String drawItemViewId) {
        this(action);
        mDrawItemViewId = drawItemViewId;
    }

    public PageAction(int action, int numOfAction) {
        this(action);
        this.mNumOfAction = numOfAction;
    }

    public int getAction() {
        return mPageAction;
    }

    public String getDrawItemViewId() {
        return mDrawItemViewId;
    }

    public int getNumOfAction() {
        return mNumOfAction;
    }

}
