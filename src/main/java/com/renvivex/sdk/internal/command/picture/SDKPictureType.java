/*
 * Picture command kinds, each a setter paired with a query: dynamic contrast, DCR and HDMI EDID
 * mode.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Picture
 */

public enum SDKPictureType implements SDKParsable {
    SET_DYNAMIC_CONTRAST_ENABLE,
    IS_DYNAMIC_CONTRAST_ENABLE,

    SET_DCR_ENABLE,
    IS_DCR_ENABLE,

    GET_HDMI_EDID_MODE,
    SET_HDMI_EDID_MODE
}
