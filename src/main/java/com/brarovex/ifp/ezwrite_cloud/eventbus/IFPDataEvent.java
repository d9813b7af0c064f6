/*
 * Mutable holder that carries one SyncData result from whoever sets it to whoever reads it.
 */
package com.brarovex.ifp.ezwrite_cloud.eventbus;

import com.brarovex.ifp.ezwrite_cloud.data.SyncData;

public class IFPDataEvent {
    SyncData result;

    public SyncData getResult() {
        return result;
    }

    public void setResult(SyncData result) {
        this.result = result;
    }

}
