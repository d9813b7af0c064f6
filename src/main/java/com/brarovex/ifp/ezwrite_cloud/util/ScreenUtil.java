/*
 * Records the display size, density and orientation, and works out a main drawing area with a 16:9
 * shape (9:16 in portrait) that fits inside the screen. initialize must run first, because it
 * creates the start point and sets the orientation and the 16:9 flag, which calcImageHeight and
 * checkPointOffset read through the shared instance. On other shapes, touch points are shifted by
 * the main area's left and top offsets. When scroll sync is on, each change to the start point's y
 * is passed to DataSender as a fraction of the screen height.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;

public class ScreenUtil {

  private static final String TAG = "ScreenUtil";
  private static final int DEFAULT_SCALE = 1;
  //For section capture image height
  private static final float IMAGE_MAX_HEIGHT_RATIO = 0.8f;
  private static final float IMAGE_MIN_HEIGHT_RATIO = 0.15f;

  private int mHeight;
  private int mWidth;
  private int mMainScreenHeight;
  private int mMainScreenWidth;
  private int mDensityDpi;
  private float mScaledDensity;
  private float mDensity;
  /**
   * This is set only to DEFAULT_SCALE, so width(), height() and the main-screen sizes return raw
   * pixels.
   */
  private int mScale;
  private Point mStartPoint;
  private int mScreenOrientation;
  private boolean mIs16To9Screen;
  private int mMainScreenTop;
  private int mMainScreenLeft;

  private volatile static ScreenUtil sInstance = null;

  public static ScreenUtil get() {
    if (sInstance == null) {
      synchronized (PenUtil.class) {
        if (sInstance == null) {
          sInstance = new ScreenUtil();
        }
      }
    }
    return sInstance;
  }

  public void initialize(DisplayMetrics displayMetrics, int screenOrientation) {
    mWidth = displayMetrics.widthPixels;
    mHeight = displayMetrics.heightPixels;

    mMainScreenWidth = mWidth;
    mMainScreenHeight = mHeight;
    mScale = DEFAULT_SCALE;
    mDensity = displayMetrics.density;
    mDensityDpi = displayMetrics.densityDpi;
    mScaledDensity = displayMetrics.scaledDensity;
    mStartPoint = calculateStartPoint();
    mScreenOrientation = screenOrientation;
    mIs16To9Screen = true;
    mMainScreenTop = 0;
    mMainScreenLeft = 0;
    // Width over height decides which side of the main area shrinks. An exact match leaves both
    // sides at full size.
    float ratio = (float) mWidth / mHeight;
    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
      //For 16:9 screen, aspect ratio should be 9/16
      mIs16To9Screen = ratio == 9f / 16f;
      if (ratio > 9f / 16f) {
        // A portrait screen wider than 9:16 keeps its height and sets the main area width to
        // height * 9 / 16.
        mMainScreenWidth = ratio16to9Width(mMainScreenHeight);
      } else if (ratio < 9f / 16f) {
        // A portrait screen narrower than 9:16 keeps its width and sets the main area height to
        // width * 16 / 9; for example, 900 wide gives 1600.
        mMainScreenHeight = ratio9to16Height(mMainScreenWidth);
      }
    } else {
      //For 16:9 screen, aspect ratio should be 16/9
      mIs16To9Screen = ratio == 16f / 9f;
      // A landscape screen wider than 16:9 keeps its height; for example, 2560x1080 gets a main
      // width of 1080 * 16 / 9 = 1920.
      if (ratio > 16f / 9f) {
        mMainScreenWidth = ratio9to16Width(mMainScreenHeight);
      } else if (ratio < 16f / 9f) {
        // A landscape screen narrower than 16:9 keeps its width; for example, 1920x1200 gets a
        // main height of 1920 * 9 / 16 = 1080.
        mMainScreenHeight = ratio16to9Height(mMainScreenWidth);
      }
    }
    Log.d(TAG, String.format("scale: %d, width: %d, height: %d, densityDpi: %d, scaledDensity: %f",
        mScale, mWidth, mHeight, mDensityDpi, mScaledDensity));
  }

  private Point calculateStartPoint() {
    return new Point(0, 0);
  }

  public int width() {
    return mWidth * mScale;
  }

  public int height() {
    return mHeight * mScale;
  }

  public int mainScreenHeight() {
    return mMainScreenHeight * mScale;
  }

  public int mainScreenWidth() {
    return mMainScreenWidth * mScale;
  }

  /**
   * Uses the full screen height, not the main area's: a height of 1080 gives 162 here and 864 from
   * imageMaxHeight.
   */
  public int imageMinHeight() {
    return (int) (mHeight * IMAGE_MIN_HEIGHT_RATIO);
  }

  public int imageMaxHeight() {
    return (int) (mHeight * IMAGE_MAX_HEIGHT_RATIO);
  }

  public static int calcImageMinHeightByDisplayMetrics(DisplayMetrics displayMetrics) {
    return (int) (calcImageHeight(displayMetrics) * IMAGE_MIN_HEIGHT_RATIO);
  }

  public static int calcImageMaxHeightByDisplayMetrics(DisplayMetrics displayMetrics) {
    return (int) (calcImageHeight(displayMetrics) * IMAGE_MAX_HEIGHT_RATIO);
  }

  /**
   * Takes the size from the given metrics but the 16:9 flag and orientation from the singleton, so
   * it relies on initialize having run. It divides before multiplying: landscape 1920x1200 gives
   * 1920 / 16 * 9 = 1080. Screens wider than the target shape fall through and use their own
   * height.
   */
  private static int calcImageHeight(DisplayMetrics displayMetrics) {
    if (!ScreenUtil.get().is16To9Screen()) {
      int width = displayMetrics.widthPixels;
      int height = displayMetrics.heightPixels;
      float ratio = (float) width / height;
      if (ScreenUtil.get().orientation() == Configuration.ORIENTATION_PORTRAIT) {
        //For 16:9 screen, aspect ratio should be 9/16
        if (ratio < 9f / 16f) {
          return width / 9 * 16;
        }
      } else {
        //For 16:9 screen, aspect ratio should be 16/9
        if (ratio < 16f / 9f) {
          return width / 16 * 9;
        }
      }
    }
    return displayMetrics.heightPixels;
  }
  /**
   * Converts a screen touch point into main-area coordinates in place, using the offsets set
   * through setMainScreenLeft and setMainScreenTop.
   */
  public void checkPointOffset(PointF p) {
    if (!is16To9Screen()) {
      //For none 16:9 screen, touch point should decrease topOffset and leftOffset
      p.x -= mainScreenLeft();
      p.y -= mainScreenTop();
    }
  }

  public int scale() {
    return mScale;
  }

  /**
   * Clamps x into 0..mWidth, so -5 becomes 0. This needs initialize to have run first, because
   * mStartPoint is created there.
   */
  public void setStartPointX(int x) {
    x = x < 0 ? 0 : x;
    x = x > mWidth ? mWidth : x;
    Log.i(TAG, "setStartPointX(): x = " + x);
    mStartPoint.x = x;
  }

  public void setStartPointY(int y) {
    y = y < 0 ? 0 : y;
    y = y > mHeight ? mHeight : y;
    mStartPoint.y = y;
    // When scroll sync is on, the clamped y is sent as a fraction of height(); for example, 540 of
    // 1080 sends 0.5.
    if (DataTransferConstant.getInstance().getScrollXSync()) {
      double ratio = (double) y / ScreenUtil.get().height();
      DataSender.getInstance().sendMoveScrollY(ratio);
    }
  }

  public int densityDpi() {
    return mDensityDpi;
  }

  public float scaledDensity() {
    return mScaledDensity;
  }

  public float getDensity() {
    return mDensity;
  }

  public int orientation() {
    return mScreenOrientation;
  }

  public boolean is16To9Screen() {
    return mIs16To9Screen;
  }

  public void setMainScreenLeft(int mainScreenLeft) {
    mMainScreenLeft = mainScreenLeft;
  }

  public void setMainScreenTop(int mainScreenTop) {
    mMainScreenTop = mainScreenTop;
  }

  public int mainScreenTop() {
    return mMainScreenTop;
  }

  public int mainScreenLeft() {
    return mMainScreenLeft;
  }

  private int ratio16to9Height(int width) {
    return (int) (width / 16f * 9f);
  }

  private int ratio16to9Width(int height) {
    return (int) (height / 16f * 9f);
  }

  private int ratio9to16Height(int width) {
    return (int) (width / 9f * 16f);
  }

  private int ratio9to16Width(int height) {
    return (int) (height / 9f * 16f);
  }
}
