/*
 * Source command kinds: three source-model list queries and two setters for visibility and hiding
 * without signal.
 */
package com.renvivex.sdk.internal.command.source;

import com.renvivex.sdk.internal.model.SDKParsable;

public enum SDKSourceType implements SDKParsable {
    GET_ALL_SOURCE_MODEL_LIST,
    GET_AVAILABLE_SOURCE_MODEL_LIST,
    GET_VISIBLE_SOURCE_MODEL_LIST,
    SET_SOURCE_VISIBLE,
    SET_SOURCE_HIDE_WHEN_NO_SIGNAL,
}
