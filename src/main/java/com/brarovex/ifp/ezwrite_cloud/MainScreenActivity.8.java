package com.brarovex.ifp.ezwrite_cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.duomode.DuoModeThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.eventbus.IFPDataEvent;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.panel.PenPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ParserJsonUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenActivity extends AppCompatActivity  implements ContentCenter.Listener {
    private static final String TAG = MainScreenActivity.class.getSimpleName();

    private enum ActivityState {
        UNDEFINED,
        STARTED,
        RESUMED,
        PAUSED,
        DESTROYED,
    }

    private static MainStateHolder sMainStateHolder;
    private AppCompatImageButton mRecordingButton;
    private AppCompatImageButton mPermissionButton;
    private View mPreviewButton;
    private View mShareButton;
    private View mNextButton;
    private View mUndoButton;
    private View mRedoButton;
    private int mMaxPage = 15;

    private ArrayList<Page> mDuoModePageList = new ArrayList<>();
    private View[] mDuoModeToolBarViewArray;
    private ICallBack<Void> mDuoModeThumbnailListener;
    private View mSettingLayout;
    private View mExitButton;
    private PenPanel mPenPanel;
    private PermissionPanel mPermissionPanel;
    private AlertDialog mAcceptDuoModeDialog = null;
    private AlertDialog mRequestDuoModeDialog = null;
    private AppCompatImageButton mDuoModeButton;
    private AppCompatImageButton mCollaborateButton;
    private ActivityState mActivityState = ActivityState.UNDEFINED;
    public boolean mIsInviteMode;
    public Handler mDuoModeConnectHandler;
    private Handler mSyncThumbnailHandler = null;
    private BroadcastReceiver mMediaRecorderBroadcastReceiver;
    private ThumbnailObserver mThumbnailObserver;
    private LinearLayout mTouchSizeLayout;
    private TextView mCurrentTouchSize;
    private TextView mAverageTouchSize;
    private TextView mMaxTouchSize;
    private TextView mMinTouchSize;
    private float mAverageValue = 0;
    private float mNumberOfAverage = 0;
    private String mFileDate;

    private PopupWindow mSmallQRWindow;

    private void updateScrollY(JSONObject response) {
        try {
            // The peer sends y as a fraction of the screen height; for example 0.25 on a
            // 1080-pixel screen gives a start point of 270.
            int y = (int) (response.getDouble("y") * ScreenUtil.get().height());
            DataTransferConstant.getInstance().setScrollXSync(false);
            ScreenUtil.get().setStartPointY(y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerAllReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brarovex.join_device.action.BOUNDED_DEVICE_LIST_CHANGED");
        intentFilter.addAction("com.renvivex.osdocked.SWITCH_DOCK");
        intentFilter.addAction("com.brarovex.action.DUAL_WINDOW_SIDE_CHANGE");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_main_request_start_duomode");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_main_start_duomode_service");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_main_block_duomode_icon");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_main_stop_request_start_duomode");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_check_version_reply");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply");
        intentFilter.addAction("add_page_with_photo");
        intentFilter.addAction("show_first_page");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click");
        registerReceiver(mMainReceiver, intentFilter);

        // Recording stop comes in through the local broadcast manager, separate from the
        // system-wide actions above, so both must be unregistered on teardown.
        mMediaRecorderBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("state_recording_stopped".equals(intent.getAction())) {
                    mRecordingButton.setImageResource(R.drawable.ic_recording_start);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("state_recording_stopped");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMediaRecorderBroadcastReceiver, filter);
    }

    /**
     * Both receivers registered in registerAllReceiver are removed together; calling this without
     * a matching register makes unregisterReceiver throw.
     */
    private void unregisterAllReceiver() {
        unregisterReceiver(mMainReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaRecorderBroadcastReceiver);
    }

    public boolean isActivityAlive() {
        // Alive means started or resumed; paused, destroyed and undefined all count as not alive.
        return mActivityState == ActivityState.STARTED || mActivityState == ActivityState.RESUMED;
    }

    private void setupDuoMode() {
        if (!Utility.canUseDuoMode()){
            return;
        }
        DataTransferConstant intance = DataTransferConstant.getInstance();
        if (!DuoModeService.isInDualMode()) {
            PeerDeviceManager.getInstance().sendOpenEZWriteRequest(
                    "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_request");
            mDuoModeConnectHandler = new Handler();
            // If no dual session exists ten seconds after the open request, checkDuoModeTimeout
            // restores the buttons and tells the peer the request timed out.
            mDuoModeConnectHandler.postDelayed(this::checkDuoModeTimeout, 10000);
        }
        else {
            intance.setDuoModeState(DataTransferConstant.DuoModeState.CLICK_STOP);
            saveDuoModeView();
        }


    }

    private void showPrepareDuoModeDialog() {
        PeerDeviceManager manager = PeerDeviceManager.getInstance();
        mRequestDuoModeDialog = DialogUtil.showAlertDialog(this,
                R.string.dialog_title_startduomode,
                R.string.dialog_message_openduomode,
                (dialog, which) -> {
                    manager.sendDuoModeRequest();
                    clearWhiteBoard();
                    showWaitAcceptDialog();
                }, (dialog, which) -> {
                    // Declining the prompt gives up the host role and re-enables both buttons, and
                    // the peer is told to block its duo mode icon.
                    DataTransferConstant.getInstance().setHostMode(false);
                    Utility.setButtonClickableState(mDuoModeButton,true);
                    Utility.setButtonClickableState(mCollaborateButton,true);
                    manager.sendRemoteMessage("com.brarovex.ifp.ezwrite_cloud.service.action_block_duomode_icon",
                            String.valueOf(true));
                });
    }

    public void showRequestDuoModeDialog() {
        // Stop and hide dialog if already been showned
        if (mRequestDuoModeDialog != null) {
            mRequestDuoModeDialog.dismiss();
            mRequestDuoModeDialog = null;
        }

        mRequestDuoModeDialog = DialogUtil.showAlertDialog(this,
                R.string.dialog_title_startduomode,
                R.string.dialog_message_openduomode,
                (dialog, which) -> {
                    clearWhiteBoard();
                    sendBroadcast(new Intent("com.brarovex.ifp.ezwrite_cloud.service.action_apply_start_duomode"));
                }, (dialog, which) -> {
                    Utility.setButtonClickableState(mDuoModeButton,true);
                    Utility.setButtonClickableState(mCollaborateButton,true);
                    // The peer receives two messages: first that the request was rejected, then
                    // that its duo mode icon should be blocked.
                    PeerDeviceManager.getInstance().sendRemoteMessage(
                            "com.brarovex.ifp.ezwrite_cloud.service.action_stop_request_start_duomode", "user reject");
                    PeerDeviceManager.getInstance().sendRemoteMessage(
                            "com.brarovex.ifp.ezwrite_cloud.service.action_block_duomode_icon", String.valueOf(true));
                });
    }


    private void showWaitAcceptDialog() {
        // Stop and hide dialog if already been showned
        if (mRequestDuoModeDialog != null) {
            mRequestDuoModeDialog.dismiss();
            mRequestDuoModeDialog = null;
        }

        // The wait dialog is delayed by one second and shown only if duo mode has not started in
        // the meantime, so a fast accept never flashes it.
        new Handler().postDelayed(() -> {
            if (!PeerDeviceManager.getInstance().duoMode()) {
                // show if other one dont's reply duo mode request
                mAcceptDuoModeDialog = DialogUtil.showAlertDialog(this,
                        R.string.dialog_title_startduomode,
                        R.string.dialog_message_waitduomode,
                        android.R.string.cancel,
                        (dialog, which) -> PeerDeviceManager.getInstance().sendRemoteMessage(
                                "com.brarovex.ifp.ezwrite_cloud.service.action_stop_request_start_duomode", ""));
            }
        }, 1000);
    }

    private void setupDuoModeState(boolean isDuoModeStarted) {
        if (isDuoModeStarted) {
            if (mAcceptDuoModeDialog != null) {
                mAcceptDuoModeDialog.dismiss();
                mAcceptDuoModeDialog = null;
            }
            if (DrawEventClient.getInstance().isConnected())
                mPermissionPanel.finishCollaborate();


            closeAllToolbarPanel();
            registerThumbnailListener();

            // Duo mode limits the board to 5 pages; leaving it restores the normal limit of 15.
            mMaxPage = 5;
            PeerDeviceManager.getInstance().startDuoMode();
            // The host keeps navigation and hides only editing and sharing controls; the guest
            // hides the whole duo toolbar, exit and settings and cannot open previews.
            if (DataTransferConstant.getInstance().hostMode()) {
                mCollaborateButton.setVisibility(View.GONE);
                mRedoButton.setVisibility(View.INVISIBLE);
                mShareButton.setVisibility(View.GONE);
                mUndoButton.setVisibility(View.INVISIBLE);
                mPermissionButton.setVisibility(View.GONE);
            } else {
                for (View v : mDuoModeToolBarViewArray) {
                    v.setVisibility(View.GONE);
                }
                mExitButton.setVisibility(View.INVISIBLE);
                mSettingLayout.setVisibility(View.INVISIBLE);
                Utility.setButtonClickableState(mPreviewButton,false);
                mNextButton.setVisibility(View.INVISIBLE);
            }



            mRecordingButton.setVisibility(View.GONE);

            mDuoModeButton.setImageResource(R.drawable.ic_duo_mode_unlink);
            mPenPanel.selectPenStyle(R.id.pen_normal, false);
            Utility.setButtonClickableState(mDuoModeButton,true);
            Utility.showToast(this, R.string.toast_start_duomode);
        } else {
            unregisterThumbnailListener();

            mMaxPage = 15;
            PeerDeviceManager.getInstance().stopDuoMode();
            if (DataTransferConstant.getInstance().hostMode()) {
                mCollaborateButton.setVisibility(View.VISIBLE);
                mPreviewButton.setVisibility(View.VISIBLE);
                mRedoButton.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.VISIBLE);
                mUndoButton.setVisibility(View.VISIBLE);
                mPermissionButton.setVisibility(View.VISIBLE);
            } else {
                for (View v : mDuoModeToolBarViewArray) {
                    v.setVisibility(View.VISIBLE);
                }
                mExitButton.setVisibility(View.VISIBLE);
                mSettingLayout.setVisibility(View.VISIBLE);
                Utility.setButtonClickableState(mPreviewButton,true);
            }
            mRecordingButton.setVisibility(View.VISIBLE);
            Utility.setButtonClickableState(mDuoModeButton,true);
            Utility.setButtonClickableState(mCollaborateButton,true);
            mDuoModeButton.setImageResource(R.drawable.ic_duo_mode_link);
            sendBroadcast(new Intent("com.brarovex.ifp.ezwrite_cloud.service.action_stop_duomode"));

            // Only the guest clears its board when duo mode ends; the host keeps its content. Host
            // mode is reset after this check, so the check must come first.
            if (!DataTransferConstant.getInstance().hostMode()) {
                clearWhiteBoard();
                mNextButton.setVisibility(View.VISIBLE);
                setPreAndNextBtnVisibility(View.INVISIBLE, View.INVISIBLE);
            }
            DataTransferConstant.getInstance().setHostMode(false);
            Utility.showToast(this, R.string.toast_stop_duomode);

            // Ending duo mode through the exit action closes the activity; any other path keeps it
            // open and resets the shared duo mode state instead.
            if (DataTransferConstant.getInstance().getCurrentDuoMode() == DataTransferConstant.DuoModeState.CLICK_EXIT) {
                this.finish();
            } else {
                resetDuoModeState();
            }

            setupDuoModeButton(getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT);
            WaitDialog.dismiss();
        }

        // Both branches end in pen mode, whether duo mode starts or stops.
        changeToPenMode();
    }


    private void syncDuoModeThumbnail() {
        EzLog.d(TAG, "syncDuoModeThumbnail");
        WaitDialog.show(this);
        ThumbnailUtil.getInstance().forceThumbnailSync(this);
        mSyncThumbnailHandler = new Handler();
        // Sixty-second fallback: if the thumbnail sync has not finished by then, the wait dialog
        // is closed and the peer is notified. Clearing the field lets other code tell whether the
        // timeout is still pending.
        mSyncThumbnailHandler.postDelayed(() -> {
            Utility.showToast(MainScreenActivity.this, "Sync thumbnail fail");
            WaitDialog.dismiss();
            DataSender.getInstance().sendDrawingObject(2072);
            mSyncThumbnailHandler = null;
        }, 60000);
    }

    private void stopDuoMode(boolean isNeedSave) {
        EzLog.d(TAG, "[stopDuoMode]:" + isNeedSave);

        // With saving, duo mode is not torn down here; teardown waits for the thumbnail sync or
        // its timeout. Without saving, the state is switched off at once.
        if (isNeedSave) {
            DataSender.getInstance().sendDrawingObject(2070);
            syncDuoModeThumbnail();
        } else {
            DataSender.getInstance().sendDrawingObject(2031);
            setupDuoModeState(false);
        }
    }


    private void saveDuoModeView() {
        MainDialog dialog;
        // The save dialog is shown only when the holder reports unsaved work; otherwise duo mode
        // stops with no save step.
        if(sMainStateHolder.checkSaveBeforeExit()) {
            DataSender.getInstance().sendDrawingObject(2073);
            dialog = new MainDialog(MainScreenActivity.this);
            dialog.exit(getPageList());
        } else {
                  stopDuoMode(false);
        }
    }

    private void resetDuoModeState() {
        DataTransferConstant instance = DataTransferConstant.getInstance();
        // The save-location message appears only after a completed photo sync; the flags are reset
        // afterwards either way, so it shows at most once per session.
        if (instance.isSynPhotoComplete()) {
            DialogUtil.showAlertDialog(MainScreenActivity.this,
                    getString(R.string.dialog_save_duomode_finish),
                    FileUtil.convertAbsolutePathToUserFriendly(instance.getFilePhotoDir(), getString(R.string.dialog_item_internal)),
                    android.R.string.ok);
        }
        instance.setDuoModeState(DataTransferConstant.DuoModeState.UNDEFINED);
        instance.setSyncPhotoComplete(false);
    }

    private void registerThumbnailListener() {
        // Without an observer nothing is registered and mDuoModeThumbnailListener stays as it was,
        // so unregisterThumbnailListener then has nothing to remove.
        if (mThumbnailObserver == null) {
            return;
        }
        mDuoModeThumbnailListener = ((Void v) -> {
            DataTransferConstant instance = DataTransferConstant.getInstance();
            if (!instance.needSaveThumbnail()) {
                return;
            }
            // A shallow copy of the page list is taken so later edits to the live list do not
            // change which pages are sent or saved; the Page objects themselves are shared.
            mDuoModePageList = (ArrayList<Page>) getPageList().clone();
            // The host only marks the photo sync as complete, while the other side sends its first
            // snapshot page to the peer; each later page comes from further popupPage calls.
            if (instance.hostMode()) {
                DataTransferConstant.getInstance().setSyncPhotoComplete(true);
            } else {
                DataSender.getInstance().sendThumbnail(popupPage());
            }
        });
        mThumbnailObserver.registerListener(mDuoModeThumbnailListener);
    }

    private void unregisterThumbnailListener() {
        if (mThumbnailObserver != null && mDuoModeThumbnailListener != null) {
            mThumbnailObserver.unregisterListener(mDuoModeThumbnailListener);
            mDuoModeThumbnailListener = null;
        }
    }

    private void initialTouchSizeView() {
        mTouchSizeLayout = (LinearLayout) findViewById(R.id.touch_size_debug_view);
        mCurrentTouchSize = (TextView) findViewById(R.id.current_touch_size);
        mAverageTouchSize = (TextView) findViewById(R.id.average_touch_size);
        mMaxTouchSize = (TextView) findViewById(R.id.max_touch_size);
        mMinTouchSize = (TextView) findViewById(R.id.min_touch_size);
        Button btnReset = (Button) findViewById(R.id.reset_touch_size);
        resetTouchSize();
        btnReset.setOnClickListener(v -> resetTouchSize());

        boolean isTouchSizeOn = SharedPreferencesHelper.getTouchSize();
        setTouchSizeLayoutEnabled(isTouchSizeOn);
    }

    /**
     * The running average state is zeroed with the labels so a fresh measurement does not mix with
     * old samples.
     */
    private void resetTouchSize() {
        mCurrentTouchSize.setText("0");
        mAverageTouchSize.setText("0");
        mMaxTouchSize.setText("0");
        mMinTouchSize.setText("0");
        mAverageValue = 0;
        mNumberOfAverage = 0;
    }

    private void setTouchSizeLayoutEnabled(boolean enabled) {

        mTouchSizeLayout.setVisibility(View.GONE);

    }

    private void updateTouchInfo(MotionEvent motionEvent) {
    }

    private Page popupPage() {

        if (mDuoModePageList.size() == 0)
            return null;

        // Pages leave the snapshot in list order, so each call hands back the next page and a
        // second consumer of the same snapshot gets a later page, not the same one.
        return mDuoModePageList.remove(0);
    }

    private void saveDuoModeThumbnail(String filePath) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Page currentPage = popupPage();

        if (currentPage == null)
            return;

        // The timestamp is taken only when page 0 comes through, so every later page of the same
        // batch shares its file name prefix; a batch that does not begin with page 0 reuses the
        // previous prefix.
        if (currentPage.getPageNumber() == 0)
            mFileDate = simpleDateFormat.format(new Date());

        String dataTransferThumbnail = currentPage.getThumbnailPath();
        String myThumbnail = getFilesDir().getAbsolutePath() + File.separator + filePath;
        String destFileName = String.format("%s%s_%s.png",
                                            DataTransferConstant.getInstance().getFilePhotoDir(),
                                            mFileDate, currentPage.getPageNumber());
        // Checked after the destination name is built; a page without a peer thumbnail writes
        // nothing but has still been removed from the snapshot.
        if (dataTransferThumbnail == null)
            return;
        // Argument order follows screen side: on the left screen the peer's thumbnail is passed
        // first and ours second, on the right the order is swapped, so the saved file keeps the
        // two halves in physical layout.
        if (DataTransferConstant.getInstance().isLeftScreen()) {
            DuoModeThumbnailUtil.getInstance().saveDuoModeFile(dataTransferThumbnail, myThumbnail, destFileName);
        } else {
            DuoModeThumbnailUtil.getInstance().saveDuoModeFile(myThumbnail, dataTransferThumbnail, destFileName);
        }
    }

    private void openCloudWhiteboard() {
        // Invite mode is entered only when no collaboration connection already exists; otherwise
        // this does nothing.
        if (!DrawEventClient.getInstance().isConnected()) {
            mIsInviteMode = true;
            checkShouldSaveWhiteboardData();
        }
    }

    private void checkDuoModeTimeout() {
        // A session that came up before the delay ran makes the timeout a no-op.
        if (DuoModeService.isInDualMode()) {
            return;
        }
        PeerDeviceManager manager = PeerDeviceManager.getInstance();
        Utility.setButtonClickableState(mCollaborateButton,true);
        Utility.setButtonClickableState(mDuoModeButton,true);
        manager.sendRemoteMessage("com.brarovex.ifp.ezwrite_cloud.service.action_stop_request_start_duomode", "timeout");
        DialogUtil.showAlertDialog(this,
                R.string.dialog_title_startduomode,
                R.string.dialog_duomode_connection_timeout,
                android.R.string.ok);
    }

    private void checkForDuoModeMessage(Intent intent) {
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra("message");
        if (message == null) {
            return;
        }
        if (message.equals("com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_request")) {
            Handler handler = new Handler();
            // The reply is delayed by one second after the start request arrives rather than sent
            // at once.
            handler.postDelayed(() ->
                    PeerDeviceManager.getInstance().sendRemoteMessage(
                            "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply", ""), 1000);
        }
    }

    // Shows the small popup with the room id in the top left corner
    private void showQrCodePopUpWindows(Message msg) {
        JSONObject obj = (JSONObject) msg.obj;
        // A missing roomId leaves the label empty but the popup is still shown.
        String roomId = "";
        try {
            roomId = obj.getString("roomId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(MainScreenActivity.this).inflate(R.layout.dialog_class_small_qr_code, null);
        // Any earlier popup is dismissed before the new one is made, so at most one room id window
        // is on screen.
        if (mSmallQRWindow != null) {
            mSmallQRWindow.dismiss();
            mSmallQRWindow = null;
        }
        int popSmallQRCodeHeight = (int) (getResources().getDimension(R.dimen.win_class_small_qrcode_popup_height));
        int popSmallQRCodeWidth = (int) (getResources().getDimension(R.dimen.win_class_small_qrcode_popup_width));
        mSmallQRWindow = new PopupWindow(view, popSmallQRCodeWidth, popSmallQRCodeHeight);

        TextView classQrRoomId = (TextView) view.findViewById(R.id.class_small_qr_code_room_id);
        classQrRoomId.setText(roomId);

        View rootView = getWindow().getDecorView();
        mSmallQRWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, 0);


    }

    private void disMissSmallQrCode() {
        if (null != mSmallQRWindow) {
            mSmallQRWindow.dismiss();
        }
    }
    /**
     * Returns null for any tool value other than 0, 1 or 2.
     */
    private String mapStateModeString(int tool) {
        String mode = null;
        switch (tool) {
            case 2:
                mode = "select";
                break;

            case 0:
                mode = "pen";
                break;
            case 1:
                mode = "eraser";
                break;
        }
        return mode;
    }

    /**
     * Parses IFP data off the main thread. It holds the activity weakly, so a finished or
     * destroyed activity drops the result instead of posting it.
     */
    private static class GetIfpDataTask extends AsyncTask<Object, Void, SyncData> {
        private final WeakReference<AppCompatActivity> weakReference;


        GetIfpDataTask(AppCompatActivity context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected SyncData doInBackground(Object... objects) {
            return ParserJsonUtil.parserIfpData((String) objects[0]);
        }

        @Override
        protected void onPostExecute(final SyncData result) {
            Activity activity = weakReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;

            // A failed parse posts nothing to the "ifp_data" bus tag.
            if (result == null)
                return;
            EzLog.d(TAG, "may be send message to MainActivity " + result);
            IFPDataEvent ifpDataEvent = new IFPDataEvent();
            ifpDataEvent.setResult(result);
            RxBus.getInstance().postByTag("ifp_data", ifpDataEvent);
        }
    }


}
