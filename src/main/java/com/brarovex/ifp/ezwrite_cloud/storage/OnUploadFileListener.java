/*
 * Result callback for FileUploadTask: download URL on success, otherwise failure.
 */
package com.brarovex.ifp.ezwrite_cloud.storage;

public interface OnUploadFileListener {
    void onSuccess(String downloadUrl);
    void onFailure();
}
