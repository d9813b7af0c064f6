/*
 * Hosts the whiteboard's main screen: it wires the toolbar buttons and panels, sends touch input
 * to a shared static state holder, and reacts to broadcasts, NFC tags, RxBus events and handler
 * messages coming from the collaboration, peer-device (duo mode) and recorder components. Most
 * page and drawing work is handed to sMainStateHolder, which onCreate builds after initMainScreen
 * has created the panels and diagram widget; static helpers such as getCurrentPage and
 * addActionInPage fail until it is set. Network and peer events arrive as numbered Messages on the
 * static main-looper mHandler, whose handleMessage routes each number to an item, page, wallpaper
 * or duo-mode step. Duo mode is negotiated through paired request and reply broadcasts guarded by
 * timeout handlers, and collaborate mode runs through DrawEventClient with a listener built in
 * setCollaborateMode. Page capacity lives in mMaxPage: 15 normally and 5 while duo mode runs.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.brarovex.ifp.ezwrite_cloud.cooperationtool.DiagramActivity;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.PostItActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.ImageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.Pen;
import com.brarovex.ifp.ezwrite_cloud.data.StickyDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.dialog.DialogCallback;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.dialog.SavePageDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.document.ExportPngActivity;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferFormatter;
import com.brarovex.ifp.ezwrite_cloud.duomode.DuoModeThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClientListener;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.eventbus.CollaborateEvent;
import com.brarovex.ifp.ezwrite_cloud.eventbus.IFPDataEvent;
import com.brarovex.ifp.ezwrite_cloud.eventbus.SwitchPageAfterSyncEvent;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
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
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUploadTask;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUrlRequestTask;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUploadFileListener;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUrlRequestListener;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.brarovex.ifp.ezwrite_cloud.ui.JoinRoomDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.ui.SettingsDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.ui.StickyDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.UpdaterService;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ParserJsonUtil;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.SocketIoClient;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import com.brarovex.ifp.ezwrite_cloud.view.StickyView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen of this app.
 */
public class MainScreenActivity extends AppCompatActivity
		implements ContentCenter.Listener {
	private static final String TAG = MainScreenActivity.class.getSimpleName();
	public static final String BUNDLE_KEY_CONTENT = "content";
	public static final String BUNDLE_KEY_PEN_COLOR_ID = "penColorId";
	public static final String BUNDLE_KEY_TYPE = "type";
	/**
	 * Same 10000 ms span that setupDuoMode waits for the peer to open the app before
	 * checkDuoModeTimeout gives up.
	 */
	public static final int DUOMODE_TIMEOUT = 10000; // ms 
	/**
	 * Delay between sending the version-check request to the peer and running checkDuoModeTimeout;
	 * the version-reply branch of mMainReceiver cancels that timer when an answer comes first.
	 */
	public static final int CHECK_VERSION_TIMEOUT = 1000; // ms
	public static boolean sSyncClearPanel = true;

	/**
	 * Lifecycle stage written by onCreate, onResume, onPause and onDestroy; isActivityAlive counts
	 * only STARTED and RESUMED, and since onStart never writes it, the activity reads as not alive
	 * from the first onPause until the next onResume.
	 */
	private enum ActivityState {
		UNDEFINED,
		STARTED,
		RESUMED,
		PAUSED,
		DESTROYED
	}

	/**
	 * Upper bound on the page count, checked before a page is added and when sizing a document
	 * import; 15 in normal and collaborate mode, lowered to 5 while duo mode runs and restored
	 * when it stops.
	 */
	private int mMaxPage = 15;
	private AlertDialog mAlertDialog;
	private DialogFragment mSaveDialogFragment;
	private ConstraintLayout mToolbar;
	private TextView mToolbarText;
	private PenPanel mPenPanel;
	/**
	 * Sticky colors in a fixed order; a color's position in this list is the group index that
	 * getStickyGroupIndex hands to the sticky layout code, so reordering it changes where new
	 * notes of each color land.
	 */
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
	/**
	 * Main-looper handler created in initHandler; it is static so other components can post
	 * numbered messages to the current activity, and handleMessage routes each number to the
	 * matching sync or duo-mode step.
	 */
	public static Handler mHandler;
	private View mExitButton;
	private View mHelpButton;
	private NfcAdapter mNfcAdapter;
	private BroadcastReceiver mMediaRecorderBroadcastReceiver;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mWriteTagFilters;
	private View mWallColorButton;
	/**
	 * Arming flag for NDEF tag intents: a TAG_DISCOVERED intent applies its pen color and disarms
	 * this, so a following NDEF_DISCOVERED intent is ignored until onPause arms it again.
	 */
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
	/**
	 * Every toolbar panel, walked by closeAll, closeAllToolbarPanel and isPanelVisible; a panel
	 * left out of this array is never closed by those loops.
	 */
	private ToolbarPanel[] mPanelArray;
	/**
	 * Buttons hidden as a group when this device joins duo mode as the guest and shown again when
	 * it leaves.
	 */
	private View[] mDuoModeToolBarViewArray;
	/**
	 * Drawing-tool buttons whose clickability follows the collaborate rules applied in
	 * setupDrawingToolByCollaborateMode.
	 */
	private View[] mDrawingToolButtonArray;
	/**
	 * Chooses what setCollaborateMode does: true creates a new room as host through inviteMode,
	 * false opens the join-room dialog.
	 */
	public boolean mIsInviteMode;
	/**
	 * Kept as fields so the stop-request broadcast and setupDuoModeState can dismiss the wait and
	 * request dialogs from outside the dialog callbacks.
	 */
	private AlertDialog mAcceptDuoModeDialog = null;
	private AlertDialog mRequestDuoModeDialog = null;
	private DiagramWidget mDiagramWidget;
	private DrawView mDrawView;
	private ActivityState mActivityState = ActivityState.UNDEFINED;
	/**
	 * Set by the static folder-picker helpers before the picker opens and read when
	 * onActivityResult receives request 1201, which decides between finishing the activity and
	 * starting a new board.
	 */
	private static boolean sIsViaCreateNewBoard;
	private static boolean sIsViaClose;
	/**
	 * Holds the 60-second thumbnail-sync failure timer started by syncDuoModeThumbnail; handler
	 * message 2071 cancels and clears it when the sync finishes in time.
	 */
	private Handler mSyncThumbnailHandler = null;
	/**
	 * Last SyncData received over RxBus; kept until switchPageAfterSyncEvent finishes, so page
	 * changes made in the meantime can load each page's synced contents through
	 * syncPageInsideData.
	 */
	private SyncData mSyncData;
	/**
	 * Equal to the 60000 ms delay syncDuoModeThumbnail waits before reporting a thumbnail sync as
	 * failed.
	 */
	private final static int THUMBNAIL_TRANS_TIMEOUT = 60 * 1000; // ms
	/**
	 * Touch-size averaging state, zeroed by resetTouchSize.
	 */
	private float mAverageValue = 0;
	private float mNumberOfAverage = 0;
	private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;
	/**
	 * A screen-capture intent parked because it arrived while the signed-in account differed from
	 * the last used one; resetDataIfUserChanged clears the board and then replays it.
	 */
	private Intent mCaptureIntent = null;
	private ThumbnailObserver mThumbnailObserver;
	/**
	 * Shared page and drawing state; static so static helpers such as getCurrentPage, clearRestore
	 * and addActionInPage can reach it, which also means each of them fails until onCreate assigns
	 * it.
	 */
	private static MainStateHolder sMainStateHolder;
	/**
	 * Root frame that hosts photo, sticky and selection-frame views on top of the draw view;
	 * static so getMainScreen can hand it out.
	 */
	private static FrameLayout sMainScreen;
	private String mFileDate;
	private static boolean sInForeground;
	/**
	 * Pending duo-mode timeout; each reply branch of mMainReceiver removes its callbacks and nulls
	 * it before arming the next step.
	 */
	public Handler mDuoModeConnectHandler;
	private SpeedDelegate mSpeedDelegate;
	private DrawEventClientListener mDrawEventClientListener;
	private DebouncingOnClickListener mDebouncingOnClickListener;
	/**
	 * Marks that a save was started from the save-before-switching prompt; handler message 3000
	 * checks it to continue into duo or collaborate mode once the save finishes, then empties it.
	 */
	private String mSavePDFAction;
	private TextView mMaxTouchSize;
	private TextView mMinTouchSize;
	private TextView mCurrentTouchSize;
	private TextView mAverageTouchSize;
	private LinearLayout mTouchSizeLayout;
	private PopupWindow mSmallQRWindow;
	/**
	 * Thumbnail listener that exists only during duo mode, registered in registerThumbnailListener
	 * and removed in unregisterThumbnailListener.
	 */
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

	/**
	 * JSON field names for draw-item, page and wallpaper payloads; the handler cases below read
	 * the same names as string literals, so a rename here does not reach them.
	 */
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

	/**
	 * Equals ten to the eighth, the exclusive bound inviteMode uses for its random room code,
	 * which keeps the code within eight digits.
	 */
	public static final int BOUND_1E8 = 1_00000000;

	public static final String STORAGE_USB = "usb";
	public static final String STORAGE_INTERNAL = "internal";
	/**
	 * Either dock-switch action makes mMainReceiver re-run onSizeChange after a short delay.
	 */
	public static final String ACTION_SWITCH_DOCK = "com.renvivex.osdocked.SWITCH_DOCK";

	public static final String TEXT_COLOR_BLACK = "Black";
	public static final String TEXT_COLOR_BLUE = "Blue";
	public static final String TEXT_COLOR_GREEN = "Green";
	public static final String TEXT_COLOR_RED = "Red";

	public static final String ACTION_SWITCH_DOCK_LANGO = "com.brarovex.action.DUAL_WINDOW_SIDE_CHANGE";

	/**
	 * Rebuilds the window rectangle SpeedDelegate uses, assuming a 3840 by 2160 panel with the
	 * window docked to one side. The width is the configuration's dp width times density, rounded
	 * by adding 0.5; e.g. 1920 dp at density 2.0 gives 3840.5, truncated to 3840. Runs on every
	 * global layout pass, on onStart and after dock-switch broadcasts.
	 */
	private void onSizeChange() {
		int screenWidthInPixel =
				(int) (getResources().getConfiguration().screenWidthDp *
						ScreenUtil.get().getDensity() + 0.5);
		int left[] = new int[2];
		sMainScreen.getLocationOnScreen(left);

		// window rect on a 3840x2160 panel, docked to the left or right side
		Rect newWinRect = new Rect();
		// The window counts as docked left when its left edge on screen is under 1280 px; e.g. a
		// 1920 px wide window starting at x = 1920 is docked right and gets the rectangle from
		// 1920 to 3840.
		boolean isLeftVisible = left[0] < 1280;
		if (isLeftVisible) {
			newWinRect.set(0, 0, screenWidthInPixel, 2160);
		} else {
			newWinRect.set(3840 - screenWidthInPixel, 0, 3840, 2160);
		}
		EzLog.d(TAG, "onSizeChange: " + newWinRect);
		mSpeedDelegate.setWindowRect(newWinRect);

		// Stores the main screen's offset inside its parent in ScreenUtil, so later reads there
		// see the position from this layout pass.
		ScreenUtil screenUtil = ScreenUtil.get();
		screenUtil.setMainScreenLeft(sMainScreen.getLeft());
		screenUtil.setMainScreenTop(sMainScreen.getTop());
	}

	/**
	 * One receiver for every action added in registerAllReceiver; intents without an action are
	 * dropped, and the branches run on the main thread because registerReceiver is called without
	 * a handler.
	 */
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
			// The dock action is matched case-insensitively before the switch; the 300 ms delay
			// lets onSizeChange measure the screen after the window has moved rather than while
			// the broadcast is handled.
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
					// Ignored unless the activity is started or resumed and the intent carries
					// extras.
					if (!isActivityAlive()) {
						return;
					}
					if (bundleExtras == null) {
						return;
					}
					// Mode 0 is pen mode (see mapStateModeString); in any other mode the pen panel
					// is opened first so the new color applies to pen drawing. A missing color id
					// arrives as -1.
					final int mode = sMainStateHolder.getMode();
					if (0 != mode) {
						clickPenPanel();
					}
					mPenPanel.changeActivePenColor(
							bundleExtras.getInt(BUNDLE_KEY_PEN_COLOR_ID, -1));
					break;

				// A peer asks to start duo mode: with unsaved work the user is asked first,
				// otherwise acceptance is broadcast at once.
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
					// Both duo dialogs are dismissed even when no message is attached; only a
					// non-null message re-enables the buttons, leaves active duo mode and, for the
					// version or multi-window reasons, explains why. Other reasons, such as a user
					// rejection or a timeout, only re-enable the buttons.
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
					// The extra goes through parseBoolean, so anything but the text true,
					// including a missing extra, leaves both buttons unclickable; host mode is
					// cleared in every case.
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
					// Selects the page whose index is the current page number minus the extra;
					// e.g. on page 4 an extra of 4 selects page 0, and a missing extra, read as 0,
					// reselects the current page.
					int pageIndex = getCurrentPage().getPageNumber() -
							intent.getIntExtra("show_first_page", 0);
					pageEvent("select", pageIndex);
					break;
				case "add_page_with_photo":
					// Thumbnails are synced before any page change. A new page with the first wall
					// color is inserted only when the current page has content, so a clean page
					// receives the photo directly.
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
					// This Message is built locally and never sent; getData lazily returns an
					// empty Bundle, so captureImage finds no width or height and keeps the photo's
					// default layout.
					Message msg = new Message();
					msg.obj = intent.getStringExtra("photo_path");
					captureImage(msg, false);
					break;
				case "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply":
					// The peer has opened the app: the open timeout is cancelled, the block-icon
					// message is sent with false, and this device's version goes out for checking,
					// with a fresh one-second timer waiting for the reply.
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
					// A missing or different version stops the request both locally and on the
					// peer with the version-mismatch reason, which the stop branch above turns
					// into the version dialog. A match continues as host: prompt to save first, or
					// send the request and wait for acceptance.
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
						// Host mode and the STARTED state are set right away, before the peer
						// accepts.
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
	/**
	 * Pages still waiting for their duo-mode thumbnail to be sent or saved; popupPage takes them
	 * from the front.
	 */
	private ArrayList<Page> mDuoModePageList = new ArrayList<>();

	/**
	 * Without an NFC adapter the fields stay null and onResume and onPause skip foreground
	 * dispatch because they check mNfcAdapter. Otherwise tag intents are routed back to this
	 * activity as single-top, so they arrive in onNewIntent instead of starting another instance.
	 */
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
		// Every button set up in registerButtonOnClickListener shares this one wrapper around
		// onClick, with a 500 ms debounce window.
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

	/**
	 * Adds a captured screen region as a photo. When the signed-in account differs from the last
	 * used one, the intent is parked in mCaptureIntent because resetDataIfUserChanged is about to
	 * wipe the board; it replays the intent afterwards.
	 */
	private void readScreenCaptureContent(Intent intent) {
		String account = AccountManager.getInstance().getAccount();
		if (!TextUtils.equals(SharedPreferencesHelper.getLastUsedAccount(),
				account)) {
			mCaptureIntent = intent;
			return;
		}

		// The file path and rectangle travel in a Message for captureImage, and the photo is
		// created locked only when no cloud session is connected. Posting to mHandler defers the
		// capture until the current main-thread work finishes; what is set to 1020 but
		// handleMessage is not involved on this path.
		Message msg = new Message();
		msg.what = 1020;
		msg.obj =
				intent.getStringExtra("screen-capture");
		msg.setData(intent.getBundleExtra("screen-rect"));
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
		// A TAG_DISCOVERED intent always applies the tag and disarms NDEF handling; an
		// NDEF_DISCOVERED intent applies it only while still armed.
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
		// Reads the tag's cached NDEF message and keeps the text of the first record that yields
		// non-empty text. Any failure, for example a tag without NDEF support where Ndef.get
		// returns null, or a record that cannot be read as text, lands in the catch and shows the
		// NFC error toast.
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
			// Pen mode and a hidden selection frame are applied before the color lookup, so they
			// take effect even when the tag names no known color.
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
		// Checks case-sensitive substrings in the order black, blue, red, green and returns the
		// first hit, so text containing both Blue and Black gives the black value. The results are
		// fixed color ints for selectPenColor; -1 means no keyword matched.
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
		// Gives this activity first claim on tag intents while it is in front; called only from
		// onResume when an adapter exists, with the filters built in initNFCdetect.
		EzLog.d(TAG, "enableForegroundDispatch");
		mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
				mWriteTagFilters, null);
	}

    @Subscribe(tags = {
            @com.hwangjr.rxbus.annotation.Tag("ifp_data")
    })
    public void getIFPDataEvent(IFPDataEvent ifpDataEvent) {
        EzLog.d(TAG, "Received RxBus IFPDataEventBus");
        final SyncData data = ifpDataEvent.getResult();
        if (data == null) {
            return;
        }
        mSyncData = data;
        // Each step only posts its block to the main thread and returns at once, so the order
        // comes from the main looper's queue: the page rebuild, then the collaborate settings,
        // then onComplete, which observeOn also delivers through the main thread.
        Completable syncPage = Completable.fromAction(() -> runOnUiThread(() -> {
            clearAll();
            sMainStateHolder.syncPageNumberAndWallpaper(data);
            sMainStateHolder.changePage(0);
        }));

        Completable setIsCollaborateMode = Completable.fromAction(() -> runOnUiThread(() -> {
            Config.DRAWING_CO_CREATION = data.getCollaborate(); // draw mode;
            setupDrawingToolByCollaborateMode(Config.DRAWING_CO_CREATION);

            EzLog.d(TAG, "DRAW_EVENT_COLLABORATE: DRAWING_CO_CREATION = " + Config.DRAWING_CO_CREATION + ", client mode = " + DrawEventClient.getInstance().isClientMode());
            // For a client, the second argument is true only when co-creation is on and the
            // current mode is 2, the select mode.
            if (DrawEventClient.getInstance().isClientMode()) {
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
                        // Runs after the blocks posted earlier, so the page count and wallpapers
                        // are already synced when the panel state, wallpaper selection and the
                        // current page's contents are applied.
                        EzLog.d(TAG, "sync page onComplete Thread Id : " + Thread.currentThread().getId() + " pageNumber : " + getCurrentPage().getPageNumber());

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

    @Subscribe(tags = {
            @com.hwangjr.rxbus.annotation.Tag("auto_switch_page")
    }, thread = EventThread.MAIN_THREAD)
    public void switchPageAfterSyncEvent(SwitchPageAfterSyncEvent switchPageAfterSyncEvent) {
        EzLog.d(TAG, "Received RxBus switchPageAfterSyncEvent");
        boolean isSwitchPage = switchPageAfterSyncEvent.isSwitchPages();
        EzLog.d(TAG, " switchPageAfterSyncEvent isSwitchPage :" + isSwitchPage + " currentPageNumber : " + switchPageAfterSyncEvent.getCurrentPageNumber());
        if (isSwitchPage) {
                mNextButton.performClick();
        } else {
            DrawEventClient.getInstance().setIsSyncFinish(true);
            pageEvent("select", mSyncData.getCurrentPageNumber());
            String toolState = mSyncData.getToolbarState();
            if (!TextUtils.isEmpty(toolState)) {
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

    private void disableForegroundDispatch() {
        EzLog.d(TAG, "disableForegroundDispatch");
        mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * Decodes an NFC Text record payload: bit 7 of the status byte (octal 0200) picks UTF-16 over
     * UTF-8, and its low six bits (octal 0077) give the language-code length. The text starts
     * after the status byte and the code; e.g. status 0x02 followed by e, n, H, i yields UTF-8,
     * length 2 and the text Hi. An empty payload throws before any decoding.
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

    @Override
    protected void attachBaseContext(Context base) {
        EzLog.d(TAG, "attachBaseContext...");
        super.attachBaseContext(base);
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
        // Without storage permission neither the cache reset nor the thumbnail observer happens,
        // which is why later code treats mThumbnailObserver as possibly null. The cache folder is
        // emptied only when the launch carries no screen capture.
        if (Utility.hasStorageAndAudioPermission(this)) {
            String cacheDir = ThumbnailUtil.getInstance().getCacheDirPath();
            if (intent.hasExtra("screen-capture")) {
                readScreenCaptureContent(intent);
            } else {
                Utility.deleteRecursive(new File(cacheDir));
                Utility.createFolderIfNotExist(cacheDir);
            }

            mThumbnailObserver = new ThumbnailObserver(cacheDir);
        }

        // Registered before anything can post, so ifp_data and auto_switch_page events reach this
        // instance; onDestroy unregisters it.
        RxBus.getInstance().register(this);
        getPermission(this);
        mSpeedDelegate = SpeedDelegate.getInstance();
        sInForeground = true;
        sMainScreen = findViewById(R.id.main_screen);
        mDrawView = findViewById(R.id.draw);
        mToolbar = findViewById(R.id.toolbar_layout);
        // onSizeChange then runs on every layout pass of the main screen, keeping the
        // SpeedDelegate window rectangle current.
        sMainScreen.getViewTreeObserver().addOnGlobalLayoutListener(this::onSizeChange);
        registerAllReceiver();
        initMainScreen();
        initDebouncingOnClickListener();
        registerButtonOnClickListener();

        sMainStateHolder = new MainStateHolder(this, mDrawView, mDiagramWidget);

        setScreenSize(true);
        Configuration configuration = getResources().getConfiguration();
        // Calling the configuration handler here applies locale, ScreenUtil sizes, toolbar
        // constraints and button visibility for the starting orientation.
        onConfigurationChanged(configuration);
        mSelectView = new PhotoView(this);
        sMainScreen.addView(mSelectView.getView());
        initNFCdetect();
        // Handles a launch caused by an NFC tag the same way as a later tag intent.
        readNFCcontent(intent);
        checkOtaUpdate();
        initStickyColorSet(this);
        initialTouchSizeView();
        PeerDeviceManager.getInstance().initialize(this);

        mActivityState = ActivityState.STARTED;
        // Only the touch-size preference toggles the debug layout; changes to other keys return at
        // once.
        mSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            if (!key.equals("show_touch_size")) {
                return;
            }
            setTouchSizeLayoutEnabled(sharedPreferences.getBoolean(key, false));
        };
        SharedPreferencesHelper.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);


        // The cloud whiteboard opens by itself at launch when both the stored setting and the
        // device allow it.
        if (SharedPreferencesHelper.getBootCloudWhiteboard() && DeviceUtil.getInstance().isOpenCloudWhiteboard()) {
            openCloudWhiteboard();
        }

        if (DeviceUtil.getInstance().isSupportRemoteControl()) {
            findViewById(R.id.toolbar_help_button).setVisibility(View.VISIBLE);
        }

        checkForDuoModeMessage(intent);

        // Screens that are not 16:9 get an explicit main-screen size.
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
                // Page up is ignored on the first page.
                if (getCurrentPage().getPageNumber() > 0) {
                    previousPage();
                }
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                // Page down only acts below the last allowed index; e.g. with a limit of 15 it
                // works up to page 13, and nextPage adds a page when the current one is the last.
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
        // Sets the window background and writes the size ScreenUtil computes for non-16:9 panels
        // into the main screen's existing layout params object.
        getWindow().setBackgroundDrawableResource(R.color.screen_background);
        ViewGroup.LayoutParams layoutParams = sMainScreen.getLayoutParams();
        layoutParams.height = ScreenUtil.get().mainScreenHeight();
        layoutParams.width = ScreenUtil.get().mainScreenWidth();
    }

    private void resetDataIfUserChanged() {
        // The current account is stored as last used before the comparison, so only the first call
        // after a switch sees a difference. On a switch, any collaboration is finished, the board
        // is cleared, and a parked screen-capture intent is replayed; that replay now passes the
        // account check.
        AccountManager accountManager = AccountManager.getInstance();
        String currentAccount = accountManager.getAccount();
        EzLog.d(TAG, "Account: " + currentAccount + ", " + "start using EZWrite");
        String lastUsedAccount = SharedPreferencesHelper.getLastUsedAccount();
        SharedPreferencesHelper.setLastUsedAccount(currentAccount);
        if (TextUtils.equals(lastUsedAccount, currentAccount)) {
            return;
        }

        if (DrawEventClient.getInstance().isConnected()) {
            if (mPermissionPanel != null) {
                mPermissionPanel.finishCollaborate();
            }
        }
        clearWhiteBoard();

        if (mCaptureIntent == null) {
            return;
        }
        readScreenCaptureContent(mCaptureIntent);
        mCaptureIntent = null;
    }

    @Override
    protected void onResume() {
        // NFC dispatch is enabled only when an adapter exists, and the record button icon follows
        // whether RecorderService is running, since recording may have stopped while the activity
        // was hidden.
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
            mNDEFDetectTag = true;
        }

        mActivityState = ActivityState.PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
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
        if (Utility.hasStorageAndAudioPermission(this)) {
            Utility.deleteRecursive(new File(Config.CACHE_PATH));
            Utility.deleteRecursive(new File(Config.TEMP_PATH));
            Utility.deleteRecursive(getFilesDir());
        }

        disconnectCloudWhiteboard();
        PeerDeviceManager.getInstance().unbindService();

        mActivityState = ActivityState.DESTROYED;
        SharedPreferencesHelper.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    @Override
    public void onBackPressed() {
        if (DuoModeService.isInDualMode()) {
            DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_EXIT);
            saveDuoModeView();
            return;
        }
        boolean needSave = sMainStateHolder.checkSaveBeforeExit();

        if (needSave) {
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            changeToPenMode();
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
        // Sticky sizes derive from ScreenUtil, which is first set just above (onCreate's earlier
        // initialize saw a zero-sized screen and made 0x0 notes).
        StickyUtil.get().initialize(this);

        if (sMainStateHolder != null) {
            sMainStateHolder.onRotateChanged(getWindowManager().getDefaultDisplay().getRotation());
            EzLog.d(TAG, "onConfigurationChanged(): post setWallpaper");
            mDrawView.postDelayed(() -> setWallpaper(getCurrentPage().getCurrentWallpaper(), false, false), 400);
        }

        // Reloading the toolbar constraints from its layout resource picks up the variant for the
        // new configuration.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.load(this, R.layout.main_screen_toolbar);
        constraintSet.applyTo(mToolbar);

        // The permission button's clickability mirrors the cloud connection here, and
        // isCloudWhiteboard reads exactly this flag.
        Utility.setButtonClickableState(mPermissionButton, DrawEventClient.getInstance().isConnected());

        // The move button only matters when the board is scaled beyond the screen, so it is hidden
        // at scale 1.
        mMoveButton.setVisibility(ScreenUtil.get().scale() == 1 ? View.INVISIBLE : View.VISIBLE);

        // Portrait counts as unsupported for duo and cloud sessions, which controlAlertDialog
        // handles.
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
        // The duo icon shows only when duo mode is available, no cloud session is connected and
        // the screen is landscape; collaborate and permission buttons hide during duo mode or in
        // portrait.
        boolean canUseDuoMode = Utility.canUseDuoMode();
        setDuoModeIcon(canUseDuoMode && !DrawEventClient.getInstance().isConnected() && !isPortrait);

        int visible = View.VISIBLE;
        if (PeerDeviceManager.getInstance().duoMode() || isPortrait) {
            visible = View.GONE;
        }
        mCollaborateButton.setVisibility(visible);
        mPermissionButton.setVisibility(visible);

        mToolbar.findViewById(R.id.tools_post).setVisibility(isPortrait ? View.GONE : View.VISIBLE);
    }

    private void controlAlertDialog(boolean isPortraitModeOrMultiWindowsMode) {
        // Acts only in duo mode or a cloud session. Any earlier warning is dismissed; with a true
        // argument a new one offers to stop duo mode without saving or to disconnect the cloud,
        // and declining replaces it with a non-cancelable rotate notice.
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
        // Six colors in the order that fixes their group index, yellow 0 through purple 5.
        mStickyColors = new ArrayList<>();
        mStickyColors.add(ContextCompat.getColor(context, R.color.yellow_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.orange_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.green_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.blue_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.pink_sticky));
        mStickyColors.add(ContextCompat.getColor(context, R.color.purple_sticky));
    }

    private void checkOtaUpdate() {
        // Recomputes the stored update flag from version codes instead of trusting it: e.g.
        // installed 120 against last checked 121 gives true, equal codes give false. A leftover
        // downloaded update file is deleted whether or not an update is pending. If the package
        // lookup fails, nothing is changed.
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
            hasUpdate = (latestVersionCode > versionCode);
            // update has new version
            SharedPreferencesHelper.setOtaNewUpdate(hasUpdate);
            updateOtaIndicator(hasUpdate);

            // remove a previously downloaded update file
            File otaUpdateFile = Utility.getOtaUpdateFile();
            if (otaUpdateFile.exists()) {
                otaUpdateFile.delete();
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            EzLog.e(TAG, "NameNotFoundException", e);
        }
    }

    private void getPermission(final AppCompatActivity activity) {
        // Request code 1100 is answered in onRequestPermissionsResult, which then asks for the
        // overlay permission.
        if(!Utility.hasStorageAndAudioPermission(activity)) {
            Utility.requestStorageAndAudioPermission(activity, 1100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DrawEventClient.getInstance().isClientMode() && !Config.DRAWING_CO_CREATION) {
            return false;
        }

        MotionEvent ev2 = MotionEvent.obtain(ev);
        //get MotionEvent
        sMainStateHolder.onTouchEvent(ev2);
        updateTouchInfo(ev2);
        return true;
    }

    /**
     * Central click handler for the debounced toolbar buttons, chosen by view id; it returns Unit
     * because it is passed as a function reference to DebouncingOnClickListener.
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
            // Undo and redo close popups first, change the current page's action stack, redraw
            // everything, and hide the selection frame, since the selected item may no longer be
            // where the frame shows it.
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
            // Recording needs the overlay permission; without it the request screen opens and the
            // click ends there.
            if (!Utility.canDrawOverlays(this)) {
                Utility.requestDrawOverlayPermission(this);
                return Unit.INSTANCE;
            }

            clickRecordingButton();
            bundle.putString("action", "screen_recording");
            FA.logEvent("main_tool", bundle);

        } else if (i == R.id.toolbar_duo_mode) {
            // Starting duo mode disables both mode buttons until a reply, timeout or rejection
            // re-enables them; stopping leaves them as they are.
            if (!DuoModeService.isInDualMode()) {
                Utility.setButtonClickableState(mCollaborateButton, false);
                Utility.setButtonClickableState(mDuoModeButton, false);
            }
            setupDuoMode();
        } else if (i == R.id.toolbar_permission) {
            clickPanel(mPermissionPanel);
        } else if (i == R.id.toolbar_invite) {
            // Outside a cloud session the collaborate panel opens; once connected, the same button
            // shows the class QR code.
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
            // In duo mode Save sends code 2073, the number this activity's handler answers by
            // recording CLICK_STOP, and then stops duo mode with a thumbnail save.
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
            // Unsaved work goes through the new-board dialog with fresh thumbnails; a clean board
            // is cleared at once.
            if (sMainStateHolder.checkSaveBeforeExit()) {
                ThumbnailUtil.getInstance().forceThumbnailSync(this);
                changeToPenMode();
                setFrameVisibility(View.INVISIBLE);

                new MainDialog(this, mThumbnailObserver).createNewBoard(getPageList());
            } else {
                createNewBoard();
            }
        } else if (i == R.id.toolbar_preview) {
            // Code 2080 is the number this activity's handler answers with a forced thumbnail
            // sync; the page panel then opens on up-to-date thumbnails.
            DataSender.getInstance().sendDrawingObject(2080);
            ThumbnailUtil.getInstance().forceThumbnailSync(this);
            setFrameVisibility(View.INVISIBLE);
            closePanel(mPagePanel);
            mPagePanel.onClick();
        } else if (i == R.id.toolbar_prepage) {
            // The button is disabled while thumbnails sync, so a second press cannot start another
            // page change meanwhile.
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
            // On the last page Next adds a page while the count is under mMaxPage; e.g. at 15 of
            // 15 it only shows the limit toast. Elsewhere it moves forward and, during a sync,
            // loads that page's data from mSyncData.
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
            // Help dialog: the leading space of the second message is replaced by a pen icon sized
            // to the line height, so the icon appears before the colon and text.
            View dialog = View.inflate(this, R.layout.dialog_layout, null);

            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.dialog_help_title));
            ((TextView) dialog.findViewById(R.id.dialog_message1)).setText(getResources().getString(R.string.dialog_help_message1));

            // +++ Message 2
            TextView message2 = dialog.findViewById(R.id.dialog_message2);
            Drawable d = getResources().getDrawable(R.drawable.ic_pen);
            d.setBounds(0, 0, message2.getLineHeight(), message2.getLineHeight());
            ImageSpan span = new ImageSpan(d);
            SpannableString spannable = new SpannableString(" : " + getResources().getString(R.string.dialog_help_message2));
            spannable.setSpan(span, 0, 1, 0);
            message2.setText(spannable);
            // --- Message 2

            AlertDialog imgDialog = DialogUtil.showImageDialog(this, null, dialog);

            dialog.findViewById(R.id.dialog_ok_btn).setOnClickListener((v) -> imgDialog.dismiss());
        } else if (i == R.id.toolbar_setting_button) {
            // The selection frame is hidden before the settings dialog opens.
            setFrameVisibility(View.INVISIBLE);
            SettingsDialogFragment.show(this);
        }
        return Unit.INSTANCE;
    }

    private void clickClearPanel() {
        // Eraser and pen modes close every other panel, switch item selection off and raise the
        // draw view above photos and stickies so strokes stay on top.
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
        // Select mode raises the page objects above the draw view; dragging is allowed unless this
        // device is a collaborate client without co-creation.
        EzLog.d(TAG, "clickSelectPanel()");
        clickPanel(mSelectPanel);
        getCurrentPage().bringObjectToFront();

        boolean isCanDrag = !DrawEventClient.getInstance().isClientMode() || Config.DRAWING_CO_CREATION;
        setPageObjectSelect(false, isCanDrag, false);
    }

    private void clickMovePanel() {
        // Move mode closes other panels and switches item selection off without reordering views.
        EzLog.d(TAG, "clickMovePanel()");
        clickPanel(mMovePanel);
        setPageObjectSelect(false, false, false);
    }

    private void clickRecordingButton() {
        // A running recorder is stopped through a foreground-service intent behind a wait dialog.
        // Otherwise, after the free-space check, screen-capture permission is requested with code
        // 110, and onActivityResult starts the recorder with the returned data.
        if (Utility.isServiceRunning(this, RecorderService.class)) {
            EzLog.d(TAG, "stop recording");
            mRecordingButton.setImageResource(R.drawable.ic_recording_start);

            Intent recorderService = new Intent(this, RecorderService.class);
            recorderService.setAction("action_stop_recording");
            WaitDialog.show(this);

            ContextCompat.startForegroundService(this, recorderService);
        } else {
            if (Utility.showSpaceNotEnoughDialog(this)) {
                return;
            }

            EzLog.d(TAG, "start recording...");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            if (mediaProjectionManager != null) {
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
        // Offline, only the internet notice appears. With unsaved work, thumbnails are synced and
        // the save prompt decides; otherwise duo or collaborate setup starts depending on whether
        // the peer manager reports duo mode.
        boolean isConnectedToInternet = Utility.isConnectToInternet(this);

        if (!isConnectedToInternet) {
            new MainDialog(this).checkInternet();
            return;
        }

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
        // Non-cancelable three-way choice: save through the page picker, switch without saving, or
        // cancel, which stops duo mode or drops the cloud connection.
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
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void inviteMode() {
        // Creates a room as host only when no cloud session is active. The room code is a random
        // number below 100000000 padded to eight digits, e.g. 4321 becomes 00004321.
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
        // Goes through runOnUiThread so the dialog is shown on the main thread whatever thread
        // calls this.
        runOnUiThread(() -> JoinRoomDialogFragment.show(MainScreenActivity.this, mDrawEventClientListener));
    }

    private void showSelectPageDialog(DialogCallback callback) {
        // The page picker is added to the back stack; a previous fragment reference is dropped,
        // not dismissed, before the new one is shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);

        if (mSaveDialogFragment != null) {
            mSaveDialogFragment = null;
        }

        mSaveDialogFragment = SavePageDialogFragment.newFragment(getPageList(), mThumbnailObserver).setCallBack(callback);
        mSaveDialogFragment.show(fragmentTransaction, "dialog");
    }

    private DialogCallback getDialogFragmentCallback() {
        // Cancelling stops duo mode if it is active. An item click picks one of two save paths,
        // then dismisses the picker; the regular save sets mSavePDFAction so handler message 3000
        // can finish the mode switch, while the AMS save switches mode in its own observer.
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
                if (TextUtils.isEmpty(targetPage) && TextUtils.isEmpty(extraData)) {
                    return;
                }

                switch (targetPage) {
                    case "benq_fragment_dialog_save":
                        savePage(extraData);
                        mSavePDFAction = "benq_fragment_dialog_save";
                        break;
                    case "benq_fragment_dialog_savePageForAms":
                        savePageForAms(extraData);
                        break;
                    default:
                        break;
                }

                if (mSaveDialogFragment != null) {
                    mSaveDialogFragment.dismiss();
                    mSaveDialogFragment = null;
                }
            }
        };
    }

    private void setCollaborateMode() {
        // Resets the board for a cloud session: clears pages, restores the 15-page limit,
        // reinitializes sticky sizes, hides the move and duo buttons, resizes, and shows the last
        // successfully uploaded wallpaper. A fresh client listener is built before hosting or
        // joining, chosen by mIsInviteMode.
        clearWhiteBoard();

        mMaxPage = 15;

        StickyUtil.get().initialize(this);

        mMoveButton.setVisibility(View.INVISIBLE);

        setDuoModeIcon(false);
        setScreenSize(false);

        mWallcolorPanel.selectWallpaper(getCurrentPage().getSuccessWallpaper(), false);

        mDrawEventClientListener = initDrawEventClientCallback();

        if (mIsInviteMode) {
            inviteMode();
        } else {
            showJoinRoomFragment();
        }
    }

    private void setDuoMode() {
        // Duo-mode layout: a 5-page limit, the move button shown, collaborate and permission
        // buttons hidden.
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
        // Rotations 0 and 2 are landscape and give 3840 by 2160, odd rotations give 2160 by 3840;
        // e.g. ROTATION_90 is 1, so portrait sizes are used. The onCreate call initializes the
        // holder, later calls resize it.
        int screenWidth, screenHeight;
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        if (rotation % 2 == 0) {
            screenHeight = 2160;
            screenWidth = 3840;
        } else {
            screenHeight = 3840;
            screenWidth = 2160;
        }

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

                if (fileType.equals("benq_fragment_dialog_png_type")) {
                    selectFolder(MainScreenActivity.this, savedFolderPath, false);
                }
                setCollaborateMode();
            }
        };

        String type;
        Bundle bundle = new Bundle();
        if (fileType.equals("benq_fragment_dialog_pdf_type")) {
            new StoreCenter(this, getPageList(), savedFolderPath).savePdf(false, observer);
            type = "pdf";
        } else {
            new StoreCenter(this, Utility.getSelectedPages(getPageList()), savedFolderPath).savePng(false, observer);
            type = "image";
        }
        bundle.putString("type", type);
        bundle.putInt("size", Utility.getSelectedPages(getPageList()).size());
        FA.logEvent("save", bundle);
    }

    private void savePage(String fileType) {
        // Saves into the current account's folder; an unrecognized type saves nothing and is
        // recorded as unknown.
        String type;
        String savedFolderPath = AccountManager.getInstance().getCurrentAccountPath();

        Bundle bundle = new Bundle();
        if (fileType.equals("benq_fragment_dialog_png_type")) {
            savePageAsPng(savedFolderPath);
            type = "image";
        } else if (fileType.equals("benq_fragment_dialog_pdf_type")) {
            savePageAsPdf(savedFolderPath);
            type = "pdf";
        } else {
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

    public void onPagePanelClick(View v) {
        mPagePanel.manage(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the storage and audio request each result is logged, and the overlay permission is
        // requested whether or not they were granted.
        switch (requestCode) {
            case 1100:
                for (int i = 0; i < grantResults.length; i++) {
                    EzLog.d(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
                }
                Utility.requestDrawOverlayPermission(this);
                break;
            default:
                break;
        }
    }

    public void onWallColorClick(View v) {
        // Each picture button passes its mipmap resource string to parseWallpaperResource. The add
        // button starts an image picker and falls through to type 1 with null content; the picked
        // image is applied later by chooseWallcolorImage. The page changes only when newWallpaper
        // returns non-null.
        Page currrentPage = getCurrentPage();
        // 1 = plain color, 2 = built-in background picture
        int type = 2;
        String content = null;
        Uri uri = Uri.EMPTY;
        switch (v.getId()) {
            case R.id.wallcolor_color1:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor1);
                break;
            case R.id.wallcolor_color2:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor2);
                break;
            case R.id.wallcolor_color3:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor3);
                break;
            case R.id.wallcolor_color4:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor4);
                break;
            case R.id.wallcolor_color5:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor5);
                break;
            case R.id.wallcolor_color6:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor6);
                break;
            case R.id.wallcolor_soccer:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_soccer));
                break;
            case R.id.wallcolor_football:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_football));
                break;
            case R.id.wallcolor_basketball:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_basketball));
                break;
            case R.id.wallcolor_baseball:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_baseball));
                break;
            case R.id.wallcolor_english:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_english));
                break;
            case R.id.wallcolor_music:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_music));
                break;
            case R.id.wallcolor_square:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_square));
                break;
            case R.id.wallcolor_geometry:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_geometry));
                break;
            case R.id.wallcolor_fivecircle:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_fivecircle));
                break;
            case R.id.wallcolor_pyramid:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_pyramid));
                break;
            case R.id.wallcolor_mindmap:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_mindmap));
                break;
            case R.id.wallcolor_fishbone:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_fishbone));
                break;
            case R.id.wallcolor_list:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_list));
                break;
            case R.id.wallcolor_coordinate:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_coordinate));
                break;
            case R.id.wallcolor_business:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_business));
                break;
            case R.id.wallcolor_add:
                // 106 / 1203: the picked image is handled in onActivityResult
                if (Config.AMS_FILE_BROWSER) {
                    startActivityForResult(Utility.getImageIntentWithAMS(), 106);
                } else {
                    startActivityForResult(Utility.getImageIntent(), 1203);
                }

                Bundle bundle = new Bundle();
                bundle.putString("add_image", "");
                FA.logEvent("background", bundle);
                // falls through
            default:
                type = 1;
                content = null;
                break;
        }
        // The uri passed to setWallpaper here is always Uri.EMPTY; only chooseWallcolorImage
        // supplies a real one.
        WallpaperInfo wallpaper = WallpaperInfo.newWallpaper(type, content);
        if (wallpaper != null) {
            currrentPage.setWallpaper(type, content, uri);
            mWallcolorPanel.selectWallpaper(wallpaper, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1202:
                    chooseImage(data);
                    FA.logEvent("import");
                    break;
                case 1203:
                    chooseWallcolorImage(data);
                    break;
                case 106: {
                    chooseWallcolorImage(data);
                    break;
                }
                case 107:
                    chooseDoc(data);
                    break;
                case 1201: {
                    // After a folder pick the static flags decide: a pick started for closing
                    // finishes the activity, a pick started for a new board clears the board.
                    if (sIsViaClose) {
                        sIsViaClose = false;
                        finish();
                    } else if (sIsViaCreateNewBoard) {
                        createNewBoard();
                    }
                    break;
                }
                case 110: {
                    // screen capture permission granted: start the recorder
                    Intent service = new Intent(this, RecorderService.class);
                    service.setAction("action_start_recording");
                    service.putExtra("recorder_intent_data", data);
                    service.putExtra("recorder_intent_result", resultCode);
                    ContextCompat.startForegroundService(this, service);
                    WaitDialog.show(this);
                    mRecordingButton.setImageResource(R.drawable.ic_recording_stop);
                    break;
                }
                default:
                    break;
            }
        } else {

            switch (requestCode) {
                case 1202:
                case 107:
                    mImportPanel.closeAll();
                    break;
                case 110:
                    if (resultCode != Activity.RESULT_CANCELED) {
                        Utility.showCenterToast(this, R.string.toast_start_recording_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void chooseImage(Intent data) {
        // Adds a picked picture to the current page after checking that its type is supported and
        // its size is within 5 * 1024 * 1024 = 5242880 bytes; the folder is remembered for the
        // next picker. NullPointerException shows the format toast, other exceptions the generic
        // one, and any other Throwable, such as running out of memory while decoding, the size
        // toast.
        if (data != null) {
            try {
                Uri uri = data.getData();
                EzLog.d(TAG, "chooseImage(): uri = " + uri);
                String filePath = FileUtil.getUriRealPath(this, uri);

                EzLog.d(TAG, "chooseImage(): FileUtil.getUriRealPath() = " + filePath);

                String mimeType = FileUtil.getMimeType(filePath);
                EzLog.d(TAG, "chooseImage(): mimeType = " + mimeType);

                if (FileUtil.isSupportedImageType(mimeType)) {
                    if (!FileUtil.isAllowedFileSize(filePath, 5 * 1024 * 1024)) {
                        Utility.showToast(this, R.string.toast_image_size_overload);
                        return;
                    }
                } else {
                    Utility.showToast(this, R.string.toast_image_unsupported_format);
                    return;
                }

                Config.FILE_BROWSER_PATH = new File(filePath).getParent();
                // The redo history is cleared before the new item arrives.
                clearRestore();
                setPageObjectSelect(false, true, false);

                // make the newly added item selectable
                if (getMode() != 2) {
                    getCurrentPage().bringObjectToFront();
                    changeToSelectMode();
                }

                // The view starts selected only without a cloud session; in duo mode the
                // URL-decoded path is sent to the peer.
                final PhotoView photo = new PhotoView(this, sMainScreen, new File(filePath), getCurrentPage().getPageNumber());
                photo.isSelect(DrawEventClient.getInstance().isConnected() ? false : true, false);
                sMainScreen.addView(photo.getView());

                handleDualMode(URLDecoder.decode(filePath, "UTF-8"), photo);
                // Connected: the view is shown at once but recorded in the page only after the
                // upload succeeds. The create event carries a centred position as a screen
                // fraction; e.g. a 1000 px wide photo on a 3840 px screen is offset (3840 - 1000)
                // >> 1 = 1420, sent as about 0.37. A failure at either step removes the view.
                if (DrawEventClient.getInstance().isConnected()) {
                    OnUploadFileListener fileUploadCallback = new OnUploadFileListener() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            EzLog.d(TAG, "imageUpload: succeeded, downloadUrl = " + downloadUrl);
                            photo.setUrl(downloadUrl);

                            FrameLayout.LayoutParams photoView = photo.getLayoutParams();
                            float offsetX = (ScreenUtil.get().width() - photoView.width);
                            offsetX = (float) ((int) offsetX >> 1);
                            float offsetY = (ScreenUtil.get().height() - photoView.height);
                            offsetY = (float) ((int) offsetY >> 1);
                            photo.sendImageDrawingEvent("create", offsetX / ScreenUtil.get().width(), offsetY / ScreenUtil.get().height(),
                                    (float) photoView.width / ScreenUtil.get().width(), (float) photoView.height / ScreenUtil.get().height(), false);
                            addActionInPage(new PageAction(10, photo.getId()));
                            addDrawItemViewInPage(photo);
                        }

                        @Override
                        public void onFailure() {
                            sMainScreen.removeView(photo.getView());
                            Utility.showToast(MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                        }
                    };

                    // Step one returns JSON with download_url and upload_url; step two uploads the
                    // file through FileUploadTask. A JSON error is only logged.
                    OnUrlRequestListener urlRequestCallback = new OnUrlRequestListener() {
                        @Override
                        public void onSuccess(String filePath, String response) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String downloadUrl = jsonObject.getString("download_url");
                                String uploadUrl = jsonObject.getString("upload_url");
                                EzLog.d(TAG, "fileUpload::generateUrl, downloadUrl = " + downloadUrl +
                                        ", uploadUrl = " + uploadUrl);
                                new FileUploadTask(new WeakReference<>(MainScreenActivity.this), fileUploadCallback)
                                        .execute(filePath, downloadUrl, uploadUrl);
                            } catch (JSONException e) {
                                EzLog.e(TAG, "fileUpload::generateUrl exception", e);
                            }
                        }

                        @Override
                        public void onFailure() {
                            sMainScreen.removeView(photo.getView());
                            Utility.showToast(MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                        }
                    };
                    uploadFile(mimeType, filePath, urlRequestCallback);
                } else {
                    // Without a session the photo is recorded at once, with an action so it can be
                    // undone.
                    addActionInPage(new PageAction(10, photo.getId()));
                    addDrawItemViewInPage(photo);
                }


            } catch (NullPointerException e) {
                EzLog.e(TAG, "NullPointerException", e);
                Utility.showToast(this, R.string.toast_image_unsupported_format);
            } catch (Exception e) {
                EzLog.e(TAG, "Exception", e);
                Utility.showToast(this, R.string.toast_unknown_error);
            } catch (Throwable e) {
                EzLog.e(TAG, "OutOfMemoryError", null);
                Utility.showToast(this, R.string.toast_image_size_overload);
            }
        }
    }

    private void chooseWallcolorImage(Intent data) {
        // Same type and size checks as chooseImage, then a type 3 wallpaper is built from the
        // picked uri. Without a cloud session it is applied straight to the page; connected, it
        // becomes the pending current wallpaper, any previous upload work id is cleared, and
        // uploadWallpaper shares it.
        if (data == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            if (uri == null) {
                Utility.showToast(this, R.string.toast_image_unsupported_format);
                return;
            }
            String filePath = FileUtil.getUriRealPath(this, uri);
            EzLog.d(TAG, "chooseWallcolorImage(): FileUtil.getUriRealPath() = " + filePath);

            String mimeType = FileUtil.getMimeType(filePath);
            EzLog.d(TAG, "chooseWallcolorImage(): mimeType = " + mimeType);
            if (FileUtil.isSupportedImageType(mimeType)) {
                if (!FileUtil.isAllowedFileSize(filePath, 5 * 1024 * 1024)) {
                    Utility.showToast(this, R.string.toast_image_size_overload);
                    return;
                }
            } else {
                Utility.showToast(this, R.string.toast_image_unsupported_format);
                return;
            }

            Config.FILE_BROWSER_PATH = new File(filePath).getParent();
            // 3 = user image wallpaper
            WallpaperInfo wallpaper = WallpaperInfo.newWallpaper(3, null,
                    uri);
            if (wallpaper == null) {
                return;
            }

            Page currentPage = getCurrentPage();
            EzLog.d(TAG, "chooseWallcolorImage(): pageId = " + currentPage.getId());

            if (!DrawEventClient.getInstance().isConnected()) {
                currentPage.setWallpaper(wallpaper.getType(), wallpaper.getContent(),
                        wallpaper.getUri());
                mWallcolorPanel.selectWallpaper(wallpaper, false);
                return;
            }

            currentPage.setCurrentWallpaper(wallpaper.getType(), wallpaper.getContent(),
                    wallpaper.getUri());
            mWallcolorPanel.selectWallpaper(wallpaper, false);
            if (currentPage.getCurrentWallpaperUploadWorkId() != null) {
                currentPage.setCurrentWallpaperUploadWorkId(null);
            }
            uploadWallpaper(mimeType, filePath, currentPage);
        } catch (NullPointerException e) {
            EzLog.e(TAG, "NullPointerException", e);
            Utility.showToast(this, R.string.toast_image_unsupported_format);
        } catch (Exception e) {
            EzLog.e(TAG, "Exception", e);
            Utility.showToast(this, R.string.toast_image_size_overload);
        } catch (Throwable e) {
            EzLog.e(TAG, "Throwable", null);
            Utility.showToast(this, R.string.toast_image_size_overload);
        }
    }

    private void uploadWallpaper(final String mimeType, final String filePath,
                                 final Page page) {
        OnUrlRequestListener urlRequestCallback = new OnUrlRequestListener() {
            @Override
            public void onSuccess(String path, String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    final String downloadUrl = jsonObject.getString("download_url");
                    String uploadUrl = jsonObject.getString("upload_url");
                    EzLog.d(TAG, "fileUpload::generateUrl, downloadUrl = " + downloadUrl + ", uploadUrl = " + uploadUrl);
                    FileUploadTask fileUploadTask = new FileUploadTask(new WeakReference<>(MainScreenActivity.this),
                            new OnUploadFileListener() {
                                @Override
                                public void onSuccess(String downloadUrl) {
                                    EzLog.d(TAG, "wallpaperUpload: succeeded, downloadUrl = " + downloadUrl);
                                    page.setSuccessWallpaper(3, downloadUrl, Uri.parse(filePath));
                                    DrawEventClient.getInstance().sendWallpaper(downloadUrl);
                                }

                                @Override
                                public void onFailure() {
                                    EzLog.d(TAG, "wallpaperUpload: failed");
                                    showWallpaperUploadFailureDialog(mimeType, filePath, page);
                                }
                            });
                    fileUploadTask.execute(path, downloadUrl, uploadUrl);
                } catch (JSONException e) {
                    EzLog.e(TAG, "fileUpload::generateUrl exception", e);
                }
            }

            @Override
            public void onFailure() {
                EzLog.d(TAG, "wallpaperUpload: failed");
                showWallpaperUploadFailureDialog(mimeType, filePath, page);
            }
        };

        new FileUrlRequestTask(new WeakReference<Context>(this), urlRequestCallback).
                execute(filePath, mimeType);
    }

    private void showWallpaperUploadFailureDialog(final String mimeType, final String filePath,
                                                  final Page page) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Upload wallpaper failed. Try again?").setTitle("Error").setPositiveButton(
                android.R.string.ok, (dialog, which) -> uploadWallpaper(mimeType, filePath, page))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            page.resetWallpaperToLastSuccess();
                            if (getCurrentPage().getPageNumber() == page.getPageNumber()) {
                                WallpaperInfo wallpaperInfo = page.getCurrentWallpaper();
                                mWallcolorPanel.selectWallpaper(wallpaperInfo, false);
                                Utility.showToast(this, "Fail to upload wallpaper of page "
                                        + page.getPageNumber());
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void uploadFile(final String mimeType, final String filePath, final OnUrlRequestListener urlRequestCallback) {
        // Runs only the URL request; the listener has to start the upload itself.
        new FileUrlRequestTask(new WeakReference<Context>(this), urlRequestCallback).
                execute(filePath, mimeType);
    }

    private void chooseDoc(Intent data) {
        // Tells the importer how many pages it may add: the limit minus the existing pages, where
        // a clean current page does not count because imported pages can replace it. E.g. limit 15
        // with 3 pages and a clean current page gives 15 - 2 = 13; more pages than the limit gives
        // 0.
        Uri uri = data.getData();
        EzLog.d(TAG, "INTENT_CHOOSE_DOC uri = " + uri);
        String docPath = FileUtil.getUriRealPath(this, uri);
        Config.FILE_BROWSER_PATH = new File(docPath).getParent();
        EzLog.d(TAG, "INTENT_CHOOSE_DOC docPath = " + docPath);
        // a clean current page can be replaced by the imported pages
        int limitOpenPageCount = mMaxPage;
        limitOpenPageCount -= (getPageList().size() - (getCurrentPage().isClean() ? 1 : 0));
        if (getPageList().size() > mMaxPage)
            limitOpenPageCount = 0;
        Intent intent = new Intent(this, ExportPngActivity.class);
        intent.putExtra("doc_path", docPath);
        intent.putExtra("limit_page", limitOpenPageCount);
        startActivity(intent);
    }

    private void initHandler() {
        // Dispatches numbered messages from collaboration, peer and save components on the main
        // thread; msg.obj holds a JSONObject, String, Boolean or Integer depending on the number.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Item messages go to syncItem with type 0 for photos and 1 for stickies; type
                    // 2 from message 1021 reaches only syncItem's non-create actions, because its
                    // create branch handles 0 and 1.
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
                    // A socket connection failure closes the wait dialog and reports the error.
                    case 1051:
                        EzLog.d(TAG, "SOCKET_CONNECT_ERROR");
                        WaitDialog.dismiss();
                        Utility.showToast(MainScreenActivity.this, R.string.toast_collaborate_socket_connect_error);
                        break;
                    case 1010:
                        clearAll();
                        break;
                    // A peer asked for the full board, so all pages are sent back with the current
                    // page and mode.
                    case 1011:
                        EzLog.d(TAG, "DRAW_EVENT_SYNC");
                        syncAll();
                        break;
                    // Sync data arrives as JSON; it is parsed off the main thread by
                    // GetIfpDataTask, which posts the result back as an ifp_data event for
                    // getIFPDataEvent.
                    case 1012:
                        EzLog.d(TAG, "DRAW_EVENT_SYNC_DATA");
                        setupCollaborateMode();
                        WaitDialog.dismiss();
                        JSONObject object = (JSONObject) msg.obj;
                        getIfpToIfpData(object.toString());
                        Utility.showToast(MainScreenActivity.this, "receive sync data");
                        break;
                    // Switches co-creation; a client re-evaluates item selection under the new
                    // setting.
                    case 1013:
                        Config.DRAWING_CO_CREATION = (Boolean) msg.obj;
                        setupDrawingToolByCollaborateMode((Boolean) msg.obj);
                        EzLog.d(TAG, "DRAW_EVENT_COLLABORATE: DRAWING_CO_CREATION = " + Config.DRAWING_CO_CREATION
                                + ", client mode = " + DrawEventClient.getInstance().isClientMode());
                        if (DrawEventClient.getInstance().isClientMode()) {
                            setPageObjectSelect(false, Config.DRAWING_CO_CREATION && getMode() == 2, false);
                        }
                        break;
                    case 1014:
                        // Wallpaper fields are read by precedence color, then imageName, then
                        // imageUrl, mapped to types 1, 2 and 3. A page number outside the list,
                        // e.g. 3 with three pages, is logged and skipped; the panel is updated
                        // even when the target page is not the current one.
                        WallpaperInfo wpi = null;
                        JSONObject jsonWallpaper = (JSONObject) msg.obj;
                        try {
                            if (jsonWallpaper.has("color")) {
                                wpi = WallpaperInfo.newWallpaper(1, jsonWallpaper.getString("color"));
                            } else if (jsonWallpaper.has("imageName")) {
                                wpi = WallpaperInfo.newWallpaper(2, jsonWallpaper.getString("imageName"));
                            } else if (jsonWallpaper.has("imageUrl")) {
                                wpi = WallpaperInfo.newWallpaper(3, jsonWallpaper.getString("imageUrl"));
                            }
                            if (wpi != null) {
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
                        // A JSON error leaves the action empty and the index at -1, and an empty
                        // action matches nothing in pageEvent.
                        JSONObject object2 = (JSONObject) msg.obj;
                        String act = "";
                        int index = -1;
                        JSONObject jsonObject = null;
                        try {
                            act = object2.getString("action");
                            index = object2.getInt("index");
                            jsonObject = object2.optJSONObject("wallpaper");
                        } catch (JSONException e) {
                            EzLog.e(TAG, "get page error", e);
                        }

                        // In duo mode item selection is switched off and a guest hides its page
                        // buttons. A delete proceeds only when the sent page_size is below the
                        // local count, e.g. 3 against a local 4. An add with wallpaper data
                        // inserts that wallpaper and returns; without it the plain insert runs. A
                        // copy uses index 0. The sync flag is stored when present.
                        if (DuoModeService.isInDualMode()) {
                            setPageObjectSelect(false, false, false);
                            if (!DataTransferConstant.getInstance().hostMode()) {
                                mPreButton.setVisibility(View.GONE);
                                mNextButton.setVisibility(View.GONE);
                            }
                            switch (act) {
                                case "delete":
                                    try {
                                        if (object2.getInt("page_size") >= getPageList().size()) {
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "add":
                                    ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this);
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
                        pageEvent(act, index);
                    }
                        break;
                    case 1016: {
                        // A remote tool choice clicks the matching panel; unknown or missing names
                        // change nothing.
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
                    // Duo-mode messages: 2050 scroll, 2040 add a page, 2031 leave duo mode without
                    // sending anything back, 2060 duo button visibility taken from msg.obj but
                    // forced gone in portrait, 2070 thumbnail sync, and 2062 stopDuoMode with the
                    // Boolean from msg.obj.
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
                    // 2090 clears the duo brush selection, 2073 records CLICK_STOP, and 2071
                    // cancels the thumbnail failure timer once the sync is done.
                    case 2090:
                        sMainStateHolder.setDuoModeBrushUnSelected();
                        break;
                    case 2073: {
                        DataTransferConstant.getInstance().setDuoModeState(DataTransferConstant.DuoModeState.CLICK_STOP);
                    }
                    break;
                    case 2071: {
                        if (mSyncThumbnailHandler != null) {
                            mSyncThumbnailHandler.removeCallbacksAndMessages(null);
                        }
                        mSyncThumbnailHandler = null;
                    }
                    break;
                    // 2079 sends the next queued thumbnail, 2078 merges a received thumbnail into
                    // a saved file, and 2074 ends the save and resets duo state.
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
                    // 3001 shows the room-id popup and 3002 hides it.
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
                    // Save finished: continues into duo or collaborate mode only when the save
                    // came from the save-before-switching prompt, then clears the marker so a
                    // later save does not switch again.
                    case 3000: {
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
        // A live collaboration is finished before the board is wiped, and the new-board flag is
        // cleared.
        if (DrawEventClient.getInstance().isConnected()) {
            if (mPermissionPanel != null) {
                mPermissionPanel.finishCollaborate();
            }
        }

        clearWhiteBoard();
        sIsViaCreateNewBoard = false;
    }

    private boolean insertPageWithWallpaper(JSONObject jsonObject) {
        // Returns false for missing wallpaper data so the caller falls back to a plain insert.
        // Type defaults to 1 and content to null; when no wallpaper can be built from them, the
        // first wall color is used. Any non-null input returns true.
        if (jsonObject == null) {
            return false;
        }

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
        // Tells every participant the session ended, tears the client down and turns co-creation
        // off.
        DrawEventClient.getInstance().sendDisconnectAll();
        DrawEventClient.getInstance().destroy();
        Config.DRAWING_CO_CREATION = false;
    }

    private void clearWhiteBoard() {
        // Runs on the UI thread, immediately when already there. All pages are deleted, the page
        // that remains gets the first wall color, the panel shows it without sending an event, and
        // the selection frame is hidden.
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
                    if (mPenPanel.getPenStyle() == 905) {
                        mPenPanel.selectPenStyle(R.id.pen_normal, false);
                    }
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
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    Utility.showToast(MainScreenActivity.this, R.string.toast_collaborate_client_connect_timeout);
                    disconnectCloudWhiteboard();
                });
            }
        };
    }

    private void showNewPageInfo() {
        // Shows the new page's 1-based number and opens the wallpaper panel for it.
        Utility.showPageNumberToast(this, sMainStateHolder.getCurrentPage().getPageNumber() + 1);
        clickPanel(mWallcolorPanel);
    }

    private void setupDrawingToolByCollaborateMode(boolean enable) {
        // Does nothing until initMainScreen has built the button array.
        if (mDrawingToolButtonArray == null) {
            return;
        }

        for (View button : mDrawingToolButtonArray) {
            Utility.setButtonClickableState(button, enable);
        }
    }

    private void setupCollaborateMode() {
        // Tools stay usable for the host or when co-creation is on; only the host gets the second
        // setPageObjectSelect argument set.
        boolean hostMode = DrawEventClient.getInstance().isHostMode();
        boolean isConnected = DrawEventClient.getInstance().isConnected();
        setupCollaborateUI(hostMode, isConnected);
        setupDrawingToolByCollaborateMode(hostMode || Config.DRAWING_CO_CREATION);
        setPageObjectSelect(false, hostMode, false);
    }

    private void setupCollaborateUI(final boolean enable, final boolean visible) {
        // The host's permission button becomes clickable when connected; a guest hides the page
        // buttons and disables preview. Both reset to the normal pen.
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
            mPenPanel.selectPenStyle(R.id.pen_normal, false);
        });
    }

    private void setupNextButtonByHostMode(boolean enable) {
        mNextButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupPreviewButtonByHostMode(boolean enable) {
        Utility.setButtonClickableState(mPreviewButton, enable);
    }

    public void addRecognizePhoto(String filepath) {
        // The recognized result takes the selection frame's layout so it appears where the
        // selection was, and is recorded with an undoable action.
        setPageObjectSelect(false, true, false);
        PhotoView photoView = new PhotoView(this, sMainScreen, new File(filepath),
                getCurrentPage().getPageNumber());
        photoView.setLayoutParams(mSelectView.getLayoutParams());
        sMainScreen.addView(photoView.getView());
        addActionInPage(new PageAction(10, photoView.getId()));
        addDrawItemViewInPage(photoView);

        handleDualMode(filepath, photoView);
    }

    public void onRecognize(String recognizePhotoPath) {
        // The selection is deleted, the photo added with action 10, then action 21 pushed on top,
        // so both land on the undo stack in that order.
        sMainStateHolder.deleteCurrentSelect();
        addRecognizePhoto(recognizePhotoPath);
        addActionInPage(new PageAction(21));
    }

    public void deleteCurrentSelect() {
        sMainStateHolder.deleteCurrentSelect();
    }

    /**
     * Parses sync JSON in the background. It holds the activity only through a weak reference and
     * drops the result when the activity is gone, finishing or destroyed, or when the parse
     * returns null.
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

    private void handleDualMode(String filepath, PhotoView photoView) {
        // Sends a new photo to the duo peer. Position and size are divided by the screen size; x
        // is then shifted by the full screen width in pixels, down on the left screen and up
        // otherwise, e.g. leftMargin 960 on a 3840 px screen gives 0.25, which becomes -3839.75 on
        // the left screen. Both sides name the file under this app's files folder.
        if(!DuoModeService.isInDualMode()) return;

        photoView.setUrl(filepath);
        File file = new File(filepath);
        Uri uri = Uri.fromFile(file);
        FrameLayout.LayoutParams params = photoView.getLayoutParams();
        int width = ScreenUtil.get().width();
        int height = ScreenUtil.get().height();
        double x = (double) params.leftMargin / width;
        double y = (double) params.topMargin / height;
        double w = (double) params.width / width;
        double h = (double) params.height / height;
        DataTransferConstant instance = DataTransferConstant.getInstance();
        String systemFilePath;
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

    private void captureImage(Message msg, boolean isCreatedWithLock) {
        // Adds a captured image as a photo in select mode. A rectangle is applied only when the
        // bundle has non-zero width and height, read under the keys centerX and centery.
        closePanel();
        setPageObjectSelect(false, false, false);
        if (getMode() != 2) {
            getCurrentPage().bringObjectToFront();
            changeToSelectMode();
        }
        String photoFilePathEncryption = (String) msg.obj;
        Bundle bundle = msg.getData();
        PhotoView photoView = new PhotoView(MainScreenActivity.this, sMainScreen, new File(photoFilePathEncryption), getCurrentPage().getPageNumber());
        if (bundle.getInt("width", 0) != 0 && bundle.getInt("height", 0) != 0) {
            EzLog.d(TAG, "addPhoto(): set photo layout params");
            photoView.setLayoutParams(bundle.getInt("centerX"),
                    bundle.getInt("centery"),
                    bundle.getInt("width"),
                    bundle.getInt("height"));
        }
        // Item selection is enabled only in select mode and not for a client; the view starts
        // selected only without a cloud session.
        photoView.selectMode(getMode() == 2 && !DrawEventClient.getInstance().isClientMode());
        // When Cloud is connecting, the drawItem should not be selected
        photoView.isSelect(!DrawEventClient.getInstance().isConnected(), false);
        sMainScreen.addView(photoView.getView());

        File photoFile = new File(photoFilePathEncryption);
        String photoFilePath = photoFile.getAbsolutePath();
        EzLog.d(TAG, "photoFilePath: " + photoFilePath);

        try {
            handleDualMode(URLDecoder.decode(photoFilePathEncryption, "UTF-8"), photoView);
        } catch (UnsupportedEncodingException e) {
            EzLog.d(TAG, e.toString());
        }

        // Connected: the file uploads as image/png and the create event uses the photo's top-left
        // corner as a screen fraction, carrying the lock flag from the caller. Without a session
        // the file is marked for deletion at exit one second later.
        if (DrawEventClient.getInstance().isConnected()) {
            FrameLayout.LayoutParams params = photoView.getLayoutParams();

            OnUploadFileListener uploadFileListener =
                    new OnUploadFileListener() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            EzLog.d(TAG, "imageUpload: succeeded, downloadUrl = " + downloadUrl);
                            photoView.setUrl(downloadUrl);
                            float x = params.leftMargin;
                            float y = params.topMargin;
                            photoView.sendImageDrawingEvent("create",
                                    x / ScreenUtil.get().width(),
                                    y / ScreenUtil.get().height(),
                                    (float) params.width / ScreenUtil.get().width(),
                                    (float) params.height / ScreenUtil.get().height(),
                                    isCreatedWithLock);
                            // Success and failure alike mark the local file for deletion when the
                            // VM exits.
                            photoFile.deleteOnExit();
                        }

                        @Override
                        public void onFailure() {
                            Utility.showToast(
                                    MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                            photoFile.deleteOnExit();
                        }
                    };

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
            new Handler().postDelayed(photoFile::deleteOnExit, 1000);
        }

        // Thumbnails refresh 300 ms later, after the new view has been laid out.
        mDrawView.postDelayed(
                () -> ThumbnailUtil.getInstance().forceThumbnailSync(MainScreenActivity.this),
                300);

        //Add PageAction so that a created drawItem can be undone.
        addActionInPage(new PageAction(10, photoView.getId()));
        // Unlike chooseImage, the photo is recorded in the page right away, before any upload
        // finishes.
        addDrawItemViewInPage(photoView);
    }

    /**
     * Add a sticky.
     */
    public void addSticky() {
        // Switches to select mode, then opens the sticky editor; its callback places, records and
        // announces the note.
        setPageObjectSelect(false, true, false);
        if (getMode() != 2) {
            getCurrentPage().bringObjectToFront();
            changeToSelectMode();
        }
        StickyDialogFragment.show(MainScreenActivity.this).setOnTextEditorListener((textEditor, color) -> {
            int groupIndex;
            int centerX, centerY;
            // At scale 1 notes are grouped by color, each group with its own sequence; e.g. the
            // third yellow note gets group 0, sequence 2. On a scaled board one page-wide sequence
            // is used. Each counter is increased after it is read.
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
            // Without a cloud session the note starts selected and its lock is announced; with one
            // it starts unselected.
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

            // The duo peer gets the note center as a screen fraction shifted by the full width in
            // pixels, down on the left screen and up otherwise.
            DataTransferConstant instance = DataTransferConstant.getInstance();
            double x = ((double) centerX);
            double y = ((double) centerY) ;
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

    public int getStickyGroupIndex(int color) {
        // Colors not in the list fall back to group 0.
        int groupIndex = mStickyColors.indexOf(color);
        if (groupIndex == -1) groupIndex = 0;
        return groupIndex;
    }

    private void syncDelete(Message msg) {
        // The id arrives either as a plain String or as the id field of a JSON object; anything
        // else, or a JSON error, deletes nothing.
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

    private void deleteObjectById(String id) {
        // Only the current page is searched. A photo or sticky is hidden and a delete action
        // pushed so undo can bring it back; a pen stroke is removed from the content center and
        // the page redrawn, with no action pushed.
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

    private void syncLock(Message msg) {
        // The locked item is raised to the front and labelled with the locking user; an unknown id
        // is only logged.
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
        // The item is looked up on the current page before the action is read, so every action
        // except create needs its target there. A created photo joins the page number it carries
        // and is hidden when that is not the current page; a sticky always joins the current page.
        // In pen mode the draw view is raised again above the new view.
        JSONObject jItem = (JSONObject) msg.obj;
        try {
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
                        if (photoPageNumber != getCurrentPage().getPageNumber()) {
                            photoView.setVisibility(View.GONE);
                        }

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
                // Rotation phases map to codes 8, 9 and 10 for down, move and up, with the degrees
                // parsed from a string; they act on the selected object, not on the id.
                case "path down":
                    sMainStateHolder.rotateSelectedObject(8, Float.parseFloat(jItem.getString("degrees")));
                    break;
                case "path move":
                    sMainStateHolder.rotateSelectedObject(9, Float.parseFloat(jItem.getString("degrees")));
                    break;
                case "path up":
                    sMainStateHolder.rotateSelectedObject(10, Float.parseFloat(jItem.getString("degrees")));
                    break;
                case "update drgrees":
                    if (item instanceof PhotoView) {
                        ((PhotoView) item).updateImageDegrees();
                    }
                    break;
                // The horizontal value arrives as a screen fraction and is scaled to pixels before
                // rotateImage.
                case "image move":
                    if (item instanceof PhotoView) {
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

    private void syncAll() {
        // The mode is sent as its toolbar string; modes without a string send null.
        DrawEventClient.getInstance().syncAllPages(getCurrentPage().getPageNumber(), mapStateModeString(sMainStateHolder.getMode()), sMainStateHolder.getPageList());
    }

    private void getIfpToIfpData(String result) {
        EzLog.d(TAG,"IFPJsonTransform");
        new GetIfpDataTask(MainScreenActivity.this).execute(result);
    }

    private void initMainScreen() {
        // Finds the toolbar views and builds the panels. The permission button starts unclickable,
        // so isCloudWhiteboard reads false until a connection.
        mToolbarText = (TextView) findViewById(R.id.toolbar_text);
        mDuoModeButton = (AppCompatImageButton) findViewById(R.id.toolbar_duo_mode);
        mCollaborateButton = (AppCompatImageButton) findViewById(R.id.toolbar_invite);
        mPermissionButton = (AppCompatImageButton) findViewById(R.id.toolbar_permission);
        Utility.setButtonClickableState(mPermissionButton, false);
        mRecordingButton = (AppCompatImageButton) findViewById(R.id.toolbar_record);
        mMoveButton = (ImageButton) findViewById(R.id.toolbar_move);
        // The move button is only shown on an extended (scaled) screen
        mMoveButton.setVisibility(ScreenUtil.get().scale() == 1 ? View.INVISIBLE : View.VISIBLE);
        mSelectButton = (View) findViewById(R.id.toolbar_select);
        mPenButton = (View) findViewById(R.id.toolbar_pen);
        mClearButton = (View) findViewById(R.id.toolbar_clear);
        mToolsButton = (View) findViewById(R.id.toolbar_tools);
        mImportButton = findViewById(R.id.toolbar_import);
        mDrawingToolButtonArray = new View[] {
                mSelectButton,
                mPenButton,
                mClearButton,
                mToolsButton,
                mImportButton};

        mPreviewButton = (View) findViewById(R.id.toolbar_preview);

        mUndoButton = (View) findViewById(R.id.toolbar_undo);
        mRedoButton = (View) findViewById(R.id.toolbar_redo);
        mSettingLayout = findViewById(R.id.toolbar_setting);
        mSettingButton = findViewById(R.id.toolbar_setting_button);
        mHelpButton = findViewById(R.id.toolbar_help_button);
        View toolsMoreOptions = findViewById(R.id.tools_post);
        View toolsMoreWebCapture = findViewById(R.id.import_document);

        mWallColorButton = findViewById(R.id.toolbar_wallcolor);

        // Two button groups handed to PermissionPanel; the second is a subset of the first.
        View[][] buttonArray = new View[][]{
                {mUndoButton,
                        mRedoButton,
                        mSettingLayout,
                        toolsMoreOptions,
                        toolsMoreWebCapture,
                        mCollaborateButton,
                        mRecordingButton,
                        mPermissionButton,
                        mWallColorButton},
                {mUndoButton,
                        mRedoButton,
                        mSettingLayout,
                        toolsMoreOptions},
        };

        mCollaboratePanel = new CollaboratePanel(this);
        mSharePanel = new SharePanel(this, mThumbnailObserver);
        mPermissionPanel = new PermissionPanel(this,mPermissionButton, buttonArray);
        mWallcolorPanel = new WallcolorPanel(this);
        mSelectPanel = new SelectPanel(this);
        mPenPanel = new PenPanel(this);
        mClearPanel = new ClearPanel(this);
        mToolsPanel = new ToolsPanel(this);
        mImportPanel = new ImportPanel(this);
        mPagePanel = new PagePanel(this, (ThumbnailObserver) mThumbnailObserver);
        mMovePanel = new MovePanel(this);

        // Every panel in the order used by closeAll and the visibility check.
        mPanelArray = new ToolbarPanel[]{
                mSharePanel,
                mPermissionPanel,
                mCollaboratePanel,
                mWallcolorPanel,
                mSelectPanel,
                mPenPanel,
                mClearPanel,
                mToolsPanel,
                mImportPanel,
                mPagePanel,
                mMovePanel};


        mDiagramWidget = new DiagramWidget(this);
        mPreButton = findViewById(R.id.toolbar_prepage);
        mNextButton = findViewById(R.id.toolbar_nextpage);

        // The collaborate panel reports join or invite, which sets mIsInviteMode before the save
        // check decides how to proceed.
        mCollaboratePanel.setOnDialogInteractionCallback(modeType->{
            EzLog.d(TAG, " modeType : " + modeType);
            switch (modeType){
                case "benq_collaborate_panel_join":
                    mIsInviteMode=false;
                    break;
                case "benq_collaborate_btn_invite":
                    mIsInviteMode=true;
                    break;
                default:
                    break;
            }
            checkShouldSaveWhiteboardData();
        });

        mNewBoard = findViewById(R.id.toolbar_new_board);
        mExitButton = findViewById(R.id.toolbar_exit);
        mSaveButton = findViewById(R.id.toolbar_save);
        mShareButton = findViewById(R.id.toolbar_share);

        // Views hidden together for a duo-mode guest.
        mDuoModeToolBarViewArray = new View[] {
                mDuoModeButton,
                mSaveButton,
                mShareButton,
                mPermissionButton,
                mCollaborateButton,
                mUndoButton,
                mRedoButton
        };
    }

    private void registerButtonOnClickListener() {
        mNewBoard.setOnClickListener(mDebouncingOnClickListener);
        mExitButton.setOnClickListener(mDebouncingOnClickListener);
        mSaveButton.setOnClickListener(mDebouncingOnClickListener);
        mShareButton.setOnClickListener(mDebouncingOnClickListener);
        mRecordingButton.setOnClickListener(mDebouncingOnClickListener);
        mCollaborateButton.setOnClickListener(mDebouncingOnClickListener);
        mPermissionButton.setOnClickListener(mDebouncingOnClickListener);
        mDuoModeButton.setOnClickListener(mDebouncingOnClickListener);
        mWallColorButton.setOnClickListener(mDebouncingOnClickListener);
        mPreviewButton.setOnClickListener(mDebouncingOnClickListener);
        mPreButton.setOnClickListener(mDebouncingOnClickListener);
        mNextButton.setOnClickListener(mDebouncingOnClickListener);
        mSettingButton.setOnClickListener(mDebouncingOnClickListener);
        mHelpButton.setOnClickListener(mDebouncingOnClickListener);
        mMoveButton.setOnClickListener(mDebouncingOnClickListener);
        mSelectButton.setOnClickListener(mDebouncingOnClickListener);
        mPenButton.setOnClickListener(mDebouncingOnClickListener);
        mClearButton.setOnClickListener(mDebouncingOnClickListener);
        mToolsButton.setOnClickListener(mDebouncingOnClickListener);
        mImportButton.setOnClickListener(mDebouncingOnClickListener);
    }

    private void closeAll(ToolbarPanel ex) {
        // Closes every panel whose class differs from the given one; the given panel is left as
        // is, and its onClick runs afterwards.
        for (ToolbarPanel panel : mPanelArray) {
            if (!panel.getClass().equals(ex.getClass())) {
                panel.closeAll();
            }
        }
    }

    private void closeAllToolbarPanel(){
        for(ToolbarPanel panel:mPanelArray){
            panel.closeAll();
        }
    }

    public boolean isPanelVisible() {
        // True when any panel in mPanelArray is visible.
        for (ToolbarPanel p : mPanelArray) {
            if (p.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private void closePanel(ToolbarPanel ex) {
        // Pen and clear panels always get closePanel, which closes their popup; select and move
        // panels are not touched. Every other panel except the given type is fully closed.
        mPenPanel.closePanel();
        mClearPanel.closePanel();
        if (!(ex instanceof PermissionPanel)) {
            mPermissionPanel.closeAll();
        }
        if (!(ex instanceof CollaboratePanel)) {
            mCollaboratePanel.closeAll();
        }
        if (!(ex instanceof WallcolorPanel)) {
            mWallcolorPanel.closeAll();
        }
        if (!(ex instanceof ToolsPanel)) {
            mToolsPanel.closeAll();
        }
        if (!(ex instanceof ImportPanel)) {
            mImportPanel.closeAll();
        }
        if (!(ex instanceof PagePanel)) {
            mPagePanel.closeAll();
        }
        if (!(ex instanceof SharePanel)) {
            mSharePanel.closeAll();
        }
    }

    private void clickPanel(ToolbarPanel panel) {
        // Import and wallpaper panels need storage permission; without it permission is requested
        // and the panel stays shut. Mode panels close all other panels, the rest close only the
        // other popups.
        if (!(panel instanceof ImportPanel) && !(panel instanceof WallcolorPanel) || Utility.hasStorageAndAudioPermission(MainScreenActivity.this)) {

            if (panel instanceof MovePanel ||
                    panel instanceof SelectPanel ||
                    panel instanceof PenPanel ||
                    panel instanceof ClearPanel) {
                closeAll(panel);
            } else {
                closePanel(panel);
            }
            panel.onClick();
        } else {
            Utility.requestStorageAndAudioPermission(MainScreenActivity.this, 1100);
        }
    }

    public static FrameLayout getMainScreen() {
        return sMainScreen;
    }

    public void remove(View view) {
        sMainScreen.removeView(view);
    }

    /**
     * Selection-frame callbacks from ContentCenter; mSelectView is the frame view added to the
     * main screen in onCreate.
     */
    @Override
    public void FrameBringToFront() {
        mSelectView.bringToFront();
    }

    public boolean isFrameVisible() {
        return mSelectView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setFrameVisibility(int visible) {
        mSelectView.setVisibility(visible);
    }

    @Override
    public void setFrameLayoutParams(int x, int y, int w, int h) {
        // Width and height are passed through PhotoView.checkPhotoLength before the frame takes
        // them.
        w = PhotoView.checkPhotoLength(this, w);
        h = PhotoView.checkPhotoLength(this, h);
        mSelectView.setFrameLayoutParams(x, y, w, h);
    }

    public static boolean inForeground() {
        return sInForeground;
    }

    public void setToolbarText(int pageNow, int pageCount) {
        // Page numbers are 0-based inside, so page 0 of 3 shows as 1 / 3.
        int nowPage = pageNow + 1;
        String pageInfo = nowPage + " / " + pageCount;
        mToolbarText.setText(pageInfo);
    }

    public static void clearRestore() {
        // Static, so it needs sMainStateHolder set; clears the holder's restore data and the
        // current page's redo actions.
        sMainStateHolder.clearRestore();
        sMainStateHolder.getCurrentPage().clearRestoreAction();
    }

    public void clearAll() {
        // Clears undo and redo on the current page, then all content, hides the frame and sends
        // message 902 to the BrushState handler.
        sMainStateHolder.getCurrentPage().clearAction();
        sMainStateHolder.getCurrentPage().clearRestoreAction();
        sMainStateHolder.clearAll();
        setFrameVisibility(View.INVISIBLE);
        Utility.sendMessage(BrushState.sHandler, 902);
    }

    public boolean isClean() {
        return sMainStateHolder.isClean();
    }

    public void setMode(int mode) {
        // Also sends the toolbar state when hosting without co-creation.
        sMainStateHolder.setMode(mode);
        syncToolbarStateInBroadcastMode();
    }

    public int getMode() {
        return sMainStateHolder.getMode();
    }

    public void syncToolbarStateInBroadcastMode() {
        if(!Config.DRAWING_CO_CREATION && DrawEventClient.getInstance().isHostMode()){
            String state = mapStateModeString(getMode());
            if(state!=null) {
                DrawEventClient.getInstance().sendToolbarEvent(state);
            }
        }
    }

    public void setPageObjectLockState(boolean lock, String editPermission) {
        sMainStateHolder.getCurrentPage().setDrawItemViewLockState(lock, editPermission);
    }

    public void setPageObjectSelect(boolean on, boolean registerClipboardHelper, boolean togglePauseSelectFrame) {
        // Besides changing item state on the current page, it hides the frame and sends code 2090,
        // the number this activity's handler answers by clearing the duo brush selection.
        setFrameVisibility(View.INVISIBLE);
        DataSender.getInstance().sendDrawingObject(2090);
        sMainStateHolder.getCurrentPage().setDrawItemViewState(on, registerClipboardHelper, togglePauseSelectFrame);
    }

    public void bringPageObjectToFront(String uuid) {
        sMainStateHolder.getCurrentPage().bringObjectToFront(uuid);
    }

    public static void addActionInPage(PageAction action, int pageNumber) {
        // The page number is used as an index into the page list, so page numbers must match list
        // positions.
        sMainStateHolder.getPageList().get(pageNumber).pushAction(action);
    }

    public static void addActionInPage(PageAction action) {
        addActionInPage(action, getCurrentPage().getPageNumber());
    }

    public void addDrawItemViewInPage(DrawItemView view, int pageNumber) {
        // Each added view triggers a full redraw through SpeedDelegate.
        sMainStateHolder.getPageList().get(pageNumber).addDrawItemView(view);
        mSpeedDelegate.redrawAll(sMainStateHolder);
    }

    public void addDrawItemViewInPage(DrawItemView view) {
        addDrawItemViewInPage(view, getCurrentPage().getPageNumber());
    }

    public StateHolder getStateHolder() {
        return sMainStateHolder;
    }

    public ArrayList<Page> getPageList() {
        return sMainStateHolder.getPageList();
    }

    public static Page getCurrentPage(){
        return sMainStateHolder.getCurrentPage();
    }

    public void pageEvent(String event, int index) {
        // add and copy ignore the index; unknown events do nothing.
        switch (event) {
            case "select":
                sMainStateHolder.changePage(index);
                break;
            case "add":
                sMainStateHolder.insertPage();
                break;
            case "copy":
                sMainStateHolder.copyPage();
                break;
            case "delete":
                sMainStateHolder.deletePage(index);
                break;
            case "move":
                sMainStateHolder.movePage(index);
                break;
        }
    }

    public void insertPageWithWallpaper(WallpaperInfo info) {
        sMainStateHolder.insertPageWithWallpaper(info);
    }

    public void closePanel() {
        // Unlike closePanel(ToolbarPanel), this leaves the collaborate and share panels open.
        mPenPanel.closePanel();
        mClearPanel.closePanel();
        mPermissionPanel.closeAll();
        mWallcolorPanel.closeAll();
        mToolsPanel.closeAll();
        mImportPanel.closeAll();
        mPagePanel.closeAll();
    }

    public void addBrushStateToPenPanel(BrushState state) {
        mPenPanel.add(state);
    }

    public void changeToPenMode() {
        // Closes the other panels, selects pen through onClick, then closePanel hides the pen
        // popup, so the mode switches without leaving the panel open.
        EzLog.d(TAG, "changeToPenMode()");
        closeAll(mPenPanel);
        mPenPanel.onClick();
        mPenPanel.closePanel();
        setPageObjectSelect(false, false, false);
        mDrawView.bringToFront();
    }

    public void changeToSelectMode() {
        EzLog.d(TAG, "changeToSelectMode()");
        closeAll(mSelectPanel);
        mSelectPanel.onClick();
    }

    public void onWallpaperChange() {
        // May fire before onCreate builds the state holder, so it returns until then.
        if (sMainStateHolder == null) {
            return;
        }
        mSpeedDelegate.redrawAll(sMainStateHolder);
    }

    public void setWallpaper(WallpaperInfo info, boolean needSendEvent) {
        setWallpaper(info, needSendEvent, true);
    }

    public void setWallpaper(WallpaperInfo info, boolean needSendEvent, boolean needUpdateThumbnail) {
        if (info != null) {
            mWallcolorPanel.selectWallpaper(info, needSendEvent, needUpdateThumbnail);
        } else {
            EzLog.e(TAG, "wallpaper is null", null);
        }
    }

    public void setPreAndNextBtnVisibility(int pageNumber) {
        // Clients leave the buttons alone and a duo guest hides both. Otherwise visibility follows
        // the position; e.g. on page 2 of 3 pages the previous button shows and next becomes the
        // add-page button.
        if(DrawEventClient.getInstance().isClientMode()){
            return;
        }
        if(DuoModeService.isInDualMode() && !DataTransferConstant.getInstance().hostMode()){
            mPreButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
            return;
        }
        int pageCount = getPageList().size();
        if (pageCount == 1) {
            EzLog.d(TAG, "only one page");
            setPreAndNextBtnVisibility(View.INVISIBLE, View.INVISIBLE);
        } else if (pageNumber == 0) {
            EzLog.d(TAG, "in first page");
            setPreAndNextBtnVisibility(View.INVISIBLE, View.VISIBLE);
        } else if (pageNumber == pageCount - 1) {
            EzLog.d(TAG, "in last page");
            setPreAndNextBtnVisibility(View.VISIBLE, View.INVISIBLE);
        } else {
            EzLog.d(TAG, "in middle page");
            setPreAndNextBtnVisibility(View.VISIBLE, View.VISIBLE);
        }
    }

    // The next button stays visible; on the last page it turns into an "add page" button
    private void setPreAndNextBtnVisibility(int preVisibility, int nextVisibility) {
        mPreButton.setVisibility(preVisibility);
        mNextButton.setBackgroundResource(nextVisibility == View.VISIBLE ? R.drawable.btn_nextpage : R.drawable.btn_addpage);
    }

    public boolean isCloudWhiteboard() {
        // The permission button's clickability doubles as the cloud-session flag;
        // onConfigurationChanged and setupCollaborateUI set it.
        return mPermissionButton.isClickable();
    }

    public static void selectFolderAndCreateNewBoard(FragmentActivity activity, String folderPath) {
        // Both helpers set a static flag before opening the folder picker; onActivityResult reads
        // them when request 1201 returns.
        sIsViaCreateNewBoard = true;
        Utility.startSelectFolder(activity, folderPath);
    }

    public static void selectFolder(FragmentActivity activity, String folderPath, boolean isViaClose) {
        sIsViaClose = isViaClose;
        Utility.startSelectFolder(activity, folderPath);
    }

    public void sendAddStickyView(StickyDataBean stickyData) {
        // Feed locally built sticky and image JSON through the same syncItem path that remote
        // items use.
        JSONObject stickyJSON = DrawEventFormatter.generateAddStickyView(stickyData);
        Message message = new Message();
        message.obj = stickyJSON;
        syncItem(message, 1);
    }

    public void sendAddImageView(ImageDataBean imageData) {
        JSONObject imageJSON = DrawEventFormatter.generateAddImageView(imageData);
        Message message = new Message();
        message.obj = imageJSON;
        syncItem(message, 0);
    }

    private void addPage(JSONObject jsonObject) {
        // A peer added a page: ignored when the counts already match. Otherwise page sync is
        // turned on and the next-page logic runs: a page is added on the last page while under the
        // limit, else the view moves forward.
        try {
            int pageSize = jsonObject.getInt("page_size");
            int listPageSize = getPageList().size();
            if (listPageSize == pageSize) {
                return;
            }
            DataTransferConstant.getInstance().setPageSync(true);
            if (getCurrentPage().getPageNumber() == listPageSize - 1) {
                if (listPageSize < mMaxPage) {
                    changeToPenMode();
                    sMainStateHolder.addPage();
                    setFrameVisibility(View.INVISIBLE);
                }
            } else {
                changeToPenMode();
                sMainStateHolder.nextPage();
                if(mSyncData!= null){
                    sMainStateHolder.syncPageInsideData(mSyncData,getCurrentPage().getPageNumber());
                }
                setFrameVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void previousPage() {
        // Key-driven previous page, switching to pen mode first.
        Bundle bundle = new Bundle();
        changeToPenMode();
        sMainStateHolder.prePage();
        setFrameVisibility(View.INVISIBLE);
        bundle.putString("action", "previous");
        FA.logEvent("page", bundle);
    }

    private void nextPage() {
        // Key-driven next page, matching the toolbar's Next but without the thumbnail sync.
        Bundle bundle = new Bundle();
        int listPageSize = getPageList().size();
        if (getCurrentPage().getPageNumber() == listPageSize - 1) {
            if (listPageSize < mMaxPage) {
                changeToPenMode();
                sMainStateHolder.addPage();
                showNewPageInfo();
                setFrameVisibility(View.INVISIBLE);
                bundle.putString("action", "add");
                FA.logEvent("page", bundle);
            } else {
                Utility.showToast(this, getString(R.string.toast_max_page, Integer.toString(mMaxPage)));
            }
        } else {
            changeToPenMode();
            sMainStateHolder.nextPage();
            if(mSyncData!= null){
                sMainStateHolder.syncPageInsideData(mSyncData,getCurrentPage().getPageNumber());
            }
            setFrameVisibility(View.INVISIBLE);
            bundle.putString("action", "next");
            FA.logEvent("page", bundle);
        }
    }

    private void updateScrollY(JSONObject response) {
        // The y fraction is scaled to pixels, e.g. 0.5 on a 2160 px screen gives 1080, and the
        // scroll sync flag is cleared before it is applied.
        try {
            int y = (int) (response.getDouble("y") * ScreenUtil.get().height());
            DataTransferConstant.getInstance().setScrollXSync(false);
            ScreenUtil.get().setStartPointY(y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerAllReceiver() {
        // Registers one receiver for the system and peer actions, and registers it again for
        // add_page_with_photo, marked not exported on Tiramisu and later. Recorder stop arrives
        // through LocalBroadcastManager and resets the record icon.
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
        intentFilter.addAction("show_first_page");
        intentFilter.addAction("com.brarovex.ifp.ezwrite_cloud.action_active_pen_short_click");
        registerReceiver(mMainReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMainReceiver, new IntentFilter("add_page_with_photo"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMainReceiver, new IntentFilter("add_page_with_photo"));
        }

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

    private void unregisterAllReceiver() {
        // One unregisterReceiver call removes both registrations of mMainReceiver.
        unregisterReceiver(mMainReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMediaRecorderBroadcastReceiver);
    }

    public boolean isActivityAlive() {
        return mActivityState == ActivityState.STARTED || mActivityState == ActivityState.RESUMED;
    }

    private void setupDuoMode() {
        // Not yet in duo mode: asks the peer to open the app and arms a 10 s timeout, cancelled
        // when the peer's reply arrives. Already in duo mode: records CLICK_STOP and goes through
        // the save-or-stop path.
        if (!Utility.canUseDuoMode()){
            return;
        }
        DataTransferConstant intance = DataTransferConstant.getInstance();
        if (!DuoModeService.isInDualMode()) {
            PeerDeviceManager.getInstance().sendOpenEZWriteRequest(
                    "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_request");
            mDuoModeConnectHandler = new Handler();
            mDuoModeConnectHandler.postDelayed(this::checkDuoModeTimeout, 10000);
        }
        else {
            intance.setDuoModeState(DataTransferConstant.DuoModeState.CLICK_STOP);
            saveDuoModeView();
        }


    }

    private void showPrepareDuoModeDialog() {
        // Host with unsaved work: accepting sends the request, clears the board and waits;
        // declining resets host mode, re-enables the buttons and sends the block-icon message with
        // true.
        PeerDeviceManager manager = PeerDeviceManager.getInstance();
        mRequestDuoModeDialog = DialogUtil.showAlertDialog(this,
                R.string.dialog_title_startduomode,
                R.string.dialog_message_openduomode,
                (dialog, which) -> {
                    manager.sendDuoModeRequest();
                    clearWhiteBoard();
                    showWaitAcceptDialog();
                }, (dialog, which) -> {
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
        // Entering: closes the wait dialog, finishes any collaboration, closes panels, listens for
        // thumbnails and limits pages to 5. The host keeps most tools; a guest also loses exit,
        // settings, preview and next.
        if (isDuoModeStarted) {
            if (mAcceptDuoModeDialog != null) {
                mAcceptDuoModeDialog.dismiss();
                mAcceptDuoModeDialog = null;
            }
            if (DrawEventClient.getInstance().isConnected())
                mPermissionPanel.finishCollaborate();


            closeAllToolbarPanel();
            registerThumbnailListener();

            mMaxPage = 5;
            PeerDeviceManager.getInstance().startDuoMode();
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
            // Leaving: reverses the visibility changes, restores the 15-page limit and broadcasts
            // the stop. hostMode is read before setHostMode(false), so both branches see the role
            // still in effect, and a guest's board is cleared. CLICK_EXIT finishes the activity;
            // any other state resets duo state.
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

            if (!DataTransferConstant.getInstance().hostMode()) {
                clearWhiteBoard();
                mNextButton.setVisibility(View.VISIBLE);
                setPreAndNextBtnVisibility(View.INVISIBLE, View.INVISIBLE);
            }
            DataTransferConstant.getInstance().setHostMode(false);
            Utility.showToast(this, R.string.toast_stop_duomode);

            if (DataTransferConstant.getInstance().getCurrentDuoMode() == DataTransferConstant.DuoModeState.CLICK_EXIT) {
                this.finish();
            } else {
                resetDuoModeState();
            }

            setupDuoModeButton(getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT);
            WaitDialog.dismiss();
        }

        // Both paths end in pen mode.
        changeToPenMode();
    }

    private void syncDuoModeThumbnail() {
        // Shows a wait dialog, forces a thumbnail sync and arms a 60 s failure timer that reports
        // failure, closes the dialog and sends code 2072; message 2071 cancels it.
        EzLog.d(TAG, "syncDuoModeThumbnail");
        WaitDialog.show(this);
        ThumbnailUtil.getInstance().forceThumbnailSync(this);
        mSyncThumbnailHandler = new Handler();
        mSyncThumbnailHandler.postDelayed(() -> {
            Utility.showToast(MainScreenActivity.this, "Sync thumbnail fail");
            WaitDialog.dismiss();
            DataSender.getInstance().sendDrawingObject(2072);
            mSyncThumbnailHandler = null;
        }, 60000);
    }

    private void stopDuoMode(boolean isNeedSave) {
        // Saving sends 2070 and starts the thumbnail sync; otherwise 2031 is sent and duo mode
        // ends locally right away.
        EzLog.d(TAG, "[stopDuoMode]:" + isNeedSave);

        if (isNeedSave) {
            DataSender.getInstance().sendDrawingObject(2070);
            syncDuoModeThumbnail();
        } else {
            DataSender.getInstance().sendDrawingObject(2031);
            setupDuoModeState(false);
        }
    }

    private void saveDuoModeView() {
        // Unsaved work sends 2073 and opens the exit dialog; a clean board stops without saving.
        MainDialog dialog;
        if(sMainStateHolder.checkSaveBeforeExit()) {
            DataSender.getInstance().sendDrawingObject(2073);
            dialog = new MainDialog(MainScreenActivity.this);
            dialog.exit(getPageList());
        } else {
                  stopDuoMode(false);
        }
    }

    private void resetDuoModeState() {
        // Reports the save folder when the photo sync finished, then resets the state and the
        // completion flag.
        DataTransferConstant instance = DataTransferConstant.getInstance();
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
        // Without an observer no listener is registered. On each thumbnail update that needs
        // saving, the page list is copied shallowly into mDuoModePageList; the host marks the sync
        // complete while a guest sends its first thumbnail, and message 2079 sends the rest.
        if (mThumbnailObserver == null) {
            return;
        }
        mDuoModeThumbnailListener = ((Void v) -> {
            DataTransferConstant instance = DataTransferConstant.getInstance();
            if (!instance.needSaveThumbnail()) {
                return;
            }
            mDuoModePageList = (ArrayList<Page>) getPageList().clone();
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
        // Finds the debug views, zeroes them and applies the saved preference.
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

        return mDuoModePageList.remove(0);
    }

    private void saveDuoModeThumbnail(String filePath) {
        // Page 0 sets the timestamp that later pages reuse, so one save's files share a prefix:
        // directory, timestamp, underscore, page number and .png. On the left screen the peer's
        // thumbnail goes first and this one second; on the right the order flips. A missing page
        // or peer thumbnail skips saving.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Page currentPage = popupPage();

        if (currentPage == null)
            return;

        if (currentPage.getPageNumber() == 0)
            mFileDate = simpleDateFormat.format(new Date());

        String dataTransferThumbnail = currentPage.getThumbnailPath();
        String myThumbnail = getFilesDir().getAbsolutePath() + File.separator + filePath;
        String destFileName = String.format("%s%s_%s.png",
                                            DataTransferConstant.getInstance().getFilePhotoDir(),
                                            mFileDate, currentPage.getPageNumber());
        if (dataTransferThumbnail == null)
            return;
        if (DataTransferConstant.getInstance().isLeftScreen()) {
            DuoModeThumbnailUtil.getInstance().saveDuoModeFile(dataTransferThumbnail, myThumbnail, destFileName);
        } else {
            DuoModeThumbnailUtil.getInstance().saveDuoModeFile(myThumbnail, dataTransferThumbnail, destFileName);
        }
    }

    private void openCloudWhiteboard() {
        // Opens a session as host, only when not already connected.
        if (!DrawEventClient.getInstance().isConnected()) {
            mIsInviteMode = true;
            checkShouldSaveWhiteboardData();
        }
    }

    private void checkDuoModeTimeout() {
        // Does nothing once duo mode has started. Otherwise re-enables the buttons, tells the peer
        // the request timed out and shows the timeout dialog.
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
        // When the app is opened by a peer's start-activity request, the reply is sent one second
        // later.
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra("message");
        if (message == null) {
            return;
        }
        if (message.equals("com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_request")) {
            Handler handler = new Handler();
            handler.postDelayed(() ->
                    PeerDeviceManager.getInstance().sendRemoteMessage(
                            "com.brarovex.ifp.ezwrite_cloud.service.action_start_activity_reply", ""), 1000);
        }
    }

    // Shows the small popup with the room id in the top left corner
    private void showQrCodePopUpWindows(Message msg) {
        // A missing roomId leaves the text empty; any open popup is dismissed first so only one
        // shows.
        JSONObject obj = (JSONObject) msg.obj;
        String roomId = "";
        try {
            roomId = obj.getString("roomId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(MainScreenActivity.this).inflate(R.layout.dialog_class_small_qr_code, null);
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

    private String mapStateModeString(int tool) {
        // Modes 2, 0 and 1 map to select, pen and eraser; any other mode gives null, which
        // syncToolbarStateInBroadcastMode skips.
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
}
