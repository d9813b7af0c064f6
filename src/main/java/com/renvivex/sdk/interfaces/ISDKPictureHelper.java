/*
 * Groups the picture value sets for aspect solution, picture mode and color temperature, plus a
 * three-callback listener for VGA auto-set; the helper itself declares no methods.
 */
package com.renvivex.sdk.interfaces;

/**
 * Picture Helper
 */
public interface ISDKPictureHelper {
    /**
     * Solution
     */
    enum SDKSolution {
        SOLUTION_16_9,
        SOLUTION_4_3,
        SOLUTION_P2P
    }
    /**
     * Picture mode
     */
    enum SDKPictureMode {
        PICTURE_NORMAL, PICTURE_DYNAMIC, PICTURE_VIVID, PICTURE_SOFT, PICTURE_USER
    }
    /**
     * Picture Color Temperature
     */
    enum SDKColorTemp {
        MS_COLOR_TEMP_COOL, MS_COLOR_TEMP_NATURE, MS_COLOR_TEMP_WARM, MS_COLOR_TEMP_USER

    }
    /**
     * VGA auto set listener
     */
    interface VGAAutoSetListener {
        void autoStart();

        void autoEndSucceed();

        void autoEndFailed();

    }
}
