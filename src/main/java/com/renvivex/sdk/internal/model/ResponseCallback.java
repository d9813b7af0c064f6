package com.renvivex.sdk.internal.model;

/**
 * Receives, on the main thread, the reply to a command sent with OpenSDK.postCommand.
 */
public interface ResponseCallback {
    void onCall(SDKResponse response);
}
