// Stand-in for the kankan Android wheel widget (library, not served): only the members this project calls.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * A vertical wheel showing the current item in the middle with its neighbours above and below.
 * Dragging by one item height moves one item (while enabled); a cyclic wheel wraps around.
 * Changes are reported to the changed listeners. setCurrentItem(index, true) moves at once too.
 */
public class WheelView extends LinearLayout {
    /**
     * Always three rows; the kankan WheelView shows five by default and can change that with
     * setVisibleItems.
     */
    private static final int VISIBLE_ITEMS = 3;
    private static final Object EMPTY_SLOT = new Object();
    private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<>();
    private AbstractWheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangedListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Out of range: wraps when cyclic, otherwise is ignored. */
    public void setCurrentItem(int index, boolean animated) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!mCyclic) return;
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItem) return;
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        for (OnWheelChangedListener l : new ArrayList<>(mChangedListeners)) l.onChanged(this, old, index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null || getChildCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            // Moves only in whole-item steps with no fling or settling scroll, unlike the kankan
            // wheel.
            case MotionEvent.ACTION_MOVE:
                float itemHeight = Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) >= itemHeight) {
                    // dragging up brings the following item to the middle
                    setCurrentItem(mCurrentItem - (int) (dy / itemHeight));
                    mLastY = event.getY();
                }
                return true;
            default:
                return true;
        }
    }

    /** Items keep their own height (the outer ones may be cut off by the wheel's edges). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /** Stacks the items with the current one in the middle of the wheel. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < VISIBLE_ITEMS) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int top = (b - t - getChildAt(VISIBLE_ITEMS / 2).getMeasuredHeight()) / 2;
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) top -= getChildAt(i).getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (r - l - child.getMeasuredWidth()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    /** Fills the slots with items current-1, current, current+1 (blank where there is none). */
    private void rebuild() {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            removeAllViews();
            return;
        }
        for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
            int index = mCurrentItem + slot - VISIBLE_ITEMS / 2;
            if (mCyclic) index = ((index % count) + count) % count;
            View old = slot < getChildCount() ? getChildAt(slot) : null;
            View view;
            if (index >= 0 && index < count) {
                view = mAdapter.getItem(index, old == null || old.getTag() == EMPTY_SLOT ? null : old, this);
                view.setVisibility(VISIBLE);
            } else if (old != null) {
                old.setVisibility(INVISIBLE);
                continue;
            } else {
                view = new View(getContext());
                view.setTag(EMPTY_SLOT);
            }
            if (view != old) {
                if (old != null) removeViewAt(slot);
                addView(view, slot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
