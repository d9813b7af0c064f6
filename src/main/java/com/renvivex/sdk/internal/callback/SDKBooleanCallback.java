package com.renvivex.sdk.internal.callback;

/**
 * Result of an asynchronous SDK call that ends in success or failure (called on the main thread).
 */
public interface SDKBooleanCallback {
    /**
     * Runs on the main thread; keep it short, as it holds up that thread.
     */
    void onCall(boolean isSuccess);
}
