/*
 * Forwards pen and eraser events to a shared accelerator singleton, and pushes the full-screen
 * drawing and background to it on a background thread. The constructor configures the accelerator
 * and opens its overlay, then schedules a first redraw. Every stroke or eraser gesture calls the
 * inherited accelerateLocker on its down event and accelerateUnlock on its up event, so each down
 * must be followed by its matching up. redrawAll can be called many times, but misNeedRedraw
 * merges pending requests into one redraw. onDestroy closes the overlay and stops the redraw
 * thread.
 */
package com.brarovex.ifp.ezwrite_cloud.delegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.renvivex.easinote.accelerator.FBWriterAccelerator;

import java.util.concurrent.atomic.AtomicBoolean;

public class CvteSpeedWriteAction extends SpeedWriteAction {
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private AtomicBoolean misNeedRedraw = new AtomicBoolean(false);
    private FBWriterAccelerator mFBWriterAccelerator =  FBWriterAccelerator.getInstance();
    private StateHolder mStateHolder;
    public CvteSpeedWriteAction(AppCompatActivity activity, int screenWidthPixels, int screenHeightPixels, StateHolder state, int screenOrientation) {
        mFBWriterAccelerator.forbidSystemUnlock(activity, activity.getClass().getName());
        mFBWriterAccelerator.onCreateWithCompress(activity, screenWidthPixels, screenHeightPixels, screenOrientation);
        mFBWriterAccelerator.setUseTransparentBackground(true);
        mFBWriterAccelerator.enableHwCursorMode(true);
        mFBWriterAccelerator.openOverlay();
        mStateHolder = state;
        redrawAll(state);
    }



    @Override
    public void down(int pid, Paint paint, float x, float y) {
        accelerateLocker();
        mFBWriterAccelerator.down(pid, paint);
    }

    @Override
    public void move(Path path, int pid, Rect dirtyRect) {
        mFBWriterAccelerator.move(path, pid, dirtyRect);
    }

    @Override
    public void pointerUp(Path path, int pid, Rect dirtyRect) {
        // The last segment is passed to move before pointerUp, so the final piece of the path is
        // drawn before the pointer is finished.
        mFBWriterAccelerator.move(path, pid, dirtyRect);
        mFBWriterAccelerator.pointerUp(path, pid);
    }

    @Override
    public void up(Path path, int pid, Rect dirtyRect) {
        mFBWriterAccelerator.move(path, pid, dirtyRect);

        mFBWriterAccelerator.up(path, pid);
        accelerateUnlock();
    }

    /**
     * Left empty; covered bitmaps are not passed to this accelerator.
     */
    @Override
    public void setCoveredBitmap(Bitmap bitmap, Rect coveredRegionRect) {
    }

    @Override
    public void eraserDown(float x, float y, Bitmap bitmap) {
        accelerateLocker();
        mFBWriterAccelerator.setEraserBitmap(bitmap);
        // The eraser is centred using half its bitmap size, rounded down by integer division: a
        // 41x30 bitmap gives 20 and 15.
        mFBWriterAccelerator.eraserDown(x,y, (int) (bitmap.getWidth()/2), (int) (bitmap.getHeight()/2));
    }

    @Override
    public void eraserMove(float x, float y) {
        mFBWriterAccelerator.eraserMove(x,y);
    }

    @Override
    public void eraserUp() {
        // An empty Region is passed at the end of an erase.
        mFBWriterAccelerator.eraserUp(new Region());
        accelerateUnlock();
    }


    @Override
    public void redrawAll(StateHolder currentState) {
        // The thread and handler are created on the first call only, and the handler keeps the
        // currentState given on that call.
        if (mHandlerThread == null){
            mHandlerThread = new HandlerThread("redrawAllThread");
            mHandlerThread.start();
            //定义处理重绘的Handler
            mHandler = new Handler(mHandlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if (currentState == null) return;
                    // Each call queues its own message, and only the first message to clear the
                    // flag redraws. Three calls made before the thread runs give one redraw.
                    if (!misNeedRedraw.compareAndSet(true, false)) return;
                    //获取全屏Bitmap
                    Bitmap fullScreenBitmap = currentState.getFullScreenBitmap();
                    //设置给加速器
                    mFBWriterAccelerator.setBitmap(fullScreenBitmap);
                    //获取背景图
                    Bitmap bg = currentState.getCurrentBackground();
                    // Without a background, the full-screen bitmap has already been set but the
                    // background backup is skipped.
                    if (bg == null) return;
                    //重置加速器的背景Bitmap
                    Bitmap backgroundBitmap = Bitmap.createBitmap(fullScreenBitmap.getWidth(), fullScreenBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas backgroundBitmapCanvas = new Canvas(backgroundBitmap);
                    backgroundBitmapCanvas.drawBitmap(bg, 0, 0, null);
                    //使用Bitmap重置
                    mFBWriterAccelerator.backupBGBitmap(backgroundBitmap);
                }
            };
        }
        misNeedRedraw.set(true);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void forceUnlock() {
        // Releases the inherited lock first, then clears whatever the overlay still shows.
        super.forceUnlock();
        mFBWriterAccelerator.clearOverlay();
    }

    @Override
    public void setWindowRect(Rect rect){
        mFBWriterAccelerator.setWindowRect(rect);
    }

    @Override
    public void onDestroy() {
        mFBWriterAccelerator.closeOverlay();
        mFBWriterAccelerator.onDestroy();
        // Setting the field to null lets a later redrawAll start a new thread.
        if (mHandlerThread != null){
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            mHandlerThread = null;
        }
    }
}
