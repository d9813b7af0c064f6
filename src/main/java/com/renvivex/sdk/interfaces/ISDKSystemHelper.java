package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.model.SDKUpgradeResult;

/**
 * System Helper
 */
public interface ISDKSystemHelper {
    /**
     * Result of an upgrade (called on the main thread).
     */
    interface OnUpgradeResult {
        /**
         * result is FAILED when the OS service reports failure.
         */
        void onUpgradeResult(SDKUpgradeResult result);
    }
}
