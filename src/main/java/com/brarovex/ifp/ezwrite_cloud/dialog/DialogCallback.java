package com.brarovex.ifp.ezwrite_cloud.dialog;

/**
 * What a page-selection dialog reports: a confirm with the target and the chosen file type, or a
 * cancel.
 */
public interface DialogCallback {
    void onCancel();

    /**
     * extraData carries the chosen file type, as a string.
     */
    void OnItemClickCallback(String targetPage, String extraData);
}
