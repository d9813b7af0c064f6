// Stand-in for aphidmobile FlipView (library, not served): only the members this project calls.
package com.aphidmobile.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the adapter's item at the current position. A vertical swipe flips one position (up:
 * next, down: previous) without the page-turn animation, and tells the flip listener.
 */
public class FlipViewController extends AdapterView<Adapter> {
    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private Adapter mAdapter;
    private int mPosition;
    private View mCurrent;
    private ViewFlipListener mOnViewFlipListener;
    private float mDownY;
    private final int mTouchSlop;

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        mAdapter = adapter;
        setSelection(initialPosition);
    }

    @Override
    public void setSelection(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mPosition = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        show(count);
    }

    @Override
    public int getSelectedItemPosition() {
        return mPosition;
    }

    @Override
    public View getSelectedView() {
        return mCurrent;
    }

    public void setOnViewFlipListener(ViewFlipListener listener) {
        mOnViewFlipListener = listener;
    }

    public ViewFlipListener getOnViewFlipListener() {
        return mOnViewFlipListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                // A flip happens only when the finger lifts after a vertical swipe longer than
                // twice the touch slop (e.g. slop 8px needs more than 16px), so nothing follows
                // the finger during the drag, unlike the library, whose page turns with the finger
                // as it moves.
                if (Math.abs(dy) > mTouchSlop * 2) flipTo(mPosition + (dy < 0 ? 1 : -1));
                return true;
            default:
                return true;
        }
    }

    private void flipTo(int position) {
        if (position < 0 || position >= mAdapter.getCount()) return;
        setSelection(position);
        if (mOnViewFlipListener != null) mOnViewFlipListener.onViewFlipped(mCurrent, mPosition);
    }

    private void show(int count) {
        View view = count == 0 ? null : mAdapter.getView(mPosition, mCurrent, this);
        if (view != mCurrent) {
            if (mCurrent != null) removeViewInLayout(mCurrent);
            if (view != null) {
                addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
            mCurrent = view;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCurrent != null) {
            mCurrent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mCurrent != null) mCurrent.layout(0, 0, right - left, bottom - top);
    }
}
