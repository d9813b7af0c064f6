/*
 * String key constants for a download URL, an upload URL, a file path and a file type.
 */
package com.brarovex.ifp.ezwrite_cloud.storage;

public class Constants {
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_UPLOAD_URL   = "upload_url";
    public static final String KEY_FILE_PATH    = "path";
    public static final String KEY_FILE_TYPE    = "type";
}
