/*
 * Serializable message holding a request code and a JSON string; it is the only class
 * DataTransferListener accepts from the socket.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import java.io.Serializable;

/**
 * Model for data transfer
 */
public class DataTransferModel implements Serializable {

    int reqCode;
    String data;
    public DataTransferModel(int reqCode, String data) {
        this.reqCode = reqCode;
        this.data = data;
    }

    public int getRequestCode() {
        return reqCode;
    }

    public String getData() {
        return data;
    }

}
