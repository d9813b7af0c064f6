package com.brarovex.ifp.ezwrite_cloud;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferFormatter;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.eventbus.IFPDataEvent;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUploadTask;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUploadFileListener;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUrlRequestListener;
import com.brarovex.ifp.ezwrite_cloud.ui.StickyDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.util.ParserJsonUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.brarovex.ifp.ezwrite_cloud.view.StickyView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of this app.
 */
public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {
    private static final String TAG;

    private static FrameLayout sMainScreen;

    private static MainStateHolder sMainStateHolder;

    private DrawView mDrawView;

    public ArrayList<Integer> mStickyColors;

    /**
     * Parses IFP JSON off the main thread and publishes the result on the RxBus tag "ifp_data".
     * Holds the activity only weakly, so a finished activity can be collected while the parse
     * runs.
     */
    private static class GetIfpDataTask extends AsyncTask<Object, Void, SyncData> {
        private final WeakReference<AppCompatActivity> weakReference;
        GetIfpDataTask(AppCompatActivity activity) {
            weakReference = new WeakReference<>(activity);
        }
        @Override
        protected SyncData doInBackground(Object... objects) {
            return ParserJsonUtil.parserIfpData((String)objects[0]);
        }

        @Override
        protected void onPostExecute(SyncData syncData) {
            // The activity may have been finished or destroyed while parsing ran. In that case, or
            // when parsing gave null, nothing is posted.
            Activity activity = weakReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (syncData == null) return;
            // send message to MainActivity
            EzLog.d(TAG, "may be send message to MainActivity " + syncData);
            IFPDataEvent event = new IFPDataEvent();
            event.setResult(syncData);
            RxBus.getInstance().postByTag("ifp_data", event);
        }
    }

    /**
     * Sends a newly added photo to the paired screen. It does this only while DuoModeService
     * reports dual mode, and otherwise returns before touching the view.
     */
    private void handleDualMode(String filepath, PhotoView photoView) {
        if(!DuoModeService.isInDualMode()) return;

        photoView.setUrl(filepath);
        File file = new File(filepath);
        Uri uri = Uri.fromFile(file);
        FrameLayout.LayoutParams params = photoView.getLayoutParams();
        int width = ScreenUtil.get().width();
        int height = ScreenUtil.get().height();
        // Position and size are sent as fractions of the screen size. For example, a leftMargin of
        // 480 on a 1920-wide screen gives x = 0.25.
        double x = (double) params.leftMargin / width;
        double y = (double) params.topMargin / height;
        double w = (double) params.width / width;
        double h = (double) params.height / height;
        DataTransferConstant instance = DataTransferConstant.getInstance();
        String systemFilePath;
        // The shift applied here is the full screen width in pixels, added to an x that is already
        // a fraction. The left and right branches build the same file path under getFilesDir(),
        // using only the file's name.
        if (instance.isLeftScreen()) {
            x -= width;
            systemFilePath = getFilesDir().getAbsolutePath() + File.separator + file.getName();
        } else {
            x += width;
            systemFilePath = getFilesDir().getAbsolutePath() + File.separator + file.getName();
        }
        int pageNo = getCurrentPage().getPageNumber();
        JSONObject jsonObject = DataTransferFormatter.getInstance().generateImagePackage(photoView.getId(), "create", systemFilePath, x, y, w, h, pageNo);
        EzLog.d(TAG, "jsonObject=" + jsonObject);
        EzLog.d(TAG, "photoX:" + x + ", photoY:" + y);
        EzLog.d(TAG, "width=" + params.width + ", height=" + params.height + ", screen width=" + width + ", screen height=" + height);
        DataSender.getInstance().sendImage(1020, file.getName(), uri.toString(), jsonObject);
    }

    /**
     * Adds a captured photo to the current page from a handler message. msg.obj holds the
     * URL-encoded file path. The bundle may carry centerX, centery (lowercase y), width and
     * height.
     */
    private void captureImage(Message msg, boolean isCreatedWithLock) {
        closePanel();
        setPageObjectSelect(false, false, false);
        // Mode 2 is treated here as select mode. Any other mode first raises page objects and
        // switches to select mode, so the new photo can be handled.
        if (getMode() != 2) {
            getCurrentPage().bringObjectToFront();
            changeToSelectMode();
        }
        String photoFilePathEncryption = (String) msg.obj;
        Bundle bundle = msg.getData();
        PhotoView photoView = new PhotoView(MainScreenActivity.this, sMainScreen, new File(photoFilePathEncryption), getCurrentPage().getPageNumber());
        // Custom layout params are applied only when both width and height are non-zero. Otherwise
        // PhotoView keeps its own layout.
        if (bundle.getInt("width", 0) != 0 && bundle.getInt("height", 0) != 0) {
            EzLog.d(TAG, "addPhoto(): set photo layout params");
            photoView.setLayoutParams(bundle.getInt("centerX"),
                    bundle.getInt("centery"),
                    bundle.getInt("width"),
                    bundle.getInt("height"));
        }
        photoView.selectMode(getMode() == 2 && !DrawEventClient.getInstance().isClientMode());
        // When Cloud is connecting, the drawItem should not be selected
        photoView.isSelect(!DrawEventClient.getInstance().isConnected(), false);
        sMainScreen.addView(photoView.getView());

        File photoFile = new File(photoFilePathEncryption);
        String photoFilePath = photoFile.getAbsolutePath();
        EzLog.d(TAG, "photoFilePath: " + photoFilePath);

        // The dual-mode copy receives the decoded path, while the local view and the upload use
        // the path exactly as received. If decoding fails, only the dual-mode send is skipped.
        try {
            handleDualMode(URLDecoder.decode(photoFilePathEncryption, "UTF-8"), photoView);
        } catch (UnsupportedEncodingException e) {
            EzLog.d(TAG, e.toString());
        }

        // When connected to the cloud, the image is uploaded first. The "create" drawing event is
        // sent only after upload succeeds, so other clients receive the download URL rather than a
        // local path.
        if (DrawEventClient.getInstance().isConnected()) {
            FrameLayout.LayoutParams params = photoView.getLayoutParams();

            OnUploadFileListener uploadFileListener =
                    new OnUploadFileListener() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            EzLog.d(TAG, "imageUpload: succeeded, downloadUrl = " + downloadUrl);
                            photoView.setUrl(downloadUrl);
                            // The layout params are read when the upload succeeds, so the sent
                            // position reflects any move made since the photo was added. Values
                            // are fractions of the screen size.
                            float x = params.leftMargin;
                            float y = params.topMargin;
                            photoView.sendImageDrawingEvent("create",
                                    x / ScreenUtil.get().width(),
                                    y / ScreenUtil.get().height(),
                                    (float) params.width / ScreenUtil.get().width(),
                                    (float) params.height / ScreenUtil.get().height(),
                                    isCreatedWithLock);
                            // Every success and failure path registers the local file for deletion
                            // on JVM exit. It is not deleted immediately.
                            photoFile.deleteOnExit();
                        }

                        @Override
                        public void onFailure() {
                            Utility.showToast(
                                    MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                            photoFile.deleteOnExit();
                        }
                    };

            // The first request only obtains a download/upload URL pair. The actual upload runs in
            // FileUploadTask with those URLs. If the URL JSON is malformed, the error is only
            // logged, no toast is shown and no deletion is registered.
            uploadFile("image/png", photoFilePath, new OnUrlRequestListener() {
                @Override
                public void onSuccess(String filePath, String urlJson) {
                    try {
                        JSONObject urlJsonObject = new JSONObject(urlJson);
                        String downloadUrl = urlJsonObject.getString("download_url");
                        String uploadUrl = urlJsonObject.getString("upload_url");
                        EzLog.d(
                                TAG,
                                "fileUpload::generateUrl, downloadUrl = "
                                        + downloadUrl
                                        + ", uploadUrl = "
                                        + uploadUrl);
                        FileUploadTask fileUploadTask =
                                new FileUploadTask(new WeakReference<>(MainScreenActivity.this), uploadFileListener);
                        fileUploadTask.execute(filePath, downloadUrl, uploadUrl);
                    } catch (JSONException e) {
                        EzLog.e(TAG, "fileUpload::generateUrl exception", e);
                    }
                }

                @Override
                public void onFailure() {
                    Utility.showToast(
                            MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                    photoFile.deleteOnExit();
                }
            });
        } else {
            // Offline, deletion on exit is registered after 1000 ms on a handler created on the
            // calling thread.
            new Handler().postDelayed(photoFile::deleteOnExit, 1000);
        }

        // The thumbnail is synced after 300 ms so it can include the newly added view.
        mDrawView.postDelayed(
                () -> ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this),
                300);

        //Add PageAction so that a created drawItem can be undone.
        addActionInPage(new PageAction(10, photoView.getId()));
        addDrawItemViewInPage(photoView);
    }

    /**
     * Add a sticky.
     */
    public void addSticky() {
        setPageObjectSelect(false, true, false);
        if (getMode() != 2) {
            getCurrentPage().bringObjectToFront();
            changeToSelectMode();
        }
        StickyDialogFragment.show(MainScreenActivity.this).setOnTextEditorListener((textEditor, color) -> {
            int groupIndex;
            int centerX, centerY;
            // At scale 1, stickies are placed in per-color groups, each with its own sequence
            // counter. At other scales, one shared counter is used. The counter is read before it
            // is incremented, so the first sticky gets index 0 in both branches.
            if (ScreenUtil.get().scale() == 1) {
                groupIndex = getStickyGroupIndex(color);

                int sequenceIndex = getCurrentPage().getStickyGroupSequenceIndex(groupIndex);
                getCurrentPage().increaseStickyGroupSequenceIndex(groupIndex);

                centerX = StickyUtil.get().calcPositionX(groupIndex, sequenceIndex);
                centerY = StickyUtil.get().calcPositionY(groupIndex, sequenceIndex);
            } else {
                int sequenceIndex = getCurrentPage().getStickySequenceIndex();
                centerX = StickyUtil.get().largeWhiteBoardCalcPositionX(sequenceIndex);
                centerY = StickyUtil.get().largeWhiteBoardCalcPositionY(sequenceIndex);
                getCurrentPage().increaseStickySequenceIndex();
            }

            StickyView stickyView =
                    new StickyView(
                            MainScreenActivity.this,
                            sMainScreen,
                            centerX,
                            centerY,
                            textEditor,
                            color);
            // When not connected to the cloud, the new sticky stays selected and a "lock" is sent
            // for it. When connected, it is left unselected and no lock is sent.
            boolean fixSelect = !DrawEventClient.getInstance().isConnected();
            stickyView.isSelect(fixSelect, false);
            sMainScreen.addView(stickyView.getView());

            //Add PageAction so that a created drawItem can be undone.
            addActionInPage(new PageAction(10, stickyView.getId()));
            addDrawItemViewInPage(stickyView);

            stickyView.sendStickyDrawingEvent("create");
            if (fixSelect) {
                DrawEventClient.getInstance().sendObjectLockState(stickyView.getId(), "lock");
            }

            DataTransferConstant instance = DataTransferConstant.getInstance();
            double x = ((double) centerX);
            double y = ((double) centerY) ;
            // Coordinates become fractions of the screen size, then are shifted by the full pixel
            // width depending on the side, as in handleDualMode.
            x /= ScreenUtil.get().width();
            y /= ScreenUtil.get().height();
            if (instance.isLeftScreen()) {
                x = x - ScreenUtil.get().width();
            } else {
               x = x + ScreenUtil.get().width();
            }

            DataSender.getInstance().sendStickySelect(stickyView.getId(), "select", x, y);
        });
    }

    /**
     * Returns the sticky color's position in mStickyColors. Unknown colors fall into group 0, so
     * placement never gets a negative index.
     */
    public int getStickyGroupIndex(int color) {
        int groupIndex = mStickyColors.indexOf(color);
        if (groupIndex == -1) groupIndex = 0;
        return groupIndex;
    }

    /**
     * Deletes an object named by a remote message. msg.obj is either the id string or a JSON
     * object with "id". A missing id or any other type is ignored.
     */
    private void syncDelete(Message msg) {
        EzLog.d(TAG, "delete object: " + msg.obj);
        String id = null;
        if (msg.obj instanceof String) {
            id = msg.obj.toString();
        } else if (msg.obj instanceof JSONObject) {
            JSONObject jItem = (JSONObject) msg.obj;
            try {
                id = jItem.getString("id");
            } catch (JSONException e) {
                EzLog.e(TAG, "sync delete error", null);
            }
        }
        if (id != null) {
            deleteObjectById(id);
        }
    }

    /**
     * Photos and stickies are hidden and recorded as action 11 rather than removed, so the
     * deletion can be undone. Pens are removed from the content center without an undo action,
     * followed by a redraw. Only the current page is searched.
     */
    private void deleteObjectById(String id) {
        DrawItemView target = getCurrentPage().findDrawItemViewById(id);
        if (target != null) {
            EzLog.d(TAG, "it is a draw item view object, objectId = " + id);
            target.setVisibility(View.GONE);
            addActionInPage(new PageAction(11, id));
        } else {
            EzLog.d(TAG, "it is not a sticky or photo object, try to search pen list");
            Pen target2 = getCurrentPage().getContentCenter().findPenById(id);
            if (target2 != null) {
                EzLog.d(TAG, "it is a pen object");
                getCurrentPage().getContentCenter().deletePen(target2);
                sMainStateHolder.redraw();
            } else {
                EzLog.d(TAG, "this object is not exist");
            }
        }
    }

    /**
     * Locking also raises the target to the front before marking it locked by lockUser. A missing
     * "id" or "lockUser" is only logged.
     */
    private void syncLock(Message msg) {
        try {
            JSONObject jItem = (JSONObject) msg.obj;
            String id = jItem.getString("id");
            String lockUser = jItem.getString("lockUser");
            DrawItemView target = getCurrentPage().findDrawItemViewById(id);
            if (target != null) {
                bringPageObjectToFront(target.getId());
                target.setLocked(true, lockUser);
            } else {
                EzLog.w(TAG, "this object id is not exist", null);
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "sync lock error", e);
        }
    }

    private void syncUnlock(Message msg) {
        try {
            JSONObject jItem = (JSONObject) msg.obj;
            String id = jItem.getString("id");
            DrawItemView target = getCurrentPage().findDrawItemViewById(id);
            if (target != null) {
                target.setLocked(false, "");
            } else {
                EzLog.w(TAG, "this object id is not exist", null);
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "sync unlock error", e);
        }
    }

    // type: 0 = photo, 1 = sticky
    private void syncItem(Message msg, int type) {
        JSONObject jItem = (JSONObject) msg.obj;
        try {
            // "id" is read before "action". If either key is missing, the whole message is dropped
            // with a log entry.
            DrawItemView item = getCurrentPage().findDrawItemViewById(jItem.getString("id"));
            String action = jItem.getString("action");
            switch (action) {
                case "create":
                    if (type == 0) {
                        PhotoView photoView = new PhotoView(MainScreenActivity.this, sMainScreen, jItem);
                        photoView.selectMode(getMode() == 2);
                        if (DrawEventClient.getInstance().isConnected()) {
                            EzLog.d(
                                    TAG,
                                    "syncItem(): ONLY deselect drawItem in Cloud Whiteboard");
                            photoView.isSelect(false, false);
                        }
                        sMainScreen.addView(photoView.getView());

                        // hide the photo if it belongs to another page
                        int photoPageNumber = photoView.getPageNumber();
                        // Photos from other pages are still added to the screen but hidden, and
                        // are recorded on their own page. Stickies are always recorded on the
                        // current page.
                        if (photoPageNumber != getCurrentPage().getPageNumber()) {
                            photoView.setVisibility(View.GONE);
                        }

                        // In mode 0 the draw view is brought back on top, so drawing input is not
                        // covered by the new item.
                        if (getMode() == 0) {
                            mDrawView.bringToFront();
                        }
                        addActionInPage(new PageAction(10, photoView.getId()), photoPageNumber);
                        addDrawItemViewInPage(photoView, photoPageNumber);
                    } else if (type == 1) {
                        StickyView stickyView = new StickyView(MainScreenActivity.this, sMainScreen, jItem);
                        stickyView.selectMode(getMode() == 2);
                        if (DrawEventClient.getInstance().isConnected()) {
                            EzLog.d(
                                    TAG,
                                    "syncItem(): ONLY deselect drawItem in Cloud Whiteboard");
                            stickyView.isSelect(false, false);
                        }
                        sMainScreen.addView(stickyView.getView());
                        if (getMode() == 0) {
                            mDrawView.bringToFront();
                        }
                        addActionInPage(new PageAction(10, stickyView.getId()));
                        addDrawItemViewInPage(stickyView);
                    }
                    break;
                case "update":
                    if (item != null) item.update(jItem);
                    break;
                case "select":
                    if (item != null) item.isSelect(true);
                    break;
                case "unselect":
                    if (item != null) item.isSelect(false);
                    break;
                case "scale":
                    if (type == 0) {
                        if (item instanceof PhotoView) {
                            int distance = jItem.getInt("distance");
                            ((PhotoView) item).scale(distance);
                        }
                    }
                    break;
                // The rotation actions are sent to the currently selected object, not to the item
                // with this id. The codes 8, 9 and 10 mark down, move and up. A non-numeric
                // "degrees" value throws NumberFormatException, which the JSONException handler
                // does not catch.
                case "path down":
                    sMainStateHolder.rotateSelectedObject(8, Float.parseFloat(jItem.getString("degrees")));
                    break;
                case "path move":
                    sMainStateHolder.rotateSelectedObject(9, Float.parseFloat(jItem.getString("degrees")));
                    break;
                case "path up":
                    sMainStateHolder.rotateSelectedObject(10, Float.parseFloat(jItem.getString("degrees")));
                    break;
                // The action string is matched exactly as spelled here, so senders must use the
                // same spelling.
                case "update drgrees":
                    if (item instanceof PhotoView) {
                        ((PhotoView) item).updateImageDegrees();
                    }
                    break;
                case "image move":
                    if (item instanceof PhotoView) {
                        // The fractional x is turned back into pixels using the local screen
                        // width.
                        int x = (int) (jItem.getDouble("x") * ScreenUtil.get().width());
                        ((PhotoView) item).rotateImage(x);
                    }
                    break;
                default:
                    EzLog.d(TAG, "[Draw] unsupported action: " + action);
                    break;
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "receive drawitem error", e);
        }
    }

    /**
     * Sends every page together with the current page number and mode to the cloud client.
     */
    private void syncAll() {
        DrawEventClient.getInstance().syncAllPages(getCurrentPage().getPageNumber(), mapStateModeString(sMainStateHolder.getMode()), sMainStateHolder.getPageList());
    }

    private void getIfpToIfpData(String result) {
        EzLog.d(TAG,"IFPJsonTransform");
        new GetIfpDataTask(MainScreenActivity.this).execute(result);
    }
}
