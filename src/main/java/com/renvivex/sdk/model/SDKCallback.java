package com.renvivex.sdk.model;

/**
 * Callbacks of asynchronous SDK calls (called on the main thread).
 */
public class SDKCallback {

    public interface OnInitSystemFinished {
        void onInitSystemFinished(boolean isSuccess);
    }
}
