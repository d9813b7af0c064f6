package com.renvivex.sdk.internal.response.common;

/**
 * Reply of the form {"result": true|false}.
 */
public class RespBooleanResult {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
