/*
 * Sends one duo-mode payload per intent to the peer's listener on port 12121, opening a new socket
 * each time so each connection carries one payload. ACTION_SEND_DATA writes the serialized
 * DataTransferModel from the "information" extra. ACTION_SEND_FILE copies raw bytes from the
 * content URI in the "uri" extra; the peer stores these only when it has a pending file name. As
 * an IntentService, it handles intents one after another on a worker thread.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DataTransferService extends IntentService {
    private String TAG = DataTransferService.class.getSimpleName();

    public DataTransferService() {
        super("DataTransferService");
    }

    public DataTransferService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // An empty action sends nothing and opens no socket.
        if (intent.getAction().equals("")) {
            return;
        }

        Socket socket = null;
        try {
            socket = new Socket(PeerDeviceManager.getInstance().remoteIp(), 12121);
            socket.setSoTimeout(15000);

            OutputStream outputStream = socket.getOutputStream();
            if (intent.getAction().equals("ACTION_SEND_DATA")) {
                ObjectOutputStream out = new ObjectOutputStream(outputStream);
                DataTransferModel dataTransferModel = (DataTransferModel) intent.getExtras().getSerializable("information");
                out.writeObject(dataTransferModel);
                out.close();
            } else if (intent.getAction().equals("ACTION_SEND_FILE")) {
                Uri uri = Uri.parse(intent.getStringExtra("uri"));
                InputStream inputStream = DataSender.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
                Utility.copyFile(inputStream, outputStream);
            }
        } catch (IOException e) {
            EzLog.d(TAG, e.toString());

        } finally {
            // Closing the socket ends the connection so the peer sees the end of the stream. It is
            // skipped when the connect never succeeded.
            if (socket != null && socket.isConnected()) {
                try {
                    socket.close();
                } catch (Exception e) {
                    EzLog.d(TAG, e.toString());
                }
            }
        }

    }
}
