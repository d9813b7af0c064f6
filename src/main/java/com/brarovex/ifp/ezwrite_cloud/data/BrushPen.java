/*
 * Draws a variable-width brush stroke on Android. continueStroke turns each touch point into one
 * quadratic segment in mCreatingPath. One of the drawBrushPath overloads then splits that segment
 * into up to MAX_CHANGE pieces, with widths that step from mPreTouchSize toward the new touch
 * size, and records each piece and its width. The View variant draws each piece and invalidates
 * the view. The SpeedDelegate variant turns each piece into a filled outline, reports it with its
 * dirty rect and appends it to mPath, which drawPath can redraw later.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.util.RectUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.privevel.BrushUtil.BrushService;

public class BrushPen extends Pen {

    private static final String TAG = "BrushPen";
    /**
     * Upper limit on how many sub-segments one stroke step is split into, so a large size jump
     * costs at most 15 pieces.
     */
    private static final int MAX_CHANGE = 15;
    private Path mTempPath;
    /**
     * Copy of mPaint without a path effect, used only to turn a centre-line piece into its filled
     * outline.
     */
    private Paint mFillPaint;

    public BrushPen(int pointerId) {
        super();
        mPointerId = pointerId;
    }

    @Override
    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// FILL, STROKE, FILL_AND_STROKE
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.NORMAL));

        // Built after mPaint is fully set up so it inherits anti-aliasing, round joins and caps,
        // and the blur filter.
        mFillPaint = new Paint(mPaint);
        mFillPaint.setPathEffect(null);
    }

    @Override
    public void setPaintColor(int color) {
        super.setPaintColor(color);
        // Kept in step with the base paint so filled outlines use the same colour as stroked
        // pieces.
        mFillPaint.setColor(color);
    }

    @Override
    public void continueStroke(float x, float y, Rect dirtyRect) {
        // calculate the mid point
        float midX = (mPreviousX + x) / 2;
        float midY = (mPreviousY + y) / 2;

        // Reset so mCreatingPath holds only the newest segment, which the drawBrush and drawLine
        // methods measure and split.
        mCreatingPath.reset();
        mCreatingPath.moveTo(round(mLastMidX), round(mLastMidY));
        mCreatingPath.quadTo(round(mPreviousX), round(mPreviousY), round(midX), round(midY));

        // A quadratic curve stays inside the triangle of its start, control and end points, so
        // these three points bound it. Half the stroke and rounding are covered by expanding by
        // the stroke width plus 1.
        RectUtil.pointsToRect(dirtyRect, (int) mLastMidX, (int) mLastMidY, (int) mPreviousX, (int) mPreviousY, (int) midX, (int) midY);
        RectUtil.expandBound(mPaint.getStrokeWidth() + 1, dirtyRect);

        // remember the current point and mid point for the next segment
        mPreviousX = x;
        mPreviousY = y;
        mLastMidX = midX;
        mLastMidY = midY;

        savePoint(x, y);
        savePoint(x, y, 1);
    }

    @Override
    public void drawPath(Canvas canvas) {
        if (getIsBrush()) {
            // Style is switched to STROKE and left that way, because the recorded pieces are
            // centre lines that need stroking at their own widths.
            mPaint.setStyle(Paint.Style.STROKE);
            int num = getBrushList().size();
            for (int i = 0; i < num; i++) {
                setPaintWidth(getBrushWidthList().get(i));
                canvas.drawPath(getBrushList().get(i), mPaint);
            }
        } else {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public Rect getInvalidateRect() {
        RectF rectF = new RectF();
        // While a piece is pending in mTempPath, only its bounds are invalidated. Otherwise the
        // bounds of the whole stroke are used.
        if (mTempPath == null) {
            computeBounds(rectF);
        } else {
            mTempPath.computeBounds(rectF, false);
        }
        Rect rect = new Rect();
        Utility.convertRectFToRect(rectF, rect);
        // The bounds are padded by the current paint width on every side to cover the stroke edge
        // and blur.
        float width = getPaintWidth();
        rect.left -= width;
        rect.top -= width;
        rect.right += width;
        rect.bottom += width;
        return rect;
    }
    
    public void drawBrushPath(float cx, float cy, float cTouchSize, View view, Canvas canvas) {
        int change;
        float movingTouchSize;
        float movingTouchSizeForOrdinary;
        BrushService brushService = new BrushService();

        change = (int) brushService.getTouchSizeCha(cx, cy, cTouchSize, mPreviousX, mPreviousY, mPreTouchSize);
        movingTouchSize = brushService.getTouchSizeForDistance(cx, cy, cTouchSize, mPreviousX, mPreviousY, mPreTouchSize);

        // Despite the name, this is the number of pieces. For example, a change of 40 gives 15
        // pieces, and a change of 1 or less falls through to a single drawLine.
        movingTouchSizeForOrdinary = Math.min(change, MAX_CHANGE);

        setPaintWidth(movingTouchSize);

        if(movingTouchSizeForOrdinary > 1){
            //画粗笔
            drawBrush(movingTouchSize, view, canvas, (int) movingTouchSizeForOrdinary);
        }else{
            drawLine(movingTouchSize, view, canvas);
        }
    }

    private void drawBrush(float movingTouchSize, View view, Canvas canvas, int radio) {
        float preTouchSize = mPreTouchSize;
        float previousTouch = mPreTouchSize;
        // Width step per piece. For example, mPreTouchSize 10, target 4 and 3 pieces give a step
        // of 2, so the pieces get widths 10, 8 and 6.
        float changeTouch = (previousTouch - movingTouchSize) / radio;
        PathMeasure pathMeasure = new PathMeasure(mCreatingPath, false);
        float pathLength = pathMeasure.getLength();
        float distance = pathLength / radio;
        int count = 1;

        while (count <= radio) {
            float startDistance = (count - 1) * distance;
            float stopDistance = distance * (count);
            Path path = new Path();
            pathMeasure.getSegment(startDistance, stopDistance, path, true);
            addBrush(path);
            addBrushWidth(preTouchSize);
            setPaintWidth(preTouchSize);
            drawCreatingPath(canvas);
            // Updated inside the loop, so after the loop mPreTouchSize holds the width of the last
            // piece drawn.
            setPreTouchSize(preTouchSize);
            view.invalidate();
            preTouchSize -= changeTouch;
            count++;
        }
    }

    private void drawLine(float movingTouchSize, View view, Canvas canvas) {
        PathMeasure pathMeasure = new PathMeasure(mCreatingPath, false);
        float pathLength = pathMeasure.getLength();
        Path path = new Path();
        pathMeasure.getSegment(0, pathLength, path, true);
        addBrush(path);
        // The piece is recorded at the old width, and mPreTouchSize then moves to the new size for
        // the next step.
        addBrushWidth(mPreTouchSize);
        drawCreatingPath(canvas);
        setPreTouchSize(movingTouchSize);
        view.invalidate();
    }

    public void drawBrushPath(float cx, float cy, float cTouchSize, SpeedDelegate speedDelegate) {
        BrushService brushService = new BrushService();

        int change = (int) brushService.getTouchSizeCha(cx, cy, cTouchSize, mPreviousX, mPreviousY, mPreTouchSize);
        // Unlike the View overload, the raw touch size cTouchSize is used as the target width.
        int movingTouchSizeForOrdinary = Math.min(change, MAX_CHANGE);

        if (movingTouchSizeForOrdinary > 1) {
            drawBrush(cTouchSize, cx, cy, speedDelegate, (int) movingTouchSizeForOrdinary);
        } else {
            drawLine(cTouchSize, cx, cy, speedDelegate);
        }
    }

    protected void drawBrush(float movingTouchSize, float px, float py, SpeedDelegate speedDelegate, int radio) {

        float preTouchSize = mPreTouchSize;
        float previousTouch = mPreTouchSize;
        float changeTouch = (previousTouch - movingTouchSize) / radio;

        PathMeasure pathMeasure = new PathMeasure(mCreatingPath, false);
        float pathLength = pathMeasure.getLength();
        float distance = pathLength / radio;
        float startDistance = 0;
        float stopDistance = distance;
        // Walks along the segment in steps of length/radio. For example, length 30 with 3 pieces
        // starts pieces at 0, 10 and 20. A zero-length segment adds nothing.
        while (startDistance < pathLength) {
            Path path = new Path();
            pathMeasure.getSegment(startDistance, stopDistance, path, true);
            addBrush(path);
            addBrushWidth(preTouchSize);
            Path fillPath = getFillPath(preTouchSize, path);
            // Set before getInvalidateRect so the reported rect covers only this piece.
            mTempPath = fillPath;
            setPreTouchSize(preTouchSize);
            preTouchSize -= changeTouch;

            speedDelegate.onPenMove(fillPath, getPointerId(), getInvalidateRect());
            mPath.addPath(fillPath);
            // Cleared after each piece so later getInvalidateRect calls fall back to the whole
            // stroke. The delegate must finish using fillPath inside onPenMove, because the same
            // object is reset here.
            if (mTempPath != null) {
                mTempPath.reset();
                mTempPath = null;
            }

            startDistance = stopDistance;
            stopDistance += distance;
        }
    }

    protected void drawLine(float movingTouchSize, float px, float py, SpeedDelegate speedDelegate) {
        PathMeasure pathMeasure = new PathMeasure(mCreatingPath, false);
        float pathLength = pathMeasure.getLength();
        Path path = new Path();
        pathMeasure.getSegment(0, pathLength, path, true);
        Path fillPath = getFillPath(mPreTouchSize, path);
        mTempPath = fillPath;
        addBrush(path);
        addBrushWidth(mPreTouchSize);

        setPreTouchSize(movingTouchSize);
        mPath.addPath(fillPath);
        speedDelegate.onPenMove(fillPath, getPointerId(), getInvalidateRect());
        if (mTempPath != null) {
            mTempPath.reset();
            mTempPath = null;
        }
    }

    private Path getFillPath(float preTouchSize, Path path) {
        Path fillPath = new Path();
        mFillPaint.setStrokeWidth(preTouchSize);
        // Paint.getFillPath turns the stroke of the given width into an outline, so mPath holds
        // filled shapes rather than centre lines.
        mFillPaint.getFillPath(path, fillPath);
        fillPath.close();
        return fillPath;
    }

    private int getPointerId() {
        return mPointerId;
    }
}
