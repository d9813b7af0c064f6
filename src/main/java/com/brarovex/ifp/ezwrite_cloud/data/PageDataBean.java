package com.brarovex.ifp.ezwrite_cloud.data;

import java.util.ArrayList;

/**
 * One page of the cloud-whiteboard sync data: its wallpaper (a color, an image name or an image URL;
 * the parser sets only one) and its draw items. Fields stay null until they are set.
 */
public class PageDataBean {
    private String mWallpaperColor;
    private String mImageName;
    private String mImageUrl;
    private ArrayList<DrawDataBean> mDrawDataBeanList;

    public String getWallpaperColor() {
        return mWallpaperColor;
    }

    public void setWallpaperColor(String wallpaperColor) {
        // No setter clears the other wallpaper fields, so keeping only one set is left to the
        // caller.
        mWallpaperColor = wallpaperColor;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public ArrayList<DrawDataBean> getDrawDataBeanList() {
        // Returns the list itself, so changes to it show in this bean.
        return mDrawDataBeanList;
    }

    public void setDrawDataBeanList(ArrayList<DrawDataBean> drawDataBeanList) {
        mDrawDataBeanList = drawDataBeanList;
    }
}
