package com.brarovex.ifp.ezwrite_cloud;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.eventbus.IFPDataEvent;
import com.brarovex.ifp.ezwrite_cloud.eventbus.SwitchPageAfterSyncEvent;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.UpdaterService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {
    private static final String TAG = MainScreenActivity.class.getSimpleName();
    public ArrayList<Integer> mStickyColors;
    private DrawView mDrawView;
    private DiagramWidget mDiagramWidget;

    private static boolean sInForeground;
    private static MainStateHolder sMainStateHolder;
    private static FrameLayout sMainScreen;

    private ConstraintLayout mToolbar;

    private AppCompatImageButton mRecordingButton;
    private AppCompatImageButton mCollaborateButton;
    private AppCompatImageButton mPermissionButton;
    private ImageButton mMoveButton;
    private View mNextButton;

    private PermissionPanel mPermissionPanel;
    private WallcolorPanel mWallcolorPanel;
    private PhotoView mSelectView;

    private NfcAdapter mNfcAdapter;
    private boolean mNDEFDetectTag = true;

    private Intent mCaptureIntent = null;

    private ThumbnailObserver mThumbnailObserver;

    private SpeedDelegate mSpeedDelegate;

    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;

    @Subscribe(tags = {
            @com.hwangjr.rxbus.annotation.Tag("ifp_data")
    })
    public void getIFPDataEvent(IFPDataEvent ifpDataEvent) {
        EzLog.d(TAG, "Received RxBus IFPDataEventBus");
        final SyncData data = ifpDataEvent.getResult();
        if (data == null) {
            return;
        }
        // Kept so switchPageAfterSyncEvent can later read the synced page number and toolbar
        // state; that handler clears it again once applied.
        mSyncData = data;
        // Page sync and collaborate-mode setup are chained so the page is cleared and reset to
        // page 0 before drawing tools are configured for the new mode. Each step posts to the UI
        // thread because the chain subscribes on the io scheduler.
        Completable syncPage = Completable.fromAction(() -> runOnUiThread(() -> {
            clearAll();
            sMainStateHolder.syncPageNumberAndWallpaper(data);
            sMainStateHolder.changePage(0);
        }));

        Completable setIsCollaborateMode = Completable.fromAction(() -> runOnUiThread(() -> {
            Config.DRAWING_CO_CREATION = data.getCollaborate(); // draw mode;
            setupDrawingToolByCollaborateMode(Config.DRAWING_CO_CREATION);

            EzLog.d(TAG, "DRAW_EVENT_COLLABORATE: DRAWING_CO_CREATION = " + Config.DRAWING_CO_CREATION + ", client mode = " + DrawEventClient.getInstance().isClientMode());
            if (DrawEventClient.getInstance().isClientMode()) {
                // Object selection is disabled for a client only when co-creation is on and the
                // mode is 2, the value the select toolbar state sets.
                boolean isDisableObjectSelect = Config.DRAWING_CO_CREATION && getMode() == 2;
                setPageObjectSelect(false, isDisableObjectSelect, false);
            }
        }));

        syncPage.andThen(Completable.fromAction(() -> System.out.println("syncPage finished")))
                .andThen(setIsCollaborateMode)
                .andThen(Completable.fromAction(() -> System.out.println("setIsCollaborateMode finished")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        EzLog.d(TAG, "sync page onComplete Thread Id : " + Thread.currentThread().getId() + " pageNumber : " + getCurrentPage().getPageNumber());

                        // Panel, wallpaper and per-page data are applied only after both chained
                        // steps finish, so they read the page chosen by the sync.
                        runOnUiThread(() -> {
                            sMainStateHolder.setPanelState();
                            mWallcolorPanel.selectWallpaper(getCurrentPage().getCurrentWallpaper(), false);
                            sMainStateHolder.syncPageInsideData(data, getCurrentPage().getPageNumber());
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private SyncData mSyncData;

    /**
     * Runs on the main thread because it clicks buttons and reorders views.
     */
    @Subscribe(tags = {
            @com.hwangjr.rxbus.annotation.Tag("auto_switch_page")
    }, thread = EventThread.MAIN_THREAD)
    public void switchPageAfterSyncEvent(SwitchPageAfterSyncEvent switchPageAfterSyncEvent) {
        EzLog.d(TAG, "Received RxBus switchPageAfterSyncEvent");
        boolean isSwitchPage = switchPageAfterSyncEvent.isSwitchPages();
        EzLog.d(TAG, " switchPageAfterSyncEvent isSwitchPage :" + isSwitchPage + " currentPageNumber : " + switchPageAfterSyncEvent.getCurrentPageNumber());
        if (isSwitchPage) {
                // Advancing goes through the next button's click handler, so it takes the same
                // path as a user tap.
                mNextButton.performClick();
        } else {
            DrawEventClient.getInstance().setIsSyncFinish(true);
            // mSyncData must have been set by a prior getIFPDataEvent; if this event arrives first
            // or twice, it is null here and throws.
            pageEvent("select", mSyncData.getCurrentPageNumber());
            String toolState = mSyncData.getToolbarState();
            if (!TextUtils.isEmpty(toolState)) {
                // Toolbar state strings map to modes 2 for select, 0 for pen and 1 for clear, and
                // any other non-empty value maps to 3. An empty state leaves the mode unchanged.
                switch (toolState) {
                    case "select":
                        sMainStateHolder.setMode(2);
                        getCurrentPage().bringObjectToFront();
                        changeToSelectMode();
                        break;
                    case "pen":
                        sMainStateHolder.setMode(0);
                        mDrawView.bringToFront();
                        changeToPenMode();
                        break;
                    case "clear":
                        sMainStateHolder.setMode(1);
                        mDrawView.bringToFront();
                        break;
                    default:
                        sMainStateHolder.setMode(3);
                        break;
                }
            }
            EzLog.d(TAG, "sStateHolder.getMode() : " + sMainStateHolder.getMode());
            mSyncData = null;
            setupCollaborateMode();

        }
    }

    /**
     * Tracks the last lifecycle callback reached; onCreate sets STARTED.
     */
    private enum ActivityState {
        UNDEFINED, STARTED, RESUMED, PAUSED, DESTROYED
    }

    private ActivityState mActivityState = ActivityState.UNDEFINED;

    private AlertDialog mAlertDialog;

    private void disableForegroundDispatch() {
        EzLog.d(TAG, "disableForegroundDispatch");
        mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Decodes an NFC Forum Text record payload; the status byte at index 0 gives the encoding and
     * the language code length. An empty payload throws ArrayIndexOutOfBoundsException.
     */
    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();

        /*
         * Get the Text Encoding
         */
        String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

        /*
         * Get the Language Code
         */
        int languageCodeLength = payload[0] & 0077;

        /*
         * Get the Text
         */
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Page count limit; PAGE_DOWN stops at page number mMaxPage - 1, so with 15, page 14 is the
     * last.
     */
    private int mMaxPage = 15;

    @Override
    protected void attachBaseContext(Context base) {
        EzLog.d(TAG, "attachBaseContext...");
        super.attachBaseContext(base);
        // Installs secondary dex files right after the base context is attached, before any class
        // from them is loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EzLog.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        StickyUtil.get().initialize(this);
        PenUtil.get().initialize(this);
        ThumbnailUtil.getInstance().initialize(this);
        Intent intent = getIntent();

        SharedPreferencesHelper.setMyscriptLanguage(SharedPreferencesHelper.getMyscriptLanguage());

        initHandler();
        // Without storage permission the cache is neither cleared nor watched, so
        // mThumbnailObserver stays null; later uses check for that.
        if (Utility.hasStorageAndAudioPermission(this)) {
            String cacheDir = ThumbnailUtil.getInstance().getCacheDirPath();
            // A screen-capture launch keeps the existing cache so the captured content can be
            // read; any other launch starts from an empty cache folder.
            if (intent.hasExtra("screen-capture")) {
                readScreenCaptureContent(intent);
            } else {
                Utility.deleteRecursive(new File(cacheDir));
                Utility.createFolderIfNotExist(cacheDir);
            }

            mThumbnailObserver = new ThumbnailObserver(cacheDir);
        }

        RxBus.getInstance().register(this);
        getPermission(this);
        mSpeedDelegate = SpeedDelegate.getInstance();
        sInForeground = true;
        sMainScreen = findViewById(R.id.main_screen);
        mDrawView = findViewById(R.id.draw);
        mToolbar = findViewById(R.id.toolbar_layout);
        sMainScreen.getViewTreeObserver().addOnGlobalLayoutListener(this::onSizeChange);
        registerAllReceiver();
        initMainScreen();
        initDebouncingOnClickListener();
        registerButtonOnClickListener();

        // Created after the views are looked up and initMainScreen runs, because it takes
        // mDrawView and mDiagramWidget.
        sMainStateHolder = new MainStateHolder(this, mDrawView, mDiagramWidget);

        setScreenSize(true);
        Configuration configuration = getResources().getConfiguration();
        // Called by hand so the toolbar, dialogs and screen sizing are set for the starting
        // orientation; sMainStateHolder already exists, so the delayed wallpaper refresh also
        // runs.
        onConfigurationChanged(configuration);
        mSelectView = new PhotoView(this);
        sMainScreen.addView(mSelectView.getView());
        initNFCdetect();
        readNFCcontent(intent);
        checkOtaUpdate();
        initStickyColorSet(this);
        initialTouchSizeView();
        PeerDeviceManager.getInstance().initialize(this);

        mActivityState = ActivityState.STARTED;
        mSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            // Only the touch-size preference is handled; changes to other keys are ignored.
            if (!key.equals("show_touch_size")) {
                return;
            }
            setTouchSizeLayoutEnabled(sharedPreferences.getBoolean(key, false));
        };
        SharedPreferencesHelper.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);


        if (SharedPreferencesHelper.getBootCloudWhiteboard() && DeviceUtil.getInstance().isOpenCloudWhiteboard()) {
            openCloudWhiteboard();
        }

        if (DeviceUtil.getInstance().isSupportRemoteControl()) {
            findViewById(R.id.toolbar_help_button).setVisibility(View.VISIBLE);
        }

        checkForDuoModeMessage(intent);

        // Screens that are not 16:9 get a fixed main area size with the window background color
        // around it.
        if(!ScreenUtil.get().is16To9Screen()) {
            initMainScreenSize();
        }
    }

    // For HW Key pressed by physical keyboard
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        EzLog.d(TAG, "onKeyDown: " + keyCode);
        switch (keyCode) {
            // adjust page
            case KeyEvent.KEYCODE_PAGE_UP:
                if (getCurrentPage().getPageNumber() > 0) {
                    previousPage();
                }
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (getCurrentPage().getPageNumber() < mMaxPage - 1) {
                    nextPage();
                }
                break;

            case KeyEvent.KEYCODE_PROG_BLUE:
                if (!DrawEventClient.getInstance().isConnected()) {
                    openCloudWhiteboard();
                } else {

                    MainDialog mainDialog = new MainDialog(this);
                    mainDialog.showClassQrCode();
                }

                break;
        }
        // The key is still passed to the superclass, so the default handling also runs after
        // paging.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        EzLog.d(TAG, "onStart...");
        super.onStart();
        sMainStateHolder.onRotateChanged(getWindowManager().getDefaultDisplay().getRotation());
        onSizeChange();
        if (!Utility.isServiceRunning(this, UpdaterService.class)) {
            startUpdaterService();
        }

        // Posted so the account check runs after the current frame. If the account service is not
        // connected yet, the check waits for the delegate callback, which onStop clears.
        sMainScreen.post(() -> {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isServiceConnected()) {
                resetDataIfUserChanged();
            } else {
                accountManager.setDelegate(accounts -> resetDataIfUserChanged());
            }
        });

        if (mThumbnailObserver != null) {
            mThumbnailObserver.startWatching();
        }
    }

    private void initMainScreenSize() {
        getWindow().setBackgroundDrawableResource(R.color.screen_background);
        ViewGroup.LayoutParams layoutParams = sMainScreen.getLayoutParams();
        layoutParams.height = ScreenUtil.get().mainScreenHeight();
        layoutParams.width = ScreenUtil.get().mainScreenWidth();
    }

    private void resetDataIfUserChanged() {
        AccountManager accountManager = AccountManager.getInstance();
        String currentAccount = accountManager.getAccount();
        EzLog.d(TAG, "Account: " + currentAccount + ", " + "start using EZWrite");
        String lastUsedAccount = SharedPreferencesHelper.getLastUsedAccount();
        SharedPreferencesHelper.setLastUsedAccount(currentAccount);
        // The stored last account is updated before comparing, so the whiteboard is reset only
        // once per account change. A null on both sides counts as unchanged.
        if (TextUtils.equals(lastUsedAccount, currentAccount)) {
            return;
        }

        // Any active collaboration is ended before the board is cleared for a different user.
        if (DrawEventClient.getInstance().isConnected()) {
            if (mPermissionPanel != null) {
                mPermissionPanel.finishCollaborate();
            }
        }
        clearWhiteBoard();

        // A pending capture intent is replayed after the clear so it is not wiped with the
        // previous user's data.
        if (mCaptureIntent == null) {
            return;
        }
        readScreenCaptureContent(mCaptureIntent);
        mCaptureIntent = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sInForeground = true;
        EzLog.d(TAG, "onResume...");
        FA.setCurrentScreen(this, TAG);

        if (mNfcAdapter != null) {
            enableForegroundDispatch();
        }

        mRecordingButton.setImageResource(Utility.isServiceRunning(this, RecorderService.class) ?
                R.drawable.ic_recording_stop
                : R.drawable.ic_recording_start);

        updateOtaIndicator(SharedPreferencesHelper.getOtaNewUpdate());

        mActivityState = ActivityState.RESUMED;
    }

    private void updateOtaIndicator(boolean hasUpdate) {
        findViewById(R.id.toolbar_update_indicator).setVisibility(hasUpdate ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sInForeground = false;
        EzLog.d(TAG, "onPause InForeground: false");

        if (mNfcAdapter != null) {
            disableForegroundDispatch();
            // Re-arms tag detection so the next resume handles a new NDEF tag.
            mNDEFDetectTag = true;
        }

        mActivityState = ActivityState.PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the account callback so it cannot fire on a stopped activity.
        AccountManager.getInstance().setDelegate(null);
        EzLog.d(TAG, "Account: " + SharedPreferencesHelper.getLastUsedAccount() + " stop using EZWrite");
        if (mThumbnailObserver != null) {
            mThumbnailObserver.stopWatching();
        }
        mSpeedDelegate.onDestroy(this);
    }

    @Override
    protected void onDestroy() {
        EzLog.d(TAG, "destroy MainScreenActivity");
        super.onDestroy();
        unregisterAllReceiver();
        RxBus.getInstance().unRegister(this);
        ThumbnailUtil.getInstance().destroy();
        // Cache, temp and files directories are deleted only when storage permission is held.
        if (Utility.hasStorageAndAudioPermission(this)) {
            Utility.deleteRecursive(new File(Config.CACHE_PATH));
            Utility.deleteRecursive(new File(Config.TEMP_PATH));
            Utility.deleteRecursive(getFilesDir());
        }

        disconnectCloudWhiteboard();
        PeerDeviceManager.getInstance().unbindService();

        mActivityState = ActivityState.DESTROYED;
        // Unregistered here to match the registration in onCreate.
        SharedPreferencesHelper.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void onBackPressed() {
        // In dual mode, back saves the duo view instead of exiting.
        if (DuoModeService.isInDualMode()) {
            DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_EXIT);
            saveDuoModeView();
            return;
        }
        boolean needSave = sMainStateHolder.checkSaveBeforeExit();

        if (needSave) {
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            changeToPenMode();
            // The frame is hidden while the exit dialog decides whether to save the pages.
            setFrameVisibility(View.INVISIBLE);
            new MainDialog(this, mThumbnailObserver).exit(getPageList());
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UtilityKt.updateLocaleResource(getResources());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        EzLog.d(TAG, "onConfigurationChanged(): width = " + displayMetrics.widthPixels + ", height = " + displayMetrics.heightPixels + ", rotation = " + getWindowManager().getDefaultDisplay().getRotation());
        ScreenUtil.get().initialize(displayMetrics, newConfig.orientation);

        // Null on the first call from onCreate before the holder exists. The wallpaper is
        // reapplied 400 ms later, presumably to let the view resize first.
        if (sMainStateHolder != null) {
            sMainStateHolder.onRotateChanged(getWindowManager().getDefaultDisplay().getRotation());
            EzLog.d(TAG, "onConfigurationChanged(): post setWallpaper");
            mDrawView.postDelayed(() -> setWallpaper(getCurrentPage().getCurrentWallpaper(), false, false), 400);
        }

        // Reloads toolbar constraints so the layout matches the new configuration.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.load(this, R.layout.main_screen_toolbar);
        constraintSet.applyTo(mToolbar);

        Utility.setButtonClickableState(mPermissionButton, DrawEventClient.getInstance().isConnected());

        // The move button is shown only when the screen scale differs from 1.
        mMoveButton.setVisibility(ScreenUtil.get().scale() == 1 ? View.INVISIBLE : View.VISIBLE);

        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        controlAlertDialog(isPortrait);

        setupDuoModeButton(isPortrait);

        if (isCloudWhiteboard()) {
            setupCollaborateMode();
        }

        if (DeviceUtil.getInstance().isSupportRemoteControl()) {
            findViewById(R.id.toolbar_help_button).setVisibility(View.VISIBLE);
        }

        if(!ScreenUtil.get().is16To9Screen()) {
            initMainScreenSize();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        controlAlertDialog(isInMultiWindowMode);
    }

    private void setupDuoModeButton(boolean isPortrait) {
        boolean canUseDuoMode = Utility.canUseDuoMode();
        setDuoModeIcon(canUseDuoMode && !DrawEventClient.getInstance().isConnected() && !isPortrait);

        int visible = View.VISIBLE;
        // Collaborate and permission buttons are hidden in duo mode and in portrait.
        if (PeerDeviceManager.getInstance().duoMode() || isPortrait) {
            visible = View.GONE;
        }
        mCollaborateButton.setVisibility(visible);
        mPermissionButton.setVisibility(visible);

        mToolbar.findViewById(R.id.tools_post).setVisibility(isPortrait ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies only in dual mode or cloud whiteboard. The parameter is true for portrait from
     * onConfigurationChanged and true for multi-window from onMultiWindowModeChanged. Any shown
     * dialog is dismissed first so at most one is held in mAlertDialog.
     */
    private void controlAlertDialog(boolean isPortraitModeOrMultiWindowsMode) {
        if (!DuoModeService.isInDualMode() && !isCloudWhiteboard()) {
            return;
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (isPortraitModeOrMultiWindowsMode) {
            mAlertDialog = DialogUtil.showAlertDialog(this, R.string.dialog_title_not_support, (DuoModeService.isInDualMode() ? R.string.dialog_message_notice_warning : R.string.dialog_message_notice_exit_cloud_warning),
                    (DuoModeService.isInDualMode() ? (dialog, which) -> {
                        DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_STOP);
                        stopDuoMode(false);
                    } : (dialog, which) -> {
                        disconnectCloudWhiteboard();
                    }),
                    (dialog, which) -> {
                        dialog.dismiss();
                        mAlertDialog = DialogUtil.showNonCancelableAlertDialog(this, R.string.dialog_title_not_support, R.string.dialog_message_notice_rotate);
                        mAlertDialog.show();
                    });
            mAlertDialog.setTitle(null);
            mAlertDialog.show();
        }
    }

    private void startUpdaterService() {
        startService(new Intent(this, UpdaterService.class));
    }

    private void initStickyColorSet(Context context) {
        // Six sticky note colors; list order is the order they are offered.
        mStickyColors = new ArrayList<>();
        mStickyColors.add(ContextCompat.getColor(context, R.color.yellow_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.orange_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.green_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.blue_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.pink_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.purple_sticky));
    }
}
