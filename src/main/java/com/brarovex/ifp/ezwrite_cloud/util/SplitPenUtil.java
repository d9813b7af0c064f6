/*
 * Erases the parts of pen strokes that fall inside a set of dirty rectangles. splitPens runs
 * splitPen on each stroke. splitPen walks the stroke's points and uses the Inside and Outside
 * states to cut the stroke into new strokes built only from runs that lie outside.
 * computeInterSectPoint clips each run at the boundary. When any stroke is touched, the old
 * strokes are pushed on deletedPenStack as one group and penList is replaced by the pieces plus
 * clones of the other strokes, with page actions queued when the main screen is in the foreground.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SplitPenUtil {

    /**
     * penList changes in place only when some stroke is touched: splitPen returned pieces for it,
     * or isInPolygon reports it inside. Otherwise the clones built here are dropped and nothing is
     * recorded. Every original stroke goes into penDeleted, so the group pushed on deletedPenStack
     * is the whole list as it was before the erase.
     */
    public static void splitPens(DirtyRects polygon, List<Pen> penList, Stack<List<Pen>> deletedPenStack) {
        ArrayList<Pen> penDeleted = new ArrayList<>();
        ArrayList<Pen> newPens = new ArrayList<>();
        boolean touchPen = false;
        for (Pen pen : penList) {
            ArrayList<Pen> newSegs = splitPen(pen, polygon);
            // A non-null result replaces the stroke with its outside pieces. An empty list, where
            // every point was inside, removes the stroke entirely.
            if (newSegs != null) {
                if (pen.getIsBrush()) {
                    polygon.splitBrush(pen, newSegs);
                }
                touchPen = true;
                newPens.addAll(newSegs);
            } else {
                // With no pieces the stroke is kept as a clone. It still counts as touched when it
                // lies in the polygon, which forces the list to be rebuilt.
                touchPen = pen.isInPolygon(polygon) || touchPen;
                newPens.add((Pen) pen.clone());
            }
            penDeleted.add(pen);
        }

        if (touchPen) {
            // Whenever touchPen is true, penDeleted is non-empty, since each loop pass adds its
            // stroke.
            if (penDeleted.size() != 0) {
                if (MainScreenActivity.inForeground()) {
                    MainScreenActivity.clearRestore();
                    MainScreenActivity.addActionInPage(new PageAction(1));
                }
                deletedPenStack.add(penDeleted);
            }
            penList.clear();
            if (newPens.size() != 0) {
                if (MainScreenActivity.inForeground()) {
                    for (Pen pen : newPens) {
                        MainScreenActivity.addActionInPage(new PageAction(0));
                    }
                    // One code-1 action and one code-0 action per new stroke were queued above, so
                    // newPens.size() + 1 equals that count; for example 3 pieces give 4.
                    MainScreenActivity.addActionInPage(new PageAction(31, newPens.size() + 1));
                }
                penList.addAll(newPens);
            }
        }
    }

    /**
     * Returns null when the stroke's bounds, truncated to ints, miss the rectangles' bounds, or
     * when every non-null point lies outside. Otherwise it returns the outside runs, which may be
     * an empty list.
     */
    private static ArrayList<Pen> splitPen(Pen pen, DirtyRects polygon) {
        RectF penBounds = new RectF();
        pen.computeBounds(penBounds);
        Rect penRect = new Rect((int) penBounds.left, (int) penBounds.top, (int) penBounds.right, (int) penBounds.bottom);

        if ((Rect.intersects(penRect, polygon.getBounds())) == false) {
            return null;
        }
        Side side = null;
        ArrayList<Pen> newPens = new ArrayList<>();
        // Bit 1 marks a point inside a rectangle and bit 2 a point outside; 3 means the stroke
        // crosses the boundary.
        byte flags = 0;
        PointF last = null;
        for (int i = 0, n = pen.getPointCount(); i < n; ++i) {
            PointF p = pen.get(i);
            if (p == null) {
                continue; //handle discontinuity in a quick and dirty way.
            }
            int in = polygon.containsInRect((int) p.x, (int) p.y);
            if (in != -1) {
                // A stroke that starts inside begins in Inside with an empty pen. That pen only
                // carries color and width for the next outside run.
                if (i == 0) {
                    Pen ww = new Pen();
                    ww.setPaintColor(pen.getPaintColor());
                    ww.setPaintWidth(pen.getPaintWidth());
                    side = new Inside(ww, newPens);
                } else if (side instanceof Outside) {
                    // Searches from last, which is outside, toward p, where in is the index of the
                    // rectangle holding p, so the cut lands just inside that rectangle.
                    PointF interSect = computeInterSectPoint(polygon, p, last, in);
                    side = side.next(interSect, true, false);
                }
                flags |= 1;
            } else {
                if (i == 0) {
                    Pen ww = new Pen();
                    ww.startStroke(p.x, p.y);
                    ww.setPaintColor(pen.getPaintColor());
                    ww.setPaintWidth(pen.getPaintWidth());
                    side = new Outside(ww, newPens);
                } else {
                    PointF interSect = p;
                    if (side instanceof Inside) {
                        // On leaving a rectangle, the crossing is searched from p back toward last
                        // and a new outside stroke starts there. While the walk stays outside, p
                        // itself is appended.
                        interSect = computeInterSectPoint(polygon, last, p, in);
                    }
                    side = side.next(interSect, false, false);
                }
                flags |= 2;
            }
            if (i == n - 1) { //handle last point
                // Only a stroke that crossed the boundary needs closing: Outside.end ends and
                // stores the current run, and Inside.end does nothing. flags 1 keeps the empty
                // list; flags 2 returns null, so the caller keeps a clone.
                if (flags == 3) {
                    side.end(p);
                } else if (flags == 2) {
                    newPens = null;
                }
            }
            last = p;
        }
        return newPens;
    }

    /**
     * Starts at p2 and moves toward p1 in steps of one twentieth of the gap. It returns the first
     * point whose truncated coordinates polygon.contains accepts for rectIndex. For p2 (0,0) and
     * p1 (100,40) each step is (5,2), so it tests (5,2), (10,4) and so on, reaching p1 on the 20th
     * step. The loop ends only through that return.
     */
    private static PointF computeInterSectPoint(DirtyRects polygon, PointF p1, PointF p2, int rectIndex) {
        PointF interSect = new PointF();
        interSect.x = p2.x;
        interSect.y = p2.y;
        float dX = (p1.x - p2.x) / 20;
        float dY = (p1.y - p2.y) / 20;
        while (true) {
            interSect.x = interSect.x + dX;
            interSect.y = interSect.y + dY;
            if (polygon.contains((int) interSect.x, (int) interSect.y, rectIndex)) {
                return interSect;
            }
        }
    }

    /**
     * State of the walk along a stroke. next receives each new point or crossing and returns the
     * state for the following point, and all states share the caller's result list. Neither
     * subclass reads the out argument.
     */
    abstract static class Side {
        Side(ArrayList<Pen> penArray) {
            penList = penArray;
        }

        void end(PointF p) {
        }

        abstract Side next(PointF p, boolean in, boolean out);

        ArrayList<Pen> penList;

    }

    static class Inside extends Side {
        Inside(Pen pen, ArrayList<Pen> penArray) {
            super(penArray);
            ww = pen;
        }

        /**
         * Points that stay inside are dropped. On leaving, a fresh pen starts at the crossing
         * point and copies color and width.
         */
        Side next(PointF p, boolean in, boolean out) {
            if (in) {
                return this;
            }
            Pen pen = new Pen();
            pen.startStroke(p.x, p.y);
            pen.setPaintColor(ww.getPaintColor());
            pen.setPaintWidth(ww.getPaintWidth());
            return new Outside(pen, penList);
        }

        Pen ww;
    }

    static class Outside extends Side {
        Outside(Pen pen, ArrayList<Pen> penArray) {
            super(penArray);
            ww = pen;
        }

        /**
         * Reaching the inside closes the current run at the crossing and adds it to the result.
         * The finished pen is handed to Inside only as a source of color and width.
         */
        Side next(PointF p, boolean in, boolean out) {
            if (in) {
                ww.endStroke(p.x, p.y, null);
                penList.add(ww);
                return new Inside(ww, penList);
            }
            ww.continueStroke(p.x, p.y, null);
            return this;
        }

        void end(PointF p) {
            ww.endStroke(p.x, p.y, null);
            penList.add(ww);
        }

        Pen ww;
    }

}
