/*
 * Ink stroke for the SOLib document layer, made of an SOPoint array plus a float width and an int
 * color. The array is stored and returned as the same reference.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import com.artifex.solib.SOPoint;

public class InkAnnotation {

    private SOPoint[] mPoints;
    private float mWidth;
    private int mColor;

    public InkAnnotation(SOPoint[] pts, float width, int color) {
        mPoints = pts;
        mWidth = width;
        mColor = color;
    }

    public SOPoint[] getPoints() {
        return mPoints;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}
