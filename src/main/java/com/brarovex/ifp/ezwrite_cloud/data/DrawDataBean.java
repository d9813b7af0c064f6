/*
 * Immutable base record naming a drawn item by id, item type and page number; ImageDataBean and
 * LineDataBean extend it with type-specific fields.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

public class DrawDataBean {
    public enum DrawItemType {
        LINE, IMAGE, STICKY, OTHER
    }

    private String mId;
    private DrawItemType mType;
    private int mPageNumber;

    public DrawDataBean(String id, DrawItemType type, int pageNumber) {
        mId = id;
        mType = type;
        mPageNumber = pageNumber;
    }

    public String getId() {
        return mId;
    }

    public DrawItemType getType() {
        return mType;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
