package com.brarovex.ifp.ezwrite_cloud;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DiagramActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClientListener;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.panel.ClearPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.CollaboratePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ImportPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.MovePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PagePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PenPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SelectPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SharePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ToolbarPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ToolsPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import java.util.ArrayList;

public class MainScreenActivity extends AppCompatActivity
		implements ContentCenter.Listener {
	private static final String TAG = MainScreenActivity.class.getSimpleName();
	public static final String BUNDLE_KEY_CONTENT = "content";
	public static final String BUNDLE_KEY_PEN_COLOR_ID = "penColorId";
	public static final String BUNDLE_KEY_TYPE = "type";
	public static final int DUOMODE_TIMEOUT = 10000; // ms 
	public static final int CHECK_VERSION_TIMEOUT = 1000; // ms
	public static boolean sSyncClearPanel = true;

	private enum ActivityState {
		UNDEFINED,
		STARTED,
		RESUMED,
		PAUSED,
		DESTROYED
	}

	private int mMaxPage = 15;
	private AlertDialog mAlertDialog;
	private DialogFragment mSaveDialogFragment;
	private ConstraintLayout mToolbar;
	private TextView mToolbarText;
	private PenPanel mPenPanel;
	public ArrayList<Integer> mStickyColors;
	private ToolsPanel mToolsPanel;
	private SelectPanel mSelectPanel;
	private PhotoView mSelectView;
	private ImportPanel mImportPanel;
	private View mNewBoard;
	private View mSaveButton;
	private View mImportButton;
	private View mShareButton;
	private AppCompatImageButton mDuoModeButton;
	private AppCompatImageButton mCollaborateButton;
	private AppCompatImageButton mRecordingButton;
	public static Handler mHandler;
	private View mExitButton;
	private View mHelpButton;
	private NfcAdapter mNfcAdapter;
	private BroadcastReceiver mMediaRecorderBroadcastReceiver;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mWriteTagFilters;
	private View mWallColorButton;
	private boolean mNDEFDetectTag = true;
	private MovePanel mMovePanel;
	private ClearPanel mClearPanel;
	private View mSettingButton;
	private View mPenButton;
	private View mClearButton;
	private View mSelectButton;
	private ImageButton mMoveButton;
	private View mPreviewButton;
	private View mSettingLayout;
	private View mToolsButton;
	private View mUndoButton;
	private View mRedoButton;
	private PagePanel mPagePanel;
	private View mPreButton;
	private View mNextButton;
	private PermissionPanel mPermissionPanel;
	private AppCompatImageButton mPermissionButton;
	private WallcolorPanel mWallcolorPanel;
	private CollaboratePanel mCollaboratePanel;
	private SharePanel mSharePanel;
	private ToolbarPanel[] mPanelArray;
	private View[] mDuoModeToolBarViewArray;
	private View[] mDrawingToolButtonArray;
	public boolean mIsInviteMode;
	private AlertDialog mAcceptDuoModeDialog = null;
	private AlertDialog mRequestDuoModeDialog = null;
	private DiagramWidget mDiagramWidget;
	private DrawView mDrawView;
	private ActivityState mActivityState = ActivityState.UNDEFINED;
	private static boolean sIsViaCreateNewBoard;
	private static boolean sIsViaClose;
	private Handler mSyncThumbnailHandler = null;
	private SyncData mSyncData;
	private final static int THUMBNAIL_TRANS_TIMEOUT = 60 * 1000; // ms
	private float mAverageValue = 0;
	private float mNumberOfAverage = 0;
	private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;
	private Intent mCaptureIntent = null;
	private ThumbnailObserver mThumbnailObserver;
	private static MainStateHolder sMainStateHolder;
	private static FrameLayout sMainScreen;
	private String mFileDate;
	private static boolean sInForeground;
	public Handler mDuoModeConnectHandler;
	private SpeedDelegate mSpeedDelegate;
	private DrawEventClientListener mDrawEventClientListener;
	private DebouncingOnClickListener mDebouncingOnClickListener;
	private String mSavePDFAction;
	private TextView mMaxTouchSize;
	private TextView mMinTouchSize;
	private TextView mCurrentTouchSize;
	private TextView mAverageTouchSize;
	private LinearLayout mTouchSizeLayout;
	private PopupWindow mSmallQRWindow;
	private ICallBack<Void> mDuoModeThumbnailListener;

	public static final String ACTION = "action";
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_SELECT = "select";
	public static final String ACTION_UNSELECT = "unselect";

	public static final String TOOLBAR_STATE_PEN = "pen";
	public static final String TOOLBAR_STATE_ERASER = "eraser";
	public static final String TOOLBAR_STATE_SELECT = "select";
	public static final String TOOLBAR_STATE_MOVE = "move";
	public static final String TOOLBAR_STATE_CLEAR = "clear";

	public static final String WALLPAPER_DATA_IMAGE_URL = "imageUrl";
	public static final String WALLPAPER_DATA_PAGE = "page";
	public static final String WALLPAPER_DATA_IMAGE_NAME = "imageName";
	public static final String WALLPAPER_DATA_COLOR = "color";

	public static final String JSON_KEY_ACTION = "action";
	public static final String JSON_KEY_URL = "url";
	public static final String JSON_KEY_PAGE = "page";
	public static final String JSON_KEY_LOCK_USER = "lockUser";
	public static final String JSON_KEY_COLOR = "color";
	public static final String JSON_KEY_PAGE_DEGREES = "degrees";
	public static final String JSON_KEY_TEXT = "text";
	public static final String JSON_KEY_WIDTH = "width";
	public static final String JSON_KEY_HEIGHT = "height";
	public static final String JSON_KEY_X = "x";
	public static final String JSON_KEY_Y = "y";
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_POSITION = "position";
	public static final String JSON_KEY_PAGE_SIZE = "page_size";

	public static final String ACTION_SCALE = "scale";
	public static final String ACTION_UPDATE = "update";

	public static final int BOUND_1E8 = 1_00000000;

	public static final String STORAGE_USB = "usb";
	public static final String STORAGE_INTERNAL = "internal";
	public static final String ACTION_SWITCH_DOCK = "com.renvivex.osdocked.SWITCH_DOCK";

	public static final String TEXT_COLOR_BLACK = "Black";
	public static final String TEXT_COLOR_BLUE = "Blue";
	public static final String TEXT_COLOR_GREEN = "Green";
	public static final String TEXT_COLOR_RED = "Red";

	public static final String ACTION_SWITCH_DOCK_LANGO = "com.brarovex.action.DUAL_WINDOW_SIDE_CHANGE";

	private void onSizeChange() {
		int screenWidthInPixel =
				(int) (getResources().getConfiguration().screenWidthDp *
						ScreenUtil.get().getDensity() + 0.5);
		int left[] = new int[2];
		sMainScreen.getLocationOnScreen(left);

		// window rect on a 3840x2160 panel, docked to the left or right side
		Rect newWinRect = new Rect();
		boolean isLeftVisible = left[0] < 1280;
		if (isLeftVisible) {
			newWinRect.set(0, 0, screenWidthInPixel, 2160);
		} else {
			newWinRect.set(3840 - screenWidthInPixel, 0, 3840, 2160);
		}
		EzLog.d(TAG, "onSizeChange: " + newWinRect);
		mSpeedDelegate.setWindowRect(newWinRect);

		ScreenUtil screenUtil = ScreenUtil.get();
		screenUtil.setMainScreenLeft(sMainScreen.getLeft());
		screenUtil.setMainScreenTop(sMainScreen.getTop());
	}

	private BroadcastReceiver mMainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			Bundle bundleExtras = intent.getExtras();
			if (ACTION_SWITCH_DOCK.equalsIgnoreCase(action)) {
				EzLog.d(TAG, "SWITCH_DOCK event");
				sMainScreen.postDelayed(
						() -> MainScreenActivity.this.onSizeChange(), 300);
			}
			switch (action) {
				case ACTION_SWITCH_DOCK_LANGO:
					sMainScreen.postDelayed(
							() -> MainScreenActivity.this.onSizeChange(), 300);
					break;

				case "com.brarovex.join_device.action.BOUNDED_DEVICE_LIST_CHANGED":
					PeerDeviceManager.getInstance().updatePeerDeviceInfo();
					break;

				case "com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click":
					if (!isActivityAlive()) {
						return;
					}
					if (bundleExtras == null) {
						return;
					}
					final int mode = sMainStateHolder.getMode();
					if (0 != mode) {
						clickPenPanel();
					}
					mPenPanel.changeActivePenColor(
							bundleExtras.getInt(BUNDLE_KEY_PEN_COLOR_ID, -1));
					break;

				case "com.brarovex.ifp.ezwrite_cloud.service.action_main_request_start_duomode":
					if (sMainStateHolder.checkSaveBeforeExit()) {
						showRequestDuoModeDialog();
					} else {
						Intent intentApply = new Intent("com.brarovex" +
								".ifp.ezwrite_cloud.service.action_apply_start_duomode");
						sendBroadcast(intentApply);
					}
					break;

				case "com.brarovex.ifp.ezwrite_cloud.service.action_main_stop_request_start_duomode":
					String message = intent.getStringExtra("message");
					if (mRequestDuoModeDialog != null) {
						mRequestDuoModeDialog.dismiss();
						mRequestDuoModeDialog = null;
					}
					if (mAcceptDuoModeDialog != null) {
						mAcceptDuoModeDialog.dismiss();
						mAcceptDuoModeDialog = null;
					}
					if (message == null) {
						return;
					}
					Utility.setButtonClickableState(mDuoModeButton, true);
					Utility.setButtonClickableState(mCollaborateButton, true);
					if (DuoModeService.isInDualMode()) {
						setupDuoModeState(false);
					}
					switch (message) {
						case "host version is invalid":
						case "version not matched":
							DialogUtil.showAlertDialog(MainScreenActivity.this,
									R.string.dialog_title_startduomode,
									R.string.dialog_duomode_apk_version_check,
									android.R.string.ok);
							break;
						case "multi window mode":
							DialogUtil.showAlertDialog(MainScreenActivity.this,
									R.string.dialog_title_startduomode,
									R.string.dialog_duomode_peer_device_in_multi_window,
									android.R.string.ok);
							break;
					}
					break;

				case "com.brarovex.ifp.ezwrite_cloud.service.action_main_block_duomode_icon":
					boolean blockable = false;
					if (bundleExtras != null) {
						blockable = Boolean
								.parseBoolean(bundleExtras.getString("message"));
					}
					DataTransferConstant.getInstance().setHostMode(false);
					Utility.setButtonClickableState(mDuoModeButton, blockable);
					Utility.setButtonClickableState(mCollaborateButton,
							blockable);
					break;

				case "com.brarovex.ifp.ezwrite_cloud.service.action_main_start_duomode_service":
					setupDuoModeState(true);
					break;

				case "show_first_page":
					int pageIndex = getCurrentPage().getPageNumber() -
							intent.getIntExtra("show_first_page", 0);
					pageEvent("select", pageIndex);
					break;
				case "add_page_with_photo":
					ThumbnailUtil.getInstance().forceThumbnailSync(
							MainScreenActivity.this);
					Page page = getCurrentPage();
					if (!page.isClean()) {
						// start a new page with the wallcolor1 wallpaper
						WallpaperInfo wallpaperInfo = WallpaperInfo.newWallpaper(
								1,
								ColorUtil.getHexColor(MainScreenActivity.this,
										R.color.wallcolor1));
						insertPageWithWallpaper(wallpaperInfo);
						mWallcolorPanel.selectWallpaper(wallpaperInfo, false);
					}
					Message msg = new Message();
					msg.obj = intent.getStringExtra("photo_path");
					captureImage(msg, false);
					break;
				case "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply":
					if (mDuoModeConnectHandler != null) {
						mDuoModeConnectHandler.removeCallbacksAndMessages(null);
						mDuoModeConnectHandler = null;
					}

					PeerDeviceManager instance =
							PeerDeviceManager.getInstance();
					instance.sendRemoteMessage(
							"com.brarovex.ifp.ezwrite_cloud.service.action_block_duomode_icon",
							String.valueOf(false));

					instance.sendRemoteMessage(
							"com.brarovex.ifp.ezwrite_cloud.service.action_check_version_request",
							Utility.getVersionName(MainScreenActivity.this));
					mDuoModeConnectHandler = new Handler();
					mDuoModeConnectHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkDuoModeTimeout();
						}
					}, CHECK_VERSION_TIMEOUT);
					break;
				case "com.brarovex.ifp.ezwrite_cloud.service.action_check_version_reply":
					if (mDuoModeConnectHandler != null) {
						mDuoModeConnectHandler.removeCallbacksAndMessages(null);
						mDuoModeConnectHandler = null;
					}
					String version = intent.getStringExtra("message");
					if (version == null ||
							!Utility.getVersionName(MainScreenActivity.this)
									.equals(version)) {
						sendBroadcast(
								new Intent("com.brarovex" +
										".ifp.ezwrite_cloud.service.action_stop_request_start_duomode")
										.putExtra("message", "version not matched"));
						PeerDeviceManager.getInstance().sendRemoteMessage(
								"com.brarovex.ifp.ezwrite_cloud.service.action_stop_request_start_duomode",
								"version not matched");
					} else {
						if (sMainStateHolder.checkSaveBeforeExit()) {
							showPrepareDuoModeDialog();
						} else {
							PeerDeviceManager.getInstance()
									.sendDuoModeRequest();
							showWaitAcceptDialog();
						}
						final DataTransferConstant dataTransferConstant =
								DataTransferConstant.getInstance();
						dataTransferConstant.setHostMode(true);
						dataTransferConstant
								.setDuoModeState(DataTransferConstant.DuoModeState.STARTED);
					}
					break;
			}
		}
	};
	private ArrayList<Page> mDuoModePageList = new ArrayList<>();

	private void initNFCdetect() {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (null == mNfcAdapter) {
			return;
		}

		mPendingIntent = PendingIntent.
				getActivity(this, 0,
						new Intent(this, this.getClass()).
								addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tagDetected = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
		mWriteTagFilters = new IntentFilter[]{tagDetected};
	}

	private void initDebouncingOnClickListener() {
		mDebouncingOnClickListener =
				new DebouncingOnClickListener(500, this::onClick);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		EzLog.d(TAG, "onNewIntent...");

		if (PostItActivity.sIsAlive) {
			startActivity(new Intent(this, PostItActivity.class));
		} else if (DiagramActivity.sIsAlive) {
			startActivity(DiagramActivity.newIntent(this));
		} else {
			if (intent.hasExtra("screen-capture")) {
				readScreenCaptureContent(intent);
			} else {
				readNFCcontent(intent);
			}
			setIntent(intent);
		}
		checkForDuoModeMessage(intent);
	}

	private void readScreenCaptureContent(Intent intent) {
		String account = AccountManager.getInstance().getAccount();
		if (!TextUtils.equals(SharedPreferencesHelper.getLastUsedAccount(),
				account)) {
			mCaptureIntent = intent;
			return;
		}

		Message msg = new Message();
		msg.what = 1020;
		msg.obj =
				intent.getStringExtra("screen-capture");
		boolean isCreatedWithLock = !DrawEventClient.getInstance().isConnected();
		if (mHandler != null) {
			mHandler.post(() -> captureImage(msg, isCreatedWithLock));
		}
	}

	private void readNFCcontent(Intent intent) {
		EzLog.d(TAG, "readNFCcontent");
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		switch (action) {
			case NfcAdapter.ACTION_TAG_DISCOVERED:
				EzLog.d(TAG, "ACTION_TAG_DISCOVERED");
				changePenColorAndStyle(intent);
				mNDEFDetectTag = false;
				break;
			case NfcAdapter.ACTION_NDEF_DISCOVERED:
				if (mNDEFDetectTag) {
					changePenColorAndStyle(intent);
				}
				break;
		}
	}

	private void changePenColorAndStyle(Intent intent) {
		try {
			Tag myTag =
					intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = Ndef.get(myTag);
			NdefMessage ndefMsg = ndef.getCachedNdefMessage();
			NdefRecord[] records = ndefMsg.getRecords();
			String txt = "";
			for (NdefRecord ndefRecord : records) {
				if (!txt.equals("")) {
					break;
				} else {
					txt = readText(ndefRecord);
				}
			}
			changeToPenMode();
			setFrameVisibility(View.INVISIBLE);
			int penColor = getNFCPenColorResId(txt);
			if (penColor == -1) {
				EzLog.w(TAG, "[NFC] get Tag color: " + txt, null);
				return;
			}
			mPenPanel.selectPenColor(penColor, 0);

		} catch (Exception e) {
			EzLog.e(TAG, "Exceptio: ", e);
			Utility.showToast(this, R.string.toast_nfc_error);
		}
	}

	private int getNFCPenColorResId(String txt) {
		if (txt.contains(TEXT_COLOR_BLACK)) {
			return -16777216;
		} else if (txt.contains(TEXT_COLOR_BLUE)) {
			return -16483587;
		} else if (txt.contains(TEXT_COLOR_RED)) {
			return -184774;
		} else if (txt.contains(TEXT_COLOR_GREEN)) {
			return -16671414;
		} else {
			return -1;
		}
	}

	private void enableForegroundDispatch() {
		EzLog.d(TAG, "enableForegroundDispatch");
		mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
				mWriteTagFilters, null);
	}

}
