package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarovex.ifp.ezwrite_cloud.R;

/**
 * Digits of one scoreboard wheel. The wheel runs over two rounds of the ten digits, so position p
 * shows digit p % 10 and the listener can keep the selection inside 5..15 by jumping one round.
 * The id is the wheel's index on the board.
 */
public class ScoreBoardAdapter extends BaseAdapter {
    private static final String[] NUMBERS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private static final int ROUNDS = 2;

    private final Context mContext;
    private int mId;

    public ScoreBoardAdapter(Context context) {
        mContext = context;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * The length of one round, 10: the step that moves a selection by a round without changing its
     * digit.
     */
    public int getNumberResourceLength() {
        return NUMBERS.length;
    }

    @Override
    public int getCount() {
        // 20 positions: two rounds of 0..9.
        return NUMBERS.length * ROUNDS;
    }

    @Override
    public Object getItem(int position) {
        // Example: position 13 shows "3".
        return NUMBERS[position % NUMBERS.length];
    }

    @Override
    public long getItemId(int position) {
        // This is the position, not the digit, so the two copies of a digit get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView made here is reused; any other recycled view is replaced.
        TextView digit = convertView instanceof TextView ? (TextView) convertView : null;
        if (digit == null) {
            digit = new TextView(mContext);
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
            digit.setTypeface(Typeface.DEFAULT_BOLD);
            digit.setTextColor(Color.WHITE);
            // Styling is applied only on creation. Reused views keep it, and only their text
            // changes.
            digit.setBackgroundColor(mContext.getColor(R.color.screen_background));
        }
        digit.setText((String) getItem(position));
        return digit;
    }
}
