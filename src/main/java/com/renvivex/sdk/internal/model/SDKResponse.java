package com.renvivex.sdk.internal.model;

/**
 * One reply of the OS service: a result code (0 is success) and the reply's data as raw JSON, or
 * the error text when the code is not 0. ParseUtil turns the data into values.
 */
public class SDKResponse {
    public static final int CODE_OK = 0;
    /** The OS service could not be reached or answered something that is not a reply. */
    public static final int CODE_NO_SERVICE = -100;

    private final int mCode;
    private final String mData;

    public SDKResponse(int code, String data) {
        mCode = code;
        mData = data;
    }

    public String getData() {
        return mData;
    }

    public boolean isSuccess() {
        return mCode == CODE_OK;
    }

    @Override
    public String toString() {
        return "SDKResponse{code=" + mCode + ", data=" + mData + "}";
    }
}
