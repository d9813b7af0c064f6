/*
 * Serves as the shared base for the pen modes: it keeps the basic pen settings (color, width,
 * stroke cap) and runs a multi-pointer drawing flow in which each finger draws its own stroke. A
 * down event creates a Pen, stores it under its path id, and links the pointer id to that path id.
 * Later move and up events find the pen through that link. Moves either paint straight onto the
 * full-screen canvas or go through the SpeedDelegate, and every create, update and end step is
 * also sent out as a JSON point event. A pointer id needs a down before its moves or up; otherwise
 * those events are logged and skipped.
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
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

import org.json.JSONObject;

abstract class AbstractPenMode {
    private final static String TAG = AbstractPenMode.class.getSimpleName();
    /**
     * Sets the size of the pointer-id-to-path-id array, so pointer ids 0 to 9 each have a slot.
     */
    private final static int MAX_POINTER_COUNT = 10;

    private int mPenColor;
    private int mPenWidth;
    private Paint.Cap mPenStrokeCap;
    protected StateHolder mStateHolder;
    private SpeedDelegate mSpeedDelegate;
    /**
     * One dirty rect is shared by every collaborative pointer; the stroke calls fill it and it is
     * passed straight to the speed delegate.
     */
    private Rect mDirtyRect = new Rect();
    /**
     * Holds the in-progress collaborative strokes, keyed by path id; an entry is added on pen down
     * and removed on pen up.
     */
    private ArrayMap<String, Pen> mCollaboratePens;
    /**
     * Indexed by pointer id; each slot holds the path id of that pointer's active stroke, or null
     * when the pointer has none.
     */
    private String[] mCollaboratePensPathId = new String[MAX_POINTER_COUNT];

    /**
     * The color and width start at black and the PenUtil default, and both have setters; the
     * stroke cap is taken once here and has no setter.
     */
    AbstractPenMode(StateHolder stateHolder) {
        mStateHolder = stateHolder;
        mSpeedDelegate = SpeedDelegate.getInstance();
        mCollaboratePens = new ArrayMap<>();
        mPenColor = Color.BLACK;
        mPenWidth = PenUtil.get().defaultWidth();
        mPenStrokeCap = PenUtil.penCap();
    }

    int penColor() {
        return mPenColor;
    }

    void setPenColor(int color) {
        mPenColor = color;
    }

    int penWidth() {
        return mPenWidth;
    }

    void setPenWidth(int width) {
        mPenWidth = width;
    }

    Paint.Cap penStrokeCap() {
        return mPenStrokeCap;
    }

    ArrayMap<String, Pen> collaboratePens() {
        return mCollaboratePens;
    }

    SpeedDelegate speedDelegate() {
        return mSpeedDelegate;
    }

    protected StateHolder getStateHolder() {
        return mStateHolder;
    }

    protected View getDrawView() {
        return mStateHolder.getDrawView();
    }

    void onCollaboratePenMove(MotionEvent event, int availablePinterCount) {
        // Only the first availablePinterCount pointer indexes are visited, and extra fingers are
        // ignored; the pointer id is checked separately below because a pointer's index and id can
        // differ.
        int validCount = Math.min(event.getPointerCount(), availablePinterCount);
        for (int i = 0; i < validCount; i++) {
            // current point
            PointF curPoint = new PointF(event.getX(i), event.getY(i));
            int pointerId = event.getPointerId(i);

            if (pointerId >= availablePinterCount) {
                EzLog.e(TAG, "onCollaboratePenMove: invalid pointerId = " + pointerId, null);
                continue;
            }
            String pathId = mCollaboratePensPathId[pointerId];

            // A pointer that moves with no matching down, or whose stroke has already ended, has
            // no pen to extend.
            if (pathId == null || !mCollaboratePens.containsKey(pathId)) {
                EzLog.e(TAG, "onCollaboratePenMove: " + pathId + " was not contained", null);
                continue;
            }

            // The offset is applied before the ignore test so the point is in the same coordinate
            // space as the pen's stored previous point.
            ScreenUtil.get().checkPointOffset(curPoint);

            Pen pen = mCollaboratePens.get(pathId);
            // Points that isIgnorePoint rejects against the previous point are dropped completely:
            // nothing is drawn and no update event is sent.
            if (UtilityKt.isIgnorePoint(curPoint.x, curPoint.y, pen.getPreviousX(), pen.getPreviousY())) {
                continue;
            }

            pen.continueStroke(curPoint.x, curPoint.y, mDirtyRect);

            // There are two ways to draw: repaint the in-progress path on the full-screen canvas
            // and invalidate the view, or hand the path and dirty rect to the speed delegate.
            if (mSpeedDelegate.isInvalidateViewWhenDrawing()){
                pen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
                mStateHolder.getDrawView().invalidate();
            }else{
                mSpeedDelegate.onPenMove(pen.getCreatingPath(), pointerId, mDirtyRect);
            }

            // Color and width are sent as -1 because only the create event carries them.
            sendDrawingObject(pen, "update", curPoint.x, curPoint.y, -1, -1);
        }
    }

    void onCollaboratePenUp(MotionEvent event, int availablePinterCount) {
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // current point
        PointF curPoint = new PointF(event.getX(actionIndex), event.getY(actionIndex));
        int pointerId = event.getPointerId(actionIndex);

        // An out-of-range pointer has no pen to end, but if it is the last finger to lift, the
        // delegate is still unlocked so the screen is not left locked.
        if (pointerId >= availablePinterCount) {
            if (action == MotionEvent.ACTION_UP) {
                mSpeedDelegate.unLockScreen();
            }
            return;
        }

        ScreenUtil.get().checkPointOffset(curPoint);

        String pathId = mCollaboratePensPathId[pointerId];
        EzLog.d(TAG, "onPenUp(1): mCollaboratePens.size = " + mCollaboratePens.size());

        if (pathId == null || !mCollaboratePens.containsKey(pathId)) {
            EzLog.e(TAG, "onPenUp: " + pathId + " was not contained", null);
            return;
        }

        Pen pen = mCollaboratePens.get(pathId);
        pen.endStroke(curPoint.x, curPoint.y, mDirtyRect);
        if (mSpeedDelegate.isInvalidateViewWhenDrawing()){
            pen.drawCreatingPath(mStateHolder.getFullScreenCanvas());
            mStateHolder.getDrawView().invalidate();
        }else{
            // Only the speed-delegate branch separates a pointer lift from the final lift; any
            // other masked action reaching here notifies neither.
            if (MotionEvent.ACTION_POINTER_UP == action) {
                mSpeedDelegate.onPointerUp(pen.getPath(), pointerId, mDirtyRect);
            } else if (MotionEvent.ACTION_UP == action) {
                mSpeedDelegate.onPenUp(pen.getPath(), pointerId, mDirtyRect);
            }

        }

        // The slot and the map entry are cleared so a reused pointer id starts fresh; the local
        // pen is still used for the end event below.
        mCollaboratePensPathId[pointerId] = null;
        mCollaboratePens.remove(pathId);
        EzLog.d(TAG, "onPenUp(2): remove pathId = " + pathId);
        EzLog.d(TAG, "onPenUp(3): mCollaboratePens.size = " + mCollaboratePens.size());

        sendDrawingObject(pen, "end", curPoint.x, curPoint.y, -1, -1);
    }

    abstract void onPenDown(MotionEvent event);

    abstract void onPenMove(MotionEvent event);

    abstract void onPenUp(MotionEvent event);

    void onCollaboratePenDown(MotionEvent event, int availablePointerCount, int penColor, int penWidth) {
        int pointerIndex = event.getActionIndex();
        PointF curPoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        int pointerId = event.getPointerId(pointerIndex);
        // Pointer ids at or beyond the limit get no pen, so their later moves and ups are skipped.
        if (pointerId >= availablePointerCount) {
            return;
        }
        ScreenUtil.get().checkPointOffset(curPoint);
        Pen pen = initialCollaboratePen(pointerId, curPoint.x, curPoint.y, penColor, penWidth);
        sendDrawingObject(pen, "create", curPoint.x, curPoint.y, penColor, penWidth);
    }


    /**
     * Converts the point to screen fractions before sending it to both channels. Example with a
     * 1920x1080 screen and pathX 960, pathY 540: one screen gives 0.5, 0.5. In dual mode the left
     * screen gives (960-1920)/1920 = -0.5, and the other screen gives (960+1920)/1920 = 1.5.
     */
    private void sendDrawingObject(Pen pen, String action, float pathX, float pathY, int color, int width) {
        final ScreenUtil instance = ScreenUtil.get();
        int screenWidth = instance.width();
        int screenHeight = instance.height();
        float pointX = pathX;
        if (DuoModeService.isInDualMode()) {
            if (DataTransferConstant.getInstance().isLeftScreen()) {
                pointX = pathX - screenWidth;
            } else {
                pointX = pathX + screenWidth;
            }
        }
        JSONObject object = DrawEventFormatter.lineDrawPointToJson(
                pen.getPathId(), pointX / screenWidth, pathY / screenHeight, color, width, action);
        DrawEventClient.getInstance().sendDrawingObject(object);
        DataSender.getInstance().sendDrawingObject(1001, object);
    }

    private Pen initialCollaboratePen(int pointerId, float pathX, float pathY, int penColor, int penWidth) {
        Pen pen = new Pen();
        pen.setPaintColor(penColor);
        pen.setPaintWidth(penWidth);
        pen.setPaintStrokeCap(mPenStrokeCap);

        // The delegate is told about the paint and start point before the stroke begins, so later
        // onPenMove calls for this pointer id have a matching down.
        mSpeedDelegate.onPenDown(pointerId, pen.getPaint(), pathX, pathY);
        pen.startStroke(pathX, pathY);
        String pathId = pen.getPathId();
        mCollaboratePensPathId[pointerId] = pathId;

        // A page action is recorded only while the main screen is in the foreground, after
        // clearRestore is called.
        if (MainScreenActivity.inForeground()) {
            MainScreenActivity.clearRestore();
            MainScreenActivity.addActionInPage(new PageAction(0));
        }

        // The pen is registered both here, for lookup by later events, and in the content center,
        // which keeps it after the pen-up removes it from this map.
        mCollaboratePens.put(pathId, pen);
        // add the pen into content center.
        mStateHolder.getContentCenter().add(pen);
        return pen;
    }

}
