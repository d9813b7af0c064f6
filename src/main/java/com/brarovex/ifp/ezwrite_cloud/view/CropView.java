package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The floating screen's screenshot crop: a rectangle over the screen (outside it dimmed) that the
 * user drags out, moves and resizes by its edges, with a row of buttons next to it (save, export
 * to the whiteboard, full screen, part of the screen, cancel). CropState passes the touches: it
 * asks touchWhere on down, then hands each move with that answer to handleTouchEvent.
 */
public class CropView extends View {
    /**
     * Button codes run consecutively from SAVE to CANCEL. Loops step through them, and code - SAVE
     * indexes ICONS and the button's slot in the row.
     */
    private static final int SAVE = 1320;
    private static final int EXPORT = 1321;
    private static final int FULL_SCREEN = 1322;
    private static final int PARTIAL_SCREEN = 1323;
    private static final int CANCEL = 1324;
    /** Drag regions: 1300 plus the edges held (LEFT, TOP, RIGHT, BOTTOM); 1300 alone moves the crop. */
    private static final int WHERE_MOVE = 1300;
    /**
     * Edge bits combine, so a corner gives WHERE_MOVE + LEFT + TOP = 1303. The largest, 1300 +
     * RIGHT + BOTTOM = 1312, stays below WHERE_NEW.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;
    /** A drag from outside the crop draws a new one. */
    private static final int WHERE_NEW = 1316;
    /** The floating screen draws in mode 0 and only enters the crop (mode 3) from there. */
    private static final int DRAW_MODE = 0;
    /**
     * Same order as SAVE, EXPORT, FULL_SCREEN, PARTIAL_SCREEN, CANCEL.
     */
    private static final int[] ICONS = {android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_send,
            android.R.drawable.ic_menu_zoom, android.R.drawable.ic_menu_crop,
            android.R.drawable.ic_menu_close_clear_cancel};

    /** Told after each draw whether the crop was drawn (false: the screen shows no crop any more). */
    public interface OnDrawListener {
        void onDraw(boolean bDrawFinish);
    }

    private final Rect mRect = new Rect();
    private final Rect mDownRect = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final int mButtonSize;
    private float mDownX, mDownY;
    private boolean mShow;
    private int mPressed;
    private CropViewDelegate mDelegate;
    private OnDrawListener mOnDrawListener;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The grab distance around an edge is 24 dp, e.g. 72 px at density 3.
        mTouchSlop = (int) (24 * density);
        mButtonSize = (int) (48 * density);
    }

    public void setFloatScreenActivityListener(CropViewDelegate delegate) {
        mDelegate = delegate;
    }

    public CropViewDelegate getFloatScreenActivityListener() {
        return mDelegate;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public boolean isShow() {
        return mShow;
    }

    /** Shows the crop; a crop never set starts as the middle part of the screen. */
    public void summon() {
        mShow = true;
        // An empty crop is reset to the middle. This covers a crop never set, and one set before
        // layout while the size was still 0.
        if (mRect.isEmpty()) partialScreen();
        invalidate();
    }

    /** A drag over the screen brings the crop (back) into view. */
    public void summon(MotionEvent event) {
        // The event itself is not read. Only a hidden crop is summoned.
        if (!mShow) summon();
    }

    public void fullScreen() {
        mRect.set(0, 0, getWidth(), getHeight());
        invalidate();
    }

    /** The middle of the screen, half its width and height. */
    public void partialScreen() {
        int w = getWidth(), h = getHeight();
        mRect.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
        invalidate();
    }

    /** Hides the crop and hands the floating screen back to drawing. */
    public void cancel() {
        mShow = false;
        mPressed = 0;
        invalidate();
        // destroy() differs from this only in not telling the delegate.
        if (mDelegate != null) mDelegate.onCropViewCancel(DRAW_MODE);
    }

    /** Takes the crop off the screen, so that a screenshot taken after the next draw does not show it. */
    public void destroy() {
        mShow = false;
        mPressed = 0;
        invalidate();
    }

    /** The crop in screen pixels, inside the screen and at least 1 x 1. */
    public Rect getRect() {
        Rect r = new Rect(mRect);
        // An edge dragged past its opposite one leaves the crop inverted, so it is sorted before
        // clamping.
        r.sort();
        int w = getWidth(), h = getHeight();
        r.left = Math.max(0, Math.min(r.left, w - 1));
        r.top = Math.max(0, Math.min(r.top, h - 1));
        // On a 1920 x 1080 view, (2000, -5, 2100, 50) becomes (1919, 0, 1920, 50).
        r.right = Math.max(r.left + 1, Math.min(r.right, w));
        r.bottom = Math.max(r.top + 1, Math.min(r.bottom, h));
        return r;
    }

    /** What a touch at (x, y) starts: a button (SAVE … CANCEL), a move, a resize or a new crop. */
    public int touchWhere(float x, float y) {
        mDownX = x;
        mDownY = y;
        // Every move is measured from this down point and crop, not from the previous move.
        mDownRect.set(mRect);
        // A hidden crop takes any touch as the start of a new one, and no button is hit-tested.
        if (!mShow) return WHERE_NEW;
        // Buttons are tested first, so a button lying over an edge wins.
        for (int code = SAVE; code <= CANCEL; code++) {
            if (buttonRect(code).contains((int) x, (int) y)) return code;
        }
        Rect r = mRect;
        boolean inX = x > r.left - mTouchSlop && x < r.right + mTouchSlop;
        boolean inY = y > r.top - mTouchSlop && y < r.bottom + mTouchSlop;
        int edges = 0;
        // Left is tested before right, and top before bottom. On a crop narrower than twice the
        // slop, the left edge wins.
        if (inY && Math.abs(x - r.left) < mTouchSlop) edges |= LEFT;
        else if (inY && Math.abs(x - r.right) < mTouchSlop) edges |= RIGHT;
        if (inX && Math.abs(y - r.top) < mTouchSlop) edges |= TOP;
        else if (inX && Math.abs(y - r.bottom) < mTouchSlop) edges |= BOTTOM;
        if (edges != 0) return WHERE_MOVE + edges;
        // Inside the crop but off its edges moves it whole. Outside it, a new crop is drawn.
        return r.contains((int) x, (int) y) ? WHERE_MOVE : WHERE_NEW;
    }

    /** Drags the crop for the region touchWhere gave; buttons and other codes are ignored. */
    public void handleTouchEvent(int where, float x, float y) {
        // Codes below 1300 are buttons and do nothing here.
        if (where < WHERE_MOVE || where > WHERE_NEW) return;
        int dx = Math.round(x - mDownX), dy = Math.round(y - mDownY);
        Rect r = new Rect(mDownRect);
        if (where == WHERE_NEW) {
            // The new crop spans the down point and the finger, in either direction.
            r.set((int) Math.min(mDownX, x), (int) Math.min(mDownY, y), (int) Math.max(mDownX, x), (int) Math.max(mDownY, y));
        } else if (where == WHERE_MOVE) {
            // The crop moves whole and stays on the screen.
            dx = Math.max(-r.left, Math.min(dx, getWidth() - r.right));
            // Example: a crop with left 100 dragged by dx = -150 only moves by -100, to the screen
            // edge.
            dy = Math.max(-r.top, Math.min(dy, getHeight() - r.bottom));
            r.offset(dx, dy);
        } else {
            int edges = where - WHERE_MOVE;
            if ((edges & LEFT) != 0) r.left += dx;
            if ((edges & TOP) != 0) r.top += dy;
            if ((edges & RIGHT) != 0) r.right += dx;
            if ((edges & BOTTOM) != 0) r.bottom += dy;
            // Resized edges are not clamped here; getRect clamps them when read.
            r.sort();
        }
        mRect.set(r);
        invalidate();
    }

    public void clickSave(boolean pressed) {
        press(SAVE, pressed);
    }

    public void clickExport(boolean pressed) {
        press(EXPORT, pressed);
    }

    public void clickFullScreen(boolean pressed) {
        press(FULL_SCREEN, pressed);
    }

    public void clickPartialScreen(boolean pressed) {
        press(PARTIAL_SCREEN, pressed);
    }

    public void clickCancel(boolean pressed) {
        press(CANCEL, pressed);
    }

    private void press(int code, boolean pressed) {
        // Only one button shows pressed at a time, and releasing any button clears it.
        mPressed = pressed ? code : 0;
        invalidate();
    }

    /** The buttons sit in a row under the crop's right end, above it when there is no room below. */
    private Rect buttonRect(int code) {
        Rect r = getRect();
        // With 48 px buttons the gap is 12 and the bar is 5 * 48 + 4 * 12 = 288 px.
        int s = mButtonSize, gap = s / 4, barWidth = 5 * s + 4 * gap;
        int top = r.bottom + gap;
        // With no room under the crop, the row goes above it.
        if (top + s > getHeight()) top = r.top - gap - s;
        // With no room above either, the row sits inside the crop's bottom edge.
        if (top < 0) top = r.bottom - gap - s;
        // The bar's right end lines up with the crop's right end, but never starts left of 0. Each
        // button then steps s + gap to the right.
        int left = Math.max(0, Math.min(r.right - barWidth, getWidth() - barWidth)) + (code - SAVE) * (s + gap);
        return new Rect(left, top, left + s, top + s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShow) {
            int w = getWidth(), h = getHeight();
            Rect r = getRect();
            mPaint.setStyle(Paint.Style.FILL);
            // Half-transparent black dims the four bands around the crop and leaves the crop
            // itself clear.
            mPaint.setColor(0x80000000);
            canvas.drawRect(0, 0, w, r.top, mPaint);
            canvas.drawRect(0, r.bottom, w, h, mPaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, mPaint);
            canvas.drawRect(r.right, r.top, w, r.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(r, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int code = SAVE; code <= CANCEL; code++) {
                Rect b = buttonRect(code);
                mPaint.setColor(code == mPressed ? Color.LTGRAY : Color.WHITE);
                canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), b.width() / 2f, mPaint);
                Drawable icon = ContextCompat.getDrawable(getContext(), ICONS[code - SAVE]);
                if (icon != null) {
                    icon.setBounds(b);
                    icon.draw(canvas);
                }
            }
        }
        // The listener is called on every draw, also while hidden, so a destroy() shows up here as
        // false.
        if (mOnDrawListener != null) mOnDrawListener.onDraw(mShow);
    }
}
