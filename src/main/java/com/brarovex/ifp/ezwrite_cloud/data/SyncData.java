/*
 * Carries state that is synced as one unit: a list of pages, the current page number, a room id, a
 * collaboration flag and a toolbar state string, all set and read through plain accessors.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import java.util.ArrayList;

public class SyncData {
    private ArrayList<PageDataBean> mPageDataBeanList;
    /**
     * Boxed types, so every field reads as null until its setter runs.
     */
    private Integer               mCurrentPageNumber;
    private Integer               mRoomId;
    private Boolean               mIsCollaborate;
    private String                mToolbarState;

    public ArrayList<PageDataBean> getPageDataBeanList() {
        return mPageDataBeanList;
    }

    public void setPageDataBeanList(ArrayList<PageDataBean> pageDataBeanList) {
        // Keeps the caller's list itself rather than a copy.
        mPageDataBeanList = pageDataBeanList;
    }

    public Integer getCurrentPageNumber() {
        return mCurrentPageNumber;
    }

    /**
     * Pairs with getCurrentPageNumber despite the different name.
     */
    public void setCurrentPage(Integer currentPageNumber) {
        this.mCurrentPageNumber = currentPageNumber;
    }

    public Integer getRoomId() {
        return mRoomId;
    }

    public void setRoomId(Integer roomId) {
        mRoomId = roomId;
    }

    public Boolean getCollaborate() {
        return mIsCollaborate;
    }

    public void setCollaborate(Boolean isCollaborate) {
        mIsCollaborate = isCollaborate;
    }

    public String getToolbarState() {
        return mToolbarState;
    }

    public void setToolbarState(String toolbarState) {
        mToolbarState = toolbarState;
    }
}
