/*
 * Selection tool for strokes. One touch either grabs the current group (when inside mGroupRectF),
 * grabs a stroke under the finger, or starts a dashed lasso whose bounds pick a group on release.
 * Grabbed content then follows the finger, and a second finger switches to pinch scaling in steps
 * of 10%. Each local change is sent through DataSender. Remote messages, which come through the
 * static handler, rotate or remoteSelected, act on mDuoModeRectF, kept apart from the local
 * mGroupRectF. mIsRecognizing blocks all touch input from a RECOGNIZE message until 500 ms after
 * deleteCurrentSelect.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.DiagramWidget;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainStateHolder;
import com.brarovex.ifp.ezwrite_cloud.MessageCode;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectState extends AbstractState {
	private static final String TAG = "SelectState";
	/**
	 * Static and replaced by each new instance in initHandler. Messages run on the looper of the
	 * thread that built this state.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Handler mHandler;

	/**
	 * Phase tags sent with scale requests; scale() matches remote messages against them.
	 */
	private final String TOUCH_DOWN = "touch_down";
	private final String TOUCH_MOVE = "touch_move";
	private final String TOUCH_UP = "touch_up";
	protected MainStateHolder mStateHolder;
	private DiagramWidget mDiagramWidget;
	/**
	 * mGroupRectF is the frame of the local selection, and null means nothing is selected.
	 * mDuoModeRectF is the frame of the remotely driven selection.
	 */
	private RectF mGroupRectF, mDuoModeRectF;
	private Rect mDirtyRect;
	private int mPenColor;
	private int mPenWidth;
	private Paint.Cap mPenStrokeCap;
	private PathEffect mPathEffect;
	private boolean mIsGroupDetect;
	private boolean mIsPathDetect;
	private boolean mIsScale;
	/**
	 * Finger distance at the last applied scale step; it is 0 until the first two-finger move
	 * measures it.
	 */
	private int mPreviousDistance;
	/**
	 * Last offset-corrected single-touch point. Move deltas are measured from it.
	 */
	private float mPreviousX;
	private float mPreviousY;
	private Pen mSelectPen;
	private boolean mIsRecognizing = false;

	public SelectState(MainStateHolder stateHolder, DiagramWidget widgets) {
		super(stateHolder);
		mStateHolder = stateHolder;
		mDiagramWidget = widgets;
		mDirtyRect = new Rect();
		mPenColor = PenUtil.get().dashLineColor();
		mPenWidth = PenUtil.get().minWidth();
		mPenStrokeCap = PenUtil.get().dashLineCap();
		mPathEffect = PenUtil.get().dashLinePathEffect();
		mGroupRectF = null;
		initHandler();
	}

	/**
	 * With no group, the next touchDown runs path detection instead of a group hit test.
	 */
	public void initial() {
		mGroupRectF = null;
	}

	@Override
	protected void touchDown(MotionEvent event) {
		if (mIsRecognizing) {
			return;
		}
		mStateHolder.getCurrentPage().setDrawItemViewState(false, true, false);

		// Two pointers: the pivot is set to the current group frame and the scale start is sent.
		// touchMove then applies the steps.
		if (event.getPointerCount() == 2) {
			EzLog.d(TAG, "scale path");
			mIsScale = true;
			ContentCenter contentCenter = mStateHolder.getContentCenter();
			contentCenter.setCenter(mGroupRectF);
			DataSender.getInstance().sendScaleRequest(MessageCode.SELECT_SCALE_DATA, contentCenter.getPenGroup(), TOUCH_DOWN, 0);
		} else {
			mIsScale = false;

			PointF newPoint = new PointF(event.getX(), event.getY());
			// The point is corrected in place before being stored, and every later delta uses
			// corrected points.
			ScreenUtil.get().checkPointOffset(newPoint);
			mPreviousX = newPoint.x;
			mPreviousY = newPoint.y;


			// No selection: detect a stroke. Inside the frame: grab the group. Outside: drop the
			// selection and detect a stroke at this point.
			if (mGroupRectF == null) {
				detectPath(event);
			} else {
				mIsGroupDetect = mGroupRectF.contains(mPreviousX, mPreviousY);
				if (mIsGroupDetect) {
					EzLog.d(TAG, "detect group");
				} else {
					mGroupRectF = null;
					detectPath(event);
				}
			}
		}
	}

	@Override
	protected void touchPointerDown(MotionEvent event) {
		// A second finger goes through touchDown again, where the pointer count of 2 picks the
		// scale branch.
		touchDown(event);
	}

	/**
	 * Uses the action index, so the coordinates are those of the pointer that just went down.
	 */
	private void onNewPen(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
		PointF point = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
		ScreenUtil.get().checkPointOffset(point);
		mSelectPen = new Pen();
		mSelectPen.setPaintColor(mPenColor);
		mSelectPen.setPaintWidth(mPenWidth);
		mSelectPen.setPaintStrokeCap(mPenStrokeCap);
		mSelectPen.setPathEffect(mPathEffect);
		mSelectPen.startStroke(point.x, point.y);
	}

	@Override
	protected void touchMove(MotionEvent event) {
		if (mIsRecognizing) {
			return;
		}

		if (event.getPointerCount() == 2) {
			PointF pointF1 = new PointF(event.getX(0), event.getY(0));
			ScreenUtil.get().checkPointOffset(pointF1);
			PointF pointF2 = new PointF(event.getX(1), event.getY(1));
			ScreenUtil.get().checkPointOffset(pointF2);
			// Euclidean distance cut to an int. Fingers at (0,0) and (300,400) give 500.
			int distance = (int) Math.sqrt(Math.pow((pointF2.x - pointF1.x), 2) + Math.pow((pointF2.y - pointF1.y), 2));
			if (mPreviousDistance == 0) {
				mPreviousDistance = distance;
			} else {
				// A dead band of 20 px: from 500, a move to 521 scales by 1.1 and makes 521 the
				// new reference, while 515 changes nothing.
				if ((distance - mPreviousDistance) > 20) {
					EzLog.d(TAG, "scale up");
					ContentCenter contentCenter = mStateHolder.getContentCenter();
					mGroupRectF = contentCenter.scale(mGroupRectF, 1.1f);
					mPreviousDistance = distance;
					DataSender.getInstance().sendScaleRequest(MessageCode.SELECT_SCALE_DATA, contentCenter.getPenGroup(), TOUCH_MOVE, 1.1f);
				} else if ((mPreviousDistance - distance) > 20) {
					EzLog.d(TAG, "scale down");
					ContentCenter contentCenter = mStateHolder.getContentCenter();
					mGroupRectF = contentCenter.scale(mGroupRectF, 0.9f);
					mPreviousDistance = distance;
					DataSender.getInstance().sendScaleRequest(MessageCode.SELECT_SCALE_DATA, contentCenter.getPenGroup(), TOUCH_MOVE, 0.9f);
				}
				// Runs on every two-finger move after the first, even when no step was applied.
				redrawCanvas();
			}
		} else {
			// After a pinch, one remaining finger does nothing until the next touchDown resets
			// mIsScale.
			if (!mIsScale) {
				PointF newPoint = new PointF(event.getX(), event.getY());
				ScreenUtil.get().checkPointOffset(newPoint);
				ContentCenter contentCenter = mStateHolder.getContentCenter();
				// Nothing grabbed means a lasso is being drawn, so only the dashed path grows.
				if (!mIsGroupDetect && !mIsPathDetect) {
					EzLog.d(TAG, "draw line to select");
					mSelectPen.continueStroke(newPoint.x, newPoint.y, mDirtyRect);
					mSelectPen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
				} else {
					EzLog.d(TAG, "move paths");
					// Content is moved by the delta since the last point, and that same delta is
					// sent. Only then is the reference updated, or the next delta would
					// double-count.
					contentCenter.move(newPoint.x - mPreviousX, newPoint.y - mPreviousY);
					redrawCanvas();
					DataSender.getInstance().sendMoveRequest(MessageCode.SELECT_MOVE_DATA, contentCenter.getPenGroup(), newPoint.x - mPreviousX, newPoint.y - mPreviousY);
					mPreviousX = newPoint.x;
					mPreviousY = newPoint.y;
				}
			}
		}
		mStateHolder.getDrawView().invalidate();
	}

	@Override
	protected void touchPointerUp(MotionEvent event) {
		if (mIsRecognizing) {
			return;
		}

		// Lifting one of two fingers ends the gesture through touchUp, with mIsScale still true,
		// and logs a scale event.
		touchUp(event);
		Bundle bundle = new Bundle();
		bundle.putString("action", "scale");
		bundle.putString("type", "line");
		FA.logEvent("select", bundle);
	}

	@Override
	protected void touchUp(MotionEvent event) {
		if (mIsRecognizing) {
			return;
		}
		ContentCenter contentCenter = mStateHolder.getContentCenter();
		if (mIsScale) {
			// After scaling, the frame is recomputed from the content center instead of being kept
			// from the last step.
			mGroupRectF = contentCenter.showFrame();
			DataSender.getInstance().sendScaleRequest(MessageCode.SELECT_SCALE_DATA, contentCenter.getPenGroup(), TOUCH_UP, 0);
		} else {
			if (!mIsGroupDetect && !mIsPathDetect) {
				// The lasso's bounding box goes to detectGroup, and the frame it returns becomes
				// the selection.
				mGroupRectF = new RectF();
				mSelectPen.computeBounds(mGroupRectF);
				mGroupRectF = contentCenter.detectGroup(mGroupRectF);
				redrawCanvas();
			} else {
				// Clearing the group flag makes the next touchDown test the frame again.
				mIsGroupDetect = false;
				mGroupRectF = contentCenter.showFrame();
				Bundle bundle = new Bundle();
				bundle.putString("action", "move");
				bundle.putString("type", "line");
				FA.logEvent("select", bundle);
			}
			// The current pen group is sent in both non-scale cases, including an empty lasso
			// result.
			DataSender.getInstance().sendSelectObject(contentCenter.getPenGroup());
		}
		mStateHolder.getDrawView().invalidate();
	}

	/**
	 * Wipes the full-screen canvas to transparent, redraws all content, then lets SpeedDelegate
	 * redraw its layer on top.
	 */
	private void redrawCanvas() {
		ContentCenter contentCenter = mStateHolder.getContentCenter();
		mStateHolder.getFullScreenCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
		contentCenter.redrawAll(mStateHolder.getFullScreenCanvas());
		SpeedDelegate.getInstance().redrawAll(mStateHolder);
	}

	/**
	 * Tests for a stroke at the stored corrected point. A hit puts the gesture in move mode, and a
	 * miss starts a lasso pen. The selection is sent either way.
	 */
	private void detectPath(MotionEvent event) {
		ContentCenter contentCenter = mStateHolder.getContentCenter();
		mIsPathDetect = contentCenter.detectPath(mPreviousX, mPreviousY);
		if (mIsPathDetect) {
			EzLog.d(TAG, "detect path");
		} else {
			EzLog.d(TAG, "path no detect");
			onNewPen(event);
		}
		DataSender.getInstance().sendSelectObject(contentCenter.getPenGroup());
	}

	/**
	 * Codes for mHandler messages and for rotate. handleMessage acts on RECOGNIZE, the three plain
	 * rotate codes, SELECT, SELECT_MOVE and SELECT_SCALE; any other code falls through the switch
	 * with no effect.
	 */
	public static final int DELETE = 0;
	public static final int RECOGNIZE = 1;
	public static final int DOWN_ROTATE = 2;
	public static final int MOVE_ROTATE = 3;
	public static final int UP_ROTATE = 4;
	public static final int SELECT = 5;
	public static final int SELECT_MOVE = 6;
	public static final int SELECT_SCALE = 7;
	public static final int SELECT_DOWN_ROTATE = 8;
	public static final int SELECT_MOVE_ROTATE = 9;
	public static final int SELECT_UP_ROTATE = 10;
	public static final int DELETE_REMOTE_SELECT = 11;

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case RECOGNIZE:
						EzLog.d(TAG, "RECOGNIZE");
						ContentCenter contentCenter = mStateHolder.getContentCenter();
						// Set before recognition starts, so touches are ignored from this point
						// until deleteCurrentSelect resets it.
						mIsRecognizing = true;
						contentCenter.recognizeSelect(mDiagramWidget);
						break;

					case DOWN_ROTATE:
						EzLog.d(TAG, "DOWN_ROTATE");
						ContentCenter contentCenter1 = mStateHolder.getContentCenter();
						// Sets the rotation pivot at the group's frame before any MOVE_ROTATE.
						contentCenter1.setCenter(mGroupRectF);
						break;

					case MOVE_ROTATE:
						EzLog.d(TAG, "MOVE_ROTATE");
						ContentCenter contentCenter2 = mStateHolder.getContentCenter();
						// msg.obj must be a Float holding the angle, since the cast unboxes it.
						mGroupRectF = contentCenter2.rotate(mGroupRectF, (float) msg.obj);
						redrawCanvas();
						mStateHolder.getDrawView().invalidate();
						break;

					case UP_ROTATE:
						EzLog.d(TAG, "UP_ROTATE");
						mStateHolder.setFrameVisibility(View.VISIBLE);
						redrawCanvas();
						mStateHolder.getDrawView().invalidate();
						break;

					case SELECT:
						select((JSONObject) msg.obj);
						break;

					case SELECT_MOVE:
						move((JSONObject) msg.obj);
						break;

					case SELECT_SCALE:
						scale((JSONObject) msg.obj);
						break;
				}
			}
		};
	}

	/**
	 * Pushes a page action, then clears the selection, hides the frame, deletes the content and
	 * redraws. Touch input comes back 500 ms later, when mIsRecognizing is reset.
	 */
	public void deleteCurrentSelect() {
		EzLog.d(TAG, "DELETE");
		mStateHolder.clearRestore();
		mStateHolder.getCurrentPage().clearRestoreAction();
		List<Page> pageList = mStateHolder.getPageList();
		// The current page number is used as an index into the page list.
		Page page = pageList.get(mStateHolder.getCurrentPage().getPageNumber());
		page.pushAction(new PageAction(1));
		mGroupRectF = null;
		mStateHolder.setFrameVisibility(View.INVISIBLE);
		mStateHolder.getContentCenter().delete();
		redrawCanvas();
		View view = mStateHolder.getDrawView();
		view.invalidate();
		view.postDelayed(() -> mIsRecognizing = false, 500);
	}

	private void select(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("selectObject");
			// Selects the objects named in selectObject and takes their frame as the local
			// selection.
			mGroupRectF = mStateHolder.getContentCenter().groupSelect(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void move(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("penGroup");
			// Deltas are scaled by main-screen size, so 0.1 on a width of 1920 moves 192 px. The
			// local reference point shifts by the same amount.
			float moveX = (float) (jsonObject.getDouble("moveX") * ScreenUtil.get().mainScreenWidth());
			float moveY = (float) (jsonObject.getDouble("moveY") * ScreenUtil.get().mainScreenHeight());
			ContentCenter contentCenter = mStateHolder.getContentCenter();
			contentCenter.move(jsonArray, moveX, moveY);
			redrawCanvas();
			mPreviousX += moveX;
			mPreviousY += moveY;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStateHolder.getDrawView().invalidate();
	}

	private void scale(JSONObject jsonObject) {
		try {
			String action = jsonObject.getString("action");
			// ratio is read for every phase, even though down and up are sent with 0.
			float ratio = (float) jsonObject.getDouble("ratio");
			ContentCenter contentCenter = mStateHolder.getContentCenter();

			switch (action) {
				case TOUCH_DOWN:
					JSONArray jsonArray = jsonObject.getJSONArray("selectObject");
					mDuoModeRectF = contentCenter.groupSelect(jsonArray);
					contentCenter.setCenter(mDuoModeRectF);
					break;
				case TOUCH_MOVE:
					// The pivot is reset to the current remote frame before every step, because
					// the frame changes after each scale.
					contentCenter.setCenter(mDuoModeRectF);
					mDuoModeRectF = contentCenter.scale(mDuoModeRectF, ratio);
					redrawCanvas();
					break;
				case TOUCH_UP:
					mDuoModeRectF = contentCenter.showFrame();
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remote rotation on mDuoModeRectF: down sets the pivot, move rotates by degree and redraws,
	 * and up shows the frame and redraws.
	 */
	public void rotate(int what, float degree) {
		switch (what) {
			case SELECT_DOWN_ROTATE:
				ContentCenter contentCenter = mStateHolder.getContentCenter();
				contentCenter.setCenter(mDuoModeRectF);
				break;
			case SELECT_MOVE_ROTATE:
				ContentCenter contentCenter2 = mStateHolder.getContentCenter();
				mDuoModeRectF = contentCenter2.rotate(mDuoModeRectF, degree);
				redrawCanvas();
				mStateHolder.getDrawView().invalidate();
				break;
			case SELECT_UP_ROTATE:
				mStateHolder.setFrameVisibility(View.VISIBLE);
				redrawCanvas();
				mStateHolder.getDrawView().invalidate();
				break;
		}
	}

	public void remoteSelected(boolean isSelected) {
		// The pivot is set to the remote frame in both cases; only the frame's visibility depends
		// on isSelected.
		mStateHolder.getContentCenter().setCenter(mDuoModeRectF);

		if (isSelected) {
			mStateHolder.setFrameVisibility(View.VISIBLE);
		} else {
			mStateHolder.setFrameVisibility(View.INVISIBLE);
		}
	}
}
