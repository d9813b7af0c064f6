/*
 * Keeps a page's strokes as Pen objects in drawing order, together with the stacks that undo and
 * redo stroke additions and deletions. detectPath, detectGroup and groupSelect fill the shared
 * mPenGroup selection. move, showFrame, delete, rotate, scale and recognizeSelect then act on that
 * selection. rotate and scale turn around the point last stored by setCenter, so setCenter has to
 * run before them. Listener calls place, show, hide and raise a selection frame to match the
 * selected bounds. Deletions are pushed as lists onto mDeleteStack, and popDelete and
 * restoreDelete move those lists between the two delete stacks while adding them back to mPenList
 * or removing them again.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.DiagramWidget;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.util.DirtyRects;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SplitPenUtil;
import com.evtatec.iink.PointerEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

public class ContentCenter implements Cloneable {
    /**
     * Live strokes in drawing order; later entries are drawn on top, and rotate and scale move the
     * pens they change to the end.
     */
    private LinkedList<Pen> mPenList;
    /**
     * Pens taken off the end of mPenList by pop, kept so that restore can append them again in
     * reverse order.
     */
    private LinkedList<Pen> mRestoreList;
    private Stack<List<Pen>> mDeleteStack;      //被刪除的筆跡
    /**
     * Delete-stack entries that popDelete has put back into mPenList, so that restoreDelete can
     * remove them again.
     */
    private Stack<List<Pen>> mRestoreDeleteStack;
    /**
     * Current selection, shared by the detect, move, rotate, scale, delete and recognize methods;
     * each detect call clears it first.
     */
    private LinkedList<Pen> mPenGroup;
    /**
     * Pivot for rotate and scale, written only by setCenter.
     */
    private float mCenterX;
    private float mCenterY;
    private Listener mListener;

    /**
     * Callbacks that position and show the selection frame; frame layout is given as center, width
     * and height in whole pixels.
     */
    public interface Listener {
        public void setFrameLayoutParams(int centerX, int centerY, int width, int height);

        public void setFrameVisibility(int visibility);

        public void FrameBringToFront();
    }

    public ContentCenter(Listener listener) {
        mPenList = new LinkedList<>();
        mRestoreList = new LinkedList<>();
        mDeleteStack = new Stack<List<Pen>>();
        mRestoreDeleteStack = new Stack<List<Pen>>();
        mPenGroup = new LinkedList<>();
        mListener = listener;
    }

    public void add(Pen path) {
        mPenList.add(path);
    }

    public void remove(Pen path) {
        mPenList.remove(path);
    }

    public LinkedList<Pen> getPenList() {
        return mPenList;
    }

    public Stack<List<Pen>> getDeleteStack() {
        return mDeleteStack;
    }

    /**
     * Linear search by path id that returns the first match, or null when no pen has that id.
     */
    public Pen findPenById(String penId) {
        for (Pen pen : getPenList()) {
            if (pen.getPathId().equals(penId)) {
                return pen;
            }
        }
        return null;
    }

    public void redrawAll(Canvas canvas) {
        // Draws from a shallow copy, so pens added to or removed from mPenList during drawing do
        // not disturb this loop.
        LinkedList<Pen> clone = (LinkedList<Pen>) mPenList.clone();
        for (Pen pen : clone) {
            pen.drawPath(canvas);
        }
    }

    public void splitPens(DirtyRects dirtyRects) {
        SplitPenUtil.splitPens(dirtyRects, mPenList, mDeleteStack);
    }

    public boolean isEmpty() {
        return mPenList.isEmpty();
    }

    /**
     * Undoes the newest stroke by moving the last pen of mPenList onto mRestoreList; does nothing
     * when the list is empty.
     */
    public void pop() {
        if (!mPenList.isEmpty()) {
            int index = mPenList.size() - 1;
            mRestoreList.add(mPenList.get(index));
            mPenList.remove(index);
        }
    }

    /**
     * Undoes the newest deletion by putting that whole list of pens back at the end of mPenList
     * and remembering it for restoreDelete.
     */
    public void popDelete() {
        if (!mDeleteStack.isEmpty()) {
            List<Pen> item = mDeleteStack.pop();
            mRestoreDeleteStack.push(item);
            mPenList.addAll(item);
        }
    }

    /**
     * Re-adds the pen most recently taken by pop; calls alternate with pop in LIFO order.
     */
    public void restore() {
        if (!mRestoreList.isEmpty()) {
            int index = mRestoreList.size() - 1;
            mPenList.add(mRestoreList.get(index));
            mRestoreList.remove(index);
        }
    }

    /**
     * Redoes a deletion that popDelete undid, removing the same pens from mPenList and pushing
     * their list back onto mDeleteStack.
     */
    public void restoreDelete() {
        if (!mRestoreDeleteStack.isEmpty()) {
            List<Pen> item = mRestoreDeleteStack.pop();
            mDeleteStack.push(item);
            mPenList.removeAll(item);
        }
    }

    public void clearPenList() {
        if (mPenList != null && !mPenList.isEmpty()) {
            mPenList.clear();
        }
    }

    public void clearRestoreList() {
        if (mRestoreList != null && !mRestoreList.isEmpty()) {
            mRestoreList.clear();
        }
    }

    /**
     * Drops both delete stacks together, so popDelete and restoreDelete can no longer reach any
     * earlier deletion.
     */
    public void clearDeleteStack() {
        mDeleteStack.clear();
        mRestoreDeleteStack.clear();
    }

    /**
     * Hit test by bounding box, not by the stroke line. The first pen in list order whose bounds
     * contain the point becomes the only selected pen, and the frame is fitted to its bounds. For
     * example, a pen with bounds (10,10)-(50,30) hit at (20,20) gives a frame centered at (30,20)
     * that is 40 by 20.
     */
    public boolean detectPath(float x, float y) {
            if (!mPenList.isEmpty()) {
                mPenGroup.clear();
                RectF rectF;
                for (Pen path : mPenList) {
                    rectF = new RectF();
                    path.computeBounds(rectF);
                    if (rectF.contains(x, y)) {
                        if (mListener != null) {
                            mListener.FrameBringToFront();
                            mListener.setFrameVisibility(View.VISIBLE);
                            mListener.setFrameLayoutParams((int) rectF.centerX(), (int) rectF.centerY(), (int) rectF.width(), (int) rectF.height());
                        }
                        mPenGroup.add(path);
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * Selects every pen whose bounds lie wholly inside the selection rectangle, then pads their
     * union with checkFit. The frame is hidden when nothing is enclosed. In that case the returned
     * rect is FitGroup's untouched start value. Returns null when the page has no pens.
     */
    public RectF detectGroup(RectF selection) {
        if (!mPenList.isEmpty()) {
            mPenGroup.clear();
            FitGroup selectRect = new FitGroup();
            RectF rectF = new RectF();
            for (Pen path : mPenList) {
                path.computeBounds(rectF);
                if (selection.contains(rectF)) {
                    mPenGroup.add(path);
                    selectRect.fit(rectF);
                }
            }
            if (mPenGroup.isEmpty()) {
                if (mListener != null) {
                    mListener.setFrameVisibility(View.INVISIBLE);
                }
            } else {
                // Pads only the union rectangle used for the frame; the pens themselves stay where
                // they are.
                selectRect.checkFit();

                if (mListener != null) {
                    mListener.FrameBringToFront();
                    mListener.setFrameVisibility(View.VISIBLE);
                    mListener.setFrameLayoutParams(selectRect.getCenterX(), selectRect.getCenterY(), selectRect.getWidth(), selectRect.getHeight());
                }
            }
            return selectRect.get();
        }
        return null;
    }

    /**
     * Gathers the pens wholly inside the selection. Only when there is at least one does it record
     * a page action, delete them through delete(), and log an erase event.
     */
    public void clearPath(RectF selection) {
        if (!mPenList.isEmpty()) {
            mPenGroup.clear();
            for (Pen path : mPenList) {
                RectF rectF = new RectF();
                path.computeBounds(rectF);
                if (selection.contains(rectF)) {
                    mPenGroup.add(path);
                }
            }
            if (!mPenGroup.isEmpty()) {
                MainScreenActivity.clearRestore();
                PageAction pageAction = new PageAction(1);
                MainScreenActivity.addActionInPage(pageAction);
                delete();
                Bundle bundle = new Bundle();
                bundle.putString("clear", "object");
                FA.logEvent("erase", bundle);
            }
        }
    }

    /**
     * Translates every selected pen by (dx, dy). Brush pens also get transformBrush, and
     * transformPoints shifts the stored points so that they keep matching the moved path.
     */
    public void move(float dx, float dy) {
        if (mListener != null) {
            mListener.setFrameVisibility(View.INVISIBLE);
        }
        Matrix matrix = new Matrix();
        matrix.setTranslate(dx, dy);
        for (Pen path : mPenGroup) {
            if (path.getIsBrush()) {
                path.transformBrush(matrix);
            }
            path.transform(matrix);
            path.transformPoints(dx, dy);
        }
    }

    /**
     * Applies the same translation as move(dx, dy) to pens found by id instead of the selection.
     * An id with no matching pen is skipped. A JSONException stops the loop, leaving the ids
     * already handled moved and the rest unmoved.
     */
    public void move(JSONArray groupId, float dx, float dy) {
        if (mListener != null) {
            mListener.setFrameVisibility(View.INVISIBLE);
        }
        try {
            Matrix matrix = new Matrix();
            matrix.setTranslate(dx, dy);
            String penId;
            for (int i = 0; i < groupId.length(); i++) {
                penId = groupId.get(i).toString();
                for (Pen path : mPenList) {
                    if (path.getPathId().equals(penId)) {
                        if (path.getIsBrush()) {
                            path.transformBrush(matrix);
                        }
                        path.transform(matrix);
                        path.transformPoints(dx, dy);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fits the frame to the union of the current selection's bounds after checkFit padding, shows
     * it, and returns that rectangle.
     */
    public RectF showFrame() {
        FitGroup selectRect = new FitGroup();
        RectF rectF;
        for (Pen path : mPenGroup) {
            rectF = new RectF();
            path.computeBounds(rectF);
            selectRect.fit(rectF);
        }
        selectRect.checkFit();
        rectF = selectRect.get();
        if (mListener != null) {
            mListener.setFrameLayoutParams((int) rectF.centerX(), (int) rectF.centerY(), (int) rectF.width(), (int) rectF.height());
            mListener.FrameBringToFront();
            mListener.setFrameVisibility(View.VISIBLE);
        }
        return rectF;
    }

    @SuppressWarnings("unchecked")
    public void delete() {
        if (!mPenGroup.isEmpty()) {
            // The selection is copied before it is cleared, because the loop and removeAll below
            // still need those pens.
            LinkedList<Pen> cloneList = (LinkedList<Pen>) mPenGroup.clone();
            mPenGroup.clear();
            List<Pen> deleteItem = new LinkedList<>();
            for (Pen pen : cloneList) {
                deleteItem.add(pen);
                /* Send Data */
                DrawEventClient.getInstance().sendDeleteObject(MainScreenActivity.getCurrentPage().getPageNumber(), pen.getPathId());
                DataSender.getInstance().sendDeleteObject(pen.getPathId());
            }
            mPenList.removeAll(cloneList);

            mDeleteStack.push(deleteItem);
        }
    }

    /**
     * Deletes one pen as its own undo entry. The frame is hidden only when DuoModeService reports
     * dual mode.
     */
    public void deletePen(Pen pen) {
        if(pen != null) {
            List<Pen> deleteItem = new LinkedList();
            deleteItem.add(pen);
            mDeleteStack.push(deleteItem);
            mPenList.remove(pen);
            if (mListener != null && DuoModeService.isInDualMode())
                mListener.setFrameVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pushes the pens flagged as recognized as one delete-stack entry, without removing them from
     * mPenList. The entry is pushed even when no pen is flagged.
     */
    public void deleteAll() {
        if (!mPenList.isEmpty()) {
            List<Pen> deleteItem = new LinkedList<>();
            for (Pen path : mPenList) {
                if (path.getIsRecognize()) {
                    deleteItem.add(path);
                }
            }
            mDeleteStack.push(deleteItem);
        }
    }

    public void ignoreRecognize() {
        if (!mPenList.isEmpty()) {
            for (Pen path : mPenList) {
                if (path.getIsRecognize()) {
                    path.setIsRecognize(false);
                }
            }
        }
    }

    /**
     * With a rectangle, the pivot is its center. Without one, the loop overwrites the pivot for
     * each selected pen, so it ends as the center of the last pen's bounds. Nothing changes when
     * the selection is empty.
     */
    public void setCenter(RectF rectF) {
        if (!mPenGroup.isEmpty()) {
            if (rectF == null) {
                for (Pen path : mPenGroup) {
                    rectF = new RectF();
                    path.computeBounds(rectF);
                    mCenterX = rectF.centerX();
                    mCenterY = rectF.centerY();
                }
            } else {
                mCenterX = rectF.centerX();
                mCenterY = rectF.centerY();
            }
        }
    }

    /**
     * Rotates the selection about the setCenter pivot. Each pen is removed and re-added, so the
     * rotated pens move to the end of mPenList. With a null selection the frame is sized from the
     * last pen's bounds only and null is returned. Otherwise the padded union of all rotated
     * bounds sizes the frame and is returned.
     */
    public RectF rotate(RectF selection, float degrees) {
        if (mListener != null) {
            mListener.setFrameVisibility(View.INVISIBLE);
        }
        RectF rectF = new RectF();
        FitGroup selectRect = new FitGroup();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, mCenterX, mCenterY);
        for (Pen path : mPenGroup) {
            mPenList.remove(path);
            if (path.getIsBrush()) {
                path.transformBrush(matrix);
            }
            path.transform(matrix);
            path.computeBounds(rectF);
            selectRect.fit(rectF);
            mPenList.add(path);
        }

        if (selection == null) {
            if (mListener != null) {
                mListener.setFrameLayoutParams((int) mCenterX, (int) mCenterY, (int) rectF.width(), (int) rectF.height());
            }
            return null;
        } else {
            selectRect.checkFit();
            if (mListener != null) {
                mListener.FrameBringToFront();
                mListener.setFrameVisibility(View.VISIBLE);
                mListener.setFrameLayoutParams((int) mCenterX, (int) mCenterY, selectRect.getWidth(), selectRect.getHeight());
            }
            return selectRect.get();
        }
    }

    /**
     * Scales the selection uniformly about the setCenter pivot, with the same reordering and frame
     * rules as rotate. A factor of 2 with the pivot at (100,100) moves a point at (110,100) to
     * (120,100). When a selection is given, the frame is resized here but not made visible again.
     */
    public RectF scale(RectF selection, float scale) {
        if (mListener != null) {
            mListener.setFrameVisibility(View.INVISIBLE);
        }
        RectF rectF = new RectF();
        FitGroup selectRect = new FitGroup();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, mCenterX, mCenterY);
        for (Pen path : mPenGroup) {
            mPenList.remove(path);
            if (path.getIsBrush()) {
                path.transformBrush(matrix);
            }
            path.transform(matrix);
            path.computeBounds(rectF);
            selectRect.fit(rectF);
            mPenList.add(path);
        }

        if (selection == null) {
            if (mListener != null) {
                mListener.setFrameLayoutParams((int) mCenterX, (int) mCenterY, (int) rectF.width(), (int) rectF.height());
            }
            return null;
        } else {
            selectRect.checkFit();
            if (mListener != null) {
                mListener.setFrameLayoutParams((int) mCenterX, (int) mCenterY, selectRect.getWidth(), selectRect.getHeight());
            }
            return selectRect.get();
        }
    }

    /**
     * Only grows the group by this pen's padded bounds; the widget argument is not used in this
     * method.
     */
    public void addStroke(Pen path, FitGroup group, DiagramWidget diagramWidget) {
        RectF rectF = new RectF();
        path.computeBounds(rectF);
        group.fit(rectF);
        group.checkFit();
    }

    public void reAddStroke(FitGroup group, DiagramWidget diagramWidget) {
        for (Pen path : mPenList) {
            if (path.getIsRecognize()) {
                addStroke(path, group, diagramWidget);
            }
        }
    }

    /**
     * Turns each selected pen into pointer events: the first point gives down, the last gives up,
     * and the points between give move. A three-point pen gives down, move, up. A one-point pen
     * gives only down, because the first-point branch is checked first. All events go to the
     * widget in one call. The writing style is set only when the first pen's color has a mapping.
     */
    public void recognizeSelect(DiagramWidget diagramWidget) {
        if (mPenGroup.isEmpty()) {
            return;
        }
        ArrayList<PointerEvent> pointerEvents = new ArrayList<>();
        String color = getWritingColor(mPenGroup);
        if (!color.equals("")) {
            diagramWidget.setWritingStyle(color);
        }
        for (Pen path : mPenGroup) {
            int array = path.getPointCount();
            int last = array - 1;
            for (int counter = 0; counter < array; ++counter) {
                PointF point = path.get(counter);
                if (counter == 0) {
                    pointerEvents.add(new PointerEvent().down(point.x, point.y));
                } else if (counter == last) {
                    pointerEvents.add(new PointerEvent().up(point.x, point.y));
                } else {
                    pointerEvents.add(new PointerEvent().move(point.x, point.y));
                }
            }
        }
        diagramWidget.recognize(pointerEvents);
    }

    /**
     * Maps the packed ARGB paint color of the first pen in the group to a style string. Any color
     * not listed returns an empty string. The caller must pass a non-empty group.
     */
    private String getWritingColor(LinkedList<Pen> penGroup) {
        Pen target = penGroup.get(0);

        switch (target.getPaintColor()) {
            case -16777216: // black
                return "color: #000000ff";
            case -11711155: // dark grey
                return "color: #4d4d4dff";
            case -6421228:
                return "color: #9e0514ff";
            case -959964:
                return "color: #f15a24ff";
            case -6912: // yellow
                return "color: #ffe500ff";
            case -2498527: // salad yellow
                return "color: #d9e021ff";
            case -158720: // orange
                return "color: #fd9400ff";
            case -5000269: // grey
                return "color: #b3b3b3ff";
            case -1: // white
                return "color: #ffffffff";
            case -690179: // pink
                return "color: #f577fdff";
            case -15002524: // blue navy
                return "color: #1b1464ff";
            case -10604056: // purple
                return "color: #5e31e8ff";
            case -16474440: // cyan
                return "color: #049eb8ff";
            case -184774: // red
                return "color: #fd2e3aff";
            case -11319487: // brown
                return "color: #534741ff";
            case -9445377: // t.blue
                return "color: #6fdfffff";
            case -11806720: // t.green
                return "color: #4bd800ff";
            case -6663680:
                return "color: #9a5200ff";
            case -16483587:
                return "color: #047afdff";
            case -16557444: // p.blue
                return "color: #035a7cff";
            case -16629989: // p.green
                return "color: #023f1bff";
            case -14260224: // dark green
                return "color: #266800ff";
            case -16744270:
                return "color: #0080b2ff";
            case -16671414:
                return "color: #019d4aff";
            default:
                return "";
        }
    }

    /**
     * Deep copy: pens in mPenList and in each delete-stack entry are cloned. The iterator walks
     * the stack from bottom to top, so adding keeps the same order. The redo lists and the
     * selection start empty, and the listener is shared with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        ContentCenter content = new ContentCenter(mListener);
        content.mPenList = new LinkedList<>();

        for (Pen pen : mPenList) {
            content.mPenList.add((Pen) pen.clone());
        }

        content.mRestoreList = new LinkedList<>();
        content.mDeleteStack = new Stack<List<Pen>>();

        Iterator it = mDeleteStack.iterator();
        while (it.hasNext()) {
            List<Pen> list = (List<Pen>) it.next();
            List<Pen> newList = new LinkedList<>();

            for (Pen pen : list) {
                newList.add((Pen) pen.clone());
            }

            content.mDeleteStack.add(newList);
        }

        content.mRestoreDeleteStack = new Stack<List<Pen>>();
        content.mPenGroup = new LinkedList<>();
        return content;
    }

    /**
     * Replaces the selection with the pens whose ids appear in the array, then shows the fitted
     * frame. Returns null, with the frame hidden, when no id matches. Also returns null if reading
     * the array throws.
     */
    public RectF groupSelect(JSONArray groupId) {
        mPenGroup.clear();
        String penId;
        RectF rectF = null;
        try {
            for (int i = 0; i < groupId.length(); i++) {
                penId = groupId.get(i).toString();
                for (Pen path : mPenList) {
                    if (path.getPathId().equals(penId)) {
                        mPenGroup.add(path);
                        break;
                    }
                }
            }
            if (!mPenGroup.isEmpty()) {
                rectF = showFrame();
            } else if (mListener != null) {
                mListener.setFrameVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rectF;
    }

    public LinkedList<Pen> getPenGroup() {
        return mPenGroup;
    }
}
