/*
 * Callbacks for room join, disconnect-all and client sync timeout.
 */
package com.brarovex.ifp.ezwrite_cloud.event;

public interface DrawEventClientListener {
    void onConnected();
    void disconnectedAll();
    void timeout();
}
