// Stand-in for the system's media projection grant (the token the system's screen-capture consent
// dialog returns, served by the system's media projection service; not in Robolectric): keeps the
// callback the app's MediaProjection starts with and tells it when the projection is stopped.
package com.android.systemui.mediaprojection;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.PermissionEnforcer;
import android.os.RemoteException;

public class MediaProjectionStandIn extends IMediaProjection.Stub {
    /** MediaProjectionManager.EXTRA_MEDIA_PROJECTION: where the consent result carries the token. */
    public static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private IMediaProjectionCallback mCallback;
    private boolean mStarted;
    private int mTaskId = -1;
    private ActivityOptions.LaunchCookie mLaunchCookie;

    public MediaProjectionStandIn() {
        super(new PermissionEnforcer() { });
    }

    /** The result data of the consent dialog when the user allows the capture. */
    public Intent consentResult() {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, this);
        return new Intent().putExtras(extras);
    }

    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        mCallback = callback;
        mStarted = true;
    }

    @Override
    public void stop() throws RemoteException {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        if (mCallback != null) {
            mCallback.onStop();
        }
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        // The flags come back unchanged in this stub. The system's projection changes them for
        // screen capture: it clears the public-display flag and adds auto-mirror and presentation.
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        if (mCallback == callback) {
            mCallback = null;
        }
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return mLaunchCookie;
    }

    @Override
    public int getTaskId() {
        return mTaskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        mLaunchCookie = cookie;
    }

    @Override
    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    @Override
    public boolean isValid() {
        return mStarted;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
