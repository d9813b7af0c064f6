package com.renvivex.sdk.internal.response.common;

/**
 * Reply of the form {"result": "text"}.
 */
public class RespStringResult {
    private String result;

    public String getResult() {
        return result;
    }
}
