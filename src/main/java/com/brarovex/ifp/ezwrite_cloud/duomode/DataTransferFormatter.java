/*
 * Builds the JSON payloads that DataSender sends to the peer. Pen groups become arrays of path
 * ids, and move, scale, image, page, toolbar and selection data become flat objects with fixed key
 * names. generateTransferPackage pairs an event code with already serialised JSON in a
 * DataTransferModel. Each builder catches its own JSON errors and returns the object with whatever
 * keys were stored before the failure, so callers always get a non-null result.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.data.Pen;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTransferFormatter {
    private static DataTransferFormatter mDataTransferFormatter;
    private String TAG = DataTransferFormatter.class.getSimpleName();

    public static DataTransferFormatter getInstance() {
        if (null == mDataTransferFormatter) {
            mDataTransferFormatter = new DataTransferFormatter();
        }
        return mDataTransferFormatter;
    }

    /**
     * data must already be serialised; DataSender passes JSONObject.toString().
     */
    public DataTransferModel generateTransferPackage(int event, String data) {
        return (new DataTransferModel(event, data));
    }

    /**
     * org.json rejects NaN or infinite doubles in put, so such a value is logged and its key is
     * left out.
     */
    public JSONObject generateMovePackage(double moveX, double moveY) {
        JSONObject movePackage = new JSONObject();
        try {
            movePackage.put("moveX", moveX);
            movePackage.put("moveY", moveY);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }

        return movePackage;
    }

    /**
     * Keeps list order, one path id per pen. Any exception, including one from a null list, is
     * caught, and the ids gathered so far are returned; a null list yields an empty array.
     */
    private JSONArray generatePenGroupObject(LinkedList<Pen> penGroup) {
        JSONArray allPenId = new JSONArray();
        try {
        	for (Pen pen : penGroup) {
                allPenId.put(pen.getPathId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allPenId;
    }

    /**
     * Like the two-argument form, with a penGroup array of path ids added; DataSender passes
     * screen-relative fractions here.
     */
    public JSONObject generateMovePackage(LinkedList<Pen> penGroup, double moveX, double moveY) {
        JSONObject movePackage = new JSONObject();
        try {
            movePackage.put("penGroup", generatePenGroupObject(penGroup));
            movePackage.put("moveX", moveX);
            movePackage.put("moveY", moveY);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
        return movePackage;
    }

    public JSONObject generateScalePackage(LinkedList<Pen> penGroup, String action, double ratio) {
        JSONObject scalePackage = new JSONObject();
        try {
            scalePackage.put("penGroup", generatePenGroupObject(penGroup));
            scalePackage.put("action", action);
            scalePackage.put("ratio", ratio);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
        return scalePackage;
    }
    /**
     * Same shape as DataSender.sendImageSelect, but the page key is set only once, from pageNum.
     */
    public JSONObject generateImagePackage(String id, String action, String url, double xPos, double yPos, double width, double height, int pageNum) {
        JSONObject jImage = new JSONObject();
        JSONObject jPositionModel = new JSONObject();
        try {
            jImage.put("id", id);
            jImage.put("action", action);
            jImage.put("url", url);
            jImage.put("width", width);
            jImage.put("height" , height);
            jImage.put("page", pageNum);

            jPositionModel.put("x", xPos);
            jPositionModel.put("y", yPos);
            jImage.put("position", jPositionModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jImage;
    }


    public JSONObject generatePagePackage(String action,int index,int pageSize) {
        JSONObject pagePackage = new JSONObject();
        try {
            pagePackage.put("action", action);
            pagePackage.put("index", index);
            pagePackage.put("page_size", pageSize);
            // sync is always true in page packages.
            pagePackage.put("sync", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pagePackage;
    }

    public JSONObject generateToolBarPackage(String tool) {
        JSONObject toolbarValue = new JSONObject();
        try {
            toolbarValue.put("selectedTool", tool);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toolbarValue;
    }

    /**
     * The only key is selectObject, which holds the path-id array even when that array is empty,
     * so the result is empty only if the put failed.
     */
    public JSONObject generateSelectedObject(LinkedList<Pen> penGroup){
    	JSONObject selectPackage= new JSONObject();
    	try{
    		selectPackage.put("selectObject", DataTransferFormatter.getInstance().generatePenGroupObject(penGroup));
    	}catch (JSONException e) {
            e.printStackTrace();
        }
    	return selectPackage;
    }
}
