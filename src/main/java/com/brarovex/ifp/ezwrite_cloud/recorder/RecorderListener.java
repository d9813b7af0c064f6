/*
 * Callbacks that RecorderHandler calls on a start or stop message.
 */
package com.brarovex.ifp.ezwrite_cloud.recorder;

public interface RecorderListener {
    void onStartRecording();
    void onStopRecording();
}
