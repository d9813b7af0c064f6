/*
 * Parses one sync JSON string into a SyncData holding the room id, collaborate flag, current page,
 * selected toolbar tool and a list of pages with wallpaper and drawn items. parserIfpData reads
 * the top-level fields first, then each page, where the draw object's keys become item ids and
 * each value's type chooses a line, sticky or image bean. Required fields are read with throwing
 * getters, so one malformed field anywhere stops the whole parse.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.graphics.PointF;
import android.text.TextUtils;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.data.DrawDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.ImageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.LineDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.PageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.StickyDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonUtil {
    public static final String TAG = ParserJsonUtil.class.getSimpleName();

    public static SyncData parserIfpData(String data) {
        SyncData syncData = new SyncData();
        ArrayList<PageDataBean> pageDataBeanList = new ArrayList<>();
        // Empty or null input returns null, while a parse failure still returns a non-null
        // SyncData.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        EzLog.d(TAG, "raw_data : " + data);

        // The SyncData setters run only after every page is parsed, so any JSONException leaves
        // the returned object in its default state with no partial pages.
        try {
            JSONObject jsonObject = new JSONObject(data);
            // roomId, collaborate and currentPage must all be present and convertible to their
            // types.
            int roomId = jsonObject.getInt("roomId");
            boolean collaborate = jsonObject.getBoolean("collaborate");
            int currentPage = jsonObject.getInt("currentPage");

            JSONObject toolbarObject = jsonObject.getJSONObject("toolbar");
            // selectedTool is optional and reads as an empty string when absent; toolbar itself is
            // required.
            String toolbarState = toolbarObject.optString("selectedTool");

            JSONArray pagesArray = jsonObject.getJSONArray("pages");
            if (pagesArray != null && pagesArray.length() > 0) {
                // An empty pages array gives an empty page list.
                for (int i = 0; i < pagesArray.length(); i++) {
                    PageDataBean pageDataBean = new PageDataBean();
                    JSONObject pageObject = pagesArray.getJSONObject(i);
                    if (pageObject != null) {
                        // Only one wallpaper source is kept, checked in the order color,
                        // imageName, imageUrl; {"color": "red", "imageUrl": "u"} stores only the
                        // color.
                        if (pageObject.has("wallpaper")) {
                            JSONObject wallpaperObject = pageObject.getJSONObject("wallpaper");
                            if (wallpaperObject.has("color")) {
                                pageDataBean.setWallpaperColor(wallpaperObject.getString("color"));
                            } else if (wallpaperObject.has("imageName")) {
                                pageDataBean.setImageName(wallpaperObject.getString("imageName"));
                            } else if (wallpaperObject.has("imageUrl")) {
                                pageDataBean.setImageUrl(wallpaperObject.getString("imageUrl"));
                            }
                        }

                        if (pageObject.has("draw")) {
                            ArrayList<DrawDataBean> drawDataBeanList = new ArrayList<>();
                            JSONObject drawObject = pageObject.getJSONObject("draw");
                            Iterator<String> keys = drawObject.keys();
                            //遍歷jsonObject數據，添加到列表
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (!TextUtils.isEmpty(key)) {
                                    EzLog.d(TAG, "Iterator key : " + key);
                                    // Every value in draw must be an object with a type field, or
                                    // the exception aborts the whole message.
                                    JSONObject keyObject = drawObject.getJSONObject(key);
                                    String type = keyObject.getString("type");
                                    if (!TextUtils.isEmpty(type)) {
                                        if (type.equals("line")) {
                                            ArrayList<PointF> pointList = new ArrayList<>();
                                            JSONArray pointsArray = keyObject.getJSONArray("points");
                                            for (int j = 0; j < pointsArray.length(); j++) {
                                                JSONObject pointObject = pointsArray.getJSONObject(j);
                                                PointF pointF = new PointF();
                                                double x = pointObject.getDouble("x");
                                                double y = pointObject.getDouble("y");
                                                pointF.set((float) x, (float) y);
                                                pointList.add(pointF);
                                            }
                                            // The page index i tags each item; getInt truncates a
                                            // fractional width, e.g. 2.7 becomes 2, and
                                            // coordinates are narrowed from double to float.
                                            drawDataBeanList.add(new LineDataBean(key, DrawDataBean.DrawItemType.LINE, i, keyObject.getString("color"), keyObject.getInt("width"), pointList));
                                        } else if (type.equals("sticky")) {
                                            PointF pointF = new PointF();
                                            JSONObject pointObject = keyObject.getJSONObject("position");
                                            double x = pointObject.getDouble("x");
                                            double y = pointObject.getDouble("y");
                                            pointF.set((float) x, (float) y);
                                            drawDataBeanList.add(new StickyDataBean(key, DrawDataBean.DrawItemType.STICKY, i, keyObject.getString("color"), keyObject.getString("text"), pointF));
                                        } else if (type.equals("image")) {
                                            PointF pointF = new PointF();
                                            JSONObject pointObject = keyObject.getJSONObject("position");
                                            double x = pointObject.getDouble("x");
                                            double y = pointObject.getDouble("y");
                                            pointF.set((float) x, (float) y);
                                            // Image width and height are kept as strings, so a
                                            // JSON number 120 is stored as "120".
                                            drawDataBeanList.add(new ImageDataBean(key, DrawDataBean.DrawItemType.IMAGE, i, keyObject.getString("url"), pointF, keyObject.getString("width"), keyObject.getString("height")));
                                        } else {
                                            // Items of other types are skipped without affecting
                                            // the rest of the page.
                                            EzLog.d(TAG, "unknown type");
                                        }
                                    }
                                }
                            }
                            pageDataBean.setDrawDataBeanList(drawDataBeanList);
                        }
                    }
                    // Every page is added, even one with neither wallpaper nor draw, so list
                    // positions match the page indexes in the JSON.
                    pageDataBeanList.add(pageDataBean);
                }
            }

            syncData.setRoomId(roomId);
            syncData.setCollaborate(collaborate);
            syncData.setCurrentPage(currentPage);
            syncData.setToolbarState(toolbarState);
            syncData.setPageDataBeanList(pageDataBeanList);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return syncData;
    }
}
