/*
 * Erases strokes under a rectangular eraser that follows one pointer. isEraser or
 * isActivePenEraser must set the eraser size before touchDown, because that size scales both the
 * eraser image and every erased rectangle. During a move, the area between the previous and
 * current point is either cleared on the full-screen canvas here or handed to SpeedDelegate, and
 * the covered rectangles build up in mDirtyRects. On touchUp, the content center splits strokes
 * against those rectangles, and the screen is redrawn from what remains into a fresh bitmap.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.util.BitmapUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DirtyRects;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class EraserState extends AbstractState {

    private static final String TAG = EraserState.class.getSimpleName();

    /**
     * Last handled pointer position; fistEraserMove and collectDirtyRects measure the step from
     * here, so it is updated only after both have run.
     */
    private float mPrevPointX;
    private float mPrevPointY;

    /**
     * Half-width and half-height of the eraser: each rectangle reaches this far on each side of
     * the point, and the image is scaled to twice these values.
     */
    private float mEraserWidth;
    private float mEraserHeight;
    private Bitmap mEraserBitmap;
    private Bitmap mCurrentEraser;
    private SpeedDelegate mSpeedDelegate;
    private DirtyRects mDirtyRects;
    private Rect mLastRect;  // Record the last rect where eraser had moved to.

    // fist eraser
    private float mMinHeight;
    private float mMaxHeight;
    private float mRatio;
    /**
     * Fixed eraser height for an active pen eraser, read from a dimension resource.
     */
    private float mActivePenHeight;

    public EraserState(StateHolder stateHolder, Context context) {
        super(stateHolder);

        mEraserBitmap = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.ic_eraser);
        mSpeedDelegate = SpeedDelegate.getInstance();

        // fist eraser
        DeviceUtil deviceUtil = DeviceUtil.getInstance();
        mMinHeight = deviceUtil.getFistEraserMinSize();
        mMaxHeight = deviceUtil.getFistEraserMaxSize();
        mRatio = deviceUtil.getFistEraserRatio();
        mActivePenHeight = context.getResources().getDimension(
            R.dimen.active_pen_eraser_size);

        mDirtyRects = new DirtyRects();
    }

    @Override
    protected void touchDown(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        PointF point = new PointF(event.getX(actionIndex), event.getY(actionIndex));
        ScreenUtil.get().checkPointOffset(point);

        // The image is rescaled on each touchDown so it matches the size set by the latest
        // isEraser or isActivePenEraser call.
        mCurrentEraser = Bitmap.createScaledBitmap(
            mEraserBitmap, (int) mEraserWidth * 2, (int) mEraserHeight * 2, false);

        // In invalidate mode this state clears the full-screen canvas itself; otherwise
        // SpeedDelegate receives the point and the scaled image.
        if (mSpeedDelegate.isInvalidateViewWhenDrawing()) {
            fistEraserDown(point.x, point.y);
        } else {
            mSpeedDelegate.setEraserDown(point.x, point.y, mCurrentEraser);
        }

        EzLog.d(TAG, "mCurrentEraser width: " + mCurrentEraser.getWidth()
            + ", mCurrentEraser height: " + mCurrentEraser.getHeight());

        mPrevPointX = point.x;
        mPrevPointY = point.y;
    }

    /**
     * Only the eraser rectangle at the down point is invalidated; nothing is cleared until the
     * first move.
     */
    private void fistEraserDown(float x, float y) {
        mStateHolder.getDrawView().invalidate(
            (int) (x - mEraserWidth),
            (int) (y - mEraserHeight),
            (int) (x + mEraserWidth),
            (int) (y + mEraserHeight)
        );
    }

    @Override
    protected void touchMove(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        PointF point = new PointF(event.getX(actionIndex), event.getY(actionIndex));
        ScreenUtil.get().checkPointOffset(point);
        collectDirtyRects((int) point.x, (int) point.y);

        if (mSpeedDelegate.isInvalidateViewWhenDrawing()) {
            fistEraserMove(point.x, point.y);
        } else {
            mSpeedDelegate.setEraserMove(point.x, point.y);
        }
        mPrevPointX = point.x;
        mPrevPointY = point.y;
    }

    private void fistEraserMove(float x, float y) {
        Rect prevRect = new Rect(
            (int) (mPrevPointX - mEraserWidth),
            (int) (mPrevPointY - mEraserHeight),
            (int) (mPrevPointX + mEraserWidth),
            (int) (mPrevPointY + mEraserHeight)
        );

        Rect rect = new Rect(
            (int) (x - mEraserWidth),
            (int) (y - mEraserHeight),
            (int) (x + mEraserWidth),
            (int) (y + mEraserHeight)
        );

        Canvas fullScreenCanvas = mStateHolder.getFullScreenCanvas();
        fullScreenCanvas.save();
        // Clearing is confined to a path built from the previous and current rectangles; save and
        // restore drop that clip so the eraser image drawn next is not clipped.
        fullScreenCanvas.clipPath(Utility.getClosePath(prevRect, rect));
        fullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        fullScreenCanvas.restore();
        fullScreenCanvas.drawBitmap(mCurrentEraser, null, rect, null);

        mStateHolder.getDrawView().invalidate();
    }

    @Override
    protected void touchUp(MotionEvent event) {
        ContentCenter contentCenter = mStateHolder.getContentCenter();
        // Strokes are split against the collected rectangles first, so the redraw below holds only
        // what the content center keeps.
        contentCenter.splitPens(mDirtyRects);

        Bitmap bitmap = mStateHolder.getFullScreenBitmap();
        Bitmap newScreenBitmap = Bitmap.createBitmap(
            bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas newScreenCanvas = new Canvas(newScreenBitmap);
        newScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        contentCenter.redrawAll(newScreenCanvas);
        // The redrawn bitmap replaces the state holder's canvas and bitmap, so later drawing lands
        // on the erased content.
        mStateHolder.reset(newScreenCanvas, newScreenBitmap);

        SpeedDelegate.getInstance().redrawAll(mStateHolder);
        mSpeedDelegate.setEraserUp();
        // Clearing the rects and mLastRect ends the gesture; otherwise the next erase would also
        // split strokes against areas from this one.
        mDirtyRects.clear();
        mLastRect = null;

        mStateHolder.getDrawView().invalidate();
    }

    private void collectDirtyRects(int x, int y)
    {
        float dx = mPrevPointX - x;
        float dy = mPrevPointY - y;
        float distance = (float)Math.sqrt(dx * dx + dy * dy);

        // A step longer than the eraser width is filled with in-between rectangles so no gap is
        // left. Example: width 10, step from (0,0) to (25,0): distance 25 gives xCount 3, and
        // rects are centered at x 0, 8 and 16 after the int cast, plus the one at 25 below.
        if (distance > mEraserWidth) {
            int xCount = (int) (distance / mEraserWidth) + 1;
            float dxPrev = x - mPrevPointX;
            float dyPrev = y - mPrevPointY;
            float xPrev = mPrevPointX;
            float yPrev = mPrevPointY;

            for (int count = 0; count < xCount; count++) {
                Rect aDirtyRect = createRect((int) xPrev, (int) yPrev);
                mDirtyRects.addRect(aDirtyRect);

                xPrev = xPrev + (dxPrev / (float) xCount);
                yPrev = yPrev + (dyPrev / (float) xCount);
            }
        }

        // Add the rect at the current point unless it equals the last one
        Rect aDirtyRect = createRect(x, y);
        // Rect.equals(null) is false, so the first point of a gesture is added, and a pointer that
        // stays still adds its rect only once.
        if (!aDirtyRect.equals(mLastRect)) {
            mDirtyRects.addRect(aDirtyRect);
        }
        mLastRect = aDirtyRect;
    }

    private Rect createRect(int x, int y) {
        return new Rect(
            x - (int) mEraserWidth,
            y - (int) mEraserHeight,
            x + (int) mEraserWidth,
            y + (int) mEraserHeight
        );
    }

    public boolean isEraser(MotionEvent event) {
        float touchMajor = event.getTouchMajor();
        EzLog.d(TAG, "isEraser touchMajor :  " + touchMajor + " Fist : " + mMinHeight);
        // Contacts no larger than the minimum fist size are not an eraser. Above it, height is
        // touchMajor times the ratio, capped at the maximum, and width is 0.66 of height. Example:
        // touchMajor 100, ratio 0.5, max 80 gives height 50 and width 33.
        if (touchMajor <= mMinHeight) {
            return false;
        }

        mEraserHeight = touchMajor * mRatio;
        mEraserHeight = Math.min(mEraserHeight, mMaxHeight);
        mEraserWidth = mEraserHeight * 0.66F;
        EzLog.d(TAG, String.format("fist eraser width=%d, height=%d",
            (int) mEraserWidth, (int) mEraserHeight));

        return true;
    }

    public boolean isActivePenEraser(MotionEvent event) {
        if (!ActivePenService.isActivePenEraser(event)) {
            return false;
        }

        // An active pen eraser uses the fixed resource height instead of contact size, with the
        // same 0.66 width ratio.
        mEraserHeight = mActivePenHeight;
        mEraserWidth = mEraserHeight * 0.66F;
        return true;
    }
}
