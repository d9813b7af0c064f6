package com.brarovex.ifp.ezwrite_cloud;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClientListener;
import com.brarovex.ifp.ezwrite_cloud.eventbus.CollaborateEvent;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.panel.PenPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {

    private static final String TAG = MainScreenActivity.class.getSimpleName();

    private static boolean sIsViaCreateNewBoard;

    private PermissionPanel mPermissionPanel;
    private WallcolorPanel mWallcolorPanel;
    private PenPanel mPenPanel;
    private PhotoView mSelectView;
    private View[] mDrawingToolButtonArray;

    private AppCompatImageButton mPermissionButton;
    private AppCompatImageButton mDuoModeButton;

    private View mPreviewButton;
    private View mNextButton;
    private View mPreButton;

    private String mSavePDFAction;

    private static FrameLayout sMainScreen;
    private static MainStateHolder sMainStateHolder;
    public static Handler mHandler;
    private Handler mSyncThumbnailHandler = null;

    private void initHandler() {
        // The handler is bound to the main looper, so every case runs on the UI thread and may
        // touch views directly. The field is static and is replaced each time initHandler runs.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1020:
                        EzLog.d(TAG, "received image: " + msg.obj);
                        syncItem(msg, 0);
                        break;
                    case 1002:
                        EzLog.d(TAG, "received sticky: " + msg.obj);
                        syncItem(msg, 1);
                        break;
                    case 1003:
                        EzLog.d(TAG, "delete object: " + msg.obj);
                        syncDelete(msg);
                        break;
                    case 1004:
                        EzLog.d(TAG, "received lock: " + msg.obj);
                        syncLock(msg);
                        break;
                    case 1005:
                        EzLog.d(TAG, "received unlock: " + msg.obj);
                        syncUnlock(msg);
                        break;
                    case 1051:
                        EzLog.d(TAG, "SOCKET_CONNECT_ERROR");
                        WaitDialog.dismiss();
                        Utility.showToast(MainScreenActivity.this, R.string.toast_collaborate_socket_connect_error);
                        break;
                    case 1010:
                        clearAll();
                        break;
                    case 1011:
                        EzLog.d(TAG, "DRAW_EVENT_SYNC");
                        syncAll();
                        break;
                    case 1012:
                        EzLog.d(TAG, "DRAW_EVENT_SYNC_DATA");
                        setupCollaborateMode();
                        WaitDialog.dismiss();
                        JSONObject object = (JSONObject) msg.obj;
                        getIfpToIfpData(object.toString());
                        Utility.showToast(MainScreenActivity.this, "receive sync data");
                        break;
                    case 1013:
                        // msg.obj must be a Boolean. The same value drives both the global
                        // co-creation flag and whether the drawing tools are clickable.
                        Config.DRAWING_CO_CREATION = (Boolean) msg.obj;
                        setupDrawingToolByCollaborateMode((Boolean) msg.obj);
                        EzLog.d(TAG, "DRAW_EVENT_COLLABORATE: DRAWING_CO_CREATION = " + Config.DRAWING_CO_CREATION
                                + ", client mode = " + DrawEventClient.getInstance().isClientMode());
                        if (DrawEventClient.getInstance().isClientMode()) {
                            // On a client, object selection is enabled only when co-creation is on
                            // and the mode is 2.
                            setPageObjectSelect(false, Config.DRAWING_CO_CREATION && getMode() == 2, false);
                        }
                        break;
                    case 1014:
                        WallpaperInfo wpi = null;
                        JSONObject jsonWallpaper = (JSONObject) msg.obj;
                        try {
                            // Keys are checked in a fixed order: color, then imageName, then
                            // imageUrl. Only the first one present is used. A message with none of
                            // them changes nothing.
                            if (jsonWallpaper.has("color")) {
                                wpi = WallpaperInfo.newWallpaper(1, jsonWallpaper.getString("color"));
                            } else if (jsonWallpaper.has("imageName")) {
                                wpi = WallpaperInfo.newWallpaper(2, jsonWallpaper.getString("imageName"));
                            } else if (jsonWallpaper.has("imageUrl")) {
                                wpi = WallpaperInfo.newWallpaper(3, jsonWallpaper.getString("imageUrl"));
                            }
                            if (wpi != null) {
                                // A missing page key throws and is caught below, so no wallpaper
                                // is applied. Out-of-range pages are only logged, so page -1 or
                                // page equal to the list size is ignored.
                                int page = jsonWallpaper.getInt("page");
                                if (page >= 0 && page < getPageList().size()) {
                                    getPageList().get(page).setWallpaper(wpi.getType(), wpi.getContent(), wpi.getUri());
                                    mWallcolorPanel.selectWallpaper(wpi, false);
                                } else {
                                    EzLog.d(TAG, "wallpaper page out of range: " + page);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1015: {
                        JSONObject object2 = (JSONObject) msg.obj;
                        String act = "";
                        int index = -1;
                        JSONObject jsonObject = null;
                        try {
                            // getString and getInt throw if a key is missing, so a partial message
                            // leaves the defaults set above. optJSONObject returns null when there
                            // is no wallpaper object.
                            act = object2.getString("action");
                            index = object2.getInt("index");
                            jsonObject = object2.optJSONObject("wallpaper");
                        } catch (JSONException e) {
                            EzLog.e(TAG, "get page error", e);
                        }

                        // In dual mode every page event first clears object selection, and a
                        // non-host device hides its previous and next buttons so that paging is
                        // driven only from the host side.
                        if (DuoModeService.isInDualMode()) {
                            setPageObjectSelect(false, false, false);
                            if (!DataTransferConstant.getInstance().hostMode()) {
                                mPreButton.setVisibility(View.GONE);
                                mNextButton.setVisibility(View.GONE);
                            }
                            switch (act) {
                                case "delete":
                                    try {
                                        // A delete is dropped without calling pageEvent when the
                                        // sender's reported page_size is not smaller than the
                                        // local page count. For example, a page_size of 3 with 3
                                        // local pages means there is nothing to remove here. A
                                        // missing page_size is only logged, and the delete still
                                        // goes ahead.
                                        if (object2.getInt("page_size") >= getPageList().size()) {
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "add":
                                    ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
                                    // When the message carries a wallpaper object, the page is
                                    // inserted here with that wallpaper and pageEvent is skipped.
                                    // Without one, insertPageWithWallpaper returns false and the
                                    // plain pageEvent("add", index) path runs instead.
                                    if (insertPageWithWallpaper(jsonObject)) {
                                        return;
                                    }
                                    break;
                                case "select":
                                case "move":
                                    ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
                                    break;
                                case "copy": {
                                    ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
                                    // in dual mode a copy is passed on with index 0
                                    index = 0;
                                    break;
                                }
                            }
                            // The sync flag is optional. If it is absent, the JSONException is
                            // only logged and the previous page-sync setting stays in place.
                            boolean enableSync;
                            try {
                                enableSync = object2.getBoolean("sync");
                                DataTransferConstant.getInstance().setPageSync(enableSync);
                            } catch (JSONException e) {
                                EzLog.d(TAG, e.toString());
                            }
                        } else if ("add".equals(act)) {
                            ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
                            if (insertPageWithWallpaper(jsonObject)) {
                                return;
                            }
                        }
                        // If parsing failed above, act is still "" and index is -1, and they are
                        // passed on as is.
                        pageEvent(act, index);
                    }
                        break;
                    case 1016: {
                        JSONObject object2 = (JSONObject) msg.obj;
                        String tool = "";
                        try {
                            tool = object2.getString("selectedTool");
                        } catch (JSONException e) {
                            EzLog.e(TAG, "get selectedTool error", e);
                        }
                        if ("select".equals(tool)) {
                            clickSelectPanel();
                        } else if ("pen".equals(tool)) {
                            clickPenPanel();
                        } else if ("eraser".equals(tool)) {
                            clickClearPanel();
                        } else if ("move".equals(tool)) {
                            clickMovePanel();
                        }
                    }
                        break;
                    case 113: {
                        createNewBoard();
                    }
                    break;
                    case 2050:
                        updateScrollY((JSONObject) msg.obj);
                        break;
                    case 2040:
                        addPage((JSONObject) msg.obj);
                        break;
                    case 2031: {
                        setupDuoModeState(false);
                    }
                    break;
                    case 2060: {
                        // In portrait the button is always hidden, whatever value the message
                        // carries. Otherwise msg.obj must be an Integer View visibility constant.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mDuoModeButton.setVisibility(View.GONE);

                        } else {
                            mDuoModeButton.setVisibility((Integer) msg.obj);
                        }
                    }
                    break;
                    case 2070: {
                        syncDuoModeThumbnail();
                    }
                    break;
                    case 2062: {
                        boolean ignoreDisconnect = (Boolean) msg.obj;
                        stopDuoMode(ignoreDisconnect);
                    }
                    break;
                    case 2090:
                        sMainStateHolder.setDuoModeBrushUnSelected();
                        break;
                    case 2073: {
                        DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_STOP);
                    }
                    break;
                    case 2071: {
                        // Pending callbacks are removed before the reference is dropped. Otherwise
                        // queued thumbnail work would still run after this point.
                        if (mSyncThumbnailHandler != null) {
                            mSyncThumbnailHandler.removeCallbacksAndMessages(null);
                        }
                        mSyncThumbnailHandler = null;
                    }
                    break;
                    case 2079: {
                        DataSender.getInstance().sendThumbnail(popupPage());
                    }
                    break;
                    case 2072: {
                        WaitDialog.dismiss();
                    }
                    break;
                    case 2078: {
                        String filename = (String) msg.obj;
                        saveDuoModeThumbnail(filename);
                    }
                    break;
                    case 2074: {
                        WaitDialog.dismiss();
                        resetDuoModeState();
                    }
                    break;
                    case 2080: {
                        ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
                    }
                    break;
                    case 3001: {
                        showQrCodePopUpWindows(msg);
                    }
                    break;
                    case 3002:
                        disMissSmallQrCode();
                        break;
                    case 303:
                        updateOtaIndicator((Boolean) msg.obj);
                        break;
                    case 1021: {
                        syncItem(msg, 2);
                    }
                    break;
                    case 3000: {
                        // This acts only while a save was started from the save dialog. Resetting
                        // the action to "" makes a later 3000 message do nothing.
                        if (mSavePDFAction != null && mSavePDFAction.equals("benq_fragment_dialog_save")) {
                            EzLog.d(TAG, "save pdf for collaborate mode has been completed");
                            if (PeerDeviceManager.getInstance().duoMode()) {
                                setDuoMode();
                            } else {
                                setCollaborateMode();
                            }
                            mSavePDFAction = "";
                        }
                    }
                    break;
                }
            }
        };
    }

    public void setDuoModeIcon(boolean isVisible) {
        mDuoModeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void createNewBoard() {
        // An open collaboration is finished before the board is wiped, and only when a panel
        // exists to finish it.
        if (DrawEventClient.getInstance().isConnected()) {
            if (mPermissionPanel != null) {
                mPermissionPanel.finishCollaborate();
            }
        }

        clearWhiteBoard();
        // The flag is always cleared, even when no collaboration was connected.
        sIsViaCreateNewBoard = false;
    }

    private boolean insertPageWithWallpaper(JSONObject jsonObject) {
        // A null wallpaper object returns false, which tells the caller to fall back to the
        // ordinary page event.
        if (jsonObject == null) {
            return false;
        }

        // The type defaults to 1, and the content defaults to null when absent. If the type and
        // content produce no wallpaper, the first wall color is used instead, so a page is always
        // inserted once this point is reached.
        int wallpaperType = jsonObject.optInt("type", 1);
        String wallpaperContent = jsonObject.optString("content", null);
        WallpaperInfo wpi = WallpaperInfo.newWallpaper(wallpaperType, wallpaperContent);
        if (wpi == null) {
            wpi = WallpaperInfo.newWallpaper(1,
                    ColorUtil.getHexColor(this, R.color.wallcolor1));
        }
        insertPageWithWallpaper(wpi);
        return true;
    }

    private void disconnectCloudWhiteboard() {
        // The disconnect is sent before the client is destroyed, while the connection can still
        // deliver it. The co-creation flag is reset afterwards.
        DrawEventClient.getInstance().sendDisconnectAll();
        DrawEventClient.getInstance().destroy();
        Config.DRAWING_CO_CREATION = false;
    }

    private void clearWhiteBoard() {
        // This is posted to the UI thread because it may be called from connection callbacks. The
        // default wallpaper goes onto whichever page is current after all pages are deleted.
        runOnUiThread(() -> {
            sMainStateHolder.deleteAllPages();
            WallpaperInfo wpi = WallpaperInfo.newWallpaper(1, ColorUtil.getHexColor(
                    MainScreenActivity.this, R.color.wallcolor1));
            getCurrentPage().setWallpaper(wpi.getType(), wpi.getContent(), wpi.getUri());
            mWallcolorPanel.selectWallpaper(wpi, false);
            setFrameVisibility(View.INVISIBLE);
        });
    }

    private DrawEventClientListener initDrawEventClientCallback() {
        return new DrawEventClientListener() {

            @Override
            public void onConnected() {
                runOnUiThread(() -> {
                    closePanel();
                    // Pen style 905 is switched back to the normal pen when a connection opens.
                    if (mPenPanel.getPenStyle() == 905) {
                        mPenPanel.selectPenStyle(R.id.pen_normal, false);
                    }
                    // A host dismisses the wait dialog itself and shows the class QR code. A
                    // client instead asks the host for a sync.
                    if (DrawEventClient.getInstance().isHostMode()) {
                        WaitDialog.dismiss();
                        setupCollaborateMode();
                        MainDialog mainDialog = new MainDialog(MainScreenActivity.this);
                        mainDialog.showClassQrCode();
                    } else {
                        DrawEventClient.getInstance().sendSync();
                    }
                });
            }

            @Override
            public void disconnectedAll() {
                runOnUiThread(() -> {
                    // Permissions, locks, drawing tools and page navigation all return to their
                    // standalone state. Subscribers are then notified through the
                    // collaborate_disconnect tag.
                    mPermissionPanel.enablePermission(true, false);
                    setPageObjectLockState(false, "");
                    DialogUtil.showAlertDialog(MainScreenActivity.this, R.string.dialog_title_whiteboard_closed,
                            R.string.dialog_msg_whiteboard_closed);
                    setupDrawingToolByCollaborateMode(true);
                    setupPreviewButtonByHostMode(true);
                    setupNextButtonByHostMode(true);
                    setPreAndNextBtnVisibility(getCurrentPage().getPageNumber());
                    CollaborateEvent event = new CollaborateEvent();
                    event.setDisconnect(true);
                    RxBus.getInstance().postByTag("collaborate_disconnect", event);
                });
            }

            @Override
            public void timeout() {
                EzLog.d(TAG, "timeout");
                // The connection is torn down on timeout so that a half-open client does not
                // remain.
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    Utility.showToast(MainScreenActivity.this, R.string.toast_collaborate_client_connect_timeout);
                    disconnectCloudWhiteboard();
                });
            }
        };
    }

    private void showNewPageInfo() {
        // The page number is zero-based, so the first page is shown as 1.
        Utility.showPageNumberToast(this, sMainStateHolder.getCurrentPage().getPageNumber() + 1);
        clickPanel(mWallcolorPanel);
    }

    private void setupDrawingToolByCollaborateMode(boolean enable) {
        // This may run before the tool buttons are set up, so a null array is skipped.
        if (mDrawingToolButtonArray == null) {
            return;
        }

        for (View button : mDrawingToolButtonArray) {
            Utility.setButtonClickableState(button, enable);
        }
    }

    private void setupCollaborateMode() {
        boolean hostMode = DrawEventClient.getInstance().isHostMode();
        boolean isConnected = DrawEventClient.getInstance().isConnected();
        setupCollaborateUI(hostMode, isConnected);
        // Drawing tools stay clickable for the host, and for clients only when co-creation is on.
        setupDrawingToolByCollaborateMode(hostMode || Config.DRAWING_CO_CREATION);
        setPageObjectSelect(false, hostMode, false);
    }

    /**
     * enable is the host flag and visible is the connection state. A client always loses the frame
     * and the page navigation buttons.
     */
    private void setupCollaborateUI(final boolean enable, final boolean visible) {
        runOnUiThread(() -> {
            mPermissionPanel.enablePermission(false, enable);
            if (enable) {
                Utility.setButtonClickableState(mPermissionButton, visible);
                setFrameVisibility(View.INVISIBLE);
            } else {
                setFrameVisibility(View.INVISIBLE);
                setPreAndNextBtnVisibility(View.INVISIBLE, View.INVISIBLE);
                setupPreviewButtonByHostMode(false);
                setupNextButtonByHostMode(false);
            }
            // Both host and client are switched to the normal pen.
            mPenPanel.selectPenStyle(R.id.pen_normal, false);
        });
    }

    private void setupNextButtonByHostMode(boolean enable) {
        // INVISIBLE rather than GONE keeps the button's layout space.
        mNextButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupPreviewButtonByHostMode(boolean enable) {
        Utility.setButtonClickableState(mPreviewButton, enable);
    }

    public void addRecognizePhoto(String filepath) {
        // Selection is turned off before the new photo is added. The photo copies the layout of
        // the current selection view.
        setPageObjectSelect(false, true, false);
        PhotoView photoView = new PhotoView(this, sMainScreen, new File(filepath),
                getCurrentPage().getPageNumber());
        photoView.setLayoutParams(mSelectView.getLayoutParams());
        sMainScreen.addView(photoView.getView());
        // The page action is recorded before the item is registered with the page, and the
        // dual-mode hand-off comes last.
        addActionInPage(new PageAction(10, photoView.getId()));
        addDrawItemViewInPage(photoView);

        handleDualMode(filepath, photoView);
    }

    public void onRecognize(String recognizePhotoPath) {
        // The current selection is removed first. The photo takes its place, and action 21 is
        // recorded after the photo's own action.
        sMainStateHolder.deleteCurrentSelect();
        addRecognizePhoto(recognizePhotoPath);
        addActionInPage(new PageAction(21));
    }

    public void deleteCurrentSelect() {
        sMainStateHolder.deleteCurrentSelect();
    }

}
