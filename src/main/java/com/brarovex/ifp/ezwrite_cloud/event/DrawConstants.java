/*
 * Shared string keys and values for whiteboard drawing event payloads, which the predicates in
 * DrawEvent compare against JSON objects; the later groups hold fixed room, page, wallpaper and
 * object values, with image sizes kept as strings.
 */
package com.brarovex.ifp.ezwrite_cloud.event;

public interface DrawConstants {
    /**
     * Each KEY_ value is a JSON field name tested with has(), so it must match the sender's field
     * name exactly, including case.
     */
    String KEY_ROOM_ID = "roomId";
    String KEY_TOOLBAR = "toolbar";
    String KEY_COLLABORATE = "collaborate";
    String KEY_CURRENT_PAGE = "currentPage";
    String KEY_PAGES = "pages";
    String KEY_PAGE = "page";
    String KEY_ID = "id";
    String KEY_ACTION = "action";
    String KEY_TYPE = "type";
    String KEY_DATA = "data";
    String KEY_SELECTED_TOOL = "selectedTool";
    /**
     * The page index travels under the field "index", not under a name matching the constant.
     */
    String KEY_PAGE_INDEX = "index";
    String KEY_POSITION = "position";
    String KEY_TEXT = "text";
    String KEY_COLOR = "color";
    String KEY_HEIGHT = "height";
    String KEY_WIDTH = "width";
    String KEY_URL = "url";
    String KEY_IMAGE_URL = "imageUrl";
    String KEY_IMAGE_NAME = "imageName";

    /**
     * Action and type values are matched with equals, so comparison is case-sensitive.
     */
    String DRAW_OBJECT_ACTION_CREATE = "create";
    String DRAW_OBJECT_ACTION_UPDATE = "update";
    String DRAW_OBJECT_ACTION_END = "end";
    String DRAW_OBJECT_TYPE_LINE = "line";
    String DRAW_OBJECT_TYPE_STICKY = "sticky";
    String DRAW_OBJECT_TYPE_IMAGE = "image";

    String DRAW_PAGE_ACTION_INSERT = "insert";

    String WHITEBOARD_ROOM_ID = "12345678";
    boolean WHITEBOARD_ROOM_COLLABORATE_MODE_BROADCAST = false;
    int WHITEBOARD_ROOM_CURRENT_PAGE_NUMBER = 0;
    String WHITEBOARD_TOOL_PEN = "pen";

    int DRAW_PAGE_NUMBER = 0;
    String DRAW_PAGE_WALLPAPER_COLOR_RED = "#ff0000";
    String DRAW_PAGE_WALLPAPER_IMAGE_NAME = "wallpaper.png";
    String DRAW_PAGE_WALLPAPER_IMAGE_URL = "http://";

    String DRAW_OBJECT_ID = "uuid-version4-string";
    String DRAW_OBJECT_STICKY_TEXT = "I am a sticky";
    String DRAW_OBJECT_STICKY_COLOR_RED = "#ff0000";
    String DRAW_OBJECT_IMAGE_URL = "http://";
    String DRAW_OBJECT_IMAGE_WIDTH = "100";
    String DRAW_OBJECT_IMAGE_HEIGHT = "100";

}
