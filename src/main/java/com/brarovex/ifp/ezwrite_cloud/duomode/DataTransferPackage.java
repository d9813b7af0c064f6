/*
 * Holder pairing a message code with a file URL and a JSON object. The fields are assigned only in
 * the constructor and read through the getters.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import org.json.JSONObject;

public class DataTransferPackage {

    private int mMessageCode;
    private String mFileUrl;
    private JSONObject mJsonObject;

    public DataTransferPackage(int messageCode, String fileUrl, JSONObject jsonObject){
        mMessageCode = messageCode;
        mFileUrl = fileUrl;
        mJsonObject = jsonObject;
    }

    public int getMessageCode() {
        return mMessageCode;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
