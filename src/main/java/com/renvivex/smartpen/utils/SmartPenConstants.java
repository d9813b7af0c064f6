/*
 * Interface of shared constants: service class names, content URIs for pen info, button numbers,
 * and the keys SmartPenUtils uses for a pen's name, vid and pid.
 */
package com.renvivex.smartpen.utils;

public interface SmartPenConstants {

    String REMOTE_SMART_PEN_SERVICE =
            "com.renvivex.osservice.hardware.smartpen";

    /**
     * This name and the two service names below are the class names that
     * SmartPenUtils.isSmartPenServiceRunning matches against running services.
     */
    String REMOTE_SMART_PEN_SERVICE_NAME =
            "com.renvivex.osservice.hardware.smartpen.SmartPenService";

    /** android 5.1 用这种不加 bean 的型号 */
    String REMOTE_SMART_PEN_SERVICE_NAME_3288_5_1 =
            "com.renvivex.universal.hardware.smartpen.SmartPenService";

    String REMOTE_SMART_PEN_SERVICE_NAME_6369 =
            "com.renvivex.universal.service.SmartPenService";

    String LOCAL_SMART_PEN_INFO_URI =
            "content://com.renvivex.osservice.provider.smartpen/smart_pen";

    String LOCAL_SMART_PEN_INFO_URI_6369 =
            "content://com.renvivex.universal.provider.devices/smart_pen";

    int FIRST_BUTTON = 1;
    int SECOND_BUTTON = 2;
    int THIRD_BUTTON = 3;
    int FOUR_BUTTON = 4;
    int WRITTEN_BUTTON = 10;

    /** Pressure smart pen button status. */
    int PRESSURE_PEN_UP_BUTTON = 1;
    int PRESSURE_PEN_DOWN_BUTTON = 2;
    int PRESSURE_PEN_ERASER_BUTTON = 3;

    int DEFAULT_SMART_PEN_IDENTIFIER = -1;

    String DEFAULT_SMART_PEN_NAME = "NODEVICE";

    /**
     * The three key strings are the column names that SmartPenUtils reads from the cursor and also
     * the keys of the map it returns.
     */
    String SMART_PEN_NAME_KEY = "smart_pen_name";

    String SMART_PEN_VID_KEY = "smart_pen_vid";

    String SMART_PEN_PID_KEY = "smart_pen_pid";
}
