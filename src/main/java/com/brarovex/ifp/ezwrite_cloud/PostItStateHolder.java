/*
 * Keeps a transparent full-screen bitmap for the post-it drawing view and redraws or wipes it from
 * a ContentCenter. The constructor links the view to this holder and builds the brush and clear
 * states. onCreate must run before redraw or clearAll, because it creates the bitmap and canvas
 * that both states are handed and that both methods draw on.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.panel.PostItClearPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PostItPenPanel;
import com.brarovex.ifp.ezwrite_cloud.state.PostItBrushState;
import com.brarovex.ifp.ezwrite_cloud.state.PostItClearState;
import com.brarovex.ifp.ezwrite_cloud.view.PostItDrawView;

public class PostItStateHolder extends StateHolder {

	private static final String TAG = "PostItStateHolder";

	private ContentCenter mContentCenter;

	private PostItDrawView mPostItDrawView;
	private PostItBrushState mBrushState;
	private PostItClearState mClearState;

	public PostItStateHolder(PostItDrawView drawView, PostItPenPanel penPanel, PostItClearPanel clearPanel) {
		// Delegating first ensures mBrushState exists before the panels receive it.
		this(drawView);
		penPanel.add(mBrushState);
		clearPanel.add(mBrushState);
	}
	public PostItStateHolder(PostItDrawView drawView) {
		mPostItDrawView = drawView;
		mPostItDrawView.setStateHolder(this);
		mContentCenter = new ContentCenter(null);

		mBrushState = new PostItBrushState(this);
		mClearState = new PostItClearState(this);
	}

	public void onCreate(int width, int height) {
		// Width and height must be positive or createBitmap throws; at 4 bytes per pixel, a
		// 1920×1080 bitmap takes about 8.3 MB.
		mFullScreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mFullScreenCanvas = new Canvas(mFullScreenBitmap);
		mPostItDrawView.init(mBrushState, mClearState);

		mBrushState.setBitmap(mFullScreenBitmap);
		mClearState.setBitmap(mFullScreenBitmap);
	}

	public void redraw() {
		// CLEAR mode zeroes every pixel, so strokes are replayed onto a blank layer instead of
		// over the old ones.
		mFullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mContentCenter.redrawAll(mFullScreenCanvas);
		mPostItDrawView.invalidate();
	}
	public void clearAll() {
		mFullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mContentCenter.clearPenList();
		mPostItDrawView.invalidate();
	}

	@Override
	public ContentCenter getContentCenter() {
		return mContentCenter;
	}

	public void setContentCenter(ContentCenter contentCenter) {
		mContentCenter = contentCenter;
	}

	@Override
	public View getDrawView() {
		return mPostItDrawView;
	}

	@Override
	public Bitmap getCurrentBackground() {
		return null;
	}


}
