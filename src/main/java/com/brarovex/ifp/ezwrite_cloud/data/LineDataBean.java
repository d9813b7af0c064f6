/*
 * Record for a line item that adds a color string, a boxed Integer width that may be null, and the
 * point list stored as the same reference it was given.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.PointF;

import java.util.ArrayList;

public class LineDataBean extends DrawDataBean {
    String mColor;
    Integer mWidth;
    ArrayList<PointF> mPoints;

    public LineDataBean(String id, DrawItemType type, int pageNumber, String color, Integer width, ArrayList<PointF> points) {
        super(id, type, pageNumber);
        mColor = color;
        mWidth = width;
        mPoints = points;
    }

    public String getColor() {
        return mColor;
    }

    public Integer getWidth() {
        return mWidth;
    }
    
    public ArrayList<PointF> getPoints() {
        return mPoints;
    }

}
