/*
 * Sends touch input on the floating drawing overlay to one of several tool states (brush, eraser
 * or crop). It also owns the full-screen bitmap and canvas and passes clear and dual-color
 * requests through. The constructor builds the states and registers itself with the draw view.
 * onCreate must run before clearAll or any drawing, because it creates the canvas and starts the
 * speed delegate. Outside mode 3, the state is picked on ACTION_DOWN and keeps the rest of the
 * gesture. An eraser's up event is replayed 200 ms late through a Handler.
 */
package com.brarovex.ifp.ezwrite_cloud.floating;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.state.AbstractState;
import com.brarovex.ifp.ezwrite_cloud.state.CropState;
import com.brarovex.ifp.ezwrite_cloud.state.EraserState;
import com.brarovex.ifp.ezwrite_cloud.state.FloatBrushState;
import com.brarovex.ifp.ezwrite_cloud.state.NoActionState;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.CropView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;

public class FloatStateHolder extends StateHolder {
    private static final String TAG = "FloatStateHolder";
    private FloatScreenActivity mActivity;
    private FloatBrushState mBrushState;
    private CropState mCropState;
    private AbstractState mCurrentState;
    private ContentCenter mContentCenter;
    private EraserState mEraserState;
    private NoActionState mNoActionState;
    private int mCurrentMode;
    private DrawView mDrawView;
    private SpeedDelegate mSpeedDelegate;

    /**
     * These two fields are non-null exactly while a delayed eraser up is pending, and they are
     * cleared together when it runs or is cancelled.
     */
    private Runnable mEraserUpRunnable = null;
    private Handler mEraserHandler = null;

    /**
     * The content center, the brush, eraser and no-action states, and mode 0 are set here; the
     * crop state and speed delegate exist only through the public constructor.
     */
    private FloatStateHolder(FloatScreenActivity activity, DrawView drawView) {
        this.mActivity = activity;
        mDrawView = drawView;
        drawView.setStateHolder(this);
        mContentCenter = new ContentCenter(null);
        mBrushState = new FloatBrushState(this);
        mEraserState = new EraserState(this, activity);
        mNoActionState = new NoActionState(this);
        mCurrentMode = 0;
    }

    public FloatStateHolder(FloatScreenActivity activity, DrawView drawView, CropView cropView) {
        this(activity, drawView);
        mCropState = new CropState(this, cropView);
        mSpeedDelegate = SpeedDelegate.getInstance();
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 call allocates 8,294,400 bytes; the
     * accelerator is started with the same size.
     */
    public void onCreate(int width, int height) {
        mFullScreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFullScreenCanvas = new Canvas(mFullScreenBitmap);
        mSpeedDelegate.initAccelerator(mActivity, width, height, this);
    }

    public void stopAccelerator() {
        mSpeedDelegate.onDestroy(mActivity);
    }

    @Override
    public Bitmap getCurrentBackground() {
        return mActivity.getScreenBitmap();
    }

    public void onTouchEvent(MotionEvent event) {
        if (getMode() == 3) {
            // screenshot mode: every event goes to the crop state
            mCurrentState = mCropState;
        } else {
            // Outside mode 3, the state is chosen only on ACTION_DOWN; moves and pointer events
            // fall through to whatever state the last down chose.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new down inside the 200 ms window cancels the pending up and is not
                    // forwarded, so the eraser stays current and the touch continues the same
                    // eraser gesture.
                    if (mEraserUpRunnable != null) {
                        mEraserHandler.removeCallbacks(mEraserUpRunnable);
                        mEraserHandler = null;
                        mEraserUpRunnable = null;
                        return;
                    }
                    // The palm check runs first, and the "fist_eraser" analytics event is logged
                    // for both palm and active-pen erasing.
                    if (hasPalmEraser(event) || hasActivePenEraser(event)) {
                        mCurrentState = mEraserState;
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "fist_eraser");
                        FA.logEvent("floating", bundle);
                    } else {
                        // unsupported pen types will treated as normal pen
                        mCurrentState = mBrushState;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // the eraser's up event is delivered 200 ms later
                    if (mCurrentState == mEraserState) {
                        // The event is copied because the framework may reuse the original after
                        // dispatch; the runnable recycles its copy once delivered.
                        final MotionEvent upEvent = MotionEvent.obtain(event);
                        mEraserUpRunnable = () -> {
                            mCurrentState.onTouchEvent(upEvent);
                            upEvent.recycle();
                            mDrawView.invalidate();
                            mEraserUpRunnable = null;
                            mEraserHandler = null;
                        };
                        // new Handler() binds to the looper of the thread that is delivering touch
                        // events, so the delayed up runs on that same thread.
                        mEraserHandler = new Handler();
                        mEraserHandler.postDelayed(mEraserUpRunnable, 200);
                    } else {
                        mCurrentState.onTouchEvent(event);
                        mDrawView.invalidate();
                    }
                    // Up returns here so the shared forward at the end of the method does not
                    // deliver it a second time.
                    return;
            }
        }
        mCurrentState.onTouchEvent(event);
    }

    public boolean isClean() {
        return mContentCenter.isEmpty();
    }

    /**
     * CLEAR mode makes every pixel transparent; the accelerator and pen list are then emptied, and
     * the view is redrawn last so it shows the cleared state.
     */
    public void clearAll() {
        mFullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mSpeedDelegate.cleanAll();
        mContentCenter.clearPenList();
        mDrawView.invalidate();
    }

    public int getDualColor1() {
        return mBrushState.getDualColor1();
    }

    public int getDualColor2() {
        return mBrushState.getDualColor2();
    }

    public void setDualColor1(int color) {
        mBrushState.setDualColor1(color);
    }

    public void setDualColor2(int color) {
        mBrushState.setDualColor2(color);
    }

    /**
     * Only the value 3 (screenshot) is interpreted in this class; every other value means pick a
     * state per gesture.
     */
    public void setMode(int mode) {
        this.mCurrentMode = mode;
    }

    public int getMode() {
        return mCurrentMode;
    }

    /**
     * Mode is not changed here, so following touches stay with the crop state only while getMode()
     * returns 3; otherwise the next ACTION_DOWN replaces it.
     */
    public void initialScreenshotMode() {
        mCurrentState = mCropState;
        mCropState.setToFullscreen();
    }

    /**
     * True only when the device reports an active pen and the eraser state recognises this event
     * as the pen's eraser end.
     */
    private boolean hasActivePenEraser(MotionEvent event) {
        return Utility.hasActivePen() && mEraserState.isActivePenEraser(event);
    }

    /**
     * Palm erasing needs both the stored preference and the eraser state's own test of the event.
     */
    private boolean hasPalmEraser(MotionEvent event) {
        return SharedPreferencesHelper.getFistEraser() && mEraserState.isEraser(event);
    }

    @Override
    public ContentCenter getContentCenter() {
        return mContentCenter;
    }

    @Override
    public View getDrawView() {
        return mDrawView;
    }
}
