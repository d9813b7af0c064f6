/*
 * Builds org.json messages that describe whiteboard content and edits: strokes, sticky notes,
 * images, wallpapers, page actions, the selected tool and object lock state. Screen positions are
 * turned into fractions by dividing pixels by the ScreenUtil width and height, so values such as
 * 0.5 mean half the screen. generateAllDrawings takes a snapshot of a page from four collections
 * and skips strokes that were undone and views that have an add entry in the page action stack.
 * The single-event builders read the page number from MainScreenActivity.getCurrentPage(), except
 * generateImage and the two bean-based builders, which take it from their input. Most builders log
 * a JSONException and return null, but generateAddStickyView and generateAddImageView return the
 * partly filled object.
 */
package com.brarovex.ifp.ezwrite_cloud.event;

import android.graphics.PointF;
import android.util.Log;
import android.widget.FrameLayout;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ImageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.data.StickyDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.brarovex.ifp.ezwrite_cloud.view.StickyView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json format conversion
 */
public final class DrawEventFormatter {

    public static final int DRAW_POINT_COLOR_NONE = -1;
    public static final int DRAW_POINT_LINE_WIDTH_NONE = -1;

    /**
     * These are the values passed as the action argument. lineDrawPointToJson only checks for
     * DRAW_ACTION_CREATE, which sends color and width. Any other value, update or end, sends only
     * the point.
     */
    public final static String DRAW_ACTION_CREATE = "create";
    public final static String DRAW_ACTION_UPDATE = "update";
    public final static String DRAW_ACTION_END = "end";
    private static String TAG = DrawEventFormatter.class.getSimpleName();

    /**
     * Generate multiple drawings
     * formatted as json
     * {
     * "path-1": {
     * "type": "line",
     * "color": "#ED1C24",
     * "points": [
     * {
     * "x": 0.223,
     * "y": 0.555
     * },
     * {
     * "x": 0.224,
     * "y": 0.55
     * }
     * ],
     * "width": 5
     * },
     * "draw-1": {
     * "type": "sticky",
     * "text": "Hello World!",
     * "color": "#7ab800",
     * "position": {
     * "x": 0.223,
     * "y": 0.555
     * }
     * },
     * "draw-2": {
     * "type": "image",
     * "url": "http://...",
     * "width": 0.23,
     * "height": 0.12,
     * "position": {
     * "x": 0.56,
     * "y": 0.23
     * }
     * }
     * }
     * <p>
     * ps:
     * width, height, position for relative coordinates to canvas.
     * points for relative coordinates to canvas.
     *
     * @param drawingsPool paths to draws
     * @return json draw essence, or null on conversion error
     */
    public static JSONObject generateAllDrawings(LinkedList<Pen> drawingsPool,
                                                 Stack<List<Pen>> undoStack,
                                                 ArrayList<DrawItemView> itemViewArrayList,
                                                 Stack<PageAction> pageActionStack) {
        // The loops below run over shallow clones, so adding or removing entries in the caller's
        // collections does not change what these loops visit. The Pen and view objects themselves
        // are still shared with the caller.
        LinkedList<Pen> drawingsPoolClone = (LinkedList<Pen>) drawingsPool.clone();
        Stack<List<Pen>> undoStackClone = (Stack<List<Pen>>) undoStack.clone();
        ArrayList<DrawItemView> itemViewArrayListClone = (ArrayList<DrawItemView>) itemViewArrayList.clone();
        Stack<PageAction> pageActionStackClone = (Stack<PageAction>) pageActionStack.clone();

        JSONObject obj = new JSONObject();
        try {
            // Pens are written in pool order. A pen is skipped when any list on the undo stack
            // contains it, using equals. The check costs the number of pens times the number of
            // undo entries.
            for (Pen pen : drawingsPoolClone) {
                // 過濾 undo 過的畫筆
                Iterator<List<Pen>> iterator = undoStackClone.iterator();
                boolean isBack = false;
                while (iterator.hasNext()) {
                    if (iterator.next().contains(pen)) {
                        isBack = true;
                        break;
                    }
                }
                if (isBack) {
                    continue;
                }

                JSONObject penObj = new JSONObject();

                // The color goes through ColorUtil.hexColorFormatter. The width is the raw paint
                // width and is not divided by the screen size the way the points are.
                penObj.put("type", "line");
                penObj.put("color", ColorUtil.hexColorFormatter(pen.getPaintColor()));
                penObj.put("width", pen.getPaintWidth());

                // bind points
                JSONArray pointsArray = new JSONArray();
                for (int i = 0; i < pen.getPointCount(); i++) {
                    PointF point = pen.get(i);
                    JSONObject pointObj = new JSONObject();
                    // For example, x = 540 on a 1080-pixel-wide screen gives 0.5. If the screen
                    // size were zero the result would be NaN or infinite, which JSONObject.put
                    // rejects with a JSONException, so the method would return null.
                    pointObj.put("x", (double) point.x / ScreenUtil.get().width());
                    pointObj.put("y", (double) point.y / ScreenUtil.get().height());

                    pointsArray.put(pointObj);
                }
                penObj.put("points", pointsArray);

                // add to result object
                obj.put(pen.getPathId(), penObj);
            }

            // draws
            for (DrawItemView itemView : itemViewArrayListClone) {
                // 如果在 pageActionStackClone 有新增動作，
                // 就不出現中。
                boolean isBack = false;
                // A view is left out when any page action of the add-view kind names the same view
                // id. This is the same idea as leaving out undone pens above.
                for (PageAction pageAction : pageActionStackClone) {
                    // 11: add view action
                    if (pageAction.getAction() == 11) {
                        if (itemView.getId().equals(pageAction.getDrawItemViewId())) {
                            isBack = true;
                            break;
                        }
                    }
                }

                if (isBack) {
                    continue;
                }

                // The top-left corner comes from the layout margins. Width and height are worked
                // out for every view but are written only for images, e.g. a 540 px wide image on
                // a 1080 px screen gets width 0.5.
                FrameLayout.LayoutParams params = itemView.getLayoutParams();
                final double x = (double) params.leftMargin / ScreenUtil.get().width();
                final double y = (double) params.topMargin / ScreenUtil.get().height();
                final double width = (double) params.width  / ScreenUtil.get().width();
                final double height = (double) params.height / ScreenUtil.get().height();

                JSONObject drawObj = new JSONObject();
                // Sticky notes get text and a hex color but no size. Images get a url and a size.
                // Any other view type is skipped before a position is built, so it never appears
                // in the output.
                if (itemView instanceof StickyView) {
                    StickyView stickyView = (StickyView) itemView;

                    drawObj.put("type", "sticky");
                    drawObj.put("text", stickyView.getStickyText());
                    drawObj.put("color", ColorUtil.hexColorFormatter(stickyView.getStickyColor()));
                } else if (itemView instanceof PhotoView) {
                    PhotoView repoImageView = (PhotoView) itemView;

                    drawObj.put("type", "image");
                    drawObj.put("url", repoImageView.getUrl());
                    drawObj.put("width", width);
                    drawObj.put("height", height);

                } else {
                    continue;
                }

                JSONObject posObj = new JSONObject();
                posObj.put("x", x);
                posObj.put("y", y);
                drawObj.put("position", posObj);
                // Views are keyed by their id in the same object as the pen path ids, so an id
                // equal to a path id replaces that stroke's entry.
                obj.put(itemView.getId(), drawObj);
            }
        } catch (JSONException e) {
            Log.e(TAG, "generateAllDrawings: error drawingPool conversion");
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Builds one stroke event for the current page. relX and relY are stored as given, so the
     * caller must already pass fractions of the screen.
     */
    public static JSONObject lineDrawPointToJson(String penId, float relX, float relY,
                                                 int paintColor, float paintWidth,
                                                 @DrawAction String action) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("action", action);
            obj.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            obj.put("id", penId);

            JSONObject pointObj = new JSONObject();
            pointObj.put("x", relX);
            pointObj.put("y", relY);

            // A null action throws NullPointerException here, and that exception is not caught. A
            // create message nests the first point, color and width under "data" and adds "type".
            // Other actions put the bare point object in "data".
            if (action.equals(DrawEventFormatter.DRAW_ACTION_CREATE)) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("point", pointObj);
                dataObj.put("color", ColorUtil.hexColorFormatter(paintColor));
                dataObj.put("width", paintWidth);

                obj.put("type", "line");
                obj.put("data", dataObj);
            } else {
                obj.put("data", pointObj);
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "line draw point to json error", e);
            obj = null;
        }

        return obj;
    }

    /**
     * {
     *  "page": 2,
     *  "action": "create",
     *  "id": "draw-123",
     *  "type": "sticky",                   // object type
     *  "text": "Hello World!",             // object data
     *  "color": "#7ab800",
     *  "position": {
     *      "x": 0.56,
     *      "y": 0.35
     *  },
     * }
     */
    public static JSONObject generateSticky(String drawId, double relX, double relY, String text,
                                             int color, @DrawAction String action) {
        // Builds a sticky-note event with flat text and color fields and a nested position. The
        // coordinates are stored unchanged, and the page number comes from the current page.
        JSONObject obj = new JSONObject();

        try {
            obj.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            obj.put("id", drawId);
            obj.put("type", "sticky");
            obj.put("action", action);

            // data
            obj.put("text", text);
            obj.put("color", ColorUtil.hexColorFormatter(color));

            // sticky position
            JSONObject posObj = new JSONObject();
            posObj.put("x", relX);
            posObj.put("y", relY);
            obj.put("position", posObj);
        } catch (JSONException e) {
            EzLog.e(TAG, "generate sticky error", e);
            obj = null;
        }

        return obj;
    }

    /**
     * The page and id are always set. A lock message adds lockUser, and an unlock message is told
     * apart only by that key being missing.
     */
    public static JSONObject generateObjectLockState(String panelDrawItemViewId, String lockUser, boolean isLockNow) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            obj.put("id", panelDrawItemViewId);

            if (isLockNow) {
                // lock obj; unlocking omits "lockUser"
                obj.put("lockUser", lockUser);
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "generate object lock state error", e);
            obj = null;
        }

        return obj;
    }

    /**
     * {
     *  "page": 2,
     *  "action": "update",
     *  "id": "draw-123",
     *  "type": "image",                    // object type
     *  "url": "http....jpg",               // object data
     *  "position": {
     *      "x": 0.235,
     *      "y": 0.35
     *  },
     *  "width": 0.56,
     *  "height": 0.34,
     * }
     */
    public static JSONObject generateImage(String drawId, @DrawAction String action,  String url,
                                           float relX, float relY, float width, float height,
                                           int pageNumber) {
        // Unlike the other single-event builders, the page number comes from the pageNumber
        // argument instead of the current page. Position, width and height are stored exactly as
        // passed.
        JSONObject obj = new JSONObject();

        try {
            obj.put("page", pageNumber);
            obj.put("id", drawId);
            obj.put("type", "image");
            obj.put("action", action);
            obj.put("url", url);

            // image position
            JSONObject posObj = new JSONObject();
            posObj.put("x", relX);
            posObj.put("y", relY);
            obj.put("position", posObj);

            obj.put("width", width);
            obj.put("height", height);
        } catch (JSONException e) {
            EzLog.e(TAG, "generate image fail", e);
            obj = null;
        }

        return obj;
    }

    /**
     * {
     *  "page": 2,
     *  "color": "#ffffff"
     * }
     */
    public static JSONObject generateWallpaper(WallpaperInfo wallpaper, boolean hasPage) {

        EzLog.d(TAG, "wallpaper: " + wallpaper);

        // A null wallpaper returns null before anything is logged as an error or written.
        if (wallpaper == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        try {
            if (hasPage) {
                obj.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            }

            // The numeric wallpaper type picks the key: 1 gives color, 2 gives imageName, 3 gives
            // imageUrl. The content is stored unchanged under that key. Any other type returns
            // null.
            switch (wallpaper.getType()) {
                case 1:
                    // color
                    obj.put("color", wallpaper.getContent());
                    break;

                case 2:
                    // resource
                    obj.put("imageName", wallpaper.getContent());
                    break;

                case 3:
                    // url
                    obj.put("imageUrl", wallpaper.getContent());
                    break;

                default:
                    EzLog.d(TAG, "Unknown wallpaper type: " + wallpaper.getType());
                    obj = null;
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "generate wallpaper fail", e);
        }

        return obj;
    }

    /**
     * Same output as the WallpaperInfo version, but the kind is inferred from the string's prefix
     * instead of a type code.
     */
    public static JSONObject generateWallpaper(String wallpaper, boolean hasPage) {

        EzLog.d(TAG, "wallpaper: " + wallpaper);

        if (wallpaper == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        try {
            if (hasPage) {
                obj.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            }

            if (wallpaper.startsWith("#")) {
                // color
                obj.put("color", wallpaper);
            } else if (wallpaper.startsWith("bg_")) {
                // resource
                obj.put("imageName", wallpaper);
            } else if (wallpaper.startsWith("http")) {
                // url
                obj.put("imageUrl", wallpaper);
            } else {
                // unknown type
                obj = null;
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "generate wallpaper fail", e);
            obj = null;
        }

        return obj;
    }

    /**
     * {
     * "action": "add",
     * "index": 2,
     * }
     */
    public static JSONObject generatePageAdd(int index) {
        // generatePageAdd and the select, copy, delete and move builders below differ only in the
        // action word they pass to the shared two-field builder.
        return pageActionToJson("add", index);
    }

    /**
     * {
     * "action": "add",
     * "index": 2,
     * "wallpaper": {
     * "type": 1,
     * "content": "#FFFFFF"
     * },
     * }
     */
    public static JSONObject generatePageAddWithWallpaper(int index, WallpaperInfo wallpaper) {
        // The add message also carries the new page's wallpaper as a nested type and content pair.
        return pageActionToJson("add", index, wallpaper);
    }

    /**
     * {
     * "action": "select",
     * "index": 2,
     * }
     */
    public static JSONObject generatePageSelect(int index) {
        return pageActionToJson("select", index);
    }

    /**
     * {
     * "action": "copy",
     * "index": 2,
     * }
     */
    public static JSONObject generatePageCopy(int index) {
        return pageActionToJson("copy", index);
    }

    /**
     * {
     * "action": "delete",
     * "index": 2,
     * }
     */
    public static JSONObject generatePageDelete(int index) {
        return pageActionToJson("delete", index);
    }

    /**
     * {
     * "action": "move",
     * "index": 2,
     * }
     */
    public static JSONObject generatePageMove(int index) {
        return pageActionToJson("move", index);
    }

    /**
     * Shared builder for page actions that carry only an action name and an index. It returns null
     * if a put fails.
     */
    private static JSONObject pageActionToJson(String action, int index) {

        EzLog.d(TAG, "pageAction: " + action + ", index: " + index);

        JSONObject obj = new JSONObject();

        try {
            obj.put("action", action);
            obj.put("index", index);
        } catch (JSONException e) {
            EzLog.e(TAG, "generate page action \"" + action + "\" fail", e);
            obj = null;
        }

        return obj;
    }

    /**
     * The wallpaper goes in as an object holding its raw type code and content. A null
     * wallpaperInfo throws NullPointerException, which is not caught by the JSONException handler.
     */
    private static JSONObject pageActionToJson(String action, int index, WallpaperInfo wallpaperInfo) {

        EzLog.d(TAG, "pageAction: " + action + ", index: " + index + ", wallpaper: " + wallpaperInfo);

        JSONObject obj = new JSONObject();
        JSONObject objWallpaper = new JSONObject();

        try {
            obj.put("action", action);
            obj.put("index", index);
            objWallpaper.put("type", wallpaperInfo.getType());
            objWallpaper.put("content", wallpaperInfo.getContent());
            obj.put("wallpaper", objWallpaper);
        } catch (JSONException e) {
            EzLog.e(TAG, "generate page action \"" + action + "\" fail", e);
            obj = null;
        }

        return obj;
    }

    /**
     * Returns the file name of a mipmap resource path, or the input unchanged if it is not one.
     */
    public static String parseWallpaperResource(String wallpaper) {

        // The pattern is compiled on every call, and matches() requires the whole string to fit.
        // The greedy ".*" after mipmap pushes the capture past the last slash. For example,
        // "res/mipmap-xhdpi/bg_wood.png" gives "bg_wood.png", while "bg_wood" is returned
        // unchanged. A null input throws NullPointerException.
        Pattern pattern = Pattern.compile("res/mipmap.*/(.*)");
        Matcher matcher = pattern.matcher(wallpaper);

        return matcher.matches() ? matcher.group(1) : wallpaper;
    }

    /**
     * {
     * "selectedTool": "display",
     * }
     */
    public static JSONObject generateSelectedTool(String selectedTool) {

        EzLog.d(TAG, "selectedTool: " + selectedTool);

        JSONObject obj = new JSONObject();

        try {
            // Holds only the tool name. A null selectedTool makes org.json drop the key, so the
            // object can come back empty.
            obj.put("selectedTool", selectedTool);
        } catch (JSONException e) {
            EzLog.e(TAG, "generate selected tool \"" + selectedTool + "\" fail", e);
            obj = null;
        }

        return obj;
    }

    /**
     * Builds a create message from stored sticky data. The page and id come from the bean, not the
     * current page.
     */
    public static JSONObject generateAddStickyView(StickyDataBean stickyDataBean) {
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("page", stickyDataBean.getPageNumber());
            resJson.put("id", stickyDataBean.getId());
            resJson.put("action", "create");
            // Appending "" turns a null text into the string "null" instead of leaving the key
            // out.
            resJson.put("text", stickyDataBean.getText()+"");
            // The color is written exactly as the bean stores it and is not passed through
            // ColorUtil.hexColorFormatter as in generateSticky.
            resJson.put("color", stickyDataBean.getColor());
            double x = stickyDataBean.getPosition().x;
            double y = stickyDataBean.getPosition().y;
            JSONObject position = new JSONObject();
            position.put("x", x);
            position.put("y", y);
            resJson.put("position", position);
        } catch (JSONException e) {
            // Unlike most builders here, a JSONException is only logged, and the partly filled
            // object is still returned.
            EzLog.e(TAG, "generate StickyView \"" + stickyDataBean + "\" fail", e);
        }
        return resJson;
    }

    public static JSONObject generateAddImageView(ImageDataBean imageDataBean) {
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("page", imageDataBean.getPageNumber());
            resJson.put("id", imageDataBean.getId());
            resJson.put("action", "create");
            resJson.put("url", imageDataBean.getUrl());
            // Width and height are stored in the bean as strings and parsed here. A malformed
            // value throws NumberFormatException and a null throws NullPointerException. Neither
            // is caught by the JSONException handler, so both reach the caller.
            double width = Double.parseDouble(imageDataBean.getWidth());
            double height = Double.parseDouble(imageDataBean.getHeight());
            resJson.put("width", width);
            resJson.put("height", height);
            // The position is copied as stored, with no division by the screen size.
            double x = imageDataBean.getPosition().x;
            double y = imageDataBean.getPosition().y;
            JSONObject position = new JSONObject();
            position.put("x", x);
            position.put("y", y);
            resJson.put("position", position);
        } catch (JSONException e) {
            // As with stickies, a failure is logged and the partly filled object is returned
            // instead of null.
            EzLog.e(TAG, "generate ImageView \"" + imageDataBean + "\" fail", e);
        }
        return resJson;
    }

    /** the origin type define of the draw operate */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawAction {
    }

}
