package com.renvivex.sdk.internal.command.systeminfo;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Type for system info module
 */
public enum SDKSystemInfoType implements SDKParsable {
    /**
     * Sole constant so far; a trailing comma is already in place for additions.
     */
    GET_CPU_TEMPERATURE,
}
