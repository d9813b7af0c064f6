/*
 * Holds pen-width settings read from integer and color resources and converts between a seek bar's
 * progress and a stroke width in scaled units. get() lazily creates one shared instance with
 * double-checked locking. initialize(Context) must run before any width method, because every
 * field stays 0 until then. Widths rise from the minimum in fixed steps and are multiplied by the
 * scaled ratio, while the dash-line helpers supply the color, cap and path effect for dashed
 * strokes.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brarovex.ifp.ezwrite_cloud.R;

public class PenUtil {

  private static final String TAG = "PenUtil";
  private static final int LANGO_NORMAL_PEN_TYPE = 8;
  private int mMinWidth;
  private int mMaxWidth;
  private int mDefaultWidth;
  private int mSeekBarStep;
  private int mScaledRatio;
  private int mDashLineColor;

  /**
   * Volatile so that the unlocked check in get() sees a fully built instance.
   */
  private volatile static PenUtil sInstance = null;

  public static PenUtil get() {
    if (sInstance == null) {
      synchronized (PenUtil.class) {
        if (sInstance == null) {
          sInstance = new PenUtil();
        }
      }
    }
    return sInstance;
  }

  public void initialize(Context context) {
    mMinWidth = context.getResources().getInteger(R.integer.pen_min_width);
    mMaxWidth = context.getResources().getInteger(R.integer.pen_max_width);
    mDefaultWidth = context.getResources().getInteger(R.integer.pen_default_width);
    mSeekBarStep = context.getResources().getInteger(R.integer.pen_seek_bar_step);
    mScaledRatio = context.getResources().getInteger(R.integer.pen_scaled_ratio);
    mDashLineColor = ContextCompat.getColor(context, R.color.dash_line);
    Log.d(TAG, "minWidth = " + mMinWidth + ", maxWidth = " + mMaxWidth +
        ", defaultWidth = " + mDefaultWidth + ", seekBarStep = " + mSeekBarStep +
        ", scaledRatio = " + mScaledRatio);
  }

  public int seekBarProgressMax() {
    // The seek bar max covers the full range in whole steps, e.g. min 2, max 20, step 2 gives 9, so
    // progress can reach mMaxWidth. Returns 0 when the range is narrower than one step.
    return (mMaxWidth >= mMinWidth + mSeekBarStep) ? (mMaxWidth - mMinWidth) / mSeekBarStep : 0;
  }

  public int minWidth() {
    return mMinWidth * mScaledRatio;
  }

  public int defaultWidth() {
    return mDefaultWidth * mScaledRatio;
  }

  /**
   * Maps progress to a width: for example, min 2, step 2, ratio 3 and progress 4 give (2 + 4 * 2)
   * * 3 = 30.
   */
  public int penWidthByProgress(int progress) {
    return (mMinWidth + progress * mSeekBarStep) * mScaledRatio;
  }

  /**
   * Reverses penWidthByProgress with integer division: 30 / 3 = 10, then (10 - 2) / 2 = 4. Widths
   * below min plus one step return 0, and a call before initialize throws ArithmeticException
   * because mScaledRatio is still 0.
   */
  public int progressByPenWidth(int penWidth) {
    penWidth /= mScaledRatio;
    return (penWidth >= mMinWidth + mSeekBarStep) ? (penWidth - mMinWidth) / mSeekBarStep : 0;
  }

  public static Paint.Cap penCap() {
    return Paint.Cap.ROUND;
  }

  public int dashLineColor() {
    return mDashLineColor;
  }

  public static Paint.Cap dashLineCap() {
    return Paint.Cap.SQUARE;
  }

  /**
   * Builds a new effect on each call: 10 px drawn, then a 20 px gap, with the pattern starting 1
   * px in.
   */
  public PathEffect dashLinePathEffect() {
    return new DashPathEffect(new float[]{10, 20}, 1);
  }
}
