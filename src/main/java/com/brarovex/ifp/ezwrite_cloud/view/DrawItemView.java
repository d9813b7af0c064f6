package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * An item a page holds on the main screen (a picture or a sticky note). The item is its layout
 * (getView), which the caller adds to the main screen; it is placed by its FrameLayout margins and
 * size. In select mode the user selects it, drags it and uses its handles; a selected item is
 * locked for the cloud room until it is deselected. Positions go to the room (DrawEventClient) and
 * the duo-mode peer (DataSender) as fractions of the screen size.
 */
public abstract class DrawItemView {
    /**
     * Handle codes. HANDLE_NONE means the item's body, which drags the item.
     */
    protected static final int HANDLE_NONE = 0;
    protected static final int HANDLE_DELETE = 1;
    protected static final int HANDLE_ROTATE = 2;
    protected static final int HANDLE_SCALE = 3;
    protected static final int HANDLE_EDIT = 4;
    protected static final int HANDLE_RECOGNIZE = 5;
    private static final int FRAME_COLOR = 0xFF047AFD;

    protected final Context mContext;
    protected final FrameLayout mView;
    /**
     * Local items get a random id. Items from the room or the peer replace it with the sender's
     * id.
     */
    protected String mId = "draw-" + UUID.randomUUID();
    protected int mPageNumber;
    protected float mDegrees;
    /**
     * Their order decides which handle wins in handleAt where two share a place.
     */
    private final int[] mHandles;
    private final int mHandleSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsSelect, mIsRemoteSelect, mIsLocked, mIsOnTouch, mMoved;
    /** The board adds its own items in select mode, so they take touches; others set it (selectMode). */
    private boolean mSelectMode = true;
    private String mLockAccount = "";
    private int mTouchHandle;
    /** Where the current touch began, in screen pixels. */
    protected float mDownRawX, mDownRawY;
    private int mDownLeft, mDownTop;

    /** handles: the handles shown while the item is selected. */
    protected DrawItemView(Context context, int... handles) {
        mContext = context;
        mHandles = handles;
        // The handle size is 40 dp.
        mHandleSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        mView = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Decor is drawn after the children, so the border, handles and lock mark lie over
                // the content.
                drawDecor(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // All touches go through onTouch. Returning false on down lets the touch fall to
                // views beneath.
                return onTouch(event);
            }
        };
        mView.setWillNotDraw(false);
        // The view is 0 x 0 at the top left until it is placed. The margins are the position.
        mView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));
    }

    /** Applies a create/update message of the room or the duo-mode peer. */
    public abstract void update(JSONObject json) throws JSONException;

    /** Tells the room and the peer the item's new place (after the user moved or changed it). */
    protected abstract void sendUpdate();

    public View getView() {
        return mView;
    }

    public String getId() {
        return mId;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public float getDegrees() {
        return mDegrees;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return (FrameLayout.LayoutParams) mView.getLayoutParams();
    }

    /** Takes a copy, so the item never shares its params with another view. */
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        mView.setLayoutParams(new FrameLayout.LayoutParams(params));
    }

    /** Places the item as a width x height box centred on (centerX, centerY). */
    public void setLayoutParams(int centerX, int centerY, int width, int height) {
        FrameLayout.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        // Example: centre (500, 300) and size 200 x 100 give margins 400 and 250.
        lp.leftMargin = centerX - width / 2;
        lp.topMargin = centerY - height / 2;
        mView.setLayoutParams(lp);
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mView.getVisibility();
    }

    public void bringToFront() {
        mView.bringToFront();
    }

    public boolean getIsSelect() {
        return mIsSelect;
    }

    /**
     * Selects or deselects the item here. A locked item cannot be selected. Deselecting an item
     * selected here unlocks it for the room; force sends that unlock even when it was not.
     */
    public void isSelect(boolean select, boolean force) {
        boolean wasSelect = mIsSelect;
        mIsSelect = select && !mIsLocked;
        if (mIsSelect) {
            // A selected item is drawn above the others.
            mView.bringToFront();
        } else if (wasSelect || force) {
            DrawEventClient.getInstance().sendObjectLockState(mId, DrawEventClient.EVENT_UNLOCK);
            // The peer hears unselect only for a real deselect, not for a forced unlock.
            if (wasSelect) sendSelectToPeer("unselect");
        }
        mView.invalidate();
    }

    /** The duo-mode peer selected (true) or released (false) the item; nothing is sent back. */
    public void isSelect(boolean remoteSelect) {
        mIsRemoteSelect = remoteSelect;
        // A peer's selection removes the local one, and the room is not told.
        if (remoteSelect) mIsSelect = false;
        mView.invalidate();
    }

    public boolean isRemoteSelect() {
        return mIsRemoteSelect;
    }

    /** In select mode the item takes touches; otherwise they pass through it. */
    public void selectMode(boolean on) {
        mSelectMode = on;
        mView.invalidate();
    }

    public boolean isOnTouch() {
        return mIsOnTouch;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    /** Locked by lockAccount (another user of the room, or no edit permission): it cannot be touched. */
    public void setLocked(boolean locked, String lockAccount) {
        mIsLocked = locked;
        mLockAccount = lockAccount == null ? "" : lockAccount;
        if (locked) mIsSelect = false;
        mView.invalidate();
    }

    /** Sends select / unselect to the duo-mode peer. */
    protected abstract void sendSelectToPeer(String action);

    protected boolean acceptsTouch() {
        // A locked or peer-selected item refuses the down, so the touch passes beneath.
        return mSelectMode && !mIsLocked && !mIsRemoteSelect;
    }

    /** Whether the border and handles show. */
    protected boolean showsHandles() {
        return mIsSelect;
    }

    /** First touch: an unselected item becomes the only selection and is locked for the room. */
    protected boolean onTouchDown(int handle) {
        // Only the first touch on an unselected item selects and locks it. Touches on a selected
        // item go straight to its handles.
        if (!mIsSelect) {
            if (mContext instanceof MainScreenActivity) {
                ((MainScreenActivity) mContext).setPageObjectSelect(false, true, false);
            }
            isSelect(true, false);
            DrawEventClient.getInstance().sendObjectLockState(mId, DrawEventClient.EVENT_LOCK);
            sendSelectToPeer("select");
        }
        return true;
    }

    /** dx, dy: the finger's way since the touch began, in screen pixels. */
    protected void onDrag(int handle, float dx, float dy) {
        if (handle != HANDLE_NONE) return;
        FrameLayout.LayoutParams lp = getLayoutParams();
        // The new place is measured from the margins at down, so rounding does not add up over
        // moves.
        lp.leftMargin = mDownLeft + Math.round(dx);
        lp.topMargin = mDownTop + Math.round(dy);
        mView.setLayoutParams(lp);
    }

    /** onHandle: the finger went up on the handle it went down on. */
    protected void onTouchUp(int handle, boolean moved, boolean onHandle) {
        // Delete needs the finger to lift on the delete handle; sliding off it does nothing.
        if (handle == HANDLE_DELETE && onHandle) {
            delete();
        } else if (moved) {
            sendUpdate();
            afterChange();
        }
    }

    protected boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!acceptsTouch()) return false;
                // Raw screen coordinates are used because the view moves under the finger while it
                // drags. View-local ones would shift with it.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownLeft = getLayoutParams().leftMargin;
                mDownTop = getLayoutParams().topMargin;
                // Handles count only while they are shown. Otherwise the whole item drags.
                int handle = showsHandles() ? handleAt(event.getX(), event.getY()) : HANDLE_NONE;
                if (!onTouchDown(handle)) return false;
                mTouchHandle = handle;
                mIsOnTouch = true;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsOnTouch) {
                    // Moves without an accepted down are ignored.
                    onDrag(mTouchHandle, event.getRawX() - mDownRawX, event.getRawY() - mDownRawY);
                    // Any MOVE counts as moved, even with no distance, so the up then sends an
                    // update.
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsOnTouch) {
                    mIsOnTouch = false;
                    onTouchUp(mTouchHandle, mMoved, handleAt(event.getX(), event.getY()) == mTouchHandle);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the touch without onTouchUp, so no update or delete follows.
                mIsOnTouch = false;
                break;
        }
        return true;
    }

    /** Hides the item as an undoable delete and tells the room and the peer. */
    protected void delete() {
        // Deselecting first sends the unlock to the room before the item is hidden.
        isSelect(false, false);
        // The view is hidden, not removed from its parent.
        setVisibility(View.GONE);
        MainScreenActivity.clearRestore();
        MainScreenActivity.addActionInPage(new PageAction(PageAction.ACTION_DRAW_ITEM_VIEW_DELETE, mId));
        DrawEventClient.getInstance().sendDeleteObject(MainScreenActivity.getCurrentPage().getPageNumber(), mId);
        DataSender.getInstance().sendDeleteObject(mId);
        afterChange();
    }

    /** The accelerator's copy of the page and the page thumbnail show items too: both are redone. */
    protected void afterChange() {
        if (mContext instanceof MainScreenActivity) {
            MainScreenActivity activity = (MainScreenActivity) mContext;
            SpeedDelegate.getInstance().redrawAll(activity.getStateHolder());
            ThumbnailUtil.getInstance().forceThumbnailSync(activity);
        }
    }

    /** Sets position (and size, when given) from a message's fractions of the screen size. */
    protected void placeFrom(JSONObject json) throws JSONException {
        FrameLayout.LayoutParams lp = getLayoutParams();
        JSONObject position = json.optJSONObject("position");
        if (position != null) {
            // Example: x = 0.25 on a 1920-wide screen gives a left margin of 480. Fractions are
            // cut, not rounded.
            lp.leftMargin = (int) (position.getDouble("x") * ScreenUtil.get().width());
            lp.topMargin = (int) (position.getDouble("y") * ScreenUtil.get().height());
        }
        // Width and height are optional; a missing one keeps the current size.
        if (json.has("width")) lp.width = (int) (json.getDouble("width") * ScreenUtil.get().width());
        if (json.has("height")) lp.height = (int) (json.getDouble("height") * ScreenUtil.get().height());
        mView.setLayoutParams(lp);
    }

    protected static float relX(int x) {
        // This is the inverse of placeFrom: 480 on a 1920-wide screen gives 0.25.
        return (float) x / ScreenUtil.get().width();
    }

    protected static float relY(int y) {
        return (float) y / ScreenUtil.get().height();
    }

    /** The duo-mode screens form one wide board: the peer sits one screen width to the side. */
    protected static double peerX(double relX) {
        // Example: 0.25 on the left screen is -0.75 for the peer, and 1.25 on the right screen.
        return DataTransferConstant.getInstance().isLeftScreen() ? relX - 1 : relX + 1;
    }

    protected int handleAt(float x, float y) {
        for (int handle : mHandles) {
            // The first handle in mHandles order that contains the point wins.
            if (handleRect(handle).contains((int) x, (int) y)) return handle;
        }
        return HANDLE_NONE;
    }

    private Rect handleRect(int handle) {
        int w = mView.getWidth(), h = mView.getHeight(), s = mHandleSize;
        // Delete sits top-left, recognise top-right and rotate top-centre. Scale, edit and any
        // other handle sit bottom-right.
        switch (handle) {
            case HANDLE_DELETE:
                return new Rect(0, 0, s, s);
            case HANDLE_RECOGNIZE:
                return new Rect(w - s, 0, w, s);
            case HANDLE_ROTATE:
                return new Rect((w - s) / 2, 0, (w + s) / 2, s);
            default:
                return new Rect(w - s, h - s, w, h);
        }
    }

    private static int iconOf(int handle) {
        switch (handle) {
            case HANDLE_DELETE:
                return android.R.drawable.ic_menu_delete;
            case HANDLE_ROTATE:
                return android.R.drawable.ic_menu_rotate;
            case HANDLE_SCALE:
                return android.R.drawable.ic_menu_zoom;
            case HANDLE_EDIT:
                return android.R.drawable.ic_menu_edit;
            default:
                return android.R.drawable.ic_menu_view;
        }
    }

    /** Border and handles of a selection (grey border: selected by the peer), lock mark with its account. */
    private void drawDecor(Canvas canvas) {
        int w = mView.getWidth(), h = mView.getHeight();
        if (showsHandles() || mIsRemoteSelect) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            mPaint.setColor(showsHandles() ? FRAME_COLOR : Color.GRAY);
            // The dash is cleared right after the border so it does not carry over to later shapes
            // drawn with the same paint.
            mPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
            // The border is inset by half the 3 px stroke so the whole line lies inside the view.
            canvas.drawRect(1.5f, 1.5f, w - 1.5f, h - 1.5f, mPaint);
            mPaint.setPathEffect(null);
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (showsHandles()) {
            for (int handle : mHandles) {
                Rect r = handleRect(handle);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, mPaint);
                drawIcon(canvas, iconOf(handle), r);
            }
        }
        if (mIsLocked) {
            // This is drawn where the delete handle sits. In this class a locked item cannot be
            // selected, so its handles do not show.
            drawIcon(canvas, android.R.drawable.ic_lock_lock, new Rect(0, 0, mHandleSize, mHandleSize));
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(mHandleSize / 2f);
            // The account name follows the lock icon on its right, with its baseline at 70% of the
            // icon's height.
            canvas.drawText(mLockAccount, mHandleSize, mHandleSize * 0.7f, mPaint);
        }
    }

    private void drawIcon(Canvas canvas, int resId, Rect bounds) {
        Drawable icon = ContextCompat.getDrawable(mContext, resId);
        if (icon != null) {
            icon.setBounds(bounds);
            icon.draw(canvas);
        }
    }
}
