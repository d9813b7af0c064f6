/*
 * Wraps one MP4 MediaMuxer that a video producer and an audio producer share, and makes up
 * presentation timestamps for both. Each producer adds its track and then calls start. start only
 * starts the muxer once every requested track is in, and writes before that are dropped. Video
 * timestamps come from a 25 fps frame counter and audio ones from a byte counter, and both are
 * pulled back toward the wall-clock time elapsed since start. Recorder calls release only after
 * both producers have finished.
 */
package com.renvivex.sdk.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import com.renvivex.sdk.util.RLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerHelper {

    private static final String TAG = "MediaMuxerHelper";
    private MediaMuxer mMediaMuxer;
    private MediaCodec.BufferInfo mBufferInfo;
    private boolean mIsMediaMuxerStarted = false;
    private long mStartRecordingTime = 0L;
    /**
     * Track indices use -1 for a track that was asked for but not added yet and -2 for one that
     * was not asked for, so start can tell which tracks it still waits on.
     */
    private int mVideoTrackIndex;
    private int mAudioTrackIndex;
    private long mVideoAddedFrameNum = 0L;
    private long mAudioEncodedSize = 0L;

    public MediaMuxerHelper(String outPutFile, boolean isVideo, boolean isAudio) throws IOException {
        mMediaMuxer = new MediaMuxer(outPutFile,
              MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        mVideoTrackIndex = isVideo ? -1 : -2;
        mAudioTrackIndex = isAudio ? -1 : -2;
    }

    public void addVideoTrack(MediaFormat mediaFormat) {
        mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);
    }

    public void addAudioTrack(MediaFormat mediaFormat) {
        mAudioTrackIndex = mMediaMuxer.addTrack(mediaFormat);
    }

    /**
     * Synchronized so that when both producers call it, the muxer starts only once; the timing
     * base and the shared BufferInfo are set up only here.
     */
    public synchronized void start() {
        if (-1 != mVideoTrackIndex
              && -1 != mAudioTrackIndex
              && !mIsMediaMuxerStarted) {
            mMediaMuxer.start();
            mStartRecordingTime = SystemClock.elapsedRealtime();
            mBufferInfo = new MediaCodec.BufferInfo();
            mIsMediaMuxerStarted = true;
        }
    }

    public void writeVideoSampleData(ByteBuffer sampleData, int dataLength) {
        if (null != mMediaMuxer && mIsMediaMuxerStarted) {
            // Skips the first four bytes of each buffer so the sample starts at the byte after
            // them, and marks every video sample as a sync frame.
            mBufferInfo.offset = 4;
            mBufferInfo.size = dataLength - 4;
            mBufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            mBufferInfo.presentationTimeUs = getSuitableVideoPresentationTimeUs();
            mMediaMuxer.writeSampleData(mVideoTrackIndex, sampleData, mBufferInfo);
        }
    }

    public void writeAudioSampleData(ByteBuffer sampleData, MediaCodec.BufferInfo mBufferInfo) {
        if (null != mMediaMuxer && mIsMediaMuxerStarted) {
            mMediaMuxer.writeSampleData(mAudioTrackIndex, sampleData, mBufferInfo);
        }
    }

    public void release() {
        // stop is only called on a started muxer, and any failure is logged so that release still
        // runs.
        if (mIsMediaMuxerStarted) {
            try {
                mMediaMuxer.stop();
            } catch (Exception e) {
                RLog.e(TAG, e);
            }
        }
        mMediaMuxer.release();
        mMediaMuxer = null;
        mIsMediaMuxerStarted = false;
    }

    // Frame-count based timestamp at 25 fps, nudged when it drifts too far from wall-clock time.
    private long getSuitableVideoPresentationTimeUs() {
        // Example: the 10th frame gets 10 * 1,000,000 / 25 = 400,000 us.
        final long nominalPresentationTimeUs = ++mVideoAddedFrameNum * 1000000 / 25;
        final long currentPresentationTimeUs =
              1000 * (SystemClock.elapsedRealtime() - mStartRecordingTime);
        long mediaMuxerPresentationTimeUs = nominalPresentationTimeUs;
        final long slowerLimitUs = 120 * 1000;
        final long fasterLimitUs = -1 * slowerLimitUs;
        final long actualInterval = currentPresentationTimeUs - nominalPresentationTimeUs;
        // If wall time has run 120 ms or more ahead, e.g. 520,000 us against 400,000, the counter
        // jumps four frames to 14 and 560,000 us is returned. If it lags by 120 ms or more, the
        // counter steps back one and the nominal time is still returned.
        if (actualInterval >= slowerLimitUs) {
            mVideoAddedFrameNum += 3;
            mediaMuxerPresentationTimeUs = ++mVideoAddedFrameNum * 1000000 / 25;
        } else if (actualInterval <= fasterLimitUs) {
            --mVideoAddedFrameNum;
        }

        return mediaMuxerPresentationTimeUs;
    }

    // Byte-count based timestamp, nudged when it drifts too far from wall-clock time.
    public long getSuitableAudioPresentationTimeUs() {
        // Each call accounts for 4096 bytes against a divisor of 192,000 bytes per second, so one
        // call adds 4096 * 1,000,000 / 192,000 = 21,333 us after integer division.
        mAudioEncodedSize += 4096;
        final long nominalPresentationTimeUs = mAudioEncodedSize * 1000000 / (48000 * 2 * 2);
        final long currentPresentationTimeUs =
              1000 * (SystemClock.elapsedRealtime() - mStartRecordingTime);
        long mediaMuxerPresentationTimeUs = nominalPresentationTimeUs;
        final long slowerLimitUs = 100 * 1000;
        final long fasterLimitUs = -1 * slowerLimitUs;
        final long actualInterval = currentPresentationTimeUs - nominalPresentationTimeUs;
        // When wall time leads by 100 ms or more, another 16384 bytes (85,333 us) are added before
        // the time is recomputed. When it trails by that much, this call's 4096 bytes are taken
        // back and the nominal time is returned.
        if (actualInterval >= slowerLimitUs) {
            mAudioEncodedSize += 16384;
            mediaMuxerPresentationTimeUs = mAudioEncodedSize * 1000000 / (48000 * 2 * 2);
        } else if (actualInterval <= fasterLimitUs) {
            mAudioEncodedSize -= 4096;
        }

        return mediaMuxerPresentationTimeUs;
    }

}
