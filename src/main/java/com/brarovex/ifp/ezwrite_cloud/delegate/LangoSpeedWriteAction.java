/*
 * Draws strokes and eraser moves into a screen-sized cache bitmap and pushes only the changed
 * rectangles to the accelerated drawing surface. Finished strokes are also written to the state
 * holder's full-screen canvas, and the whole cache is then refreshed on the surface. When the
 * split-screen docked side is 3 or 4, every input coordinate is shifted by mOffset along x or y,
 * so view coordinates line up with screen coordinates. redrawAll rebuilds the cache on a
 * background thread. The rebuilt cache holds the background, the unselected visible draw items,
 * and the full-screen drawing. Pen events follow the order down, move, then pointerUp or up, and
 * eraser events follow eraserDown, eraserMove, then eraserUp.
 */
package com.brarovex.ifp.ezwrite_cloud.delegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.MainStateHolder;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.IWindowManager;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.xbh.whiteboard.AccelerateDraw;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LangoSpeedWriteAction extends SpeedWriteAction {
    private static final String TAG = "LangoSpeedWriteAction";
    private AccelerateDraw mAccelerateDraw;
    /**
     * Used as the point id for the eraser in setLoadPoint.
     */
    private static final int ERASER_ID = 0;
    // 最大Pen数量
    private static final int MAX_PEN_COUNT = 10;
    /**
     * Holds one Paint copy per pointer id. A copy is added in down and removed in pointerUp, so
     * move calls for unknown ids are ignored.
     */
    private SparseArray<Paint> mPaints;
    private int mScreenWidthPixels;
    private int mScreenHeightPixels;
    /**
     * Screen-sized cache that all pen and eraser drawing goes into. Regions of it are then sent to
     * the surface.
     */
    private Canvas mCacheCanvas;
    private Bitmap mCacheBitmap;
    /**
     * Holds the eraser footprint from the previous event. It is null outside an erase gesture, and
     * eraserMove and eraserUp do nothing while it is null.
     */
    private Rect mCacheRect = null;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * Merges repeated redraw requests so that queued messages cause only one redraw.
     */
    private AtomicBoolean misNeedRedraw = new AtomicBoolean(false);

    private float mEraserHalfWidth;
    private float mEraserHalfHeight;
    private Bitmap mBackgroundBitmap;
    private StateHolder mStateHolder;
    /**
     * Starts at -1, so no offset is applied until resetCurrentSide reads the real side.
     */
    private AtomicInteger mDockedStackSide = new AtomicInteger(-1);
    private Bitmap mDrawItemBitmap;
    private Bitmap mCurrEraserBitmap;
    /**
     * Holds the screen size minus the draw view size along the docked axis. A 1920-pixel display
     * with a 1440-pixel view gives 480.
     */
    private float mOffset = 0;
    public LangoSpeedWriteAction(int screenWidthPixels, int screenHeightPixels, StateHolder state) {
        mScreenWidthPixels = screenWidthPixels;
        mScreenHeightPixels = screenHeightPixels;
        mAccelerateDraw = AccelerateDraw.getInstance();
        mAccelerateDraw.accelerateInit(screenWidthPixels, screenHeightPixels);
        mCacheBitmap = Bitmap.createBitmap(screenWidthPixels, screenHeightPixels, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas(mCacheBitmap);
        mPaints = new SparseArray<>();
        mStateHolder = state;
        redrawAll(state);
    }
    /**
     * 处理Down事件。
     *
     * @param pid   手势id
     * @param paint 画笔paint
     * @param x     x坐标
     * @param y     y坐标
     */
    @Override
    public void down(int pid, Paint paint, float x, float y) {
        // 按分屏停靠位置（3 / 4）平移坐标
        int side = mDockedStackSide.get();
        // Any side other than 3 or 4, including -1, leaves the coordinates unchanged.
        switch (side) {
            case 4:
                y += mOffset;
                break;
            case 3:
                x += mOffset;
                break;
        }
        // 为每个手势保存一份Paint副本
        mPaints.put(pid, new Paint(paint));
        accelerateLocker();
        mAccelerateDraw.setLoadPoint(pid, x, y);
    }


    /**
     * 处理Move事件。
     *
     * @param path      路径
     * @param pid       手势id
     * @param dirtyRect 刷新矩形
     */
    @Override
    public void move(Path path, int pid, Rect dirtyRect) {
        Paint paint = mPaints.get(pid);
        if (paint == null) {
            return;
        }
        Path translatedPath = path;
        Rect translatedRect = dirtyRect;
        int side = mDockedStackSide.get();
        switch (side) {
            case 4:
                // The path and rectangle are copied before shifting, so the caller's objects are
                // left untouched. On side 3 with offset 480, dirtyRect (10,10,50,50) becomes
                // (490,10,530,50).
                translatedPath = new Path(path);
                translatedPath.offset(0, mOffset);
                translatedRect = new Rect(dirtyRect);
                translatedRect.offset(0, (int) mOffset);
                break;
            case 3:
                translatedPath = new Path(path);
                translatedPath.offset(mOffset, 0);
                translatedRect = new Rect(dirtyRect);
                translatedRect.offset((int) mOffset, 0);
                break;
        }

        mCacheCanvas.drawPath(translatedPath, paint);
        // Only the dirty area of the cache is pushed to the surface.
        mAccelerateDraw.refreshAccelerateDraw(translatedRect.left, translatedRect.top, translatedRect.width(), translatedRect.height(), mCacheBitmap);
    }

    /**
     * 处理PointerUp事件。
     *
     * @param path      路径
     * @param pid       手势id
     * @param dirtyRect 刷新矩形
     */
    @Override
    public void pointerUp(Path path, int pid, Rect dirtyRect) {
            Paint paint = mPaints.get(pid);
            if (paint == null) {
                return;
            }
            // The full-screen canvas gets the path without the offset, because it is in view
            // coordinates. The cache gets the shifted path through move. The whole surface is then
            // refreshed, and the paint is removed last so any later move calls for this id are
            // ignored.
            mStateHolder.getFullScreenCanvas().drawPath(path, paint);
            move(path, pid, dirtyRect);
            requestCacheDraw();
            mPaints.remove(pid);
    }


    @Override
    public void up(Path path, int pid, Rect dirtyRect) {
            // up is pointerUp followed by releasing the lock taken in down.
            pointerUp(path, pid, dirtyRect);
            accelerateUnlock();
    }


    @Override
    public void setCoveredBitmap(Bitmap bitmap, Rect coveredRegionRect) {
    }

    @Override
    public void eraserDown(float x, float y, Bitmap bitmap) {
        int side = mDockedStackSide.get();
        switch (side) {
            case 4:
                y += mOffset;
                break;
            case 3:
                x += mOffset;
                break;
        }
        mCurrEraserBitmap = bitmap;
        // A right shift halves the size rounding down, so a width of 41 gives 20.
        mEraserHalfWidth = bitmap.getWidth() >> 1;
        mEraserHalfHeight = bitmap.getHeight() >> 1;
        mCacheRect = new Rect((int) (x - mEraserHalfWidth),
                (int) (y - mEraserHalfHeight), (int) (x + mEraserHalfWidth), (int) (y + mEraserHalfHeight));
        mAccelerateDraw.setLoadPoint(ERASER_ID, x, y);
        accelerateLocker();
    }

    @Override
    public void eraserMove(float x, float y) {
        if (mCacheRect == null) {
            return;
        }

        int side = mDockedStackSide.get();
        switch (side) {
            case 4:
                y += mOffset;
                break;
            case 3:
                x += mOffset;
                break;
        }

        // dstRect is the new eraser footprint, centred on the shifted point.
        Rect dstRect = new Rect((int) (x - mEraserHalfWidth), (int) (y - mEraserHalfHeight),
                (int) (x + mEraserHalfWidth), (int) (y + mEraserHalfHeight));
        // The area covering both the old and the new footprint is first restored from the
        // background, removing ink there. The eraser image is then drawn at the new position.
        cleanRectCanvas(mCacheCanvas, mCacheRect, dstRect);
        mCacheCanvas.drawBitmap(mCurrEraserBitmap, null, dstRect, null);  // 画擦除bitmap
        // getRefreshRect changes mCacheRect itself into the clamped union. Old (100,100,140,140)
        // and new (110,100,150,140) give (100,100,150,140), which is refreshed before mCacheRect
        // is replaced.
        getRefreshRect(mCacheRect, dstRect);
        mAccelerateDraw.refreshAccelerateDraw(mCacheRect.left, mCacheRect.top, mCacheRect.width(), mCacheRect.height(), mCacheBitmap);
        mCacheRect = dstRect;
    }

    @Override
    public void eraserUp() {
        if (mCacheRect == null) {
            return;
        }
        // 清除最后的擦除bitmap
        cleanRectCanvas(mCacheCanvas, mCacheRect, null);
        getRefreshRect(mCacheRect, null);
        mAccelerateDraw.refreshAccelerateDraw(mCacheRect.left, mCacheRect.top, mCacheRect.width(), mCacheRect.height(), mCacheBitmap);
        requestCacheDraw();
        accelerateUnlock();
        mCacheRect = null;
    }

    @Override
    public void forceLock() {
        super.forceLock();
        mAccelerateDraw.startAccelerateDraw();
    }

    @Override
    public void forceUnlock() {
        super.forceUnlock();
        mAccelerateDraw.stopAccelerateDraw();
    }

    @Override
    public void setWindowRect(Rect rect) {
        // The rect argument is not used. Docking is read again and the cache is rebuilt for the
        // current state.
        resetCurrentSide();
        redrawAll(mStateHolder);
    }

    @Override
    public void onDestroy() {
        mAccelerateDraw.stopAccelerateDraw();
        mAccelerateDraw.accelerateDeInit();
        if (mHandlerThread != null){
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            mHandlerThread = null;
        }
    }

    @Override
    public void cleanAll() {
        Bitmap bitmap = Bitmap.createBitmap(mScreenWidthPixels, mScreenHeightPixels, Bitmap.Config.ARGB_8888);
        mAccelerateDraw.getActivityBitmap(bitmap);
        Bitmap background = getCurrentBackground();
        // The cache is reset to the combined background when one exists, and otherwise cleared to
        // transparent.
        if (background != null && !background.isRecycled()) {
            mCacheCanvas.drawBitmap(background, 0, 0, null);
        } else {
            // 只清除canvas里保存的数据
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    public void redrawAll(StateHolder currentState) {
        // The handler is built once and closes over the state passed on this first call. Later
        // calls only set the flag and queue another message.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("redrawAllThread");
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (currentState == null) return;
                    if (!misNeedRedraw.compareAndSet(true, false)) return;
                    // The docking side is refreshed on the redraw thread before the offsets are
                    // used.
                    resetCurrentSide();
                    forceRedraw(currentState);
                }
            };
        }
        misNeedRedraw.set(true);
        mHandler.sendEmptyMessage(0);
    }

    private void forceRedraw(StateHolder currentState) {
        // 仅在主界面模式下绘制DrawItemView
        ArrayList<DrawItemView> drawItemViewList = null;
        // Draw items are only collected for a MainStateHolder in mode 0. Other states redraw
        // without them.
        if (currentState instanceof MainStateHolder) {
            MainStateHolder mainStateHolder = (MainStateHolder) currentState;
            int mode = mainStateHolder.getMode();
            if (mode == 0) {
                drawItemViewList = mainStateHolder.getCurrentPage().getDrawItemViewList();
            }
        }
        // The background must be stored and combined before cleanAll, which reads it through
        // getCurrentBackground.
        mBackgroundBitmap = currentState.getCurrentBackground();
        redrawBackground(drawItemViewList);

        cleanAll();
        int side = mDockedStackSide.get();
        float offsetX = 0;
        float offsetY = 0;
        switch (side) {
            case 4:
                offsetY = mOffset;
                break;
            case 3:
                offsetX = mOffset;
                break;
        }
        // The full-screen drawing is drawn over the background at the docking offset.
        mCacheCanvas.drawBitmap(currentState.getFullScreenBitmap(), offsetX, offsetY, null);
    }

    /**
     * mOffset changes only for sides 3 and 4. For other sides the old value stays, but every
     * caller ignores it.
     */
    private int resetCurrentSide() {
        int side = IWindowManager.getDockedStackSide();
        mDockedStackSide.set(side);
        switch (side) {
            case 3:
                mOffset = Resources.getSystem().getDisplayMetrics().widthPixels - mStateHolder.getDrawView().getWidth();
                break;
            case 4:
                mOffset = Resources.getSystem().getDisplayMetrics().heightPixels - mStateHolder.getDrawView().getHeight();
                break;
        }
        return side;
    }


        // 在同一个画布绘制背景Bitmap和DrawItemBitmap
    public void redrawBackground(ArrayList<DrawItemView> list) {
        mDrawItemBitmap = null;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            int side = mDockedStackSide.get();
            int left = 0;
            int top = 0;
            switch (side) {
                case 3:
                    // Side 3 aligns the background to the right edge and side 4 to the bottom. A
                    // 1920 display with a 1440 background gives left 480.
                    left = width - mBackgroundBitmap.getWidth();
                    break;
                case 4:
                    top = height - mBackgroundBitmap.getHeight();
                    break;
            }
            //按分屏停靠位置对齐背景
            canvas.drawBitmap(mBackgroundBitmap, left, top, null);
        }
        if (list != null && !list.isEmpty()) {
            // The list is iterated over a shallow copy, so changes to the original list during the
            // loop do not affect it.
            ArrayList<DrawItemView> cloneList = (ArrayList<DrawItemView>) list.clone();
            int size = cloneList.size();
            for (int k = 0; k < size; k++) {
                DrawItemView dv = cloneList.get(k);
                View view = dv.getView();
                if (!dv.getIsSelect() && view.getVisibility() == View.VISIBLE) {
                    Rect src = new Rect();
                    RectF dst = new RectF();
                    Bitmap drawItemBitmap = Utility.getDrawItemBitmap(dv, src, dst);
                    if (drawItemBitmap != null) {
                        // Each item is rotated about the centre of its destination. Save and
                        // restore keep one item's rotation from applying to the next.
                        canvas.save();
                        canvas.rotate(dv.getDegrees(), dst.centerX(), dst.centerY());
                        canvas.drawBitmap(drawItemBitmap, src, dst, null);
                        canvas.restore();
                    }
                }
            }
        }
        mDrawItemBitmap = bitmap;
    }

    private void requestCacheDraw() {
        // Sends the whole cache, because the rect is null, while holding this object's lock.
        synchronized (this){
                mAccelerateDraw.refreshSurface(null, mCacheBitmap);
        }
    }

    /**
     * Returns the combined bitmap whenever a background exists, and null when there is none, even
     * if mDrawItemBitmap is set.
     */
    private Bitmap getCurrentBackground() {
        Bitmap background = null;
        if (mBackgroundBitmap != null){
            background = mBackgroundBitmap;
            if (mDrawItemBitmap != null) {
                background = mDrawItemBitmap; // mDrawItemBitmap + mBackgroundBitmap
            }
        }
        return background;
    }

    /**
     * Restores background pixels inside oldRect only, or inside the closed path joining both
     * rectangles, and clears to transparent when there is no background. The background is drawn
     * at (0,0) so its pixels line up with the screen, and restore removes the clip afterwards.
     */
    private void cleanRectCanvas(Canvas canvas, Rect oldRect, Rect dstRect) {
        Bitmap background = getCurrentBackground();
        canvas.save();
        // 剪裁区域
        if (dstRect == null) {
            canvas.clipRect(oldRect);
        } else {
            canvas.clipPath(Utility.getClosePath(oldRect, dstRect));
        }
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        } else {
            // 只清除canvas里保存的数据
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        canvas.restore();
    }

    // 合并新旧矩形作为刷新区域，并限制在屏幕范围内
    private void getRefreshRect(Rect oldRect, Rect dstRect) {
        if (oldRect == null) {
            return;
        }
        if (dstRect != null) {
            oldRect.union(dstRect);
        }
        oldRect.left = Math.max(oldRect.left, 0);
        oldRect.top = Math.max(oldRect.top, 0);
        oldRect.right = Math.min(oldRect.right, mScreenWidthPixels);
        oldRect.bottom = Math.min(oldRect.bottom, mScreenHeightPixels);
    }
}
