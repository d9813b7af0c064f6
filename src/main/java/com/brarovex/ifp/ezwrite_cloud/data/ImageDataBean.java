/*
 * Record for an image item that adds a URL, a position and a width and height kept as strings.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import android.graphics.PointF;

public class ImageDataBean extends DrawDataBean{
    String mUrl;
    PointF mPosition;
    String mWidth;
    String mHeight;

    public ImageDataBean(String id, DrawItemType type, int pageNumber, String url, PointF position, String width, String height) {
        super(id, type, pageNumber);
        mUrl = url;
        mPosition = position;
        mWidth = width;
        mHeight = height;
    }

    public String getUrl() {
        return mUrl;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public String getWidth() {
        return mWidth;
    }

    public String getHeight() {
        return mHeight;
    }
}
