/*
 * Holds a sticky note's color string, text and position, and passes the path id, type and page
 * number to the parent constructor.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.PointF;

public class StickyDataBean extends DrawDataBean{

    String mColor;
    String mText;
    PointF mPosition;

    public StickyDataBean(String pathId, DrawItemType type, int pageNumber, String color, String text, PointF position) {
        super(pathId, type, pageNumber);
        mColor = color;
        mText = text;
        // The PointF is stored as given, so changes the caller makes to it show here.
        mPosition = position;
    }

    public String getColor() {
        return mColor;
    }

    public String getText() {
        return mText;
    }

    public PointF getPosition() {
        return mPosition;
    }
}
