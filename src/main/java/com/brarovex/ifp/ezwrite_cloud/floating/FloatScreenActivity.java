/*
 * Hosts a full-screen overlay that forwards touches to a FloatStateHolder driving the draw and
 * crop views, and works with a bound FloatWindowService panel. Screenshots come from a
 * vendor-specific helper or from a MediaProjection mirrored into an ImageReader. They are cropped
 * to the CropView rectangle, written as PNG, and then either opened in MainScreenActivity or
 * offered to an external save dialog. Screen recording is started and stopped through
 * RecorderService, and NFC text tags set the panel pen colour. Any launched activity or dialog
 * first sets mIsTemporaryPaused, because a pause without that flag closes the tool.
 */
package com.brarovex.ifp.ezwrite_cloud.floating;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SurfaceControl;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties;
import com.brarovex.ifp.ezwrite_cloud.view.CropView;
import com.brarovex.ifp.ezwrite_cloud.view.CropViewDelegate;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.platform.ScreenControl;
import com.renvivex.sdk.SDKSourceHelper;
import com.renvivex.sdk.SDKTouchHelper;
import com.renvivex.sdk.interfaces.ISDKSourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FloatScreenActivity extends AppCompatActivity {
    private static final String TAG = FloatScreenActivity.class.getSimpleName();

    private static final int MESSAGE_CROP_START = 0;
    private static final int MESSAGE_CROP_SHOW_DIALOG = 1;
    private static final int MESSAGE_CROP_SAVE = 2;
    /**
     * Delay in milliseconds before the capture chain in saveScreenshotAndCloseFloatTool takes its
     * screenshot.
     */
    private static final long DELAY_FOR_PERMISSION_DIALOG_DISMISS = 150;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensityDpi;
    /**
     * Set in onPause when the pause was not announced. onNewIntent and onActivityResult clear it,
     * and onResume or the posted check in onPause closes the tool if it is still set.
     */
    private boolean mNeedFinish;
    /**
     * Must be set to true before every startActivityForResult or permission request, so the
     * resulting pause is not treated as the user leaving. onResume resets it.
     */
    private boolean mIsTemporaryPaused = false;

    private MediaProjectionManager  mProjectionManager;
    private ImageReader             mImageReader;
    private MediaProjection         mMediaProjection;
    private VirtualDisplay          mVirtualDisplay;

    private BroadcastReceiver       mBroadcastReceiver;
    private InnerReceiver           mInnerReceiver;
    private FloatStateHolder        mStateHolder;

    private ServiceConnection       mConnection;

    private DrawView                mDrawView;
    private CropView                mCropView;

    /**
     * Screen image captured in onCreate on the accelerator path. onDestroy recycles it if it has
     * not been recycled yet.
     */
    private Bitmap                  mScreenBitmap = null;
    /**
     * Set only while the service is connected. Every use checks it for null, because the binding
     * is asynchronous and may also never be made.
     */
    private FloatWindowService      mFloatWindowService = null;

    private NfcAdapter      mNfcAdapter;
    private boolean         mIsDeviceHasNFC;
    private PendingIntent   mPendingIntent;
    private IntentFilter[]  mWriteTagFilters;

    /**
     * One-shot guard for defaultScreenShot. False means the next ImageReader frame is wanted, and
     * true makes later frames be ignored.
     */
    private boolean mIsGetBitmap = true;
    /**
     * Ensures getPermission requests storage and audio at most once per activity instance, even
     * though onResume calls it each time.
     */
    private boolean mPermissionRequested = false;

    Context mContext;

    public FloatScreenActivity() {
        // Starts as null so that onDestroy only unbinds when bindFloatWindowService has actually
        // run.
        mConnection = null;
    }

    /**
     * Receives callbacks from the crop view. Both screenshot entry points save at once when a
     * projection already exists or the API level is M or lower. Otherwise they ask the user for
     * screen capture permission and resume in onActivityResult.
     */
    public class FloatScreenActivityListener implements StoreCenter.FolderSelectListener, CropViewDelegate {
        @Override
        public void onCropTaskExecute(String folder) {
            selectFolder(folder);
        }

        @Override
        public void exportScreenshotToEZwrite() {
            EzLog.d(TAG, "exportScreenshotToEZwrite");
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || mMediaProjection != null)  {
                final String path= createScreenshotPath(Utility.getCachePath(mContext));
                saveScreenshotAndCloseFloatTool(path, t -> sendScreenshotToEZWrite(path));
            } else {
                // The system capture consent dialog pauses this activity, so the pause is marked
                // as expected first. Request code 510 routes the grant back to the EZWrite export
                // path.
                mIsTemporaryPaused = true;
                startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 510);
            }
        }

        @Override
        public void saveScreenshot() {
            EzLog.d(TAG, "saveScreenshot");
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || mMediaProjection != null) {
                final String path= createScreenshotPath(Utility.getTempPath());
                saveScreenshotAndCloseFloatTool(path, t -> sendScreenshotToAMS(path));
            } else {
                mIsTemporaryPaused = true;
                // Request code 511 routes the grant to the temp-path save that ends in the folder
                // selection dialog.
                startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 511);
            }
        }

        /**
         * Restores the mode that was active before cropping, then unlocks the panel and shows it
         * again if the service is bound.
         */
        public void onCropViewCancel(int lastMode) {
            setMode(lastMode);
            if (mFloatWindowService == null) return;
            mFloatWindowService.setPanelLock(false);
            mFloatWindowService.setPanelVisibility(true);
        }

        public void onCropViewExportToEZWrite() {
            if (mFloatWindowService == null) return;
            mFloatWindowService.backToEZWrite();
        }
    }

    /**
     * Closes the tool when the home key dismisses system dialogs or when the sidebar sends its
     * close action. Other ACTION_CLOSE_SYSTEM_DIALOGS reasons, such as recent apps, are ignored.
     */
    private class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason == null || !reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        return;
                    }
                    // home key: fall through and close the tool
                case "com.brarovex.ifp.ezwrite.sidebar.close.floatingtool":
                    close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prepares NFC foreground dispatch when the device has an adapter. mIsDeviceHasNFC gates the
     * enable and disable calls in onResume and onPause.
     */
    private void initNFCdetect() {
        EzLog.d(TAG, "initNFCdetect...");
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNfcAdapter == null) {
            mIsDeviceHasNFC = false;
        }
        else {
            mIsDeviceHasNFC = true;

            // Targets this same activity with SINGLE_TOP, so a discovered tag arrives in
            // onNewIntent on the running instance rather than creating a new one.
            mPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            IntentFilter discovery = new IntentFilter("android.nfc.action.TAG_DISCOVERED");
            discovery.addCategory(Intent.CATEGORY_DEFAULT);
            mWriteTagFilters = new IntentFilter[]{discovery};
        }
    }

    /**
     * Decodes an NFC Forum text record. Bit 7 of the status byte selects UTF-16 over UTF-8, and
     * the low six bits give the language code length. For a status byte 0x02 the encoding is
     * UTF-8, the language code is 2 bytes, and the text starts at offset 3. An empty payload
     * throws, and setPenColor catches that.
     */
    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3F;
        return new String(payload, languageCodeLength + 1,
                payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Reads the first record on the tag that yields non-empty text and maps it to a panel pen
     * colour. Keywords are tested in the order Black, Blue, Red, Green, so text containing both
     * "Blue" and "Red" selects the Blue value. Any exception, such as a tag without a cached NDEF
     * message, shows an error toast instead.
     */
    private void setPenColor(Intent intent) {
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            try {
                Ndef ndef = Ndef.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

                NdefRecord recs[] = ndef.getCachedNdefMessage().getRecords();
                int len = recs.length;

                String nfcText = "";
                for(int i = 0; i < len; i++) {
                    nfcText = readText(recs[i]);
                    if(!nfcText.equals("")) {
                        break;
                    }
                }

                // The tag is decoded before this check, so read errors still produce the toast
                // even when no panel is bound.
                if(mFloatWindowService == null) {
                    return;
                }

                if (nfcText.contains("Black"))
                    mFloatWindowService.setPanelPenColor(Color.BLACK);
                else if (nfcText.contains("Blue"))
                    mFloatWindowService.setPanelPenColor(0xFF047AFD);
                else if (nfcText.contains("Red"))
                    mFloatWindowService.setPanelPenColor(0xFFFD2E3A);
                else if (nfcText.contains("Green"))
                    mFloatWindowService.setPanelPenColor(0xFF019D4A);
                else {
                    EzLog.w(TAG, "[NFC] get Tag color: " + nfcText, null);
                }
            } catch (Exception e) {
                Utility.showToast(this, R.string.toast_nfc_error);
            }
        }
    }

    /**
     * The platform requires foreground dispatch to be enabled while resumed and disabled before
     * the pause finishes, which is why this pair is called only from onResume and onPause.
     */
    private void enableForegroundDispatch() {
        EzLog.d(TAG, "enableForegroundDispatch");
        mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mWriteTagFilters, null);
    }

    private void disableForegroundDispatch() {
        EzLog.d(TAG, "disableForegroundDispatch");
        mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EzLog.d(TAG, "onNewIntent...");
        setPenColor(intent);

        // Delivering the tag intent pauses and resumes the activity. Clearing the flag here stops
        // that pause from closing the tool.
        mNeedFinish = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EzLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_screen);
        PenUtil.get().initialize(this);
        // Handles recording requests sent over LocalBroadcastManager. A start request either shows
        // the low-space dialog and resets the record icon, or asks for capture permission with
        // code 509. A stop request shows a wait dialog and sends the stop action to
        // RecorderService.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_start_recording".equals(intent.getAction())) {
                    if (Utility.showSpaceNotEnoughDialog(FloatScreenActivity.this)) {
                        if (mFloatWindowService != null) {
                            mFloatWindowService.setPanelRecordIcon(R.drawable.ic_recorder_start, true);
                        }
                    } else {
                        mIsTemporaryPaused = true;
                        MediaProjectionManager mp = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        startActivityForResult(mp.createScreenCaptureIntent(), 509);
                    }
                } else if ("action_stop_recording".equals(intent.getAction())) {
                    Intent i = new Intent(mContext, RecorderService.class);
                    i.setAction("action_stop_recording");
                    WaitDialog.show(FloatScreenActivity.this);
                    ContextCompat.startForegroundService(FloatScreenActivity.this, i);
                }
            }
        };

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenDensityDpi = displayMetrics.densityDpi;

        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        // Sized to the full display in pixels with RGBA_8888 and room for 2 images. It is the
        // surface the virtual display in startScreenSharing mirrors into.
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 2);
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        final SpeedDelegate delegate = SpeedDelegate.getInstance();
        // For accelerator types 1 and 2, the screen is captured on a worker thread before the
        // panel service is bound. The bind is posted back to the main looper through
        // MainScreenHandler. Type 2 skips the capture when the property sys.tvplayer.shown is
        // "true", and every other type binds at once.
        switch (DeviceUtil.getInstance().getAcceleratorType()) {
            case 1:
                new Thread(() -> getScreenshotBitmap(bitmap -> {
                    mScreenBitmap = bitmap;
                    delegate.redrawAll(mStateHolder);
                    MainScreenHandler mMainThreadHandler = new MainScreenHandler(Looper.getMainLooper(), FloatScreenActivity.this);
                    mMainThreadHandler.sendEmptyMessage(MainScreenHandler.EMPTY_MESSAGE);
                })).start();
                break;
            case 2:
                if (TextUtils.equals("true", SystemProperties.get("sys.tvplayer.shown", "false"))) {
                    bindFloatWindowService();
                } else {
                    new Thread(() -> getScreenshotBitmap(bitmap -> {
                        mScreenBitmap = bitmap;
                        delegate.redrawAll(mStateHolder);
                        MainScreenHandler mMainThreadHandler = new MainScreenHandler(Looper.getMainLooper(), FloatScreenActivity.this);
                        mMainThreadHandler.sendEmptyMessage(MainScreenHandler.EMPTY_MESSAGE);
                    })).start();
                }
                break;
            default:
                bindFloatWindowService();
                break;
        }

        mDrawView = findViewById(R.id.draw);
        mCropView = findViewById(R.id.crop);
        // The crop view reports its save, export and cancel actions back through this listener.
        mCropView.setFloatScreenActivityListener(new FloatScreenActivityListener());

        mContext = this;

        mStateHolder = new FloatStateHolder(this, mDrawView, mCropView);
        mStateHolder.onCreate(mScreenWidth, mScreenHeight);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_start_recording");
        intentFilter.addAction("action_stop_recording");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);

        initNFCdetect();

        // Restores the two saved dual-pen colours. onDestroy writes the current values back.
        setDualColor1(SharedPreferencesHelper.getPen1Color());
        setDualColor2(SharedPreferencesHelper.getPen2Color());

        mNeedFinish = false;

        mInnerReceiver = new InnerReceiver();
        IntentFilter innerIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        innerIntentFilter.addAction("com.brarovex.ifp.ezwrite.sidebar.close.floatingtool");
        // Registered with the activity context rather than the local manager, because the close
        // action and ACTION_CLOSE_SYSTEM_DIALOGS are system-wide broadcasts.
        registerReceiver(mInnerReceiver, innerIntentFilter);
    }

    /**
     * On connect, attaches this activity to the panel and makes it visible. On disconnect, clears
     * the reference so later calls become no-ops.
     */
    private void bindFloatWindowService() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mFloatWindowService = ((FloatWindowService.FloatWindowBinder)service).getService();
                mFloatWindowService.setPanelAttachActivity(FloatScreenActivity.this);
                mFloatWindowService.setPanelViewVisibility(true);
            }
            @Override
            public void onServiceDisconnected(ComponentName name){
                mFloatWindowService = null;
            }
        };
        bindService(new Intent(FloatScreenActivity.this, FloatWindowService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hands the saved file to MainScreenActivity along with the crop rectangle, sent as centre
     * point and size rather than corners. For a rect of (100, 50, 500, 350) it sends centerX 300,
     * centery 200, width 400 and height 300.
     */
    private void sendScreenshotToEZWrite(String path) {
        Rect rect = mCropView.getRect();
        Bundle rectBundle = new Bundle();
        rectBundle.putInt("centerX", rect.centerX());
        rectBundle.putInt("centery", rect.centerY());
        rectBundle.putInt("width", rect.width());
        rectBundle.putInt("height", rect.height());

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_TASK_ON_HOME places the new task above the home screen, so leaving it
        // returns home rather than to the app that was under the overlay.
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("screen-capture", path);
        intent.putExtra("screen-rect", rectBundle);
        intent.setClass(mContext, MainScreenActivity.class);

        startActivity(intent);
    }

    /**
     * Passes the screenshot's directory, not the file, to the external save dialog.
     */
    private void sendScreenshotToAMS(String path) {
        selectFolder(new File(path).getParent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EzLog.d(TAG, "onResume");
        FA.setCurrentScreen(this, TAG);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Covers the whole display. For one vendor SDK it is registered under this instance's hash
        // code, and onPause removes it under the same key.
        Rect noTouchZoneRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        if ("cvte811".equals(DeviceUtil.getInstance().getVendorSdkName())) {
            SDKTouchHelper.I.addOrUpdateNoTouchArea(hashCode(), noTouchZoneRect);
        }
        EzLog.d(TAG, "onResume(): hashCode = " + hashCode() + ", no touch area = " + noTouchZoneRect.toShortString());

        if (mIsDeviceHasNFC)
            enableForegroundDispatch();

        // Reset before the check so that only a new startActivityForResult can mark the next pause
        // as expected.
        mIsTemporaryPaused = false;
        if (mNeedFinish) {
            EzLog.d(TAG, "detect need to Finish");
            close();
        }
        // This runs on every resume, but requests at most once. A request marks the next pause as
        // expected, so the permission dialog does not close the tool.
        getPermission(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EzLog.d(TAG, "onPause");
        if ("cvte811".equals(DeviceUtil.getInstance().getVendorSdkName())) {
            SDKTouchHelper.I.removeNoTouchArea(hashCode());
        }
        EzLog.d(TAG, "onPause(): hashCode = " + hashCode() + ", remove no touch area");

        if (mIsDeviceHasNFC)
            disableForegroundDispatch();

        // The close is posted instead of run directly. This lets onNewIntent or onActivityResult,
        // which may follow this pause, clear mNeedFinish first and cancel it.
        mNeedFinish = !mIsTemporaryPaused;
        if (mNeedFinish) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mNeedFinish) {
                    mStateHolder.clearAll();
                    close();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        EzLog.d(TAG, "onDestroy");
        // Stops the capture session granted in onActivityResult, if one was created.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        // Persists the colours before stopping the accelerator, while the state holder still holds
        // them.
        SharedPreferencesHelper.setDualPenColors(getDualColor1(), getDualColor2());
        mStateHolder.stopAccelerator();

        if (mScreenBitmap != null && !mScreenBitmap.isRecycled()) {
            mScreenBitmap.recycle();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mInnerReceiver);
        if (mConnection != null) {
            unbindService(mConnection);
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UtilityKt.updateLocaleResource(getResources());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy from MotionEvent.obtain is passed on because the framework recycles the
        // original after dispatch. Every event is consumed, including in mode 5, where it is
        // dropped.
        if (mStateHolder.getMode() != 5) {
            mStateHolder.onTouchEvent(MotionEvent.obtain(ev));
            return true;
        }
        return true;
    }

    /**
     * Left empty so the back key does not finish the overlay. It can only be closed through
     * close().
     */
    @Override
    public void onBackPressed() {

    }

    public int getDualColor1() {
        return mStateHolder.getDualColor1();
    }

    public int getDualColor2() {
        return mStateHolder.getDualColor2();
    }

    public void setDualColor1(int color) {
        mStateHolder.setDualColor1(color);
    }

    public void setDualColor2(int color) {
        mStateHolder.setDualColor2(color);
    }

    public void setPenColor(int color) {
    }

    public boolean isClean() {
        return mStateHolder.isClean();
    }

    public void clearAll() {
        mStateHolder.clearAll();
    }

    /**
     * Repeated calls after finishing do nothing. It sets mode 5, finishes, and stops
     * FloatWindowService, which also removes the panel.
     */
    public void close() {
        if (isFinishing()) {
            return;
        }
        mStateHolder.setMode(5);
        finish();
        Intent serviceIntent = new Intent(this, FloatWindowService.class);
        stopService(serviceIntent);
    }

    /**
     * Mode 3 needs extra setup from initialScreenshotMode after the mode switch.
     */
    public void setMode(int mode) {
        mStateHolder.setMode(mode);
        if (mode == 3) {
            mStateHolder.initialScreenshotMode();
        }
    }

    /**
     * Config.AMS_FILE_BROWSER chooses between an external component and the system document tree
     * picker. The result, code 1200, makes the panel visible again.
     */
    public void openFileBrowser() {
        Intent intent;
        if (Config.AMS_FILE_BROWSER) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setComponent(new ComponentName("com.brarovex.ifp.ams", "com.brarovex.ifp.ams.activityMainDialog"));
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        mIsTemporaryPaused = true;
        startActivityForResult(intent, 1200);
    }

    /**
     * Opens the external component's save interface at filePath using request code 1201. Its
     * result cancels the crop view and shows a toast only on RESULT_OK.
     */
    public void selectFolder(String filePath) {
        WaitDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setComponent(new ComponentName("com.brarovex.ifp.ams", "com.brarovex.ifp.ams.activityMainDialog"));
        intent.putExtra("SaveInterface", true);
        intent.putExtra("FilePath", filePath);
        mIsTemporaryPaused = true;
        startActivityForResult(intent, 1201);
    }

    public Bitmap getScreenBitmap() {
        return mScreenBitmap;
    }

    /**
     * Results for code 1100 are only logged per permission. A denial does not change what the tool
     * does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1100: {
                for (int i = 0; i < grantResults.length; i++) {
                    EzLog.d(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EzLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", intent = " + (data != null ? data.getDataString() : "null"));
        // Every return from a launched activity counts as an expected pause, whatever the request
        // code or result.
        mNeedFinish = false;

        switch (requestCode) {
            case 1200:
                if (mFloatWindowService != null) {
                    mFloatWindowService.setPanelVisibility(true);
                }

                break;
            case 1201:
                mCropView.cancel();
                if (resultCode == RESULT_OK) {
                    Utility.showToast(this, R.string.toast_save_complete);
                }
                break;
            case 511:
                if (resultCode == RESULT_OK) {
                    // A successful grant is kept in mMediaProjection, so later screenshots in this
                    // session skip the consent dialog. onDestroy stops it.
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    final String path = createScreenshotPath(Utility.getTempPath());
                    saveScreenshotAndCloseFloatTool(path, t -> sendScreenshotToAMS(path));
                }
                break;
            case 510:
                if (resultCode == RESULT_OK) {
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    final String path = createScreenshotPath(Utility.getCachePath(this));
                    saveScreenshotAndCloseFloatTool(path, t -> sendScreenshotToEZWrite(path));
                }
                break;
            case 509:
                if (resultCode == RESULT_OK) {
                    // The consent result and its data are passed as extras so RecorderService can
                    // create its own projection. If consent is refused, the record icon goes back
                    // to its start state.
                    Intent intent = new Intent(this, RecorderService.class);
                    intent.setAction("action_start_recording");
                    intent.putExtra("recorder_intent_data", data);
                    intent.putExtra("recorder_intent_result", resultCode);
                    WaitDialog.show(this);
                    ContextCompat.startForegroundService(this, intent);
                    if (mFloatWindowService != null) {
                        mFloatWindowService.setPanelRecordIcon(R.drawable.ic_recorder_stop, true);
                    }
                } else {
                    Utility.showCenterToast(this, R.string.toast_start_recording_failed);
                    if (mFloatWindowService != null) {
                        mFloatWindowService.setPanelRecordIcon(R.drawable.ic_recorder_start, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests storage and audio permissions only if they are missing and have not been requested
     * before. The system dialog pauses the activity, so the pause is marked as expected.
     */
    private void getPermission(@NonNull AppCompatActivity activity) {
        if (!mPermissionRequested && !Utility.hasStorageAndAudioPermission(activity)) {
            EzLog.d(TAG, "request Storage & Audio permissions");
            mPermissionRequested = true;
            mIsTemporaryPaused = true;
            Utility.requestStorageAndAudioPermission(activity, 1100);
        }
    }

    /**
     * Mirrors the screen into mImageReader at the display's size and density. It needs
     * mMediaProjection to be set, and stopScreenSharing releases the display after one frame.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenSharing() {
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenSharing",
                mScreenWidth, mScreenHeight, mScreenDensityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    /**
     * Names the file by local time down to the second using Locale.US digits. Two saves in the
     * same second get the same path, and the second write replaces the first file.
     */
    private String createScreenshotPath(final String path) {
        String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = String.format("/ScreenShot_%s.png", strDate);
        return path + fileName;
    }

    /**
     * Takes ownership of the bitmap and recycles it in finally, even when the write fails, so the
     * caller must not draw it afterwards. A null bitmap writes nothing. The PNG format ignores the
     * quality value of 100.
     */
    final void saveBitmapToPath(String path, Bitmap bitmap) {
        if (bitmap == null) {
            EzLog.d(TAG, "bitmap is null");
            return;
        }

        EzLog.d(TAG, "bitmap created success");
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // Save the screenshot to the file system.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            EzLog.d(TAG, "Screenshot saved to " + path);
        } catch (IOException e) {
            EzLog.e(TAG, "Screenshot save failure", e);
        } finally {
            bitmap.recycle();
        }
    }

    @SuppressLint("HandlerLeak")
    private void saveScreenshotAndCloseFloatTool(final String path, final ICallBack<Void> callBack) {
        // The capture is deferred until the crop view reports a draw with false after destroy() is
        // called. The listener is then cleared so later draws do not start a second capture.
        mCropView.setOnDrawListener(bDrawFinish -> {
            if (!bDrawFinish) {
                // The crop rectangle is read now, before the view is gone, and every later step
                // uses this copy.
                final Rect rect = mCropView.getRect();
                final ProgressDialog dialog = new ProgressDialog(mContext);
                final ArrayList<Bitmap> list = new ArrayList<>();
                // A three-step chain on the main looper. START captures the screen, SHOW_DIALOG
                // shows a non-cancelable progress dialog, and SAVE crops, writes and closes on a
                // worker thread. The list passes the captured bitmap from the first step to the
                // last.
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MESSAGE_CROP_START:
                                getScreenshotBitmap(bitmap -> {
                                    list.add(bitmap);
                                    sendEmptyMessage(MESSAGE_CROP_SHOW_DIALOG);
                                });
                                break;
                            case MESSAGE_CROP_SHOW_DIALOG:
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitle(mContext.getResources().getString(R.string.dialog_title_please_waiting));
                                dialog.show();
                                sendEmptyMessage(MESSAGE_CROP_SAVE);
                                break;
                            case MESSAGE_CROP_SAVE:
                                new Thread(() -> {
                                    final Bitmap source = list.remove(0);
                                    if (source == null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        close();
                                        return;
                                    }
                                    // Cuts the rect out of the full-screen capture. For a rect of
                                    // (100, 50, 500, 350) it copies a 400 by 300 region starting
                                    // at x 100, y 50.
                                    final Bitmap bitmap = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                                    saveBitmapToPath(path, bitmap);

                                    source.recycle();
                                    bitmap.recycle();

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // The tool closes before the callback runs, so the callback
                                    // opens its target after the overlay is finishing.
                                    close();
                                    callBack.doCallBack(null);
                                }).start();
                                break;
                            default:
                                break;
                        }
                    }
                };
                // Clearing the listener right after scheduling keeps a single pending capture per
                // save request.
                handler.sendEmptyMessageDelayed(MESSAGE_CROP_START, DELAY_FOR_PERMISSION_DIALOG_DISMISS);
                mCropView.setOnDrawListener(null);
            }
        });
        mCropView.destroy();
    }

    /**
     * Chooses the capture method by vendor SDK name, and any unlisted name uses defaultScreenShot.
     * If one vendor's class is missing at runtime, the NoClassDefFoundError is caught and the
     * default is used instead.
     */
    final void getScreenshotBitmap(OnBitmapAvailableListener listener) {
        Bitmap screenShot;
        switch (DeviceUtil.getInstance().getVendorSdkName()) {
            case "lango811":
                screenShot = SurfaceControl.screenshot(mScreenWidth, mScreenHeight);
                break;
            case "ktc848":
                try {
                    screenShot = ScreenControl.screenshot();
                } catch (java.lang.NoClassDefFoundError e) {
                    Log.e(TAG, "NoClassDefFoundError : ", e);
                    defaultScreenShot(listener);
                    return;
                }
                break;
            case "cvte811":
                // Sets the shot-type property to "1" for the Android source and "2" for any other
                // source before capturing, then sets it back to "2" afterwards.
                if (ISDKSourceHelper.SDKSourceItem.ANDROID == SDKSourceHelper.I.getCurrentSource()) {
                    SystemProperties.set("persist.sys.shot_type", "1");
                } else {
                    SystemProperties.set("persist.sys.shot_type", "2");
                }
                screenShot = SurfaceControl.screenshot(mScreenWidth, mScreenHeight);
                SystemProperties.set("persist.sys.shot_type", "2");
                break;
            default:
                defaultScreenShot(listener);
                return;
        }
        if (listener != null) {
            listener.onBitmapAvailable(screenShot);
        }
    }

    /**
     * On API level M or lower, captures synchronously through the reflected SurfaceControl. Newer
     * levels arm a one-shot ImageReader listener and then start the virtual display, so the first
     * mirrored frame is not missed.
     */
    private void defaultScreenShot(OnBitmapAvailableListener listener) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Bitmap screenShot = SurfaceControl.screenshot(mScreenWidth, mScreenHeight);
            listener.onBitmapAvailable(screenShot);
        } else {
            mIsGetBitmap = false;
            mImageReader.setOnImageAvailableListener(imageReader -> {
                // Frames can keep arriving until the virtual display is released. Only the first
                // frame after arming is converted.
                if (mIsGetBitmap)
                    return;

                mIsGetBitmap = true;
                Image image = mImageReader.acquireLatestImage();
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows may be longer than the visible width. With width 1920, pixelStride 4 and
                // rowStride 7744, rowPadding is 64 bytes, so the bitmap is 1936 pixels wide and
                // the extra 16 columns on the right hold padding.
                int rowPadding = rowStride - pixelStride * width;

                // create bitmap
                Bitmap mBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                        Bitmap.Config.ARGB_8888);
                mBitmap.copyPixelsFromBuffer(buffer);
                image.close();

                // The display is released once a frame is in hand, so no further frames reach the
                // reader.
                stopScreenSharing();

                if (listener != null) {
                    listener.onBitmapAvailable(mBitmap);
                }
            }, null);
            startScreenSharing();
        }
    }

    /**
     * Binds the panel service on the main looper after the background capture in onCreate. The
     * weak reference means a pending message does not keep a destroyed activity reachable, and it
     * does nothing if the activity is gone.
     */
    private static class MainScreenHandler extends Handler {
        static final int EMPTY_MESSAGE = 0;
        private WeakReference<FloatScreenActivity> mActivity;

        MainScreenHandler(Looper looper, FloatScreenActivity activity) {
            super(looper);
            mActivity = new WeakReference<FloatScreenActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatScreenActivity mainActivity = mActivity.get();
            if (mainActivity == null) {
                return;
            }
            mainActivity.bindFloatWindowService();
        }
    }

    /**
     * Receives the captured bitmap. On the ImageReader path it is called on the looper that armed
     * the listener, and the bitmap may be null when a vendor capture fails.
     */
    interface OnBitmapAvailableListener {
        void onBitmapAvailable(Bitmap bitmap);
    }
}
