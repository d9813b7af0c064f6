/*
 * Turns whiteboard actions on this device (pen moves and scales, selections, deletions, sticky and
 * image updates, toolbar changes, scrolls and rotations) into numeric event codes with JSON
 * payloads, and hands each one to DataTransferService as an Intent. Every JSON message reaches
 * sendData only after DuoModeService.isInDualMode() returns true, while the file send goes
 * straight to the service without that check. Image transfer is stateful: sendImage stores a
 * DataTransferPackage that sendImageFile and sendImageJsonObject read later, so those two must
 * follow a sendImage call. setApplicationContext must run before anything is sent, because every
 * Intent is built from that context.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.MessageCode;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSender {
	/**
	 * Set by sendImage and read by sendFile, sendImageFile and sendImageJsonObject; it stays null
	 * until the first sendImage, so any of those called earlier would throw NullPointerException.
	 */
	private DataTransferPackage mDataTransferPackage;
    /**
     * Null until setApplicationContext runs; sendData and sendFile build their Intents and start
     * the service from it.
     */
    private Context mContext = null;
    private String TAG = DataSender.class.getSimpleName();
    private static DataSender mDataSender;

    /**
     * Starts DataTransferService with ACTION_SEND_DATA and the model as an extra; startService
     * only queues the request, so this returns before the service handles the data.
     */
    private void sendData(DataTransferModel transferableData) {
        Intent mIntent = new Intent(mContext, DataTransferService.class);
        mIntent.setAction(DataTransferConstant.ACTION_SEND_DATA);
        mIntent.putExtra(DataTransferConstant.TRANSFER_INFO, transferableData);
        mContext.startService(mIntent);
    }

    /**
     * Sends the URI passed in, but the log line reads the URL held in mDataTransferPackage, so
     * this relies on sendImage having run.
     */
    private void sendFile(String fileUri) {
    	EzLog.d(TAG, mDataTransferPackage.getFileUrl());
    	Intent mIntent = new Intent(mContext, DataTransferService.class);
        mIntent.setAction(DataTransferConstant.ACTION_SEND_FILE);
        mIntent.putExtra(DataTransferConstant.FILE_URL, fileUri);
        mContext.startService(mIntent);
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so the
     * context and image package stored on it are shared by all callers.
     */
    public static DataSender getInstance() {
        if (null == mDataSender)
            mDataSender = new DataSender();
        return mDataSender;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }
    public Context getApplicationContext() {
    	return mContext;
    }

    /**
     * Sends the path ids of the pens being scaled, with the action and ratio unchanged; does
     * nothing outside dual mode.
     */
    public void sendScaleRequest(int event, LinkedList<Pen> penGroup, String action, double ratio) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }
        JSONObject scaleData = DataTransferFormatter.getInstance().generateScalePackage(penGroup, action, ratio);
        DataTransferModel scaleModel = DataTransferFormatter.getInstance().generateTransferPackage(event, scaleData.toString());
        sendData(scaleModel);
    }

    public void sendMoveRequest(int event, LinkedList<Pen> penGroup, float rawMoveX, float rawMoveY) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }
        // Movement is sent relative to the screen size
        double adjustedMoveX = (double) rawMoveX / ScreenUtil.get().width();
        // Example: a raw drag of 192 px on a 1920 px wide screen becomes 0.1 in x.
        double adjustedMoveY = (double) rawMoveY / ScreenUtil.get().height();
        // A zero screen size would make these fractions infinite or NaN, which JSONObject.put
        // rejects; the formatter logs that and leaves the key out.
        JSONObject moveData = DataTransferFormatter.getInstance().generateMovePackage(penGroup, adjustedMoveX, adjustedMoveY);
        DataTransferModel moveModel = DataTransferFormatter.getInstance().generateTransferPackage(event, moveData.toString());
        sendData(moveModel);
    }

    /**
     * Sends only the event code, with the serialised empty object "{}" as its payload.
     */
    public void sendDrawingObject(int event) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }
        JSONObject emptyData = new JSONObject();
        DataTransferModel emptyModel = DataTransferFormatter.getInstance().generateTransferPackage(event, emptyData.toString());
        sendData(emptyModel);
    }

    public void sendPageDrawingObject(int event, JSONObject data){
        if (false == DuoModeService.isInDualMode()) {
            return;
        }
        // A set page-sync flag swallows exactly one page message: this call clears the flag and
        // sends nothing; otherwise it sends like sendDrawingObject.
        if(DataTransferConstant.getInstance().getPageSync()) {
            DataTransferConstant.getInstance().setPageSync(false);
            return;
        }
        DataTransferModel sendModel = DataTransferFormatter.getInstance().generateTransferPackage(event, data.toString());
        sendData(sendModel);
    }

    /**
     * Shared path for the JSON-based senders below: checks dual mode, serialises data with
     * toString and wraps it with the event code.
     */
    public void sendDrawingObject(int event, JSONObject data) {
    	if (false == DuoModeService.isInDualMode()) {
           return;
        }
        DataTransferModel sendModel = DataTransferFormatter.getInstance().generateTransferPackage(event, data.toString());
        sendData(sendModel);
    }

    /**
     * No dual-mode check here; sendDrawingObject does it.
     */
    public void sendSelectObject (LinkedList<Pen> penGroup) {
    	JSONObject drawJson = DataTransferFormatter.getInstance().generateSelectedObject(penGroup);
    	// The formatter always stores the selectObject key unless its put failed, so this skips
    	// the send only when nothing was stored.
    	if(0 == drawJson.length()){
    		return;
    	}
    	sendDrawingObject(MessageCode.SELECT_DATA, drawJson);
    	
    }

    /**
     * Sends event 1003 carrying only the object id.
     */
    public void sendDeleteObject (String id) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }

        JSONObject jDraw = new JSONObject();
        try {
            jDraw.put("id", id);
            sendDrawingObject(1003, jDraw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStickySelect(String id, String action, double xPos, double yPos) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }

        JSONObject jDraw = new JSONObject();
        JSONObject jPositionModel = new JSONObject();
        try {
			// Payload for event 1002: current page number, id, action, empty text and colour, and
			// a nested position object of x and y.
			jDraw.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            jDraw.put("id", id);
            jDraw.put("action", action);
            jDraw.put("text", "");
            jDraw.put("color", "");
            jPositionModel.put("x", xPos);
            jPositionModel.put("y", yPos);
            jDraw.put("position", jPositionModel);

            sendDrawingObject(1002, jDraw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendImageSelect(String id, String action, String url, double xPos, double yPos, double width, double height, int pageNum) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }

        JSONObject jImage = new JSONObject();
        JSONObject jPositionModel = new JSONObject();
        try {
			jImage.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            jImage.put("id", id);
            jImage.put("action", action);
            jImage.put("url", url);
            jImage.put("width", width);
            jImage.put("height" , height);
            // This second put replaces the earlier page value, so the message carries pageNum
            // rather than the current page number.
            jImage.put("page", pageNum);

            jPositionModel.put("x", xPos);
            jPositionModel.put("y", yPos);
            jImage.put("position", jPositionModel);

            sendDrawingObject(1020, jImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same payload as sendImageSelect plus distance, also sent as event 1020.
     */
    public void sendImageScale(String id, String action, String url, double xPos, double yPos, double width, double height, int pageNum, int distance) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }

        JSONObject jImage = new JSONObject();
        JSONObject jPositionModel = new JSONObject();
        try {
			jImage.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            jImage.put("id", id);
            jImage.put("action", action);
            jImage.put("url", url);
            jImage.put("width", width);
            jImage.put("height" , height);
            jImage.put("page", pageNum);
            jImage.put("distance", distance);

            jPositionModel.put("x", xPos);
            jPositionModel.put("y", yPos);
            jImage.put("position", jPositionModel);

            sendDrawingObject(1020, jImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts an image transfer by recording the event code, file path and image JSON for the later
     * steps, then sends only the 2020 header with the file name.
     */
    public void sendImage(int eventType, String fileNmae, String filePath, JSONObject imageJsonData) {
        mDataTransferPackage = new DataTransferPackage(eventType, filePath, imageJsonData);
        sendImageHeader(fileNmae);
    }

    public void sendThumbnail(Page page) {
        // A null page sends the 2022 completion message instead, ending the exchange without any
        // file.
        if(null == page) {
            sendImageCompleteMessage();
            return;
        }
        File thumbnailFile = new File(page.getThumbnailPath());
        Uri fileUri = Uri.fromFile(thumbnailFile);
        sendImage(1020, thumbnailFile.getName(), fileUri.toString(), null);
    }

    public void sendImageHeader(String fileNmae) {

        try {
            JSONObject jImage = new JSONObject();
            jImage.put("fileName", fileNmae);
            sendDrawingObject(2020, jImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendImageFile() {
        // Asks the service to send the file at the URL stored by the latest sendImage.
        sendFile(mDataTransferPackage.getFileUrl());
    }

    public void sendImageJsonObject() {
        try {
            JSONObject imageInformation = mDataTransferPackage.getJsonObject();
            // All fields for the follow-up select message are read first, so a missing key throws
            // before anything is sent.
            String id = imageInformation.getString("id");
            String url = imageInformation.getString("url");
            double width = imageInformation.getDouble("width");
            double height = imageInformation.getDouble("height");
            int page = imageInformation.getInt("page");

            JSONObject position = imageInformation.getJSONObject("position");
            double xPos = position.getDouble("x");
            double yPos = position.getDouble("y");

            // Sends the stored JSON under its stored event code, then a select message for the
            // same image.
            sendDrawingObject(mDataTransferPackage.getMessageCode(), mDataTransferPackage.getJsonObject());
            sendImageSelect(id, "select", url, xPos, yPos, width, height, page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends event 2022 with status OK; it has no dual-mode check of its own, but sendDrawingObject
     * drops it outside dual mode.
     */
    public void sendImageCompleteMessage() {
        JSONObject jImage = new JSONObject();
        try {
            jImage.put("status", "OK");
            sendDrawingObject(2022, jImage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the vertical scroll offset as event 2050.
     */
    public void sendMoveScrollY(double scrollY) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }
        JSONObject scrollYData  = new JSONObject() ;
        try {
            scrollYData.put("y", scrollY);
            sendDrawingObject(2050, scrollYData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void sendToolBarPackage(String toolName) {
        if (!DuoModeService.isInDualMode()) {
            return;
        }
        JSONObject toolbarJson = DataTransferFormatter.getInstance().generateToolBarPackage(toolName);
        // Sends event 1016 naming the selected tool.
        sendDrawingObject(1016, toolbarJson);
    }

    /**
     * The event code comes from the caller here; the payload holds id, action, x, y and the
     * rotation in degrees.
     */
    public void sendDrawViewRotation(String id, int event, String action, double xPos, double yPos, float rotateDegress) {
        if (false == DuoModeService.isInDualMode()) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("action", action);
            json.put("x", xPos);
            json.put("y", yPos);
            json.put("degrees", rotateDegress);
            sendDrawingObject(event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
