/*
 * Computes where sticky notes are laid out on screen, scaling sizes and margins designed for a
 * 1920x1080 screen to the actual display width. initialize must run before any position method: it
 * fills the sizes and reads the grid counts from integer resources. Until then those counts are 0,
 * so the % and / in the position methods throw ArithmeticException. Notes sit in groups arranged
 * in a grid of group columns, and each group holds mStickyColumnNumber by mStickyRowNumber notes.
 * A separate column-major layout with four rows serves the large whiteboard.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.R;

import java.util.Locale;

public class StickyUtil {

    private static final String TAG = "StickyUtil";

    private final static float BASE_MAIN_SCREEN_TOOL_BUTTON_HEIGHT = 60.0f;
    private final static float BASE_MAIN_SCREEN_TOOL_BUTTON_PADDING = 12.0f;

    private final static float BASE_SCREEN_WIDTH_PIXELS = 1920.0f;
    private final static float BASE_SCREEN_HEIGHT_PIXELS = 1080.0f;

    private final static float BASE_SCREEN_MARGIN_START = 6.0f;
    private final static float BASE_SCREEN_MARGIN_TOP = 40.0f;
    private final static float BASE_SCREEN_MARGIN_BOTTOM = 50.0f;

    private final static float BASE_STICKY_VIEW_WIDTH = 212.0f;
    private final static float BASE_STICKY_VIEW_HEIGHT = 212.0f;

    private float mScreenMarginStart;
    private float mScreenMarginTop;
    private float mScreenMarginBottom;

    private float mMainScreenButtonHeight;
    private float mMainScreenButtonPadding;

    private float mStickyViewWidth;
    private float mStickyViewHeight;
    private float mDisplayWidthPixels;
    private float mDisplayHeightPixels;

    private int mStickyGroupColumnNumber;

    private int mStickyGroupRowNumber;

    private int mStickyColumnNumber;
    private int mStickyRowNumber;
    private int mStickyTextLengthLimit;

    /**
     * volatile makes the double-checked lock in get publish a fully built instance to other
     * threads.
     */
    private static volatile StickyUtil sInstance;

    public static StickyUtil get() {
        if (sInstance == null) {
            synchronized (StickyUtil.class) {
                if (sInstance == null) {
                    sInstance = new StickyUtil();
                }
            }
        }
        return sInstance;

    }

    public void initialize(Context activityContext) {
        ScreenUtil mScreenUtil = ScreenUtil.get();
        // Screens that are not 16:9 use the main screen's size instead of the full width and
        // height.
        if (!ScreenUtil.get().is16To9Screen()) {
            mDisplayWidthPixels = mScreenUtil.mainScreenWidth();
            mDisplayHeightPixels = mScreenUtil.mainScreenHeight();
        } else {
            mDisplayWidthPixels = mScreenUtil.width();
            mDisplayHeightPixels = mScreenUtil.height();
        }

        // Only the width drives the ratio, so height-based margins also scale with width. On a
        // 3840-wide display the ratio is 2, giving margins of 12, 80 and 100. The note size is
        // also divided by the screen scale, so with scale 1.5 it is 212 * 2 / 1.5 ≈ 282.7.
        float resolutionRatio = mDisplayWidthPixels / BASE_SCREEN_WIDTH_PIXELS;
        mStickyViewWidth = BASE_STICKY_VIEW_WIDTH * resolutionRatio / ScreenUtil.get().scale();
        mStickyViewHeight = BASE_STICKY_VIEW_HEIGHT * resolutionRatio / ScreenUtil.get().scale();
        mScreenMarginStart = BASE_SCREEN_MARGIN_START * resolutionRatio;
        mScreenMarginTop = BASE_SCREEN_MARGIN_TOP * resolutionRatio;
        mScreenMarginBottom = BASE_SCREEN_MARGIN_BOTTOM * resolutionRatio;

        mMainScreenButtonHeight = BASE_MAIN_SCREEN_TOOL_BUTTON_HEIGHT * resolutionRatio;
        mMainScreenButtonPadding = BASE_MAIN_SCREEN_TOOL_BUTTON_PADDING * resolutionRatio;

        mStickyGroupColumnNumber = activityContext.getResources().getInteger(R.integer.sticky_group_column_number);
        mStickyGroupRowNumber = activityContext.getResources().getInteger(R.integer.sticky_group_row_number);
        mStickyColumnNumber = activityContext.getResources().getInteger(R.integer.sticky_column_number);
        mStickyRowNumber = activityContext.getResources().getInteger(R.integer.sticky_row_number);
        mStickyTextLengthLimit = activityContext.getResources().getInteger(R.integer.sticky_text_length_limit);

        String dimension = String.format(
                Locale.US,
                "scale = %f, displayWidth = %f, displayHeight = %f, stickyWidth = %f, stickyHeight = %f, screenMarginStart = %f, screenMarginTop = %f, screenMarginBottom = %f",
                resolutionRatio,
                mDisplayWidthPixels,
                mDisplayHeightPixels,
                mStickyViewWidth,
                mStickyViewHeight,
                mScreenMarginStart,
                mScreenMarginTop,
                mScreenMarginBottom);
        Log.d(TAG, dimension);
    }

    public int calcPositionX(int groupIndex, int sequenceIndex) {
        // Takes the group's column times the group width, plus the note's column inside the group.
        // It steps by the note height, which equals the width because both use the same 212 base
        // and factors.
        return (int) ((groupIndex % mStickyGroupColumnNumber) * (stickyGroupWidth()) + (sequenceIndex % mStickyColumnNumber) * mStickyViewHeight + mScreenMarginStart);
    }

    public int calcPositionY(int groupIndex, int sequenceIndex) {
        int sequenceVal = rowIndexOfGroup(sequenceIndex);
        // Groups in the first group row hang down from the top margin. Any later group is placed
        // upward from the bottom, above the toolbar and bottom margin. With ratio and scale 1 on a
        // 1080 display, row 0 gives 1080 - (0 + 84 + 50 + 212) = 734.
        if (groupIndex < mStickyGroupColumnNumber) {
            return (int) (sequenceVal * mStickyViewHeight + mScreenMarginTop);
        } else {
            float histogramValue = mDisplayHeightPixels - (sequenceVal * mStickyViewHeight + mainScreenToolbarHeight() + mScreenMarginBottom + mStickyViewHeight);
            return (int) histogramValue;
        }
    }

    public int largeWhiteBoardCalcPositionX(int sequenceIndex) {
        // Fills four notes per column, top to bottom: index 6 sits in column 1, row 2.
        return (int) (sequenceIndex / 4 * mStickyViewWidth + mScreenMarginStart);
    }

    public int largeWhiteBoardCalcPositionY(int sequenceIndex) {
        return (int) (sequenceIndex % 4 * mStickyViewHeight + mScreenMarginTop);
    }

    private int stickyGroupWidth() {
        // The cast applies to the width alone, so the width is truncated before the multiply:
        // 282.7 with 3 columns gives 846.
        return (int) mStickyViewWidth * mStickyColumnNumber;
    }

    private int mainScreenToolbarHeight() {
        // Button height plus padding on both sides: 60 + 2 * 12 = 84 at ratio 1.
        return (int) (mMainScreenButtonHeight + mMainScreenButtonPadding * 2f);
    }

    private int rowIndexOfGroup(int sequenceIndex) {
        // Sequence indices fill a group row by row. With 3 columns and 2 rows, index 7 is in row 7
        // / 3 % 2 = 0, so positions wrap after six notes.
        return (sequenceIndex / mStickyColumnNumber % mStickyRowNumber);
    }

    public int stickyViewWidth() {
        return (int) mStickyViewWidth;
    }

    public int stickyViewHeight() {
        return (int) mStickyViewHeight;
    }

    public int stickyTextLengthLimit() {
        return mStickyTextLengthLimit;
    }

    public int stickyColumnNumber() {
        return mStickyColumnNumber;
    }

    public int stickyRowNumber() {
        return mStickyRowNumber;
    }
}
