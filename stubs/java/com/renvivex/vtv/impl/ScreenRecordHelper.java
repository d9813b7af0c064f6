// Stand-in for com.renvivex.vtv.impl.ScreenRecordHelper (the panel vendor's hardware screen
// encoder, not served): only the members this project calls. It keeps the recording state; with no
// display encoder behind it, no H.264 frame is ever ready, so a read waits one frame time (25 fps)
// and returns 0, or -1 when not recording.
package com.renvivex.vtv.impl;

public class ScreenRecordHelper {

    private volatile boolean mRecording;

    public void startRecord() {
        mRecording = true;
    }

    /** Copies the next encoded frame (start code first) into buffer; returns its length. */
    public int getRecordData(byte[] buffer) {
        if (!mRecording) {
            return -1;
        }
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    public void stopRecord() {
        mRecording = false;
    }
}
