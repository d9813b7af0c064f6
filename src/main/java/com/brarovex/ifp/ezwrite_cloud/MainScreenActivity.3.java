package com.brarovex.ifp.ezwrite_cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.dialog.DialogCallback;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.dialog.SavePageDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClientListener;
import com.brarovex.ifp.ezwrite_cloud.panel.ClearPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.CollaboratePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ImportPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.MovePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PagePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PenPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SelectPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SharePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ToolsPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.ui.JoinRoomDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.ui.SettingsDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.SocketIoClient;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;

import kotlin.Unit;

public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {


    private static final String TAG;
    private static MainStateHolder sMainStateHolder;
    public boolean mIsInviteMode;

    private DrawView mDrawView;

    private String mSavePDFAction;

    private SyncData mSyncData;

    private int mMaxPage = 15;

    private ThumbnailObserver mThumbnailObserver;
    private DrawEventClientListener mDrawEventClientListener;

    private DialogFragment mSaveDialogFragment;

    private ToolsPanel mToolsPanel;
    private WallcolorPanel mWallcolorPanel;
    private ImportPanel mImportPanel;
   private SelectPanel mSelectPanel;
    private MovePanel mMovePanel;
 private SharePanel mSharePanel;
 private CollaboratePanel mCollaboratePanel;
    private PermissionPanel mPermissionPanel;
    private ClearPanel mClearPanel;
    private PenPanel mPenPanel;
    private PagePanel mPagePanel;


    private AppCompatImageButton mCollaborateButton;
    private AppCompatImageButton mPermissionButton;
    private AppCompatImageButton mDuoModeButton;
 private AppCompatImageButton mRecordingButton;
    private ImageButton mMoveButton;

    private void checkOtaUpdate() {
        String packageName = this.getPackageName();
        try {
            int versionCode = Utility.getVersionCode(this, packageName);

            // stored flag from the last update check
            boolean hasUpdate = SharedPreferencesHelper.getOtaNewUpdate();
            int latestVersionCode = SharedPreferencesHelper.getOtaLastCheckedVersionCode();
            String downloadUrl = SharedPreferencesHelper.getOtaDownloadUrl();
            EzLog.d(TAG, "hasUpdate = " + hasUpdate + ", versionCode = " + versionCode
                    + ", latestVersionCode = " + latestVersionCode
                    + ", downloadUrl = " + downloadUrl);
            // The stored flag is only logged here and is then recomputed from the version codes,
            // so it clears once the installed version reaches the last checked one. For example,
            // installed 40 and last checked 41 gives true, and installed 41 gives false.
            hasUpdate = (latestVersionCode > versionCode);
            // update has new version
            SharedPreferencesHelper.setOtaNewUpdate(hasUpdate);
            updateOtaIndicator(hasUpdate);

            // remove a previously downloaded update file
            File otaUpdateFile = Utility.getOtaUpdateFile();
            // The update file is removed on every check, whether or not a newer version exists, so
            // a stale download is never kept after this runs.
            if (otaUpdateFile.exists()) {
                otaUpdateFile.delete();
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            EzLog.e(TAG, "NameNotFoundException", e);
        }
    }

    private void getPermission(final AppCompatActivity activity) {
        if(!Utility.hasStorageAndAudioPermission(activity)) {
            Utility.requestStorageAndAudioPermission(activity, 1100);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In client mode without co-creation, touches are refused so the drawing cannot change.
        // Returning false lets the event go to other handlers.
        if (DrawEventClient.getInstance().isClientMode() && !Config.DRAWING_CO_CREATION) {
            return false;
        }

        // The state holder receives a copy because the framework may recycle the original event
        // once dispatch returns.
        MotionEvent ev2 = MotionEvent.obtain(ev);
        //get MotionEvent
        sMainStateHolder.onTouchEvent(ev2);
        updateTouchInfo(ev2);
        return true;
    }



    /**
     * Returns Unit so this method can be passed where a Kotlin function returning Unit is
     * expected.
     */
    public Unit onClick(View view) {
        Bundle bundle = new Bundle();

        int i = view.getId();
        if (i == R.id.toolbar_select) {
            clickSelectPanel();
        } else if (i == R.id.toolbar_pen) {
            clickPenPanel();
        } else if (i == R.id.toolbar_clear) {
            clickClearPanel();
        } else if (i == R.id.toolbar_move) {
            clickMovePanel();
        } else if (i == R.id.toolbar_undo) {
            closePanel();

            sMainStateHolder.getCurrentPage().undo();
            sMainStateHolder.redraw();

            setFrameVisibility(View.INVISIBLE);
        } else if (i == R.id.toolbar_redo) {
            closePanel();

            sMainStateHolder.getCurrentPage().redo();
            sMainStateHolder.redraw();

            setFrameVisibility(View.INVISIBLE);
        } else if (i == R.id.toolbar_tools) {
            clickPanel(mToolsPanel);
        } else if (i == R.id.toolbar_import) {
            clickPanel(mImportPanel);
        } else if (i == R.id.toolbar_wallcolor) {
            clickPanel(mWallcolorPanel);
        } else if (i == R.id.toolbar_record) {
            // Without overlay permission the permission request is started and recording does not
            // begin. The user has to tap the button again after granting it.
            if (!Utility.canDrawOverlays(this)) {
                Utility.requestDrawOverlayPermission(this);
                return Unit.INSTANCE;
            }

            clickRecordingButton();
            bundle.putString("action", "screen_recording");
            FA.logEvent("main_tool", bundle);

        } else if (i == R.id.toolbar_duo_mode) {
            // The buttons are disabled only when entering duo mode, which prevents a second tap
            // while setup runs. When already in dual mode they are left as they are.
            if (!DuoModeService.isInDualMode()) {
                Utility.setButtonClickableState(mCollaborateButton, false);
                Utility.setButtonClickableState(mDuoModeButton, false);
            }
            setupDuoMode();
        } else if (i == R.id.toolbar_permission) {
            clickPanel(mPermissionPanel);
        } else if (i == R.id.toolbar_invite) {
            if (!isCloudWhiteboard()) {
                clickPanel(mCollaboratePanel);
            }

            if (DrawEventClient.getInstance().isConnected()) {
                new MainDialog(this).showClassQrCode();
            }
        } else if (i == R.id.toolbar_share) {
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            setFrameVisibility(View.INVISIBLE);
            clickPanel(mSharePanel);
        } else if (i == R.id.toolbar_save) {
            // In dual mode, saving sends a message to the peer and ends duo mode instead of
            // opening the local save dialog.
            if (DuoModeService.isInDualMode()) {
                DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_SAVE);
                DataSender.getInstance().sendDrawingObject(2073);
                stopDuoMode(true);
            } else {
                ThumbnailUtil.getInstance().forceThumbnailSync(this);
                changeToPenMode();
                setFrameVisibility(View.INVISIBLE);
                new MainDialog(this, mThumbnailObserver).save(getPageList());
            }
        } else if (i == R.id.toolbar_new_board) {
            // With unsaved changes, the dialog offers to save before a new board replaces the
            // current one. Otherwise the board is created at once.
            if (sMainStateHolder.checkSaveBeforeExit()) {
                ThumbnailUtil.getInstance().forceThumbnailSync(this);
                changeToPenMode();
                setFrameVisibility(View.INVISIBLE);

                new MainDialog(this, mThumbnailObserver).createNewBoard(getPageList());
            } else {
                createNewBoard();
            }
        } else if (i == R.id.toolbar_preview) {
            DataSender.getInstance().sendDrawingObject(2080);
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            setFrameVisibility(View.INVISIBLE);
            closePanel(mPagePanel);
            mPagePanel.onClick();
        } else if (i == R.id.toolbar_prepage) {
            view.setEnabled(false); // disabled while thumbnails sync
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            view.setEnabled(true);
            changeToPenMode();
            sMainStateHolder.prePage();
            setFrameVisibility(View.INVISIBLE);
            bundle.putString("action", "previous");
            FA.logEvent("page", bundle);

        } else if (i == R.id.toolbar_nextpage) {
            view.setEnabled(false); // disabled while thumbnails sync
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            view.setEnabled(true);
            int totalPage = getPageList().size();
            // Page numbers are zero-based, so the last page is totalPage - 1. With 15 pages and a
            // limit of 15, page 14 is last and the toast is shown instead of adding a page.
            if (getCurrentPage().getPageNumber() == (totalPage - 1)) {
                // on the last page: add a new one while below the page limit
                if (totalPage < mMaxPage) {
                    changeToPenMode();
                    sMainStateHolder.addPage();
                    showNewPageInfo();
                    setFrameVisibility(View.INVISIBLE);
                    bundle.putString("action", "add");
                    FA.logEvent("page", bundle);

                } else {
                    String toastMsg = getString(R.string.toast_max_page, Integer.toString(mMaxPage));
                    Utility.showToast(MainScreenActivity.this, toastMsg);
                }
            } else {
                changeToPenMode();
                sMainStateHolder.nextPage();

                // After moving forward, any pending sync data is applied to the page that is now
                // current.
                if (mSyncData != null) {
                    sMainStateHolder.syncPageInsideData(mSyncData, getCurrentPage().getPageNumber());
                }

                setFrameVisibility(View.INVISIBLE);
                bundle.putString("action", "next");
                FA.logEvent("page", bundle);

            }
        } else if (i == R.id.toolbar_exit) {
            onBackPressed();
        } else if (i == R.id.toolbar_help_button) {
            View dialog = View.inflate(this, R.layout.dialog_layout, null);

            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.dialog_help_title));
            ((TextView) dialog.findViewById(R.id.dialog_message1)).setText(getResources().getString(R.string.dialog_help_message1));

            // +++ Message 2
            TextView message2 = dialog.findViewById(R.id.dialog_message2);
            Drawable d = getResources().getDrawable(R.drawable.ic_pen);
            // The icon is sized to one text line so it sits inline with the message.
            d.setBounds(0, 0, message2.getLineHeight(), message2.getLineHeight());
            ImageSpan span = new ImageSpan(d);
            // The leading space is the placeholder that the icon span replaces.
            SpannableString spannable = new SpannableString(" : " + getResources().getString(R.string.dialog_help_message2));
            // The span covers only the first character, the space, so the icon replaces it and the
            // text keeps its " : " separator.
            spannable.setSpan(span, 0, 1, 0);
            message2.setText(spannable);
            // --- Message 2

            AlertDialog imgDialog = DialogUtil.showImageDialog(this, null, dialog);

            dialog.findViewById(R.id.dialog_ok_btn).setOnClickListener((v) -> imgDialog.dismiss());
        } else if (i == R.id.toolbar_setting_button) {
            setFrameVisibility(View.INVISIBLE);
            SettingsDialogFragment.show(this);
        }
        return Unit.INSTANCE;
    }

    private void clickClearPanel() {
        EzLog.d(TAG, "clickClearPanel()");
        clickPanel(mClearPanel);
        setPageObjectSelect(false, false, false);
        mDrawView.bringToFront();
    }

    private void clickPenPanel() {
        EzLog.d(TAG, "clickPenPanel()");
        clickPanel(mPenPanel);
        setPageObjectSelect(false, false, false);
        mDrawView.bringToFront();
    }

    private void clickSelectPanel() {
        EzLog.d(TAG, "clickSelectPanel()");
        clickPanel(mSelectPanel);
        getCurrentPage().bringObjectToFront();

        // Dragging objects is allowed unless this device is a client without co-creation, which
        // matches the touch rule in onTouchEvent.
        boolean isCanDrag = !DrawEventClient.getInstance().isClientMode() || Config.DRAWING_CO_CREATION;
        setPageObjectSelect(false, isCanDrag, false);
    }

    private void clickMovePanel() {
        EzLog.d(TAG, "clickMovePanel()");
        clickPanel(mMovePanel);
        setPageObjectSelect(false, false, false);
    }

    private void clickRecordingButton() {
        if (Utility.isServiceRunning(this, RecorderService.class)) {
            EzLog.d(TAG, "stop recording");
            mRecordingButton.setImageResource(R.drawable.ic_recording_start);

            Intent recorderService = new Intent(this, RecorderService.class);
            recorderService.setAction("action_stop_recording");
            WaitDialog.show(this);

            ContextCompat.startForegroundService(this, recorderService);
        } else {
            // Recording does not start when the low-space dialog is shown.
            if (Utility.showSpaceNotEnoughDialog(this)) {
                return;
            }

            EzLog.d(TAG, "start recording...");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            if (mediaProjectionManager != null) {
                // The screen capture consent result comes back through onActivityResult under
                // request code 110.
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 110);
            }
        }
    }


    public void onSharePanelClick(View btn) {
        mSharePanel.selectShare(btn.getId());
    }


    public void onCollaboratePanelClick(View btn) {
        mCollaboratePanel.selectMode(btn);
    }


    public void onPermissionPanelClick(View btn) {
        mPermissionPanel.selectPermission(btn);
    }

    public void onPenPanelClick(View view) {
        int selectPenID = view.getId();
        mPenPanel.selectPenStyle(selectPenID, true);
    }

    public void onClearPanelClick(View view) {
        mClearPanel.selectClear(view.getId());
    }

    public void onToolsPenalClick(View view) {
        mToolsPanel.selectTools(view.getId());
    }

    public void onImportPanelClick(View view) {
        mImportPanel.selectImport(view.getId());
    }

    /**
     * Checks the connection and asks to save unsaved changes before
     * switching to duo or collaborate mode.
     */
    private void checkShouldSaveWhiteboardData() {
        boolean isConnectedToInternet = Utility.isConnectToInternet(this);

        // Without internet nothing is saved or switched. Only the connection dialog is shown.
        if (!isConnectedToInternet) {
            new MainDialog(this).checkInternet();
            return;
        }

        // Unsaved changes must be resolved through the dialog before the board is cleared for the
        // new mode.
        boolean isNewWhiteboardDataChanged = sMainStateHolder.checkSaveBeforeExit();
        if (isNewWhiteboardDataChanged) {
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            showHaveToSaveDialog();
        } else {
            if (PeerDeviceManager.getInstance().duoMode()) {
                setDuoMode();
            } else {
                setCollaborateMode();
            }
        }
    }

    private void showHaveToSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // dialog title
        View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
        TextView titleTextView = titleView.findViewById(R.id.dialog_title);
        titleTextView.setText(R.string.dialog_title_close);
        builder.setCustomTitle(titleView);

        builder.setPositiveButton(R.string.dialog_btn_save, (dialog, whichButton) -> {
            showSelectPageDialog(getDialogFragmentCallback());
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.dialog_btn_dont_save, (dialog, whichButton) -> {
            if (PeerDeviceManager.getInstance().duoMode()) {
                setDuoMode();
            } else {
                setCollaborateMode();
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        });
        // Cancel backs out of the pending connection. It stops duo mode or disconnects the cloud
        // whiteboard, depending on which mode was requested.
        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, whichButton) -> {
            if (PeerDeviceManager.getInstance().duoMode()) {
                PeerDeviceManager.getInstance().stopDuoMode();
            } else {
                disconnectCloudWhiteboard();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by back or an outside touch, so one of the three buttons
        // always decides the next state.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void inviteMode() {
        boolean isConnectedToInternet = Utility.isConnectToInternet(this);

        if (isConnectedToInternet) {
            if (!isCloudWhiteboard()) {
                // Host
                SocketIoClient.init(this);
                DrawEventClient.getInstance().initHostMode(
                        String.format(Locale.US, "%08d", new SecureRandom().nextInt(100000000)),
                        mDrawEventClientListener);
            }
        } else {
            new MainDialog(this).checkInternet();
        }
    }

    private void showJoinRoomFragment() {
        runOnUiThread(() -> JoinRoomDialogFragment.show(MainScreenActivity.this, mDrawEventClientListener));
    }

    private void showSelectPageDialog(DialogCallback callback) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);

        // Only the reference is dropped. The new fragment becomes the one that the callback later
        // dismisses.
        if (mSaveDialogFragment != null) {
            mSaveDialogFragment = null;
        }

        mSaveDialogFragment = SavePageDialogFragment.newFragment(getPageList(), mThumbnailObserver).setCallBack(callback);
        mSaveDialogFragment.show(fragmentTransaction, "dialog");
    }

    private DialogCallback getDialogFragmentCallback() {
        return new DialogCallback() {
            @Override
            public void onCancel() {
                PeerDeviceManager peerDeviceManager = PeerDeviceManager.getInstance();
                if (peerDeviceManager.duoMode()) {
                    peerDeviceManager.stopDuoMode();
                }
            }

            @Override
            public void OnItemClickCallback(String targetPage, String extraData) {
                // Returns only when both values are empty. An unknown target page falls through
                // the switch, and the dialog is still dismissed.
                if (TextUtils.isEmpty(targetPage) && TextUtils.isEmpty(extraData)) {
                    return;
                }

                switch (targetPage) {
                    case "benq_fragment_dialog_save":
                        savePage(extraData);
                        // This records which save path ran last, so it is set only for the normal
                        // save, not for the save done before collaboration.
                        mSavePDFAction = "benq_fragment_dialog_save";
                        break;
                    case "benq_fragment_dialog_savePageForAms":
                        savePageForAms(extraData);
                        break;
                    default:
                        break;
                }

                // The field is cleared after dismissing, so a later callback does not dismiss the
                // same fragment twice.
                if (mSaveDialogFragment != null) {
                    mSaveDialogFragment.dismiss();
                    mSaveDialogFragment = null;
                }
            }
        };
    }

    private void setCollaborateMode() {
        // The board is cleared before joining or hosting, so local content never mixes with the
        // shared session.
        clearWhiteBoard();

        // Collaboration allows 15 pages. Duo mode lowers the limit to 5, and the next-page check
        // reads whichever limit was set last.
        mMaxPage = 15;

        StickyUtil.get().initialize(this);

        mMoveButton.setVisibility(View.INVISIBLE);

        setDuoModeIcon(false);
        setScreenSize(false);

        mWallcolorPanel.selectWallpaper(getCurrentPage().getSuccessWallpaper(), false);

        mDrawEventClientListener = initDrawEventClientCallback();

        // The invite flag decides the role: host a new room or show the dialog to join one.
        if (mIsInviteMode) {
            inviteMode();
        } else {
            showJoinRoomFragment();
        }
    }

    private void setDuoMode() {
        // Duo mode caps the board at 5 pages. Pages already beyond that limit are not removed
        // here, and further pages simply cannot be added.
        mMaxPage = 5;

        setScreenSize(false);

        mMoveButton.setVisibility(View.VISIBLE);
        mCollaborateButton.setVisibility(View.GONE);
        mPermissionButton.setVisibility(View.GONE);
    }

    public int getMaxPage() {
        return mMaxPage;
    }

    private void setScreenSize(boolean isOnCreate) {
        int screenWidth, screenHeight;
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        // Rotations 0 and 2 (0° and 180°) use a landscape 3840x2160 canvas, while rotations 1 and
        // 3 swap it to portrait 2160x3840. The canvas size is fixed, not the physical display
        // size.
        if (rotation % 2 == 0) {
            screenHeight = 2160;
            screenWidth = 3840;
        } else {
            screenHeight = 3840;
            screenWidth = 2160;
        }

        // The first call initialises the state holder. Later calls only resize it, keeping
        // existing pages.
        if (isOnCreate) {
            sMainStateHolder.onCreate(screenWidth, screenHeight, rotation);
        } else {
            sMainStateHolder.changeScreenSize(screenWidth, screenHeight, rotation);
        }
    }

    private void savePageForAms(String fileType) {

        String savedFolderPath = Utility.getTempPath();

        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isSuccess) {
                EzLog.d(TAG, "saveFile isSuccess : " + isSuccess);
            }

            @Override
            public void onError(Throwable e) {
                EzLog.d(TAG, "saveFile onError : " + e.toString());
            }

            @Override
            public void onComplete() {
                WaitDialog.dismiss();

                // Only an image save opens the folder picker afterwards, and a PDF save skips it.
                if (fileType.equals("benq_fragment_dialog_png_type")) {
                    selectFolder(MainScreenActivity.this, savedFolderPath, false);
                }
                // Collaborate mode starts only after the save completes. On an error, onComplete
                // does not run and the mode is not entered.
                setCollaborateMode();
            }
        };

        String type;
        Bundle bundle = new Bundle();
        // A PDF save includes every page, while an image save includes only the selected pages.
        if (fileType.equals("benq_fragment_dialog_pdf_type")) {
            new StoreCenter(this, getPageList(), savedFolderPath).savePdf(false, observer);
            type = "pdf";
        } else {
            new StoreCenter(this, Utility.getSelectedPages(getPageList()), savedFolderPath).savePng(false, observer);
            type = "image";
        }
        bundle.putString("type", type);
        // The logged size is the count of selected pages, even for a PDF that contains all pages.
        bundle.putInt("size", Utility.getSelectedPages(getPageList()).size());
        FA.logEvent("save", bundle);
    }

    private void savePage(String fileType) {
        String type;
        // Normal saves go to the current account's folder. The save before collaboration uses a
        // temporary path instead.
        String savedFolderPath = AccountManager.getInstance().getCurrentAccountPath();

        Bundle bundle = new Bundle();
        if (fileType.equals("benq_fragment_dialog_png_type")) {
            savePageAsPng(savedFolderPath);
            type = "image";
        } else if (fileType.equals("benq_fragment_dialog_pdf_type")) {
            savePageAsPdf(savedFolderPath);
            type = "pdf";
        } else {
            // An unrecognised type saves nothing but is still logged, as "unknown".
            type = "unknown";
        }
        bundle.putString("storage", "internal");
        bundle.putString("type", type);
        bundle.putInt("size", Utility.getSelectedPages(getPageList()).size());
        FA.logEvent("save", bundle);
    }

    private void savePageAsPng(String savedFolderPath) {
        new StoreCenter(this, Utility.getSelectedPages(getPageList()), savedFolderPath).saveViaMain();
    }

    private void savePageAsPdf(String savedFolderPath) {
        new StoreCenter(this, getPageList(), savedFolderPath).savePdf(false);
    }

}
