/*
 * Result callback for FileUrlRequestTask: file path with response body, or failure.
 */
package com.brarovex.ifp.ezwrite_cloud.storage;

public interface OnUrlRequestListener {
    void onSuccess(String filePath, String response);
    void onFailure();
}
