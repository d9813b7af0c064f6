/*
 * Runs as a background thread that receives duo-mode traffic from the peer device. It accepts one
 * TCP connection at a time on port 12121 and reads each connection's payload. A payload is either
 * a serialized DataTransferModel or raw file bytes. For a model, the request code picks a UI
 * handler to forward the JSON to, or a reply to send back through DataSender. A 2020 request with
 * a non-empty file name sets mFileName and mNeedSyncFile, so the next connection is written to
 * that file under the files directory instead of being deserialized. After a successful write the
 * pending state is cleared and the thumbnail or completion steps follow.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.MessageCode;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.state.SelectState;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

public class DataTransferListener extends Thread{

    private static final String TAG = "DataTransferListener";
    private String mFilesDirPath;
    private ServerSocket mSocketServer = null;
    /**
     * True only when the constructor bound the socket. run loops while it holds, and destroySocket
     * clears it to end the loop.
     */
    private boolean mSocketServerConnect = false;
    /**
     * Name of the file the next connection's bytes are written to, relative to mFilesDirPath. It
     * is set by a 2020 request and reset to empty after the file is written or rejected.
     */
    private String mFileName = "";
    private boolean mNeedSyncFile = false;
    /**
     * Main-looper handler used only for the delayed thumbnail retry; it is set to null once the
     * retry has run.
     */
    private Handler mHandler;
    /**
     * Delay in milliseconds before the single thumbnail retry, passed to postDelayed.
     */
    private static int THUMBNAIL_TARNS_TIME = 10000;

    public DataTransferListener(String filesDirPath) {

        try {

            // A trailing separator is ensured because file paths are built by plain concatenation;
            // without it "/files" + "a.png" would give "/filesa.png".
            if (filesDirPath.endsWith(File.separator)) {
                mFilesDirPath = filesDirPath;
            } else {
                mFilesDirPath = filesDirPath + File.separator;
            }

            mSocketServer = new ServerSocket();
            // Reuse address is set before bind so the fixed port can be bound again right after an
            // earlier listener closed it.
            mSocketServer.setReuseAddress(true);
            if (mSocketServer != null && !mSocketServer.isBound()) {
                mSocketServer.bind(new InetSocketAddress(12121));
            }

            // Reached only if creating and binding succeeded. On any failure the flag stays false
            // and run exits at once.
            mSocketServerConnect = true;

        } catch (Exception e) {
            Log.i(TAG, "DataTransferListener initialize fail, reason: " + e.toString());
        }
    }

    public void destroySocket() {

        try {

            // Closing the server socket makes a blocked accept in run throw. The loop logs that
            // and ends once the flag below is false. If the constructor never created the socket,
            // the resulting exception is only logged.
            if (!mSocketServer.isClosed()) {
                mSocketServer.close();
            }

            mSocketServerConnect = false;

        } catch (Exception e) {
            Log.i(TAG, "destroySocket fail, reason: " + e.toString());
        }

    }

    @Override
    public void run() {

        InputStream inputStream;

        while (mSocketServerConnect) {
            // One payload per connection; the client socket is closed by try-with-resources when
            // handleData returns.
            try (Socket client = mSocketServer.accept()) {

                inputStream = client.getInputStream();
                handleData(inputStream);

            } catch (IOException e) {
                Log.e(TAG, "Connection listener exception. " + e.toString());
            }

        } // while (mSocketServerConnect)

        Log.i(TAG, "[INFO] End of thread");
    }

    private void handleData(InputStream inputStream) {

        // Payload bytes are obtained before the dual-mode check; outside dual mode they are
        // discarded.
        byte[] receive_data = Utility.getInputStreamByteArray(inputStream);

        try {
            if (!DuoModeService.isInDualMode()) {
                return;
            }

            // File phase: an earlier 2020 request armed it, so these bytes are file content, not a
            // serialized object.
            if (mNeedSyncFile) {

                if (mFileName.equals("")) {
                    return;
                }

                File output = new File(mFilesDirPath+mFileName);
                EzLog.d(TAG, "handleData(): output file = " + mFilesDirPath+mFileName);

                // Rejects names that resolve outside the files directory, such as "../x.png". The
                // pending state is reset so the next connection is treated as a message again.
                if (!isInsideFilesDir(output)) {
                    EzLog.d(TAG, "Output file is outside of files folder.");
                    mNeedSyncFile = false;
                    mFileName = "";
                    return;
                }

                File fpath = new File(output.getParent());
                // Creates missing parent folders for names that contain subdirectories. On failure
                // it returns with the pending name still set.
                if (!fpath.exists() && !fpath.mkdirs()) {
                    EzLog.d(TAG,"Create folder fail.");
                    return;
                }

                // An existing file is deleted first so createNewFile can succeed and the old
                // content is replaced.
                if (output.exists()) {
                    output.delete();
                }

                if (!output.createNewFile()) {
                    return;
                }
                ByteArrayInputStream inputS2 = new ByteArrayInputStream(receive_data);
                FileOutputStream outputS2 = new FileOutputStream(output);
                Utility.copyFile(inputS2, outputS2);

                // Follow-up steps run only when a non-empty file was written. With thumbnails
                // enabled, completion is reported through saveThumbnailAndSync; otherwise it is
                // reported at once.
                if (output.exists() && output.length() > 0){
                    if (DataTransferConstant.getInstance().needSaveThumbnail()){
                        // false selects the receiving-side branch: save the thumbnail under the
                        // current file name, then report completion.
                        checkThumbnailFinished(false);
                    }else {
                        DataSender.getInstance().sendImageCompleteMessage();
                    }
                }

                mNeedSyncFile = false;
                mFileName = "";

            } else {

                // Only the transfer model may be deserialized from the socket
                ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(receive_data)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!DataTransferModel.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // Any class other than DataTransferModel in the stream makes resolveClass throw
                // InvalidClassException, which is caught at the end of this method.
                DataTransferModel dataTransferModel = (DataTransferModel) in.readObject();
                String jsonData = dataTransferModel.getData();
                // Data is parsed as JSON for every code, even codes that ignore it, so a payload
                // with invalid JSON is dropped before dispatch.
                JSONObject jsonObj = new JSONObject(jsonData);
                EzLog.d(TAG, "data=" + jsonData);
                // Most codes are forwarded with the same what value to MainScreenActivity.
                // Selection codes map to what values 5, 6 and 7 on SelectState's handler, and 1001
                // goes to BrushState. Unlisted codes are ignored.
                switch (dataTransferModel.getRequestCode()) {
                    case 1010:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1010, jsonObj);
                        break;
                    case MessageCode.SELECT_DATA:
                        Utility.sendMessage(SelectState.mHandler, 5, jsonObj);
                        break;
                    case 2031:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2031);
                        break;
                    case 2040:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2040, jsonObj);
                        break;
                    case 2050:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2050, jsonObj);
                        break;
                    case 2080:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2080);
                        // 2080 posts two messages; the second carries the JSON under 1021.
                        Utility.sendMessage(MainScreenActivity.mHandler, 1021, jsonObj);
                        break;
                    case 2090:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2090, jsonObj);
                        break;
                    case 1020:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1020, jsonObj);
                        break;
                    case 1021:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1021, jsonObj);
                        break;
                    case MessageCode.SELECT_MOVE_DATA:
                        Utility.sendMessage(SelectState.mHandler, 6, jsonObj);
                        break;
                    case MessageCode.SELECT_SCALE_DATA:
                        Utility.sendMessage(SelectState.mHandler, 7, jsonObj);
                        break;

                    case 1001:
                        Utility.sendMessage(BrushState.sHandler, 1001, jsonObj);
                        break;
                    case 1002:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1002, jsonObj);
                        break;
                    case 1003:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1003, jsonObj);
                        break;
                    case 1014:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1014, jsonObj);
                        break;
                    case 1015:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1015, jsonObj);
                        break;
                    case 1016:
                        Utility.sendMessage(MainScreenActivity.mHandler, 1016, jsonObj);
                        break;

                    case 2020: {
                        try {
                            // Acknowledges with 2021 carrying the same JSON, then arms the file
                            // phase. If fileName is missing, getString throws after the
                            // acknowledgement was sent and the file phase is not armed.
                            DataSender.getInstance().sendDrawingObject(2021, jsonObj);
                            mFileName = jsonObj.getString("fileName");
                            if (!mFileName.equals("")) {
                                mNeedSyncFile = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2021: {
                        // Answers a 2021 acknowledgement by sending the image file.
                        DataSender.getInstance().sendImageFile();
                        break;
                    }
                    case 2022:
                        // On the host with thumbnails enabled, the sync sequence runs through
                        // checkThumbnailFinished(true), while a non-host only posts 2079. Without
                        // thumbnails, the panel-clear flag is set and the image JSON is sent.
                        if (DataTransferConstant.getInstance().needSaveThumbnail()){
                            if (DataTransferConstant.getInstance().hostMode()) {
                                checkThumbnailFinished(true);
                            }else {
                                Utility.sendMessage(MainScreenActivity.mHandler, 2079);
                            }
                        }else {
                            MainScreenActivity.sSyncClearPanel = true;
                            DataSender.getInstance().sendImageJsonObject();
                        }
                        break;
                    case 2070:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2070);
                        break;
                    case 2071:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2071);
                        break;
                    case 2072:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2072);
                        // falls through: 2072 is followed by 2073
                    case 2073:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2073);
                        break;
                    case 2074:
                        Utility.sendMessage(MainScreenActivity.mHandler, 2074);
                        break;
                }

                // Reached only when parsing and dispatch did not throw.
                in.close();
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }
    private boolean isInsideFilesDir(File file) throws IOException {
        // Both paths are canonicalized so ".." segments and symbolic links are resolved before
        // comparing.
        String base = new File(mFilesDirPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            // The trailing separator stops a sibling such as "/data/files2/x" from matching the
            // base "/data/files".
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void saveDuoModeThumbnail(String fileName){
        Utility.sendMessage(MainScreenActivity.mHandler, 2078, fileName);
    }

    private void checkThumbnailFinished(boolean isFinished){
        String fileName = mFileName; // handleData clears mFileName before a delayed check runs

        // Proceeds now if the photo sync is already complete. Otherwise it checks once more after
        // THUMBNAIL_TARNS_TIME (10000 ms) and gives up with a log if it is still incomplete.
        if (DataTransferConstant.getInstance().isSynPhotoComplete()) {
            saveThumbnailAndSync(isFinished, fileName);
        }else {

            // Uses the main looper, so the retry and the calls it makes run on the UI thread, not
            // this listener thread.
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DataTransferConstant.getInstance().isSynPhotoComplete()) {
                        saveThumbnailAndSync(isFinished, fileName);
                    }else {
                        EzLog.d(TAG,"Fail to generate duomode thumbnail");
                    }
                    mHandler = null;
                }
            }, THUMBNAIL_TARNS_TIME);
        }
    }

    private void saveThumbnailAndSync(boolean isSync, String fileName){
        // false: saves the thumbnail and reports completion. true: sends 2071 to the peer and
        // posts it locally, then mirrors 2074 for CLICK_SAVE, or 2031 for CLICK_EXIT and
        // CLICK_STOP.
        if (!isSync){
            saveDuoModeThumbnail(fileName);
            DataSender.getInstance().sendImageCompleteMessage();
        }else {
            DataSender.getInstance().sendDrawingObject(2071);
            Utility.sendMessage(MainScreenActivity.mHandler, 2071);

            // Any other mode stops after 2071.
            switch (DataTransferConstant.getInstance().getCurrentDuoMode()) {

                case CLICK_SAVE: {
                    DataSender.getInstance().sendDrawingObject(2074);
                    Utility.sendMessage(MainScreenActivity.mHandler, 2074);
                    break;
                }
                case CLICK_EXIT:
                case CLICK_STOP: {
                    DataSender.getInstance().sendDrawingObject(2031);
                    Utility.sendMessage(MainScreenActivity.mHandler, 2031);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
