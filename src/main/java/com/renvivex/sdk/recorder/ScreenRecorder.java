/*
 * Captures encoded screen video and feeds it into a shared MediaMuxerHelper on a dedicated thread.
 * startRecord starts capture in ScreenRecordHelper and launches the thread. The thread declares an
 * AVC video track with fixed codec-specific data and asks the helper to start the muxer. It then
 * loops, reading frames and forwarding slice units, until finishRecord clears the flag, and it
 * stops capture on its way out.
 */
package com.renvivex.sdk.recorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.renvivex.sdk.util.BoardTypeUtils;
import com.renvivex.sdk.util.RLog;
import com.renvivex.vtv.impl.ScreenRecordHelper;

import java.nio.ByteBuffer;

public class ScreenRecorder {

    private MediaMuxerHelper mMediaMuxerHelper;
    /**
     * Volatile because finishRecord clears it on the caller's thread while the recording thread
     * polls it.
     */
    private volatile boolean isRecording = false;
    private ScreenRecordThread mScreenRecordThread;
    private ScreenRecordHelper mScreenRecordHelper = new ScreenRecordHelper();

    public ScreenRecorder(MediaMuxerHelper mediaMuxerHelper) {
        mMediaMuxerHelper = mediaMuxerHelper;
    }

    public void startRecord() {
        mScreenRecordHelper.startRecord();
        isRecording = true;
        mScreenRecordThread = new ScreenRecordThread();
        mScreenRecordThread.start();
    }

    public void finishRecord() {
        isRecording = false;
        try {
            // Blocks until the loop ends, which can happen only after the current getRecordData
            // call returns, so capture is stopped before the caller goes on to release the muxer.
            mScreenRecordThread.join();
        } catch (InterruptedException e) {
            RLog.e("ScreenRecorder", e);
        }
    }

    private class ScreenRecordThread extends Thread {

        /**
         * Both buffers hold 512,000 bytes, so any read that fits in mBytes also fits in
         * mByteBuffer.
         */
        private byte[] mBytes = new byte[512000];
        private ByteBuffer mByteBuffer = ByteBuffer.allocate(512000);

        @Override
        public void run() {
            MediaFormat mediaFormat = null;
            byte[] csd0 = null;
            byte[] csd1 = null;

            // Frame size and codec-specific data depend on the board check: 1280x720 on the two
            // named boards and 1920x1080 otherwise.
            if (BoardTypeUtils.is510Machine()
                || BoardTypeUtils.is551Machine()) {
                mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
                csd0 = new byte[] {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x00, 0x1F, (byte) 0xAC, (byte) 0xB4, 0x02, (byte) 0x80, 0x2D, (byte) 0xC8};
                csd1 = new byte[] {0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF,
                                (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};
            } else {
                mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
                csd0 = new byte[] {0x00, 0x00, 0x00, 0x01, 0x67, 0x64, 0x00, 0x29, (byte) 0xAC, (byte) 0xB4, 0x03, (byte) 0xC0, 0x11, 0x3F, 0x2A};
                csd1 = new byte[] {0x00, 0x00, 0x00, 0x01, 0x68, (byte) 0xEE, 0x3C, 0x61, 0x0F, (byte) 0xFF, (byte) 0xF0, (byte) 0x87, (byte) 0xFF, (byte) 0xF8, 0x43, (byte) 0xFF,
                                (byte) 0xFC, 0x21, (byte) 0xFF, (byte) 0xFE, 0x10, (byte) 0xFF, (byte) 0xFF, 0x08, 0x7F, (byte) 0xFF, (byte) 0xC0};
            }

            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                  MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            mediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, 25);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            mMediaMuxerHelper.addVideoTrack(mediaFormat);
            // If an audio track is also expected, this start does nothing until that track is
            // added, and the helper drops frames written in the meantime.
            mMediaMuxerHelper.start();

            while (isRecording) {
                int readLength = mScreenRecordHelper.getRecordData(mBytes);
                if (readLength > 0) {
                    // Only forward NAL units of type 1..5 (coded slices).
                    int nal_type = mBytes[4] & 0x1F;
                    if (0x01 == nal_type || 0x02 == nal_type || 0x03 == nal_type
                        || 0x04 == nal_type || 0x05 == nal_type) {
                        mByteBuffer.clear();
                        mByteBuffer.put(mBytes, 0, readLength);
                        // The helper skips the first four bytes and stamps the sample with a 25
                        // fps timestamp.
                        mMediaMuxerHelper.writeVideoSampleData(mByteBuffer, readLength);
                    }
                }
            }
            mScreenRecordHelper.stopRecord();
        }
    }
}
