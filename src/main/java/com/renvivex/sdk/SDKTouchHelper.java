package com.renvivex.sdk;

import android.graphics.Rect;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * Touch frame: touch on/off, the number of touch points, no-touch areas (screen rectangles, by
 * caller-chosen id, where the OS ignores touch) and the OSD state the touch service is told of.
 */
public class SDKTouchHelper {

    public static final SDKTouchHelper I = new SDKTouchHelper();

    public void setTouchStatus(boolean enable) {
        Calls.send("SET_TOUCH_STATUS", enable);
    }

    public boolean isTouchEnable() {
        return Calls.bool("GET_TOUCH_STATUS");
    }

    /** How many touch points the touch frame reports at once. */
    public int getTouchPoint() {
        return Calls.integer("GET_TOUCH_POINT");
    }

    /** Adds the area with this id, or moves it if it exists. */
    public void addOrUpdateNoTouchArea(int id, Rect area) {
        // Corners go in the order left, top, right, bottom. A null area throws before anything is
        // sent.
        Calls.send("SET_NO_TOUCH_AREA", Cmd.arg(id, new int[] {area.left, area.top, area.right, area.bottom}));
    }

    public void removeNoTouchArea(int id) {
        // Only the id is sent; the value is null.
        Calls.send("REMOVE_NO_TOUCH_AREA", Cmd.arg(id, null));
    }

    public void removeAllNoTouchAreaAndOsd() {
        // Also clears the OSD state, not just the areas.
        Calls.send("REMOVE_ALL_NO_TOUCH_AREA_AND_OSD", null);
    }

    public boolean isOsdOn() {
        return Calls.bool("GET_OSD_STATUS");
    }

    /** Tells the OS whether an OSD is shown. */
    public void postOsdStatus(boolean isOn) {
        Calls.send("SET_OSD_STATUS", isOn);
    }
}
