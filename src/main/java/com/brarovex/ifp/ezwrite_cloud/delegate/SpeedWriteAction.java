package com.brarovex.ifp.ezwrite_cloud.delegate;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One vendor's way of drawing strokes and the eraser straight to the screen, past the view
 * system. While a stroke or an eraser gesture runs the accelerator is locked (forceLock); the
 * first down locks it and the final up unlocks it again, however many pointers joined in between.
 */
public abstract class SpeedWriteAction {
    /**
     * Set from the first down to the final up of one gesture, so extra pointers or a repeated call
     * do not lock again.
     */
    private final AtomicBoolean mLocked = new AtomicBoolean(false);

    public abstract void down(int pid, Paint paint, float x, float y);

    public abstract void move(Path path, int pid, Rect dirtyRect);

    public abstract void pointerUp(Path path, int pid, Rect dirtyRect);

    public abstract void up(Path path, int pid, Rect dirtyRect);

    public abstract void setCoveredBitmap(Bitmap bitmap, Rect coveredRegionRect);

    public abstract void eraserDown(float x, float y, Bitmap bitmap);

    public abstract void eraserMove(float x, float y);

    public abstract void eraserUp();

    public abstract void redrawAll(StateHolder currentState);

    public abstract void setWindowRect(Rect rect);

    public abstract void onDestroy();

    /** Drops what the accelerator shows; an action without a screen copy of its own has nothing to drop. */
    public void cleanAll() {
    }

    /** Locks the accelerator for the gesture that starts now, once. */
    protected void accelerateLocker() {
        // Only the call that flips the flag from false to true locks, so a second finger's down
        // inside the same gesture leaves the lock as it is.
        if (mLocked.compareAndSet(false, true)) {
            forceLock();
        }
    }

    /** Ends the gesture's lock; a second call without a new lock does nothing. */
    protected void accelerateUnlock() {
        // Does nothing unless the flag is set, so an unlock with no lock before it never reaches
        // forceUnlock.
        if (mLocked.get()) {
            forceUnlock();
        }
    }

    /**
     * An override must call super. Otherwise the flag is never cleared, and every later
     * accelerateLocker call skips forceLock.
     */
    public void forceLock() {
        mLocked.set(true);
    }

    public void forceUnlock() {
        mLocked.set(false);
    }
}
