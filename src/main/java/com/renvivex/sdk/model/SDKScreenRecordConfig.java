package com.renvivex.sdk.model;

/**
 * What the OS service's screen recorder is asked to record.
 */
public class SDKScreenRecordConfig {
    public final String videoName;
    public final boolean isRecordMic;
    public final boolean isRecordCam;

    public SDKScreenRecordConfig(String videoName, boolean isRecordMic, boolean isRecordCam) {
        this.videoName = videoName;
        this.isRecordMic = isRecordMic;
        this.isRecordCam = isRecordCam;
    }
}
