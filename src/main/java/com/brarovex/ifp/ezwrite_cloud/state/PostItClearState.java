/*
 * Lets the user drag a dashed stroke over a post-it. Each move copies the touched area of a bitmap
 * onto the post-it canvas, with the target area placed by a matrix. On release, the stroke's
 * bounding box goes to the content center, and the full-screen canvas is rebuilt. setMatrix,
 * setBitmap and setViewArea must be called before the first move, because touchMove uses all three
 * with no null check.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class PostItClearState extends AbstractState {
	private final static String TAG = "PostItClearState";
	private Pen mClearPen;
	/**
	 * Reused for every move: continueStroke writes the changed area into it, and it then serves as
	 * the bitmap source rectangle.
	 */
	private Rect mDirtyRect = new Rect();
	private RectF mViewArea;
	private Matrix mMatrix;
	private Bitmap mBitmap;
	private int mPenColor;
	private int mPenWidth;
	private Paint.Cap mPenStrokeCap;
	private PathEffect mPathEffect;

	public PostItClearState(StateHolder stateHolder) {
		super(stateHolder);
		// The dashed look is read once here, and every touchDown copies these values into a fresh
		// pen.
		mPenColor = PenUtil.get().dashLineColor();
		mPenWidth = PenUtil.get().minWidth();
		mPenStrokeCap = PenUtil.dashLineCap();
		mPathEffect = PenUtil.get().dashLinePathEffect();
	}

	public void setMatrix(Matrix matrix) {
		mMatrix = matrix;
	}

	public void setBitmap(Bitmap bitmap){
		mBitmap = bitmap;
	}

	public void setViewArea(RectF viewArea) {
		mViewArea = viewArea;
	}

	@Override
	protected void touchDown(MotionEvent event) {
		int index = event.getActionIndex();
		float x = event.getX(index);
		float y = event.getY(index);

		// Each gesture gets its own pen, so touchMove and touchUp act only on the current stroke.
		// A move or up event with no prior down would reach a null pen.
		mClearPen = new Pen();
		mClearPen.setPaintColor(mPenColor);
		mClearPen.setPaintWidth(mPenWidth);
		mClearPen.setPaintStrokeCap(mPenStrokeCap);
		mClearPen.setPathEffect(mPathEffect);
		mClearPen.startStroke(x, y);
	}

	@Override
	protected void touchMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		mClearPen.continueStroke(x, y, mDirtyRect);
		mClearPen.drawCreatingPath(mStateHolder.getFullScreenCanvas());

		// Only the copy of the dirty rect is clamped and mapped; the unclamped mDirtyRect stays
		// the source area of drawBitmap.
		RectF drawRectF = new RectF(mDirtyRect);
		adjustDrawRect(drawRectF);
		RectF dstRectF = new RectF();
		Rect dstRect = new Rect();
		mMatrix.mapRect(dstRectF,drawRectF);
		Utility.convertRectFToRect(dstRectF, dstRect);
		Canvas canvas = PostItActivity.getCanvas();
		canvas.drawBitmap(mBitmap, mDirtyRect, dstRect, mClearPen.getPaint());
	}

	/**
	 * Clamps only the horizontal edges into 0..view width, in place. With a width of 800, left -10
	 * and right 900 become 0 and 800, and top and bottom are left unchanged.
	 */
	private void adjustDrawRect(RectF rectF){
		if (rectF.left < 0){
			rectF.left = 0;
		}
		if (rectF.right < 0){
			rectF.right = 0;
		}
		if (rectF.left > mViewArea.width()){
			rectF.left = mViewArea.width();
		}
		if (rectF.right > mViewArea.width()){
			rectF.right = mViewArea.width();
		}
	}

	@Override
	protected void touchUp(MotionEvent event) {
		RectF refresh = new RectF();
		// The bounds cover the whole stroke from down to up, not just the last segment.
		mClearPen.computeBounds(refresh);
		// Deletes parts of the path.
		ContentCenter contentCenter = mStateHolder.getContentCenter();
		contentCenter.clearPath(refresh);
		// Wiping the canvas to transparent first keeps cleared strokes from staying visible under
		// the redraw.
		mStateHolder.getFullScreenCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
		contentCenter.redrawAll(mStateHolder.getFullScreenCanvas());
	}
}
