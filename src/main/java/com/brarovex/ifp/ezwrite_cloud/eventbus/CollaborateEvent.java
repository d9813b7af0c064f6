/*
 * Mutable holder for a single flag that records whether collaboration was disconnected.
 */
package com.brarovex.ifp.ezwrite_cloud.eventbus;

public class CollaborateEvent {
    boolean isDisconnect;

    public boolean isDisconnect() {
        return isDisconnect;
    }

    public void setDisconnect(boolean disconnect) {
        isDisconnect = disconnect;
    }
}
