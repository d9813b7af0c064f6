// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A part's content: its ink strokes, with the undo and redo history of the stroke list. */
public class ContentPart {
    static final String ROOT_ID = "root";
    final String mType;
    List<Stroke> mStrokes = new ArrayList<>();
    final ArrayDeque<List<Stroke>> mUndo = new ArrayDeque<>();
    final ArrayDeque<List<Stroke>> mRedo = new ArrayDeque<>();
    int mNextId;

    ContentPart(String type) {
        mType = type;
    }

    public void close() {
        mStrokes = new ArrayList<>();
        mUndo.clear();
        mRedo.clear();
    }

    /** One ink stroke in model coordinates (view pixels at scale 1 and offset 0). */
    static final class Stroke {
        final String id;
        final int color;
        final float width;
        final boolean converted;
        float[] pts = new float[32];
        int n;

        Stroke(String id, int color, float width, boolean converted) {
            this.id = id;
            this.color = color;
            this.width = width;
            this.converted = converted;
        }

        void add(float x, float y) {
            if (n + 2 > pts.length) pts = Arrays.copyOf(pts, pts.length * 2);
            pts[n++] = x;
            pts[n++] = y;
        }

        Stroke asConverted() {
            Stroke s = new Stroke(id, color, width, true);
            s.pts = Arrays.copyOf(pts, n);
            s.n = n;
            return s;
        }

        /** Bounds of the drawn ink (points widened by half the pen width), plus pad. */
        RectF bounds(float pad) {
            RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
            for (int i = 2; i < n; i += 2) r.union(pts[i], pts[i + 1]);
            r.inset(-(width / 2 + pad), -(width / 2 + pad));
            return r;
        }

        Path path() {
            Path p = new Path();
            p.moveTo(pts[0], pts[1]);
            // a one-point stroke still gets a segment, so the round cap draws a dot
            if (n == 2) p.lineTo(pts[0], pts[1]);
            for (int i = 2; i < n; i += 2) p.lineTo(pts[i], pts[i + 1]);
            return p;
        }
    }
}
