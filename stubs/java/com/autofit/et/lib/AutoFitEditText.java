// Stand-in for AutoFitEditText (library, not served): only the members this project calls.
package com.autofit.et.lib;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText that shrinks its text size, down to 8sp, until the text fits in the view; the
 * size set on it (XML or setTextSize) is the largest it uses.
 */
public class AutoFitEditText extends EditText {
    private static final float MIN_TEXT_SIZE_SP = 8;
    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoFitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoFitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        fit();
    }

    @Override
    public void setTextSize(int unit, float size) {
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        fit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Largest size between min and max (to 0.5px) whose wrapped text fits the content height. */
    private void fit() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (mMaxTextSize <= 0 || width <= 0 || height <= 0) {
            if (mMaxTextSize > 0) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
            return;
        }
        float lo = Math.min(mMinTextSize, mMaxTextSize);
        float hi = mMaxTextSize;
        if (!fits(hi, width, height)) {
            while (hi - lo > 0.5f) {
                float mid = (lo + hi) / 2;
                if (fits(mid, width, height)) lo = mid; else hi = mid;
            }
            hi = lo;
        }
        if (hi != getTextSize()) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);
    }

    private boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight() <= height;
    }
}
