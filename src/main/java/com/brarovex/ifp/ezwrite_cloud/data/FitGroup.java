/*
 * Builds the bounding rectangle of several rectangles and pads it to a minimum on-screen size.
 * Callers fit each pen's bounds first, then call checkFit, then read the center, size or
 * rectangle.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.RectF;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

public class FitGroup implements Cloneable {
    private RectF mFitGroup;

    /**
     * Starts inverted, with left and top at the largest float, so the first fit takes that
     * rectangle's left and top as they are.
     */
    public FitGroup() {
        mFitGroup = new RectF();
        mFitGroup.left = Float.MAX_VALUE;
        mFitGroup.top = Float.MAX_VALUE;
        mFitGroup.right = Float.MIN_VALUE;
        mFitGroup.bottom = Float.MIN_VALUE;
    }

    public void fit(RectF rectF) {
        if (rectF.left < mFitGroup.left) {
            mFitGroup.left = rectF.left;
        }
        if (rectF.top < mFitGroup.top) {
            mFitGroup.top = rectF.top;
        }
        if (rectF.right > mFitGroup.right) {
            mFitGroup.right = rectF.right;
        }
        if (rectF.bottom > mFitGroup.bottom) {
            mFitGroup.bottom = rectF.bottom;
        }
    }

    /**
     * Widens or heightens the rectangle about its center up to the minimum size worked out from
     * the main screen's display metrics. With a minimum of 100 and a width of 40, blank is 30 and
     * left and right each move 30, giving 100. Integer division makes an odd gap one short: a
     * width of 41 gives 99.
     */
    public void checkFit() {
        int width = getWidth();
        int height = getHeight();
        int minShowSize = (int) ScreenUtil.calcImageMinHeightByDisplayMetrics(MainScreenActivity.getMainScreen().getResources().getDisplayMetrics());
        if (width < minShowSize) {
            int blank = (minShowSize - width) / 2;
            mFitGroup.left -= blank;
            mFitGroup.right += blank;
        }
        if (height < minShowSize) {
            int blank = (minShowSize - height) / 2;
            mFitGroup.top -= blank;
            mFitGroup.bottom += blank;
        }
    }

    public int getCenterX() {
        return (int) mFitGroup.centerX();
    }

    public int getCenterY() {
        return (int) mFitGroup.centerY();
    }

    public int getWidth() {
        return (int) mFitGroup.width();
    }

    public int getHeight() {
        return (int) mFitGroup.height();
    }

    public RectF get() {
        return mFitGroup;
    }

    /**
     * The copy refers to the same RectF as the original, so fitting or padding either one changes
     * both.
     */
    public Object clone() throws CloneNotSupportedException {
        FitGroup fitGroup = (FitGroup) super.clone();
        fitGroup.mFitGroup = mFitGroup;
        return fitGroup;
    }

}
