/*
 * Replays strokes drawn elsewhere. Local pen events draw nothing here. drawLine takes JSON
 * messages with create, update or end actions, and drawIfpLine replays a whole stroke from a list
 * of points. Incoming coordinates are multiplied by screen width and height, so they are expected
 * as fractions of the screen. A remote pen stays in mCollaboratePens from create until end, and
 * each stroke is added to the content center at its start, then drawn bit by bit on the
 * full-screen canvas before the draw view is invalidated.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.LineDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In remote mode, draw other's strokes.
 */
public class RemotePenMode extends AbstractPenMode {
	private static final String TAG = "RemotePenMode";
	/**
	 * Pens of remote strokes still in progress, keyed by stroke id. An entry is added on create
	 * and removed on end.
	 */
	private ArrayMap<String, Pen> mCollaboratePens;
	private Rect mDirtyRect = new Rect();

	public RemotePenMode(StateHolder stateHolder) {
		super(stateHolder);
		mCollaboratePens = collaboratePens();
	}

	/**
	 * The three pen callbacks are empty, so touch input draws nothing in this mode.
	 */
	@Override
	void onPenDown(MotionEvent event) {}

	@Override
	void onPenMove(MotionEvent event) {}

	@Override
	void onPenUp(MotionEvent event) {}

	/**
	 * Needs action, id and data; a message lacking any of them, or one that is not a JSONObject,
	 * is dropped without a log. For create, data holds point, color and width. For update and end,
	 * data itself holds x and y. Any JSON error is logged and nothing is drawn.
	 */
	void drawLine(Object obj) {
		if (obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) obj;
			if (jsonObj.has("action") && jsonObj.has("id") && jsonObj.has("data")) {
				try {
					String action = jsonObj.getString("action");
					String id = jsonObj.getString("id");
					JSONObject jsonData = jsonObj.getJSONObject("data");
					// Create is accepted only with type "line"; any other create falls through to
					// the wrong-format log.
					if (action.equals("create") && jsonObj.has("type") && "line".equals(jsonObj.getString("type"))) {
						EzLog.d(TAG, "create pen: " + obj.toString());
						onPenStart(id, jsonObj.getString("type"), jsonData.getJSONObject("point"), jsonData.getString("color"), (float) jsonData.getDouble("width"));
					} else if (action.equals("update") || action.equals("end")) {
						onPenDraw(id, jsonData, action);
					} else {
						EzLog.d(TAG, "onPen: wrong format: " + jsonObj.toString());
					}
				} catch (JSONException e) {
					EzLog.e(TAG, "draw pen from web error", e);
				}
			}
		}
	}

	void drawIfpLine(LineDataBean lineData) {
		if (lineData == null) {
			return;
		}

		ArrayList<PointF> points = lineData.getPoints();
		if (points == null) {
			return;
		}

		if (points.size() <= 0) {
			return;
		}

		// Endpoints use ScreenUtil width()/height(), whereas the JSON path uses the main-screen
		// size. With a width of 1920, an x of 0.5 gives 960.
		float penDownX = points.get(0).x * ScreenUtil.get().width();
		float penDownY = points.get(0).y * ScreenUtil.get().height();
		float penUpX = points.get(points.size() - 1).x * ScreenUtil.get().width();
		float penUpY = points.get(points.size() - 1).y * ScreenUtil.get().height();
		// The pen joins the content center before its points are drawn, so a later redrawAll
		// includes it.
		Pen pen = new Pen(lineData.getId());
		pen.setPaintColor(Color.parseColor(lineData.getColor()));
		pen.setPaintWidth(lineData.getWidth().intValue());
		pen.setPaintStrokeCap(Paint.Cap.ROUND);
		pen.startStroke(penDownX, penDownY);
		mStateHolder.getContentCenter().add(pen);
		View view = getDrawView();
		// Walks only the inner points, indices 1 to size-2, because the first point went to
		// startStroke and the last goes to endStroke. With one point the loop is skipped, and the
		// stroke starts and ends at the same spot.
		for (int start = 1, end = points.size() - 1; start < end; start++) {
			PointF point = points.get(start);
			float x = point.x * ScreenUtil.get().width();
			float y = point.y * ScreenUtil.get().height();
			pen.continueStroke(x, y, mDirtyRect);
			pen.drawCreatingPath(getStateHolder().getFullScreenCanvas());
			view.invalidate();
		}
		pen.endStroke(penUpX, penUpY, mDirtyRect);
		pen.drawCreatingPath(getStateHolder().getFullScreenCanvas());
		view.invalidate();
	}

	/**
	 * If the point cannot be read, the pen is never registered, so later update and end messages
	 * for this id are dropped.
	 */
	private void onPenStart(String id, String type, JSONObject jsonPoint, String color, float width) {
		float x;
		float y;
		try {
			x = (float) jsonPoint.getDouble("x");
			y = (float) jsonPoint.getDouble("y");
		} catch (JSONException e) {
			EzLog.e(TAG, "onPenStart error", e);
			return;
		}

		Pen pen = new Pen(id);
		pen.setPaintColor(Color.parseColor(color));
		pen.setPaintWidth(width);
		pen.setPaintStrokeCap(penStrokeCap());

		// Scaled by main-screen size. An x of 0.25 on a main-screen width of 1920 starts the
		// stroke at 480.
		pen.startStroke(x * ScreenUtil.get().mainScreenWidth(), y * ScreenUtil.get().mainScreenHeight());
		mCollaboratePens.put(id, pen);
		mStateHolder.getContentCenter().add(pen);
	}

	private void onPenDraw(String id, JSONObject jsonPoint, String action) {
		float x;
		float y;
		try {
			x = (float) jsonPoint.getDouble("x");
			y = (float) jsonPoint.getDouble("y");
		} catch (JSONException e) {
			EzLog.e(TAG, "onPenDraw error", e);
			return;
		}

		// Coordinates are parsed first. An id with no create, or one already ended, is then
		// ignored.
		if (!mCollaboratePens.containsKey(id)) {
			return;
		}

		Pen pen = mCollaboratePens.get(id);

		// End finishes the stroke and forgets the id, so any later update for it is dropped by the
		// check above.
		if (action.equals("end")) {
			pen.endStroke(x * ScreenUtil.get().mainScreenWidth(), y * ScreenUtil.get().mainScreenHeight(), mDirtyRect);
			mCollaboratePens.remove(id);
		} else {
			pen.continueStroke(x * ScreenUtil.get().mainScreenWidth(), y * ScreenUtil.get().mainScreenHeight(), mDirtyRect);
		}
		// Only the growing path is drawn on top of the canvas; no full redraw takes place.
		pen.drawCreatingPath(getStateHolder().getFullScreenCanvas());
		getDrawView().invalidate();
	}
}
