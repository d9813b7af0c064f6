package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Full list of all commands that for global service configuration,
 * NOTE: add new command while implementing your SDK method
 */
public enum SDKConfigureType implements SDKParsable {
    /**
     * GET and SET constants are paired in this order; inserting between them shifts every later
     * ordinal.
     */
    GET_MACHINE_SN_ALIAS,
    SET_MACHINE_SN_ALIAS,
    GET_MACHINE_PN,
    SET_MACHINE_PN,
    GET_PRODUCT_MODEL_ALIAS,
    SET_PRODUCT_MODEL_ALIAS,
    GET_EYE_CARE_MODE_STATE,
    SET_EYE_CARE_MODE_STATE,
    GET_AMS_AUTO_LOGOUT_TIMEOUT,
    SET_AMS_AUTO_LOGOUT_TIMEOUT,
    GET_AMS_LOGIN_STATUS,
    SET_AMS_LOGIN_STATUS,
    GET_TOOL_BAR_TYPE,
    SET_TOOL_BAR_TYPE,
    GET_FILE_SURVIVAL_TIME,
    SET_FILE_SURVIVAL_TIME,
    SET_CONFIGURATION,
    GET_CONFIGURATION
}
