package com.brarovex.ifp.ezwrite_cloud.view;

/**
 * What the crop view's buttons ask of the floating screen.
 */
public interface CropViewDelegate {
    /** Saves the cropped part of the screen to a folder. */
    void saveScreenshot();

    /** Sends the cropped part of the screen to the whiteboard as a picture. */
    void exportScreenshotToEZwrite();

    /** The crop was cancelled: the screen goes back to lastMode. */
    void onCropViewCancel(int lastMode);
}
