package com.telteren.android.tvapi.dtv.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.listener.OnEventListener;
import com.telteren.android.tvapi.dtv.vo.EnumCardState;
import com.telteren.android.tvapi.dtv.vo.EnumMmiType;

import java.lang.ref.WeakReference;

/**
 * The CiManager class is used to help control CIC API.
 * <p>
 * This class provides Conditional Access Module(CAM) control and operation interfaces, including CI CAM MMI related control interfaces. Before accessing CAM, TV system should make sure CAM state and card insertion.
 * <p>
 * <em>Note that <b>DTV can use this API only if DTV source is running!</b> See the public static final int
 * variable of this class for more event types like TVCI_UI_DATA_READY / TVCI_UI_CLOSEMMI / TVCI_UI_CARD_INSERTED.</em>
 *
 */
public final class CiManager {

	/**
	 * tag for system.logcat
	 */
	private static final String TAG = "CiManager";

	/**
	 * the CiManager singleton
	 */
	private static CiManager sCiManager = null;

	static {
		// The library is loaded and native_init runs once per class load, before any instance can
		// call native_setup.
		try {
			System.loadLibrary("cimanager_jni");
			native_init();
		} catch (UnsatisfiedLinkError ule) {
			// A load failure is only printed. The class stays usable, but every later native call
			// will fail with UnsatisfiedLinkError.
			System.err.println("Cannot load cimanager_jni library:\n"
					+ ule.toString());
		}
	}

	/** Event on receiving interface data ready. */
	public static final int TVCI_UI_DATA_READY = 0;
	/** Event on closing MMI. */
	public static final int TVCI_UI_CLOSEMMI = 1;
	/** Event on inserting card. */
	public static final int TVCI_UI_CARD_INSERTED = 2;
	/** Event on extracting card. */
	public static final int TVCI_UI_CARD_REMOVED = 3;
	/** Event on showing Autotest message. */
	public static final int TVCI_UI_AUTOTEST_MESSAGE_SHOWN = 4;
	/** Event on showing tuner occupied. */
	public static final int TVCI_STATUS_CHANGE_TUNER_OCCUPIED = 5;
	/** Event on receiving asynchronous message. */
	public static final int TVCI_ASYNC_COMMAND_NOTIFY = 6;

	/**
	 * return type of present date range for CI.
	 */
	public static class CredentialValidDateRange {
		/** valid from date of present date range for CI. */
		public int validFromDate;
		/** valid to date of present date range for CI. */
		public int validToDate;
	}

	/**
	 * event listener for CI event.
	 */
	public interface OnCiEventListener {
		/**
		 * receiving interface data ready. An example of this kind of data is MMI or CC.
		 *
		 * @param cimanager indicates the CiManager object that sent the event.
		 * @param what indicates what event has happened.
		 */
		boolean onUiDataReady(CiManager cimanager, int what);

		/**
		 * receiving event of close MMI.
		 *
		 * @param cimanager indicates the CiManager object that sent the event.
		 * @param what indicates what event has happened.
		 */
		boolean onUiCloseMmi(CiManager cimanager, int what);

		/**
		 * receiving event of card inserted in slot.
		 *
		 * @param cimanager indicates the CiManager object that sent the event.
		 * @param what indicates what event has happened.
		 */
		boolean onUiCardInserted(CiManager cimanager, int what);

		/**
		 * receiving event of card extracted from slot.
		 *
		 * @param cimanager indicates the CiManager object that sent the event.
		 * @param what indicates what event has happened.
		 */
		boolean onUiCardRemoved(CiManager cimanager, int what);

		/**
		 * receiving event of show Autotest message.
		 *
		 * @param cimanager indicates the CiManager object that sent the event.
		 * @param what indicates what event has happened.
		 */
		boolean onUiAutotestMessageShown(CiManager cimanager, int what);
	};

	/**
	 * Each setter replaces its listener outright, so only one listener of each kind is held, and
	 * passing null stops delivery of that kind.
	 */
	private OnEventListener mOnEventListener;
	private OnCiEventListener mOnCiEventListener;

	/**
	 * listen to event.
	 *
	 * @param l listener for event.
	 */
	public void setOnEventListener(OnEventListener l) {
		// The listener is read on the handler's thread in handleMessage, without synchronization,
		// so a change may not be seen by a message that is already queued.
		mOnEventListener = l;
	}

	/**
	 * listen to CI event.
	 *
	 * @param l listener for CI event.
	 */
	@Deprecated
	public void setOnCiEventListener(OnCiEventListener l) {
		// The CI listener is called only for codes 0 to 4. The generic listener set through
		// setOnEventListener receives every code.
		mOnCiEventListener = l;
	}

	/**
	 * Gets MMI screen type.
	 *
	 * @return a {@link EnumMmiType}.
	 * @throws TvCommonException
	 */
	public EnumMmiType getMmiType() throws TvCommonException {
		int mmiType = native_getMMIType();
		// The native result is accepted only if it lies between 0 and the ordinal of E_MAX,
		// inclusive. For example, -1 throws, while 2 maps to EnumMmiType.values()[2].
		if (mmiType < 0 || mmiType > EnumMmiType.E_MAX.ordinal()) {
			throw new TvCommonException("getMMIType failed");
		}
		// This indexing relies on the native codes matching the declaration order of EnumMmiType.
		// Reordering the enum changes which constant each code maps to.
		return EnumMmiType.values()[mmiType];
	}

	/**
	 * Gets Card state.
	 *
	 * @return a {@link EnumCardState}.
	 * @throws TvCommonException
	 */
	public EnumCardState getCardState() throws TvCommonException {
		int cardState = native_getCardState();
		// The lower bound is the ordinal of E_NO rather than 0. An E_MAX result still passes and
		// is returned as the E_MAX constant.
		if (cardState < EnumCardState.E_NO.ordinal() || cardState > EnumCardState.E_MAX.ordinal()) {
			throw new TvCommonException("getCardState failed");
		}
		// The same ordinal mapping applies here, so the order of EnumCardState constants must
		// follow the native card-state codes.
		return EnumCardState.values()[cardState];
	}

	/**
	 * Gets the CiManager singleton.
	 *
	 * @return the singleton.
	 */
	protected static CiManager getInstance() {
		// The first check avoids taking the class lock once the instance exists. The second check
		// inside the lock stops two racing threads from each constructing a manager.
		if (sCiManager == null) {
			synchronized (CiManager.class) {
				if (sCiManager == null) {
					// Construction also fixes which looper receives events and registers this
					// object with the native layer.
					sCiManager = new CiManager();
				}
			}
		}
		return sCiManager;
	}

	/**
	 * The constructor is private, so instances come only from getInstance, and each one registers
	 * itself with the native layer.
	 */
	private CiManager() {
		Looper looper;
		// Events are delivered on the looper of the thread that first calls getInstance. A thread
		// without a looper falls back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			// With no looper at all, events from native code are silently discarded, because
			// postEventFromNative skips a null handler.
			mEventHandler = null;
		}

		// The manager is passed to native code wrapped in a WeakReference. postEventFromNative
		// unwraps that same reference, so the two must agree on the wrapper type.
		native_setup(new WeakReference<CiManager>(this));
	}

	/**
	 * As an inner class, the handler reads the listener fields of its enclosing manager. The
	 * mCiManager reference is what it passes to the CI callbacks.
	 */
	private class EventHandler extends Handler {
		private CiManager mCiManager;

		public EventHandler(CiManager cimanager, Looper looper) {
			super(looper);
			mCiManager = cimanager;
		}

		@Override
		public void handleMessage(Message msg) {
			// A zero native context means setup has not completed or the native side has been
			// finalized. Queued messages are then ignored, and neither listener is called.
			if (mCiManager.mNativeContext == 0) {
				return;
			}

			// The generic listener sees every message, including TVCI_STATUS_CHANGE_TUNER_OCCUPIED
			// and TVCI_ASYNC_COMMAND_NOTIFY. The CI listener has no callback for those two.
			if (mOnEventListener != null) {
				mOnEventListener.onEvent(msg);
			}

			// The event code in msg.what is passed on unchanged as the listener's what argument.
			// The callbacks' boolean results are not used.
			switch (msg.what) {
			case TVCI_UI_DATA_READY:
				if (mOnCiEventListener != null) {
					mOnCiEventListener.onUiDataReady(mCiManager, msg.what);
				}
				break;

			case TVCI_UI_CLOSEMMI:
				if (mOnCiEventListener != null) {
					mOnCiEventListener.onUiCloseMmi(mCiManager, msg.what);
				}
				break;

			case TVCI_UI_CARD_INSERTED:
				if (mOnCiEventListener != null) {
					mOnCiEventListener.onUiCardInserted(mCiManager, msg.what);
				}
				break;

			case TVCI_UI_CARD_REMOVED:
				if (mOnCiEventListener != null) {
					mOnCiEventListener.onUiCardRemoved(mCiManager, msg.what);
				}
				break;

			case TVCI_UI_AUTOTEST_MESSAGE_SHOWN:
				if (mOnCiEventListener != null) {
					mOnCiEventListener.onUiAutotestMessageShown(mCiManager,
							msg.what);
				}
				break;

			// Codes 5 and 6 reach this branch and are logged as unknown, even though
			// mOnEventListener has already received them.
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	/**
	 * Finalization of CI related resource.
	 */
	@Override
	protected void finalize() {
		// Native resources are released before the singleton field is cleared. A later getInstance
		// call then builds and sets up a new native context.
		native_finalize();
		// Clearing the static field lets the next getInstance call create a fresh manager instead
		// of returning a finalized one.
		sCiManager = null;
	}

	// =======================================================================
	// private variable used by JNI
	// =======================================================================

	private long mNativeContext;
	/**
	 * This is set once in the constructor and read from native callbacks through
	 * postEventFromNative.
	 */
	private EventHandler mEventHandler;

	// =======================================================================
	// private method used by JNI
	// =======================================================================

	private static void postEventFromNative(Object cimanager_ref, int what,
			int arg1, int arg2, Object obj) {
		// The native layer holds only a weak reference to this object, so events posted after the
		// manager has been collected are dropped here instead of keeping it alive.
		CiManager cimanager = (CiManager)((WeakReference)cimanager_ref).get();
		if (cimanager == null) {
			return;
		}

		EventHandler handler = cimanager.mEventHandler;
		// A missing handler drops the event without any notice to native code.
		if (handler != null) {
			// obtainMessage reuses pooled Message objects. The native what, arg1, arg2 and obj
			// values are carried through unchanged to handleMessage.
			Message m = handler.obtainMessage(what, arg1, arg2, obj);
			// The message is sent through the same handler that produced it, so it is handled on
			// the looper chosen in the constructor.
			cimanager.mEventHandler.sendMessage(m);
		}
	}

	// =======================================================================
	// private native method for JNI
	// =======================================================================

	/**
	 * Initiative native method for CI manager.
	 */
	private static final native void native_init();

	/**
	 * Setup native field for CI manager.
	 *
	 * @param cimanager_this CI manager object reference.
	 */
	private final native void native_setup(Object cimanager_this);

	/**
	 * Finalize native field for CI manager.
	 */
	private final native void native_finalize();

	/**
	 * Get MMI type of CI CAM.
	 *
	 * @return screen type of MMI screen.
	 * @throws TvCommonException
	 */
	private final native int native_getMMIType() throws TvCommonException;

	/**
	 * Get CI card state of CI CAM.
	 *
	 * @return Card state of CI card.
	 * @throws TvCommonException
	 */
	private final native int native_getCardState() throws TvCommonException;

	// =======================================================================
	// public native method for JNI
	// =======================================================================

	/**
	 * Close CI MMI.
	 *
	 * @throws TvCommonException
	 */
	public final native void close() throws TvCommonException;

	/**
	 * Send answer to enquiry.
	 *
	 * @param str input string of user answer.
	 * @return result indicates message is sent successfully.
	 * @throws TvCommonException
	 */
	public final native boolean answerEnq(String str) throws TvCommonException;

	/**
	 * Send cancel to menu.
	 *
	 * @throws TvCommonException
	 */
	public final native void backMenu() throws TvCommonException;

	/**
	 * Send answer to menu.
	 *
	 * @param choice choice number user selected.
	 * @throws TvCommonException
	 */
	public final native void answerMenu(short choice) throws TvCommonException;

	/**
	 * Cancel enquiry.
	 *
	 * @return result indicates message is sent successfully.
	 * @throws TvCommonException
	 */
	public final native boolean backEnq() throws TvCommonException;

	/**
	 * Enter menu.
	 *
	 * @throws TvCommonException
	 */
	public final native void enterMenu() throws TvCommonException;

	/**
	 * Check if there is MMI.
	 *
	 * @return result indicates has MMI in the CI.
	 * @throws TvCommonException
	 */
	public final native boolean isCiMenuOn() throws TvCommonException;

	/**
	 * Get MMI menu buttom length.
	 *
	 * @return menu buttom length.
	 * @throws TvCommonException
	 */
	public final native int getMenuBottomLength() throws TvCommonException;

	/**
	 * Get MMI menu buttom string.
	 *
	 * @return menu bottom string.
	 * @throws TvCommonException
	 */
	public final native String getMenuBottomString() throws TvCommonException;

	/**
	 * Get MMI enq length.
	 *
	 * @return MMI enq length.
	 * @throws TvCommonException
	 */
	public final native short getEnqLength() throws TvCommonException;

	/**
	 * Get MMI enq string.
	 *
	 * @return MMI enq string.
	 * @throws TvCommonException
	 */
	public final native String getEnqString() throws TvCommonException;

	/**
	 * Get MMI menu choice number.
	 *
	 * @return MMI menu choice number.
	 * @throws TvCommonException
	 */
	public final native short getMenuChoiceNumber() throws TvCommonException;

	/**
	 * Get MMI menu subtitle length.
	 *
	 * @return MMI menu subtitle length.
	 * @throws TvCommonException
	 */
	public final native int getMenuSubtitleLength() throws TvCommonException;

	/**
	 * Get MMI menu title length.
	 *
	 * @return MMI menu title length.
	 * @throws TvCommonException
	 */
	public final native int getMenuTitleLength() throws TvCommonException;

	/**
	 * Get MMI list choice number.
	 *
	 * @return MMI list choice number.
	 * @throws TvCommonException
	 */
	public final native short getListChoiceNumber() throws TvCommonException;

	/**
	 * Get MMI list bottom length.
	 *
	 * @return MMI list bottom length.
	 * @throws TvCommonException
	 */
	public final native int getListBottomLength() throws TvCommonException;

	/**
	 * Get MMI menu title string.
	 *
	 * @return MMI menu title string.
	 * @throws TvCommonException
	 */
	public final native String getMenuTitleString() throws TvCommonException;

	/**
	 * Get MMI menu subtitle string.
	 *
	 * @return MMI menu subtitle string.
	 * @throws TvCommonException
	 */
	public final native String getMenuSubtitleString()
			throws TvCommonException;

	/**
	 * Get MMI menu selection string.
	 *
	 * @param index string index.
	 * @return MMI menu selection string.
	 * @throws TvCommonException
	 */
	public final native String getMenuSelectionString(int index)
			throws TvCommonException;

	/**
	 * Get MMI list title length.
	 *
	 * @return MMI list title length.
	 * @throws TvCommonException
	 */
	public final native int getListTitleLength() throws TvCommonException;

	/**
	 * Get MMI list subtitle length.
	 *
	 * @return MMI list subtitle length.
	 * @throws TvCommonException
	 */
	public final native int getListSubtitleLength() throws TvCommonException;

	/**
	 * Get MMI list title string.
	 *
	 * @return MMI list title string.
	 * @throws TvCommonException
	 */
	public native String getListTitleString() throws TvCommonException;

	/**
	 * Get MMI list subtitle string.
	 *
	 * @return MMI list subtitle string.
	 * @throws TvCommonException
	 */
	public native String getListSubtitleString()
			throws TvCommonException;

	/**
	 * Get MMI list selection string.
	 *
	 * @param index string index.
	 * @return MMI list selection string.
	 * @throws TvCommonException
	 */
	public final native String getListSelectionString(int index)
			throws TvCommonException;

	/**
	 * Get MMI list bottom string.
	 *
	 * @return MMI list bottom string.
	 * @throws TvCommonException
	 */
	public final native String getListBottomString() throws TvCommonException;

	/**
	 * Get MMI enq blind answer.
	 *
	 * @return MMI enq blind answer.
	 * @throws TvCommonException
	 */
	public final native short getEnqBlindAnswer() throws TvCommonException;

	/**
	 * Get MMI enq answer length.
	 *
	 * @return MMI enq answer length.
	 * @throws TvCommonException
	 */
	public final native short getEnqAnsLength() throws TvCommonException;

	/**
	 * Set debug mode enable.
	 *
	 * @param enable value of enable.
	 * @throws TvCommonException
	 */
	public final native void setDebugMode(boolean enable)
			throws TvCommonException;

	/**
	 * Indicates if exist data.
	 *
	 * @return result indicates data existed.
	 * @throws TvCommonException
	 */
	public final native boolean isDataExisted() throws TvCommonException;

	/**
	 * Set the present CI credential mode.
	 *
	 * @param mode CI Credential mode.
	 * @throws TvCommonException
	 */
	public final native void setCiCredentialMode(short mode)
			throws TvCommonException;

	/**
	 * Check if the specified mode is valid credential mode for the CIS.
	 *
	 * @param mode CI Credential mode.
	 * @throws TvCommonException
	 */
	public final native boolean isCiCredentialModeValid(short mode)
			throws TvCommonException;

	/**
	 * Get present date range for CI.
	 *
	 * @return date range for CI.
	 * @throws TvCommonException
	 */
	public final native CredentialValidDateRange getCiCredentialValidRange()
			throws TvCommonException;

	/**
	 * Start search profile from CiCam.
	 *
	 * @param sendToCi value of sendToCi.
	 * @return result of operation.
	 * @throws TvCommonException
	 */
	public native boolean sendCiOpSearchStart(boolean sendToCi)
			throws TvCommonException;

	/**
	 * Cancel search profile from CiCam.
	 *
	 * @return result of operation.
	 * @throws TvCommonException
	 */
	public native boolean sendCiOpSearchCancel() throws TvCommonException;

	/**
	 * Get profile name of OP.
	 *
	 * @param index index of profile.
	 * @return profile name of OP.
	 * @throws TvCommonException
	 */
	public native String getOpProfileNameByIndex(short index)
			throws TvCommonException;

	/**
	 * Get profile count of OP.
	 *
	 * @return profile count of OP.
	 * @throws TvCommonException
	 */
	public native short getOpCacheCount() throws TvCommonException;

	/**
	 * Check whether Niit data is available.
	 *
	 * @return result of operation.
	 * @throws TvCommonException
	 */
	public native boolean isOpTuning() throws TvCommonException;

	/**
	 * Get system type of OP by index.
	 *
	 * @param index index of profile.
	 * @return system type of OP.
	 * @throws TvCommonException
	 */
	public native short getOpDtvSysTypeByIndex(short index)
			throws TvCommonException;

	/**
	 * Get language ID of OP by CAM ID.
	 *
	 * @param ciCamId ciCam ID which canbe obtained by ciGetCurrentCamId.
	 * @return language ID of OP.
	 * @throws TvCommonException
	 */
	public native int getOpIso639LangCodeByCicamId(int ciCamId)
			throws TvCommonException;

	/**
	 * Delete operator profile database for specified cicam ID.
	 *
	 * @param ciCamId ciCam ID which canbe obtained by ciGetCurrentCamId.
	 * @return result of delete operation.
	 * @throws TvCommonException
	 */
	public native boolean deleteOpCacheByCicamId(int ciCamId)
			throws TvCommonException;

	/**
	 * Delete operator profile database.
	 *
	 * @param index index of profile.
	 * @return result of delete operation.
	 * @throws TvCommonException
	 */
	public native boolean deleteOpCacheByIndex(short index)
			throws TvCommonException;

	/**
	 * Delete operator profile database and reset system defaults.
	 *
	 * @param ciCamId flag passed to the reset operation.
	 * @return result of reset operation.
	 * @throws TvCommonException
	 */
	public native boolean resetOPCacheDB(boolean ciCamId)
			throws TvCommonException;

	/**
	 * Enter current O&P Index Mode.
	 *
	 * @param index index of profile which can get by {@link #getOpProfileNameByIndex}.
	 * @return result of switch operation.
	 * @throws TvCommonException
	 */
	public native boolean enterCiOperatorProfile(short index)
			throws TvCommonException;

	/**
	 * Exit current O&P Mode.
	 *
	 * @throws TvCommonException
	 */
	public native void exitCiOperatorProfile() throws TvCommonException;

	/**
	 * Update triple ID in operator custom DB.
	 *
	 * @return result of update operation.
	 * @throws TvCommonException
	 */
	public native boolean updateOpCurrentServiceTripleId()
			throws TvCommonException;

	/**
	 * Clear CI suspende state.
	 *
	 * @throws TvCommonException
	 */
	public native void ciClearOPSearchSuspended() throws TvCommonException;

	/**
	 * Get current operator modes.
	 *
	 * @return whether operator mode is active.
	 * @throws TvCommonException
	 */
	public native boolean isOpMode() throws TvCommonException;

	/**
	 * Get current CAM ID.
	 *
	 * @return current CAM ID.
	 * @throws TvCommonException
	 */
	public native int getCurrentOpCicamId() throws TvCommonException;

	/**
	 * Get current O&P Index Mode.
	 *
	 * @param ciCamId ciCam ID which canbe obtained by ciGetCurrentCamId.
	 * @return profile index of specified ciCam ID.
	 * @throws TvCommonException
	 */
	public native short getCurrentOpIndexByCicamId(int ciCamId)
			throws TvCommonException;

	/**
	 * set whether tuner is occupied by CI.
	 *
	 * @param isOccupied indicate whether tuner is occupied.
	 *
	 * @return tuner is occupied or not.
	 * @throws TvCommonException
	 */
	public native boolean isCiOccupiedTuner(boolean isOccupied)
			throws TvCommonException;

	/**
	 * Enable/disable CI performance monitoring, the  performance report will be sent to {@link #TVCI_ASYNC_COMMAND_NOTIFY}.
	 *
	 * @param flag whether monitoring is enabled.
	 * @throws TvCommonException
	 */
	public native void enablePerformanceMonitor(boolean flag)
			throws TvCommonException;

	/**
	 * Set CI debug level,the debug information will send to logcat.
	 *
	 * @param item debug item.
	 * @param level debug level.
	 * @throws TvCommonException
	 */
	public native void setCIDebugLevel(int item,int level)
			throws TvCommonException;


	/**
	 * Check if the CIS enters the CU(Content Update) process.
	 *
	 * @return result of operation.
	 * @throws TvCommonException
	 */
	public native boolean isInCuProgress() throws TvCommonException;

}
