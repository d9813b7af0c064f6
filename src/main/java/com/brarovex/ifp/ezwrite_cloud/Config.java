/*
 * Holds app-wide tuning values, layout sizes, intent-extra and preference key strings, per-region
 * server endpoint templates, vendor identifiers and storage paths as static members of one class.
 * Nearly all members are static final literals, so the compiler inlines them into every caller.
 * The storage paths are not compile-time constants; they are built once, when the class is first
 * initialized, from the external storage directory. AMS_FILE_BROWSER, DRAWING_CO_CREATION and
 * FILE_BROWSER_PATH are non-final, so they act as process-wide shared state that any code can read
 * or overwrite at runtime.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.os.Environment;

/**
 * Tests against constant flags such as DEBUG and ANIMATION fold to a fixed result, and many
 * members have no reader in this class, so IDE inspections for both cases are silenced here.
 */
@SuppressWarnings({"PointlessBooleanExpression", "unused"})
public class Config {
    // Each EzLog method checks this flag before calling android.util.Log, so while it is true
    // every log call goes through. Because it is a compile-time constant, setting it to false lets
    // the compiler drop those branches entirely.
    public static final boolean DEBUG = true;
    public static final String BUILD_RELEASE = "release";
    public static final String FLAVOR_PLAY_STORE = "play-store";

    public static final float PATH_DEGREES = 15.f;
    public static final float DEGREES = 3.f;
    public static final float OPAQUE = 1.f;
    public static final float TRANSPARENT = 0.2f;
    // The two ratios are not inverses: 1.1 × 0.9 = 0.99, so scaling up once and then down once
    // leaves the size about 1% smaller than at the start.
    public static final float SCALE_UP_RATIO = 1.1f;
    public static final float SCALE_DOWN_RATIO = 0.9f;
    public static final int INTERVAL = 35;
    public static final String FILE_NAME_FORMAT = "yyyyMMdd_HHmmss";
    public static final String FOLDER_NAME_FORMAT = "yyyyMMdd";
    public static final boolean ANIMATION = false;
    public static final int DIALOG_MAIN_QR_SIZE = 700;
    public static final int DIALOG_SMALLER_MAIN_QR_SIZE = 500;
    public static final int DIALOG_SELECT_WIDTH = 1145;
    public static final int DIALOG_SELECT_HEIGHT = 800;
    public static final int DIALOG_QR_WIDTH = 800;
    public static final int DIALOG_QR_HEIGHT = 835;
    public static final float ERASER_ASPECT_RATIO = 0.66f;
    public static final int ERASER_INVALIDATE_TIME = 200;
    // 3840 by 2160 is a 16:9 frame, since 3840 / 16 = 240 = 2160 / 9.
    public static final int SCREEN_WIDTH = 3840;
    public static final int SCREEN_HEIGHT = 2160;
    public static final int STICKY_COLUMN_NUMBER_UPPER_BOUND = 9;
    public static final int STICKY_ROW_NUMBER_UPPER_BOUND = 4;
    public static final int MAX_PAGE = 15;
    public static final int DUO_MODE_MAX_PAGE = 5;
    public static final String EXTRA_EVENT = "event";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final int TWO_FINGER = 2;
    public static final int DISTANCE_OFFSET = 20;

    // A 243 by 138 cell has a ratio of about 1.76, close to the 16:9 screen's 1.78, and four
    // columns of it span 972 units.
    public static final int GRID_WIDTH = 243;
    public static final int GRID_HEIGHT = 138;
    public static final int GRID_COLUMNS = 4;
    public static final String NUMBER_OF_TEAM = "team";
    public static final int NUMBER_OF_GROUP = 3;
    public static final int SAVE_DIALOG_WIDTH = 600;
    public static final String EXTRA_SCREEN_CAPTURE = "screen-capture";
    public static final String EXTRA_SCREEN_RECT = "screen-rect";
    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centery";
    public static final long AMS_DELAY = 1500; // AMS screen capture delay
    public static final int KTC_SCREENSHOT_DELAY = 1600; // KTC screen capture delay
    public static final int KTC_SCREENCAP_DELAY = 3000; // KTC screen capture delay
    public static final int IST_SCREENSHOT_DELAY = 50;
    public static final int UPDATE_ALL_THUMBNAIL = 100;
    public static final String DIALOG_FRAGMENT_CHOOSE_STORAGE_DIRECT_SAVE_ACTION = "benq_fragment_dialog_save";
    public static final String DIALOG_FRAGMENT_SHOW_SAVE_PAGE_FROM_AMS_ACTION = "benq_fragment_dialog_savePageForAms";
    public static final String DIALOG_FRAGMENT_SAVE_PDF_TYPE = "benq_fragment_dialog_pdf_type";
    public static final String DIALOG_FRAGMENT_SAVE_PNG_TYPE = "benq_fragment_dialog_png_type";
    public static final String BENQ_COLLABORATE_PANEL_JOIN = "benq_collaborate_panel_join";
    public static final String BENQ_COLLABORATE_PANEL_INVITE = "benq_collaborate_btn_invite";
    public static final String BENQ_MAINDIALOG_COLLABORATE_DONT_SAVE = "benq_collaborate_dont_save";
    public static final String BENQ_MAINDIALOG_COLLABORATE_SAVE = "benq_collaborate_save";
    public static final String BENQ_MAINDIALOG_COLLABORATE_CANCEL = "benq_collaborate_cancel";

    public static final String AMS_PKG_NAME = "com.brarovex.ifp.ams";
    public static final String AMS_ACTIVITY_NAME = "com.brarovex.ifp.ams.activityMainDialog";
    // This is not final, so its value is whatever code last assigned at runtime, starting from
    // false.
    public static boolean AMS_FILE_BROWSER = false;
    public static final String AMS_FOLDER_PATH = "FilePath";
    public static final String AMS_SAVE_INTERFACE = "SaveInterface";

    // This has no initializer, so it reads as false until some code assigns it.
    public static boolean DRAWING_CO_CREATION;

    public static final int QUALITY = 100;
    public static final int IMAGE_MAX_SIZE = 640;
    // 5 * 1024 * 1024 = 5,242,880. The product is computed in int arithmetic, which it fits
    // comfortably, and is then widened to long.
    public static final long IMAGE_MAX_SIZE_5_MB = 5 * 1024 * 1024;

    // These strings act as identifiers for stored values. If a key is renamed, values already
    // stored under the old string are no longer found under the new one.
    public static final String PREFS_NAME = "data";
    public static final String PREF_LAST_CHECKED_VERSION_NAME = "last_checked_version_name";
    public static final String PREF_LAST_CHECKED_VERSION_CODE = "last_checked_version_code";
    public static final String PREF_LAST_CHECKED_TIME = "last_checked_time";
    public static final String PREF_DOWNLOAD_URL = "download_url";
    public static final String PREF_NEW_UPDATE = "new_update";
    public static final String PREF_LAST_USED_ACCOUNT = "last_used_account";

    public static final String PREF_BOOT_EZWRITE = "boot_ezwrite";
    public static final String PREF_HANDWRITING = "handwriting";
    public static final String PREF_FIST_ERASER = "fist_eraser";
    public static final String PREF_BOOT_CLOUD_WHITEBOARD = "boot_cloud_whiteboard";
    public static final String PREF_SHOW_TOUCH_SIZE = "show_touch_size";

    public static final String PREF_GENERAL_SECTION_GROUP = "general_section_group";
    public static final String PREF_SELECT_LANGUAGE = "select_language";
    public static final String PREF_SELECT_MYSCRIPT_LANGUAGE = "select_myscript_language";
    public static final String SELECT_LANGUAGE_DEFAULT_VALUE = "default";
    public static final String SELECT_LANGUAGE_EUSKERA = "eu";
    public static final String SELECT_LANGUAGE_CATALAN = "ca";
    // These three are key names, not addresses; the actual endpoints are the region and stage
    // constants below.
    public static final String WEB_SERVER_URL = "web_server_url";
    public static final String UPDATE_SERVER_URL = "update_server_url";
    public static final String SOCKETIO_SERVER_URL = "socketio_server_url";

    // Production
    public static final String WORLD_PRODUCTION_WEB_SERVER_URL = "https://app-world.example/";
    public static final String WORLD_PRODUCTION_SOCKETIO_SERVER_URL = "https://relay-world.example/";
    // Each update template carries deviceName, packageName and versionCode placeholders in braces,
    // which have to be replaced with real values before a request is made. All four region and
    // stage variants share the same query shape.
    public static final String WORLD_PRODUCTION_UPDATE_SERVER_URL =
            "https://app-world.example/api/v1/app/updatable/version?device_name={deviceName}&package_name={packageName}&version_code={versionCode}";

    // Stage
    public static final String WORLD_STAGE_WEB_SERVER_URL = "https://app-world-stage.example/";
    public static final String WORLD_STAGE_SOCKETIO_SERVER_URL = "https://relay-world-stage.example/";
    public static final String WORLD_STAGE_UPDATE_SERVER_URL =
            "https://app-world-stage.example/api/v1/app/updatable/version?device_name={deviceName}&package_name={packageName}&version_code={versionCode}";

    // CN Production
    public static final String CHINA_PRODUCTION_WEB_SERVER_URL = "https://app-cn.example/";
    public static final String CHINA_PRODUCTION_SOCKETIO_SERVER_URL = "https://relay-cn.example/";
    public static final String CHINA_PRODUCTION_UPDATE_SERVER_URL =
            "https://app-cn.example/api/v1/app/updatable/version?device_name={deviceName}&package_name={packageName}&version_code={versionCode}";

    // CN Stage
    public static final String CHINA_STAGE_WEB_SERVER_URL = "https://app-cn-stage.example/";
    public static final String CHINA_STAGE_SOCKETIO_SERVER_URL = "https://relay-cn-stage.example/";
    public static final String CHINA_STAGE_UPDATE_SERVER_URL =
            "https://app-cn-stage.example/api/v1/app/updatable/version?device_name={deviceName}&package_name={packageName}&version_code={versionCode}";

    // This holds an R.id view identifier, not a color value, so it has to be matched against views
    // or ids rather than used as a color.
    public static final int DEFAULT_WALL_COLOR = R.id.wallcolor_color1;
    public static final int DIALOG_SETTINGS_WIDTH = 700;
    public static final int DIALOG_SETTINGS_HEIGHT = 450;
    public static final int DIALOG_ABOUT_WIDTH = 1000;
    public static final int DIALOG_ABOUT_HEIGHT = 450;
    public static final int DIALOG_CHECK_WIDTH = 600;
    public static final int DIALOG_CHECK_HEIGHT = 307;
    public static final int SCREEN_SIZE_BOUND_FOR_QR = 900;

    public static final String JANN_SCRIPT_FONT_FAMILY_NAME = "Jann Script";
    public static final String BROADCAST_APP_SETTING = "android.benq.ezwrite.floating.service.app";
    public static final String APP_SETTING = "AppEnableFloating";
    // These are Android system property names, so their values come from the device build rather
    // than from the app.
    public static final String PROP_MODEL = "ro.product.model";
    public static final String PRODUCT_REGION_KEY = "ro.product.region";
    public static final String VENDOR_SDK_KTC848 = "ktc848";
    public static final String VENDOR_SDK_CVTE811 = "cvte811";
    public static final String VENDOR_SDK_LANGO811 = "lango811";
    public static final String VENDOR_SDK_DEFAULT = "android";
    // The five status codes are distinct values from 0 to 4. Running-out uses 0, so an int left at
    // its default of zero compares equal to it.
    public static final int VALUE_STORAGE_DEVICE_REMOVED = 1;
    public static final int VALUE_STORAGE_SPACE_LOW = 2;
    public static final int VALUE_STORAGE_SPACE_RUNNING_OUT = 0;
    public static final int VALUE_MICROPHONE_DETACHED = 3;
    public static final int VALUE_MICROPHONE_ATTACHED = 4;

    public static final int DEFAULT_THRESHOLD_PERCENTAGE = 5;
    public static final int DEFAULT_THRESHOLD_MAX_MEGABYTES = 500;

    public static final String ACTION_SCREEN_RECORD_STATUS_CHANGED = "com.ifpdos.action.SCREEN_RECORD_STATUS_CHANGED";
    public static final String KTC_FINDER_PKG = "com.estrongs.android.pop";
    public static final String PRINT_HAND_PKG_NAME = "com.dynamixsoftware.printhand";
    public static final String FLOAT_WINDOW_SERVICE = "floating.FloatWindowService";
    public static final String SCORE_BOARD_SERVICE = "cooperationtool.ScoreBoardService";
    public static final String TIME_START_SERVICE = "cooperationtool.TimerStart";
    public static final String TIME_START = "time";
    public static final int BLUR_RADIUS = 10;
    public static final int BLUR_SAMPLING = 1;
    public static final int NFC_DELAY_TIME = 200;
    // 60 * 1000 evaluates to 60000.
    public static final int RESTART_TIME = 60 * 1000;

    public static final String OTA_FILE_NAME = "ezwrite_update.apk";

    // These folder names are appended to ROOT to form the paths below.
    private static final String INTERNAL_PATH = "EZWrite5.0";
    private static final String USER_PATH = "user";
    // ROOT is computed once, at class initialization. It must stay declared above CACHE_PATH,
    // TEMP_PATH and FILE_BROWSER_PATH, because static initializers run in textual order; otherwise
    // those paths would be formatted while ROOT is still null.
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    // The cache and temp paths have the form root/EZWrite5.0/Cache and root/EZWrite5.0/temp.
    public static final String CACHE_PATH = String.format("%s/%s/Cache", ROOT, INTERNAL_PATH);
    public static final String TEMP_PATH = String.format("%s/%s/temp", ROOT, INTERNAL_PATH);
    // This starts as root/user but is not final, so code that reads it sees the most recent
    // assignment.
    public static String FILE_BROWSER_PATH = String.format("%s/%s", ROOT, USER_PATH);
}
