/*
 * Wraps a WheelView as a cyclic picker of integers from 0 to range minus 1, drawn by an inner
 * adapter as plain TextViews. The isTimer flag given at construction picks the text size and
 * whether single digits get a leading zero. Call init before setValue or getValue, since it
 * installs the adapter and resets the selection to 0.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarovex.ifp.ezwrite_cloud.R;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class Wheel {

    private Context mContext;
    private WheelView mWheelView;
    private boolean mIsTimer;

    public Wheel(Context context, WheelView wheel, boolean isTimer) {
        mContext = context;
        mWheelView = wheel;
        mIsTimer = isTimer;
    }

    /**
     * Cyclic, so scrolling past range minus 1 continues from 0; a range of 0 leaves the wheel with
     * no items.
     */
    public void init(int range) {
        mWheelView.setViewAdapter(new WheelAdapter(range));
        mWheelView.setCurrentItem(0);
        mWheelView.setCyclic(true);
        mWheelView.setEnabled(true);
    }

    /**
     * value is an item index, which equals the number shown because items run from 0 upward.
     */
    public void setValue(int value, boolean isAnimated) {
         if (isAnimated) {
             mWheelView.setCurrentItem(value, true);
         } else {
             mWheelView.setCurrentItem(value);
         }
    }

    /**
     * Index of the selected item, which is also the number it shows.
     */
    public int getValue() {
        return mWheelView.getCurrentItem();
    }

    public void setEnabled(boolean enabled) {
        mWheelView.setEnabled(enabled);
    }

    private class WheelAdapter extends AbstractWheelAdapter {

        private ArrayList<String> mItems;
        public WheelAdapter(int range) {
            mItems = new ArrayList<>();
            // With range 12, a non-timer wheel shows "00" to "09", then "10" and "11", while a
            // timer wheel shows "0" to "11".
            for (int i = 0; i < range; i++) {
                // non-timer values are padded to 2 digits
                mItems.add(!mIsTimer &&  i < 10 ? "0" + String.valueOf(i) : String.valueOf(i));
            }
        }

        @Override
        public int getItemsCount() {
            return mItems.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView view;
            // A recycled view already has its size and colour, so only its text is replaced; new
            // views are styled once here.
            if (cachedView != null) {
                view = (TextView) cachedView;
            } else {
                view = new TextView(mContext);
                if (mIsTimer) {
                    // getDimension returns pixels, so setTextSize is given the pixel unit.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.toolset_timer_slot_text_size));
                } else {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.toolset_draw_lots_number_group_wheel_text_size));
                }
                view.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            view.setText(mItems.get(index));
            return view;
        }
    }
}
