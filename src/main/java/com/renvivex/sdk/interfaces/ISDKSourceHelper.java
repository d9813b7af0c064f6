/*
 * Defines the full list of input sources and two callbacks: one receives a single SDKSourceItem
 * when the source changes, the other receives a list of items after the signal status of all
 * sources is checked.
 */
package com.renvivex.sdk.interfaces;

import java.util.List;

/**
 * Source Helper
 */
public interface ISDKSourceHelper {
    /**
     * full list
     */
    enum SDKSourceItem {
        HDMI1,
        HDMI2,
        HDMI3,
        HDMI4,
        DP,
        PC,
        DVD,
        ANDROID_SLOT,
        VGA1,
        VGA2,
        YPbPr,
        AV,
        ATV,
        DTV,
        ANDROID,
        RECORD,
        TYPE_C1,
        TYPE_C2,
        NONE
    }

    /**
     * Source Changed Listener
     */
    interface OnSourceChanged {
        void onSourceChanged(SDKSourceItem sourceItem);
    }

    /**
     * Check all sources' signal status
     */
    interface CheckSignalSourcesListener {
        /**
         * The interface does not fix the list's order or whether it may be empty.
         */
        void onSignalChecked(List<SDKSourceItem> list);
    }
}
