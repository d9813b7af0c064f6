package com.brarovex.ifp.ezwrite_cloud.delegate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;

/**
 * Passes strokes, the eraser and redraws on to the panel's write accelerator, picked by
 * DeviceUtil's accelerator type. Without one (or when the vendor library cannot start) every call
 * is a no-op and isInvalidateViewWhenDrawing is true: the states then draw into the full-screen
 * bitmap and the draw view shows it.
 */
public class SpeedDelegate {
    private static final String TAG = "SpeedDelegate";
    private static volatile SpeedDelegate sInstance;

    private volatile SpeedWriteAction mAction;
    /** The activity the current action was started for; only it may destroy the action. */
    private Activity mOwner;

    /**
     * Double-checked locking. Volatile makes other threads see the instance only once it is fully
     * constructed.
     */
    public static SpeedDelegate getInstance() {
        if (sInstance == null) {
            synchronized (SpeedDelegate.class) {
                if (sInstance == null) {
                    sInstance = new SpeedDelegate();
                }
            }
        }
        return sInstance;
    }

    private SpeedDelegate() {
    }

    public void initAccelerator(AppCompatActivity activity, int width, int height, StateHolder state) {
        // Uses the display's current rotation.
        initAccelerator(activity, width, height, state,
                activity.getWindowManager().getDefaultDisplay().getRotation());
    }

    /**
     * Starts the accelerator for a screen of width x height drawn by state; a running one is
     * destroyed first, so a size or rotation change starts afresh.
     */
    public synchronized void initAccelerator(AppCompatActivity activity, int width, int height,
                                             StateHolder state, int rotation) {
        // The old action is unlocked and destroyed before a new one is made, so only one runs at a
        // time.
        destroyAction();
        try {
            switch (DeviceUtil.getInstance().getAcceleratorType()) {
                case DeviceUtil.ACCELERATOR_CVTE:
                    mAction = new CvteSpeedWriteAction(activity, width, height, state, rotation);
                    break;
                case DeviceUtil.ACCELERATOR_LANGO:
                    mAction = new LangoSpeedWriteAction(width, height, state);
                    break;
                default:
                    mAction = null;
                    break;
            }
        } catch (RuntimeException | LinkageError e) {
            // The vendor library is missing or failed: the view draws instead.
            EzLog.w(TAG, "accelerator unavailable, drawing in the view", null);
            mAction = null;
        }
        // An owner is kept only while an action runs.
        mOwner = mAction == null ? null : activity;
    }

    /** Stops the accelerator if activity started it; another activity's accelerator keeps running. */
    public synchronized void onDestroy(Activity activity) {
        // A different activity leaves the action running. A screen closing after another opened
        // therefore does not stop the newer screen's accelerator.
        if (mAction != null && (mOwner == null || mOwner == activity)) {
            destroyAction();
        }
    }

    private void destroyAction() {
        // The fields are cleared before teardown, so unsynchronized callers read null and skip the
        // action being destroyed.
        SpeedWriteAction action = mAction;
        mAction = null;
        mOwner = null;
        if (action != null) {
            // Unlocked before onDestroy, so no lock is left held by a destroyed action.
            action.accelerateUnlock();
            action.onDestroy();
        }
    }

    /** True when strokes have to be drawn into the full-screen bitmap and the view invalidated. */
    public boolean isInvalidateViewWhenDrawing() {
        return mAction == null;
    }

    public void redrawAll(StateHolder stateHolder) {
        // Each call reads mAction once. A concurrent destroyAction cannot null it between the
        // check and the call, which is why the draw calls need no lock.
        SpeedWriteAction action = mAction;
        if (action != null) action.redrawAll(stateHolder);
    }

    public void cleanAll() {
        SpeedWriteAction action = mAction;
        if (action != null) action.cleanAll();
    }

    public void onPenDown(int pid, Paint paint, float x, float y) {
        SpeedWriteAction action = mAction;
        if (action != null) action.down(pid, paint, x, y);
    }

    public void onPenMove(Path path, int pid, Rect dirtyRect) {
        SpeedWriteAction action = mAction;
        if (action != null) action.move(path, pid, dirtyRect);
    }

    public void onPointerUp(Path path, int pid, Rect dirtyRect) {
        SpeedWriteAction action = mAction;
        if (action != null) action.pointerUp(path, pid, dirtyRect);
    }

    public void onPenUp(Path path, int pid, Rect dirtyRect) {
        SpeedWriteAction action = mAction;
        if (action != null) action.up(path, pid, dirtyRect);
    }

    public void setEraserDown(float x, float y, Bitmap eraser) {
        SpeedWriteAction action = mAction;
        if (action != null) action.eraserDown(x, y, eraser);
    }

    public void setEraserMove(float x, float y) {
        SpeedWriteAction action = mAction;
        if (action != null) action.eraserMove(x, y);
    }

    public void setEraserUp() {
        SpeedWriteAction action = mAction;
        if (action != null) action.eraserUp();
    }

    public void setWindowRect(Rect rect) {
        SpeedWriteAction action = mAction;
        if (action != null) action.setWindowRect(rect);
    }

    /** Releases the lock of a gesture whose up reached no stroke (e.g. a pointer that was ignored). */
    public void unLockScreen() {
        SpeedWriteAction action = mAction;
        if (action != null) action.accelerateUnlock();
    }
}
