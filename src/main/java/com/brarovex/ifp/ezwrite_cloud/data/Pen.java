/*
 * Records one freehand stroke as a smoothed quadratic path and draws it. startStroke resets both
 * paths and anchors them at the first touch, each continueStroke appends one curve segment, and
 * endStroke appends the closing one. mPath holds the whole stroke while mCreatingPath holds only
 * the newest segment. Each call also fills a caller-supplied Rect with that segment's bounds and
 * logs the raw point twice, as PointF and as SOPoint. In brush mode drawPath paints a list of
 * separate paths, each with its own width, instead of mPath.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.artifex.solib.SOPoint;
import com.brarovex.ifp.ezwrite_cloud.util.DirtyRects;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RectUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

public class Pen {
    private String mPathId;
    protected Paint mPaint;
    /**
     * mCreatingPath is rebuilt from scratch on every continue/end call, so drawCreatingPath paints
     * only the latest segment; after startStroke it is empty.
     */
    protected Path mPath, mCreatingPath;
    private boolean mIsRecognize, mIsBrush;
    /**
     * Previous raw touch point and the midpoint where the last segment ended; a new segment starts
     * at the stored midpoint and bends through the stored touch point.
     */
    protected float mPreviousX, mPreviousY, mLastMidX, mLastMidY;
    private ArrayList<PointF> mPoints;
    /**
     * Same positions as mPoints, but tagged with type 0 for the stroke start and 1 for every later
     * point.
     */
    private ArrayList<SOPoint> mSOPoints;
    /**
     * Parallel lists: the width at index i is applied to the path at index i in drawPath.
     */
    private ArrayList<Path> mBrushList;
    private ArrayList<Float> mBrushWidthList;
    protected int mPointerId;
    protected float mPreTouchSize;



    public Pen(){
        // The id is 32 random bits written in base 36.
        this(new BigInteger(32, new Random()).toString(36));
    }

    public Pen(String aPathId){
        mPathId = aPathId;
        mPath = new Path();
        mCreatingPath = new Path();
        mPoints = new ArrayList<>();
        mSOPoints =  new ArrayList<>();
        initPaint();
        mIsRecognize = false;
        mIsBrush = false;
        mBrushList = new ArrayList<>();
        mBrushWidthList = new ArrayList<>();
    }


    protected void initPaint(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(PenUtil.get().minWidth());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public String getPathId() {
        return mPathId;
    }

    public void setPreTouchSize(float preTouchSize) {
        mPreTouchSize = preTouchSize;
    }

    /**
     * Must be called before continueStroke or endStroke, since those read the previous and
     * midpoint fields set here.
     */
    public void startStroke(float x0, float y0) {
        mPath.reset();
        mCreatingPath.reset();
        mPreviousX = x0;
        mPreviousY = y0;
        mLastMidX = x0;
        mLastMidY = y0;
        mPath.moveTo(round(x0), round(y0)); //新的pen新的path新的起始點
        savePoint(x0, y0);

        savePoint(x0, y0, 0); //only for so need
    }

    protected void savePoint(float x, float y) {
        mPoints.add(new PointF(x, y));
    }

    protected void savePoint(float x, float y, int type) {
        mSOPoints.add(new SOPoint(x, y, type));
    }

    /**
     * Example: previous point (10,10), last midpoint (5,5), new point (20,30) gives midpoint
     * (15,20), so the segment runs from (5,5) through control (10,10) to (15,20).
     */
    public void continueStroke(float x, float y, Rect rect) {
        //讓path quadTo: 控制點:mPreviousX, mPreviousY; 終點:(x+mPreviousX)/2 (y+mPreviousY)/2
        float midX = (mPreviousX + x) / 2;
        float midY = (mPreviousY + y) / 2;

        mCreatingPath.reset();
        mCreatingPath.moveTo(round(mLastMidX), round(mLastMidY));//從上次middle
        mCreatingPath.quadTo(round(mPreviousX), round(mPreviousY), round(midX), round(midY));//經上次destination點,到現在的middle
        mPath.quadTo(round(mPreviousX), round(mPreviousY), round(midX), round(midY));//經上次destination點,到現在的middle

        // The rect is overwritten, not unioned, with the box of the three points truncated to int,
        // then widened by half the stroke width because the path alone has no thickness.
        RectUtil.pointsToRect(rect,
                (int)mLastMidX, (int)mLastMidY,
                (int)mPreviousX, (int)mPreviousY, (int)midX, (int)midY);

        RectUtil.expandBound(mPaint.getStrokeWidth()/2, rect); //加上線寬

        // Updated only after the segment is built, because the segment needs the old values.
        mPreviousX = x;
        mPreviousY = y;
        mLastMidX = midX;
        mLastMidY = midY;
        savePoint(x, y);

        savePoint(x, y, 1); //only for so need
    }


    /**
     * The stroke ends at the midpoint between the previous and final points, not at (x, y) itself;
     * rect may be null to skip bounds.
     */
    public void endStroke(float x, float y, Rect rect){
        float midX = (mPreviousX + x) / 2;  //不需要mLastXY, 直接endpoint_x +mPreX /2
        float midY = (mPreviousY + y) / 2;

        mCreatingPath.reset();
        mCreatingPath.moveTo(round(mLastMidX), round(mLastMidY));//從上次middle
        // Unlike continueStroke, these coordinates are not rounded.
        mCreatingPath.quadTo(mPreviousX, mPreviousY, midX, midY);

        if (rect != null) {
            RectUtil.pointsToRect(rect,
                    (int)mLastMidX, (int)mLastMidY,
                    (int)mPreviousX, (int)mPreviousY, (int)midX, (int)midY);
            RectUtil.expandBound(mPaint.getStrokeWidth()/2, rect); //加上線寬
        }

        mPath.quadTo(mPreviousX, mPreviousY, midX, midY);
        mPreviousX = x;
        mPreviousY = y;

        savePoint(x, y);

        savePoint(x, y, 1); //only for so need

    }

    public void drawPath(Canvas canvas){
        // Needs mBrushWidthList to have at least as many entries as mBrushList, or get(i) throws.
        if(mIsBrush){
            for(int i = 0; i < mBrushList.size(); i++){
                // Leaves the paint at the last brush width once the loop ends.
                setPaintWidth(mBrushWidthList.get(i));
                canvas.drawPath(mBrushList.get(i), mPaint);
            }
        }else{
            canvas.drawPath(mPath, mPaint);
        }
    }

    public void drawCreatingPath(Canvas canvas){
        canvas.drawPath(mCreatingPath, mPaint);
    }

    public void computeBounds(android.graphics.RectF bounds){
        mPath.computeBounds(bounds, false); //不包線寬
    }

    /**
     * True only when all four corners of the path's bounds, without stroke width, lie inside
     * dirtyRects.
     */
    public boolean isInPolygon(DirtyRects dirtyRects){ //選取筆畫框用: 四個角都在框內
        RectF bound = new RectF();
        mPath.computeBounds(bound, false);
        return (dirtyRects.contains((int)bound.left, (int)bound.top)
                && dirtyRects.contains((int)bound.left, (int)bound.bottom)
                && dirtyRects.contains((int)bound.right, (int)bound.top)
                && dirtyRects.contains((int)bound.right, (int)bound.bottom));
    }

    public int getPointCount() {
        return mPoints.size();
    }

    public  PointF get(int index) {
        return mPoints.get(index);
    }

    public ArrayList<SOPoint> getSOPoints() { return mSOPoints; }

    public void setPaintWidth(float width){
        mPaint.setStrokeWidth(width);
    }

    public float getPaintWidth(){
        return mPaint.getStrokeWidth();
    }

    public void setPaintColor(int color){
        mPaint.setColor(color);
    }

    public int getPaintColor() {
        return mPaint.getColor();
    }

    public void setPaintStrokeCap(Paint.Cap cap) {
        mPaint.setStrokeCap(cap);
    }

    /**
     * Moves only mPath; point lists and brush paths need transformPoints and transformBrush.
     */
    public void transform(Matrix matrix){
        mPath.transform(matrix);
    }

    /**
     * Shifts only mPoints; mSOPoints and the paths stay where they are.
     */
    public void transformPoints(float dx, float dy) {
        for (PointF point : mPoints) {
            point.set (point.x + dx, point.y + dy);
        }
    }

    public void setPathEffect(PathEffect pathEffect){
        mPaint.setPathEffect(pathEffect);
    }

    public void setIsRecognize(boolean value){
        mIsRecognize = value;
    }

    public boolean getIsRecognize(){
        return mIsRecognize;
    }

    public Path getPath(){
        return mPath;
    }

    public Path getCreatingPath() {
        return mCreatingPath;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public Rect getInvalidateRect(){
        RectF rectF = new RectF();
        computeBounds(rectF);
        Rect rect = new Rect();
        Utility.convertRectFToRect(rectF, rect);
        // Widens by the full stroke width on each side, not half as the stroke methods do.
        float w = getPaintWidth();
        rect.left -= w;
        rect.top -= w;
        rect.right += w;
        rect.bottom += w;
        return rect;
    }

    public void setIsBrush(){
        mIsBrush = true;
    }

    protected void addBrush(Path shape){
        mBrushList.add(shape);
    }

    protected void addBrushWidth(float width){
        mBrushWidthList.add(width);
    }

    public boolean getIsBrush(){
        return mIsBrush;
    }

    public void transformBrush(Matrix matrix){
        for (Path shape : mBrushList){
            shape.transform(matrix);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here.
     */
    public void setBrushList(ArrayList<Path> brushList){
        mBrushList = brushList;
    }

    public void setBrushWidthList(ArrayList<Float> width){
        mBrushWidthList = width;
    }

    public ArrayList<Path> getBrushList(){
        return mBrushList;
    }

    public ArrayList<Float> getBrushWidthList(){
        return mBrushWidthList;
    }

    // rounds to the nearest 0, 0.5 or 1 step
    protected float round(float number) {
        // The fraction after truncation picks the step: 12.2 gives 12, 12.5 gives 12.5, 12.8 gives
        // 13.
        float listNumber = (int)number;
        float temp = (float)(number-listNumber);
        float result;
        if (temp <= 0.3) {
            result = listNumber + 0;
        } else if (temp < 0.7) {
            result = listNumber + 0.5f;
        } else {
            result = listNumber + 1;
        }
        return result;
    }

    public float getPreviousX(){
        return mPreviousX;
    }

    public float getPreviousY(){
        return mPreviousY;
    }

    @Override
    public Object clone() {
        // The previous and midpoint fields are not copied and stay 0 in the copy.
        Pen newObj = new Pen(mPathId);
        newObj.mPath = new Path(mPath);
        newObj.mCreatingPath = new Path(mCreatingPath);
        // The Paint is shared, so color or width changes on the copy also change the original.
        newObj.mPaint = mPaint;
        // The list is copied but its PointF objects are shared, so transformPoints on either pen
        // moves both.
        newObj.mPoints = (ArrayList<PointF>)mPoints.clone();
        newObj.mSOPoints = (ArrayList<SOPoint>)mSOPoints.clone();
        newObj.mIsBrush = mIsBrush;
        newObj.mIsRecognize = mIsRecognize;
        newObj.mPreTouchSize = mPreTouchSize;

        for(Path path : mBrushList){
            // Brush paths are deep-copied, unlike the point lists.
            newObj.mBrushList.add(new Path(path));
        }
        newObj.mBrushWidthList = (ArrayList<Float>)mBrushWidthList.clone();
        return newObj;
    }
}
