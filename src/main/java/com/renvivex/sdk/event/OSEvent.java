package com.renvivex.sdk.event;

import com.renvivex.sdk.model.SDKAmsLoginStatus;
import com.renvivex.sdk.model.SDKPanelNeighbors;

/**
 * Events the OS service pushes; OpenSDK decodes each by its simple class name and posts it on
 * OsEventBus.
 */
public class OSEvent {

    /**
     * Decoding is by simple class name, so renaming a nested class here stops that event from
     * arriving.
     */
    public static class ActivityLaunched extends OSEvent {
        public String packageName;
    }

    public static class AmsAutoLogoutTimeoutChanged extends OSEvent {
        public int timeout;
    }

    public static class AmsLoginStatusChanged extends OSEvent {
        public SDKAmsLoginStatus status;
    }

    public static class PanelNeighborsChanged extends OSEvent {
        public SDKPanelNeighbors neighbors;
    }

    public static class EyeCareStateChanged extends OSEvent {
        public boolean enabled;
    }

    public static class VolumeChanged extends OSEvent {
        public int volume;
    }
}
