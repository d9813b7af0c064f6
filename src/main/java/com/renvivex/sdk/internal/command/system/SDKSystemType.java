/*
 * System command kinds for hardware test, unknown-source status, project ID index and list, and
 * boot logo, animation or video replacement.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum SDKSystemType implements SDKParsable {

    HARDWARE_TEST,
    SET_UNKNOWN_SOURCE_STATUS,
    GET_UNKNOWN_SOURCE_STATUS,
    GET_PROJECT_ID_INDEX,
    SET_PROJECT_ID_INDEX,
    GET_PROJECT_ID_LIST,
    REPLACE_BOOT_LOGO,
    REPLACE_BOOT_ANIMATION,
    REPLACE_BOOT_VIDEO,
}
