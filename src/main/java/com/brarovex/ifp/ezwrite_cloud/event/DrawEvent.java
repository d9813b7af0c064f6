/*
 * Classifies incoming whiteboard payloads by shape: each static predicate returns true only when
 * the required fields exist and, for some, when type or action holds an expected value. Field
 * values are otherwise never read or type-checked. Methods taking Object do their own instanceof
 * check, so null or non-JSON input yields false; the line, sticky and image tests take a
 * JSONObject and turn any JSONException into false.
 */
package com.brarovex.ifp.ezwrite_cloud.event;

import com.brarovex.ifp.ezwrite_cloud.EzLog;

import org.json.JSONException;
import org.json.JSONObject;

class DrawEvent {
    private static String TAG = "DrawEvent";

    /**
     * A drawing object needs both id and action; their values are not inspected.
     */
    static boolean isValidDrawingObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return (data.has(DrawConstants.KEY_ID) && data.has(DrawConstants.KEY_ACTION));
        } else {
            return false;
        }
    }

    /**
     * Two shapes pass: a typed payload must be type line with action create and data, while an
     * untyped one must carry action update or end with data. For example {action: update, data:
     * ...} without type passes, but adding type line makes it fail because typed payloads only
     * accept create.
     */
    static boolean isLineObject(JSONObject data) {
        try {
            if (data.has(DrawConstants.KEY_TYPE)) {
                if (DrawConstants.DRAW_OBJECT_TYPE_LINE.equals(data.getString(DrawConstants.KEY_TYPE)) &&
                        DrawConstants.DRAW_OBJECT_ACTION_CREATE.equals(data.getString(DrawConstants.KEY_ACTION)) &&
                        data.has(DrawConstants.KEY_DATA)) {
                    return true;
                }
            } else {
                // A missing action key throws JSONException here, which is caught below and
                // reported as false.
                String action = data.getString(DrawConstants.KEY_ACTION);
                if ((DrawConstants.DRAW_OBJECT_ACTION_UPDATE.equals(action) ||
                        DrawConstants.DRAW_OBJECT_ACTION_END.equals(action)) &&
                        data.has(DrawConstants.KEY_DATA)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            EzLog.d(TAG, "check is line object error");
            return false;
        }

        return false;
    }

    /**
     * Only create and update are accepted, so a sticky end payload returns false; text, color and
     * position must all be present.
     */
    static boolean isStickyObject(JSONObject data) {
        try {
            if (data.has(DrawConstants.KEY_TYPE) &&
                    DrawConstants.DRAW_OBJECT_TYPE_STICKY.equals(data.getString(DrawConstants.KEY_TYPE))) {
                String action = data.getString(DrawConstants.KEY_ACTION);
                if ((DrawConstants.DRAW_OBJECT_ACTION_CREATE.equals(action) ||
                        DrawConstants.DRAW_OBJECT_ACTION_UPDATE.equals(action)) &&
                        data.has(DrawConstants.KEY_TEXT) &&
                        data.has(DrawConstants.KEY_COLOR) &&
                        data.has(DrawConstants.KEY_POSITION)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            EzLog.d(TAG, "check is sticky object error");
            return false;
        }

        return false;
    }

    /**
     * Same pattern as the sticky test but needs url, width, height and position, and logs failures
     * at error level with the exception.
     */
    static boolean isImageObject(JSONObject data) {
        try {
            if (data.has(DrawConstants.KEY_TYPE) &&
                    DrawConstants.DRAW_OBJECT_TYPE_IMAGE.equals(data.getString(DrawConstants.KEY_TYPE))) {
                String action = data.getString(DrawConstants.KEY_ACTION);
                if ((DrawConstants.DRAW_OBJECT_ACTION_CREATE.equals(action) ||
                        DrawConstants.DRAW_OBJECT_ACTION_UPDATE.equals(action)) &&
                        data.has(DrawConstants.KEY_URL) &&
                        data.has(DrawConstants.KEY_WIDTH) &&
                        data.has(DrawConstants.KEY_HEIGHT) &&
                        data.has(DrawConstants.KEY_POSITION)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "check is image object error", e);
            return false;
        }

        return false;
    }

    /**
     * The page key plus at least one of color, imageName or imageUrl is enough, so a payload with
     * page and color alone passes.
     */
    static boolean isValidWallpaperObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return (data.has(DrawConstants.KEY_PAGE) &&
                    (data.has(DrawConstants.KEY_COLOR) ||
                            data.has(DrawConstants.KEY_IMAGE_NAME) ||
                            data.has(DrawConstants.KEY_IMAGE_URL)));
        } else {
            return false;
        }
    }

    /**
     * Any action value passes, not just insert, as long as index is present.
     */
    static boolean isValidPageObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return (data.has(DrawConstants.KEY_ACTION) &&
                    data.has(DrawConstants.KEY_PAGE_INDEX));
        } else {
            return false;
        }
    }

    static boolean isValidToolbarObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return data.has(DrawConstants.KEY_SELECTED_TOOL);
        } else {
            return false;
        }
    }

    /**
     * Only roomId is required, so every payload that satisfies isSyncResponseObject also satisfies
     * this check.
     */
    static boolean isSyncRequestObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return data.has(DrawConstants.KEY_ROOM_ID);
        } else {
            return false;
        }
    }

    static boolean isSyncResponseObject(Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            return (data.has(DrawConstants.KEY_ROOM_ID) &&
                    data.has(DrawConstants.KEY_COLLABORATE) &&
                    data.has(DrawConstants.KEY_CURRENT_PAGE) &&
                    data.has(DrawConstants.KEY_TOOLBAR) &&
                    data.has(DrawConstants.KEY_PAGES));
        } else {
            return false;
        }
    }
}
