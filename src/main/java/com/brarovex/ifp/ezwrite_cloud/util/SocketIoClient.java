/*
 * Creates one shared socket.io client socket for a server URL looked up through Utility, and hands
 * it out from getDefaultInstance().
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;

import com.brarovex.ifp.ezwrite_cloud.EzLog;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class SocketIoClient {
    private static final String TAG = "SocketIoClient";
    private static Socket sInstance;

    public static synchronized void init(Context context) {
        String serverUrl = Utility.getServerUrlByServerType("socketio_server_url");

        try {
            EzLog.d(TAG, "Init socket.io client with server: " + serverUrl);
            IO.Options opts = new IO.Options();
            opts.timeout = -1;
            // IO.socket only builds the socket; nothing connects until a caller calls connect() on
            // it.
            sInstance = IO.socket(serverUrl, opts);

        } catch (URISyntaxException e) {
            // A malformed URL makes init fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static Socket getDefaultInstance() {
        return sInstance;
    }

    private SocketIoClient() {
    }
}
