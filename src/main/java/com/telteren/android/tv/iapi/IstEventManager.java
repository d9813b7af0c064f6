/*
 * Client-side wrapper for a remote IST event service reached through the TV service, plus direct
 * GPIO and TVOS command control of the display board. getInstance builds one shared instance,
 * which fetches an IIstEvent binder and registers itself with it. Many setters forward to that
 * binder and only log a RemoteException, while many getters read persistent system properties
 * locally. Key events come in through the inner Client binder, are posted to an EventHandler and
 * are passed to each registered OnIstEventListener. Source switching, touch routing, OPS power,
 * locks and Samba settings combine service calls with IstManager GPIO or TVOS writes, often
 * branching on CUR_CUSTOMER_BOARD, which is read once at class load.
 */
package com.telteren.android.tv.iapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;

import com.telteren.android.tv.ITvService;
import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tv.TvServiceBinder;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.iapi.IstManager;
import com.telteren.android.tvapi.common.iapi.listener.OnIstEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The manager is itself an IIstEventClient binder, and the constructor registers it with the
 * service. Its own onKeyEvent only returns true; listener dispatch happens only through the
 * separate Client instance created in registerOnTvEventListener.
 */
public class IstEventManager extends IIstEventClient.Stub {
	
	private static final String TAG = "IstEventManager";
	
	/**
	 * Intent action strings that other components can use. Within this class, showBrightnessDialog
	 * broadcasts ACTION_BACKLIGHT_MODE with an optional ACTION_MODE_TYPE extra, and setOpsVisiable
	 * broadcasts ACTION_SOURCE_PLUG_DET.
	 */
	public static final String ACTION_BACKLIGHT_MODE = "com.privevel.broadcast.backlight.mode";
	public static final String ACTION_GET_BACKLIGHT_MODE = "com.privevel.broadcast.getbacklight.mode";
	public static final String ACTION_SLEEP_MODE = "com.privevel.broadcast.sleep.mode";
	public static final String ACTION_VOLUME_MODE = "com.privevel.broadcast.volume.mode";
	public static final String ACTION_BLANKSCREEN = "com.privevel.action.blankscreen";
	public static final String ACTION_GET_ATTRS = "getAttrs";
	public static final String ACTION_NOSINGLE_SHUTDONW = "com.privevel.broadcast.nosingle.shutdown";
	public static final String ACTION_POWER_DOWN = "com.privevel.broadcast.power";
	public static final String ACTION_SYSTEM_GESTURES = "com.privevel.broadcast.system.Gestures";
	public static final String ACTION_SYSTEM_BOOT = "com.privevel.broadcast.system.BOOT";
	public static final String ACTION_USB_LOCK = "android.intent.action.USBLOCK";
	public static final String ACTION_USB_LOCK_UPDATE = "android.intent.action.USBLOCK.UPDATE";
	public static final String ACTION_KEYCODE_IST_BACKLIGHTOFF = "com.privevel.broadcast.backlightoff";
	public static final String ACTION_UPDATE_WAKELOCK = "com.privevel.broadcast.updatewakelock";
	public static final String ACTION_HIDE_SYSTEMUIBAR = "com.privevel.broadcast.hideSystemUIbar";
	public static final String ACTION_SHOW_SYSTEMUIBAR = "com.privevel.broadcast.showSystemUIbar";
	public static final String ACTION_SIDE_MENU = "com.privevel.broadcast.side.menu";
	public static final String ACTION_PIXEL_SHIFT = "com.privevel.broadcast.pixel.shift";
	public static final String ACTION_EYE_CARE_SWITCH = "com.privevel.broadcast.eye.care.switch";
	public static final String ACTION_HDR_SWITCH = "com.privevel.broadcast.hdr";
	public static final String ACTION_NO_SIGNAL_SHUTDOWN_TIME = "com.privevel.broadcast.NO_SIGNAL_SHUTDOWN_TIME";
	public static final String ACTION_WINDOW_CHANGED = "com.privevel.broadcast.WindowsChanged";
	public static final String ACTION_APPSHOW_WINDOW = "hasAppShownWindows";
	public static final String ACTION_GET_KEYEVENT = "com.privevel.broadcast.keyevent";
	public static final String ACTION_HOME_KEYEVENT = "com.privevel.action.keyevent_home";
	public static final String ACTION_LAUNCHER_MENU_KEYEVENT = "com.privevel.action.keyevent_launcher_menu";
	public static final String ACTION_ONOFF_TIMEER = "com.privevel.broadcast.onoff.timer";
	public static final String ACTION_SET_COLORTEMP = "com.privevel.broadcast.setcolortemp";
	public static final String ACTION_CLOSE_COLORTEMP = "com.privevel.broadcast.closecolortemp";
	public static final String ACTION_FRAME_RECT = "getFrameLw";
	public static final String ACTION_OWN_PKG = "getOwningPackage";
	public static final String ACTION_IST_BRIGHTNESS = "com.privevel.brightness";
	public static final String ACTION_INPUT_KEYEVENT = "com.privevel.action.keyevent_input";
	public static final String ACTION_IST_AMS_TIME_TO_OUT = "com.privevel.ams_time_to_out";
	public static final String ACTION_IST_AMS_SERVICE = "com.privevel.ams_service";
	public static final String ACTION_IST_BEANQ_VOICE_ASSISTANT = "com.privevel.beanq.voice.assistant";
	public static final String ACTION_IST_BEANQ_LISTENER_ALEXA = "com.privevel.beanq.listener.alexa";
	public static final String ACTION_IST_BEANQ_KEY_VOICE_F9 = "com.privevel.beanq.key.voice.f9";
	public static final String ACTION_IST_TOUCH_TWO_FINGER_LONGPRESS = "com.privevel.two.finger.longpress";
	public static final String ACTION_IST_SOURCE_CHANGE = "com.privevel.source.change";
	public static final String ACTION_CHILD_LOCK = "com.privevel.broadcast.CHILD_LOCK";
	public static final String ACTION_SOURCE_PLUG_DET = "com.privevel.broadcast.source.plugdet";
	public static final String ACTION_EVENT = "EVENT";
	
	public static final String ACTION_PLUG_TYPE = "PLUG_TYPE";
	public static final String ACTION_MODE_TYPE = "MODE_TYPE";
	
	public static final String CMD_F_BacklightFrequency = "CMD_MTvFactory_BacklightFrequency";
	public static final String CMD_F_BacklightPolarity = "CMD_MTvFactory_BacklightPolarity";
	
	/**
	 * MODE_ANDROID is the value and default that isAndroidWindow compares IS_TV_OR_ANDROID
	 * against. setPublicUsbGpio compares its argument with the same literal text as MODE_ANDROID
	 * and MODE_TV.
	 */
	public static final String MODE_TV = "tv";
    public static final String MODE_ANDROID = "android";
    /**
     * Boot source modes; getBootSourceMode returns MODE_BOOT_ANDROID when
     * PERSIST_IST_BOOT_SOURCE_MODE is unset.
     */
    public static final String MODE_BOOT_ANDROID = "BOOT_ANDROID";
    public static final String MODE_FIXED_SOURCE = "BOOT_FIXED_SOURCE";
    public static final String MODE_LAST_SOURCE = "BOOT_LAST_SOURCE";
    
    public static final String MODE_BL_CUS = "customize";
    public static final String MODE_BL_ECO = "eco";
    public static final String MODE_BL_AUTO = "auto";

    public static final String MODE_COLOR_OFF = "eye_off";
    public static final String MODE_COLOR_DIMMING = "dimming";
    public static final String MODE_COLOR_FILTER = "filter";

    public static final String MODE_BOTTOM = "bottom";
    public static final String MODE_RIGHT = "right";
    public static final String MODE_LEFT = "left";
    public static final String MODE_HIDE = "hide";
    
    public static final String MODE_OFF = "off";
    public static final String MODE_ON = "on";
    
    /**
     * OPS start modes; getOpsMode falls back to MODE_OPS_ONLY when PERSIST_IST_OPS_START is unset.
     */
    public static final String MODE_OPS_ONLY = "ops_only";
    public static final String MODE_OPS_ANY_CHANNEL = "ops_any_channel";
    public static final String MODE_OPS_CLOSED = "ops_closed";
    
    public String SOUNDVALUE = "soundvalue";
    
    public static final String NAVIGATIONBAR_TEXT = "ro.ist.navbar_text";
    
    public static final String IST_STORAGE = "STORAGE";
    public static final int GPIO_NONE = 9999; /*no gpio*/


    /**
     * Input source names used as channel keys by the source maps, setSourceConfig and
     * readyChangeInputSource. The is...channel tests match these names as substrings.
     */
    public static final String IST_SOURCE1 = "SOURCE1";
    public static final String IST_SOURCE2 = "SOURCE2";
    public static final String IST_SOURCE3 = "SOURCE3";
    
    public static final String IST_OPS = "OPS";
    public static final String IST_VGA = "VGA";
    public static final String IST_YPBPR = "YPBPR";
    public static final String IST_AV = "AV";
    public static final String IST_HDMI = "HDMI";
    public static final String IST_DTV = "DTV";
    public static final String IST_ATV = "ATV";
    public static final String IST_ANDROID = "ANDROID";
    
    /**
     * Expected GPIO readings: 0 means working or plugged in, 1 means shut down or unplugged.
     * isOpsOk and isOpsPlugIn use the 1 values as their defaults when the GPIO read fails.
     */
    public static final int OPSisWorking = 0;
    public static final int OPSisShutdown = 1;
    public static final int OPSisPlugIn = 0;
    public static final int OPSisPlugOut = 1;
    
    /**
     * Boolean aliases used by the Samba methods, so that getSambaStatus and getSambaSharedStatus
     * can be compared against named values.
     */
    public static final boolean SAMBA_ON = true;
    public static final boolean SAMBA_OFF= false;
    
    public static final boolean SAMBA_SHARED_ON = true;
    public static final boolean SAMBA_SHARED_OFF = false;
    public static final int[] SLEEP_MODE_TIME_ARRAY = { 0, 1, 5, 10, 20, 30, 40, 50 };
    
	/**
	 * Persistent property keys. Getters in this class read these keys directly through
	 * SystemProperties, while the matching setters pass values to the remote service instead of
	 * writing the properties here.
	 */
	public static final String PERSIST_IST_SCREEN_LOCK = "persist.ist.screen.lock";
	public static final String PERSIST_IST_OPS_START = "persist.ist.ops_start";
	public static final String PERSIST_IST_BOOT_SOURCE_MODE = "persist.ist.boot_mode";
	public static final String MODE_NO = "no_signal";
	public static final String MODE_YES = "has_signal";
	public static final String TOUCH_MODE_CMD = "CMD_IST_CHANNEL_TOUCH_MODE";
	public static final String IST_SOURCE_KEY = "ist_source_key";
	public static final String IST_PKG_KEY = "ist_pkg_key";
	public static final String IST_TWO_FINGER_CENTERX_KEY = "centerx";
	public static final String IST_TWO_FINGER_CENTERy_KEY = "centery";
	public static final String ACTION_IST_STARTACTIVITY = "IST_performLaunchActivity_action";
	public static final String IST_ACTIVITY_KEY = "ist_activity_key";
	public static final String PERSIST_IST_IR_LOCK = "persist.ist.ir.lock";
	public static final String PERSIST_IST_KEY_LOCK = "persist.ist.key.lock";
	public static final String PERSIST_IST_TOUCH_LOCK = "persist.ist.touch.lock";
	public static final String IST_Brightness_value_KEY = "brightness_value";
	public static final String SIGNAL_STATUS = "ist.sys.signal_status";
	public static final String IS_TV_OR_ANDROID = "ist.sys.tv_or_android";
	public static final String PERSIST_IST_EYE_CARE = "persist.ist.eye.care";
	public static final String PERSIST_IST_EYE_CARE_SWITCH = "persist.ist.eye.care_switch";
	public static final String PERSIST_IST_HDR = "persist.ist.hdr";	
	public static final String PERSIST_IST_PIXEL_SHIFT = "persist.ist.pixel.shift";
	public static final String PERSIST_IST_SLEEP_MODE = "persist.ist.sleep.mode";
	public static final String SYSTEMUIBAR_MODE = "persist.sys.systemuibar_mode";
	public static final String PERSIST_IST_USBLOCK_STATUS = "persist.ist.usblock_status";
	public static final String PERSIST_IST_KEY_VOICE_LANGUAGE = "persist.ist.key.voice_language";
	public static final String PERSIST_IST_LAST_SOURCE = "persist.ist.last_source";
	public static final String PERSIST_IST_SOURCE = "persist.ist.cur_source";
	public static final String PERSIST_IST_PRESET_SOURCE = "persist.ist.preset_source";
	public static final String PERSIST_IST_SAMBA_PASSWORD = "persist.ist.samba_password";
	public static final String PERSIST_IST_SAMBA_SHARED_STATUS = "persist.ist.samba_shared";
	public static final String PERSIST_IST_SAMBA_STATUS = "persist.ist.samba_status";
	public static final String PERSIST_IST_SAMBA_USERNAME = "persist.ist.samba_username";
	public static final String PERSIST_IST_DEVICE_NAME = "persist.ist.device.name";
	public static final String IST_AMS_OUT_TIME = "out_time";
	public static final String IST_AMS_STATUS = "ams_status";
	public static final String PERIST_IST_OFF_TIME = "persist.ist.off_time";
	public static final String PERIST_IST_OFF_STATUS = "persist.ist.off_status";
	public static final String PERSIST_IST_VOICE_CONTROL = "persist.ist_voice_control";
	public static final String PERSIST_IST_FLOATING_TOOL = "persist.ist_floating_tool";
	public static final String PERSIST_IST_POWER_SAVE = "persist.ist.power.save";
	public static final String PERSIST_IST_KEY_ALEXA = "persist.ist.key.alexa";
	public static final String PERSIST_IST_POWEROFF_REMINDER = "persist.ist.poweroff.reminder";
	public static final String PERSIST_IST_KEY_SIDEBAR = "persist.ist.key.sidebar";
	public static final String PERSIST_IST_KEY_SAFFI = "persist.ist.key.saffi";
	private static final String PROPERTY_SHOW_TV = "mstar.launcher.showtv";
	public static final String PROP_BRIGHTNESS_ECO_MODE = "persist.ist.bl.eco";
	public static final String PROP_CHILDLOCK_MODE = "persist.ist.child_lock.mode";
	public static final String MODE_BRIGHTNESS_MODE = "persist.ist.brightness.mode";
	/**
	 * Touch channel names accepted by setTouchChannelGpio. Each board-specific routine maps them
	 * to its own pattern of TP_SW1 and TP_SW2 levels.
	 */
	public static final String TOUCH_OPS = "T-OPS";
	public static final String TOUCH_POSTPC = "T-POSTPC";
	public static final String TOUCH_FRONTPC = "T-FRONTPC";
	public static final String TOUCH_ANDROID = "T-ANDROID";
	public static final String TOUCH_USBVIDEO = "T-USBVIDEO";
	
	/**
	 * Extended source names that setSourceConfig and readyChangeInputSource compare with equals,
	 * so each needs an exact match.
	 */
	public static final String IST_FRONTHDMI = "FRONTHDMI";
	public static final String IST_POSTHDMI = "POSTHDMI";
	public static final String IST_VGA1 = "VGA1";
	public static final String IST_VGA2 = "VGA2";
	public static final String IST_VGA3 = "VGA3";
	public static final String IST_VGA4 = "VGA4";
	public static final String IST_YPBPR1 = "YPBPR1";
	public static final String IST_YPBPR2 = "YPBPR2";
	public static final String IST_YPBPR3 = "YPBPR3";
	public static final String IST_USBVIDEO1 = "USBVIDEO1";
	public static final String IST_USBVIDEO2 = "USBVIDEO2";
	public static final String IST_HDMI1 = "HDMI1";
	public static final String IST_HDMI2 = "HDMI2";
	public static final String IST_HDMI3 = "HDMI3";
	public static final String IST_HDMI4 = "HDMI4";
	public static final String IST_HDMI5 = "HDMI5";
	public static final String IST_HDMI6 = "HDMI6";
	public static final String IST_DP = "DP";
	public static final String IST_AV1 = "AV1";
	public static final String IST_AV2 = "AV2";
	public static final String IST_AV3 = "AV3";

    public String MUTE_OFF = "muteoff";
    public String MUTE_ON = "muteon";
    public String MUTE_MODE = MUTE_ON;
    /**
     * Board ids that istGetCustomerBoard compares with CUR_CUSTOMER_BOARD to choose per-board GPIO
     * wiring and source ids.
     */
    public static final String CUSTOMER_BOARD_SH = "IST_05";
    public static final String CUSTOMER_BOARD_03 = "IST_03";
    public static final String CUSTOMER_BOARD_OVERSEAS = "IST_06";
    public static final String CUSTOMER_BOARD_BENQ = "IST_02";
	public static final String CUSTOMER_BENQ_SW_COMMON = "IST_0201";
    public static final String PROP_CUSTOMER_BOARDID = "customer.boardID";
    public static final String PROP_CUSTOMER_SUBID = "customer.prdID";
    /**
     * Read once when the class is initialised; if customer.boardID is unset, the board counts as
     * CUSTOMER_BOARD_BENQ. A later change to the property has no effect until the process
     * restarts.
     */
    public static final String CUR_CUSTOMER_BOARD = SystemProperties.get(PROP_CUSTOMER_BOARDID, CUSTOMER_BOARD_BENQ);
    /**
     * Same pattern as CUR_CUSTOMER_BOARD: customer.prdID is read once, defaulting to
     * CUSTOMER_BENQ_SW_COMMON, and istGetCustomerSub compares against it.
     */
    public static final String CUR_CUSTOMER_SUB = SystemProperties.get(PROP_CUSTOMER_SUBID, CUSTOMER_BENQ_SW_COMMON);
    /**
     * Singleton created lazily by getInstance; it stays null after a failed construction, so a
     * later call tries again.
     */
    static IstEventManager mInstance = null;
    /**
     * Static remote interface set by the constructor and used by every forwarding method.
     */
    private static IIstEvent mService = null;
    /**
     * Handler on the looper chosen in the constructor; Client.onKeyEvent posts incoming key events
     * to it, and it is null when no looper was found.
     */
    private EventHandler mHandler = null;
	/**
	 * Listeners that EventHandler calls, in the order they were added.
	 */
	private ArrayList<OnIstEventListener> mIstEventListeners = new ArrayList<OnIstEventListener>();
	/**
	 * Lazily created binder that receives key events; it is registered with the service when the
	 * first listener arrives and removed when the list becomes empty.
	 */
	private Client istClient;
	/**
	 * Touch channel most recently passed to setTouchChannelGpio; until the first call it reports
	 * TOUCH_OPS.
	 */
	private String mLastTouchChannel = TOUCH_OPS;

	private static void setVariableInitialValue() {
	}

	/**
	 * Switch codes for the CMD_INT_SET_TP_SWITCH command. istSetTouchLock and istSetUsbLocked send
	 * TS_CLOSE_UART_TOUCHSCREEN when locking and TS_OPEN_UART_TOUCHSCREEN when unlocking.
	 */
	public static final int TS_OPEN_USB = 1;
	public static final int TS_CLOSE_USB = 2;
	public static final int TS_OPEN_UART = 3;
	public static final int TS_OPEN_UART_WITH_AREA = 4;
	public static final int TS_CLOSE_UART = 5;
	public static final int TS_CLOSE_UART_TOUCHSCREEN = 40;
	public static final int TS_OPEN_UART_TOUCHSCREEN = 41;
	
    /**
     * Resolves the IIstEvent interface by one of two routes, chosen by
     * TvServiceBinder.isNeedBindService. It throws TvCommonException only when the TV service
     * itself cannot be found; a RemoteException while fetching the interface is logged, and
     * construction continues.
     */
    private IstEventManager() throws TvCommonException {
		// Bound route: the TV service comes from TvServiceBinder rather than the system service
		// registry.
		if (TvServiceBinder.isNeedBindService()) {
            ITvService tvService = TvServiceBinder.getTvService();
            if(tvService == null){
                Log.e(TAG,"TvService doesn't exist!!");
                throw new TvCommonException("TvService doesn't exist.");
            }
            try {
                mService = tvService.getIstEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {

            // Direct route: looks up the "tv" binder in ServiceManager and wraps it as ITvService.
            IBinder binder = ServiceManager.getService("tv");
            if(binder == null){
                Log.e(TAG,"TvService doesn't exist!!");
                throw new TvCommonException("TvService doesn't exist.");
            }

            try {
            	mService = ITvService.Stub.asInterface(binder).getIstEvent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Uses the calling thread's looper if it has one, so key events are delivered on that
        // thread; otherwise it uses the main looper. A null handler means Client.onKeyEvent drops
        // events.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mHandler = new EventHandler(looper);
        } else {
            mHandler = null;
        }
        // Registers this manager itself as a client; the Client used for listener dispatch is
        // registered separately.
        try {
			mService.addClient(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Double-checked creation under the class lock. It returns null when the constructor throws,
     * so callers must check the result; later calls retry because mInstance is still null.
     */
    public static IstEventManager getInstance() {
        if (mInstance == null) {
            synchronized (IstEventManager.class) {
                if (null == mInstance) {
                    try {
                        mInstance = new IstEventManager();
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
			}
        }
        return mInstance;
    }
    
    /**
     * Binder that the service calls with key events; it moves each event onto mHandler's thread
     * instead of handling it on the binder thread.
     */
    private class Client extends IIstEventClient.Stub {
   
	
		/**
		 * Wraps the KeyEvent in a handler message and returns false right away, without waiting
		 * for the listeners. Events are dropped when no handler exists.
		 */
		@Override
		public boolean onKeyEvent(KeyEvent keyEvent) throws RemoteException {
			if (mHandler != null) {
			Message m = mHandler.obtainMessage();
	                m.obj = keyEvent;
	                mHandler.sendMessage(m);
			}
			return false;
		}
	}
 
    /**
     * Creates and registers the Client only on the first call, or the first call after the list
     * emptied. The list is an ArrayList, so adding the same listener twice makes it receive each
     * event twice. This method always returns true.
     */
    public boolean registerOnTvEventListener(OnIstEventListener l) {
    	if (istClient == null) {
    		istClient = new Client();
    		try {
    			mService.addClient(istClient);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}

        mIstEventListeners.add(l);
        return true;
    }

    /**
     * stop to listen to some event of TvManager.
     *
     * @param l The callback that was previously registered with
     *            {@link #registerOnTvEventListener }.
     * @see #getInstance.
     */
    public synchronized boolean unregisterOnTvEventListener(OnIstEventListener l) {
        // ArrayList.remove takes out one occurrence only. Once no listeners remain, the Client is
        // removed from the service and cleared, so the next register call makes a fresh one. This
        // method always returns true.
        mIstEventListeners.remove(l);
        if (mIstEventListeners.size() == 0) {
    		if (istClient != null) {
    			try {
    				mService.removeClient(istClient);
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
    			istClient = null;
    		}
    	}
        return true;
    }
    
    /**
     * Callback for the registration made in the constructor; it reports the event as handled and
     * passes nothing to listeners.
     */
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) throws RemoteException {
		return true;
	}
    
    /**
     * Runs on the looper chosen in the constructor, so listener callbacks happen there and not on
     * binder threads.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Every message is expected to carry a KeyEvent in obj. Each registered listener
            // receives it in turn, while the list is locked.
            if (mIstEventListeners != null) {
                synchronized (mIstEventListeners) {
                    Iterator<OnIstEventListener> iterEvent = mIstEventListeners.iterator();
                    while (iterEvent.hasNext()) {
                        OnIstEventListener listener = iterEvent.next();
                        listener.onKeyEvent((KeyEvent)msg.obj);
                    }
                }
            }
        }
        
    }
    
    /**
     * Returns the service's answer, or false when the remote call fails.
     */
    public boolean postEventToUser(KeyEvent keyEvent) {
        try {
            return mService.postEventToUser(keyEvent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public void restoreToDefaultForCustomerData() {
        try {
            mService.restoreToDefaultForCustomerData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the OPS status GPIO, treating a failed read as shut down. On CUSTOMER_BOARD_03 the
     * level is inverted first. Example: board 03 reads 1 (OPSisShutdown), which becomes 0
     * (working), so the answer then depends on isOpsPlugIn. Any non-shutdown value needs the
     * plug-detect check to pass as well.
     */
    public boolean isOpsOk() {
    	int isOpsOK = OPSisShutdown;
    	try {
            isOpsOK = TvManager.getInstance().getGpioDeviceStatus(IST_GPIO_OPS_OK);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    	if (istGetCustomerBoard(CUSTOMER_BOARD_03)) {
    		// Only 1 and any other value are told apart: 1 becomes OPSisWorking, and everything
    		// else becomes OPSisShutdown.
    		isOpsOK = isOpsOK == OPSisShutdown?OPSisWorking:OPSisShutdown;
    	}
    	boolean ret = true;
    	if(isOpsOK == OPSisShutdown){
    		ret = false;
    	}
    	if(ret == false){
    		return false;
    	}
    	else {
    		return isOpsPlugIn();
    	}
    }
    
    /**
     * A failed GPIO read counts as unplugged. Any reading other than OPSisPlugOut (1) counts as
     * plugged in.
     */
    public boolean isOpsPlugIn(){
    	int isOpsPlugIn = OPSisPlugOut;
    	try {
    	    isOpsPlugIn = TvManager.getInstance().getGpioDeviceStatus(IST_GPIO_OPS_PLUG_DET);
    	} catch (TvCommonException e) {
    	    e.printStackTrace();
    	}
    	boolean ret = true;
		if(isOpsPlugIn == OPSisPlugOut){
			ret = false;
		}
    	return ret;
    }
    
    /**
     * GPIO number read by isOpsOk; it is kept apart from the other GPIO numbers further down.
     */
    public static int IST_GPIO_OPS_OK = 234;
    
    /**
     * Pulls the OPS power GPIO low right away and raises it again 600 ms later on a new thread, so
     * the caller does not block during the pulse.
     */
    public void setOpsPower(){
    	IstManager.getInstance().setGpioStatus(IST_GPIO_OPS_POWER,false);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Thread.sleep(600);
					IstManager.getInstance().setGpioStatus(IST_GPIO_OPS_POWER,true);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * Same pulse as setOpsPower but held low for 5000 ms, again on a background thread.
     */
    public void setOpsPowerLongPress(){
    	IstManager.getInstance().setGpioStatus(IST_GPIO_OPS_POWER,false);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Thread.sleep(5000);
					IstManager.getInstance().setGpioStatus(IST_GPIO_OPS_POWER,true);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * Briefly inverts the work LED for 150 ms and then restores the level matching the current LED
     * mode, all on a new thread. Example: with mode "on" the GPIO goes high, then low after 150
     * ms.
     */
    public void setLedFlicker(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					boolean ledstatus = getLedMode();
					if (ledstatus) {
						IstManager.getInstance().setGpioStatus(IST_GPIO_LED_WORK,true);
						Thread.sleep(150);
						IstManager.getInstance().setGpioStatus(IST_GPIO_LED_WORK,false);
					} else {
						IstManager.getInstance().setGpioStatus(IST_GPIO_LED_WORK,false);
						Thread.sleep(150);
						IstManager.getInstance().setGpioStatus(IST_GPIO_LED_WORK,true);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * True only when the TVOS reply is exactly "on"; any other reply gives false.
     */
    public boolean getLedMode(){
    	boolean ledstatus =false;
    	String mode = IstManager.getInstance().ReadCmdFromTVOS("CMD_STR_GET_LED_MODE");
    	if (mode.equals("on")) {
    		ledstatus = true;
    	}
		return ledstatus;
    }
    
    public void setLastChannel(String source){
    	try {
			mService.setLastChannel(source);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reads the last external channel from its persistent property, with IST_OPS as the default.
     */
    public String getLastChannel(){
    	return SystemProperties.get(PERSIST_IST_LAST_SOURCE, IST_OPS);
    }
    
    /**
     * Sends the new current channel to the service, then also records it as the last channel
     * unless it is IST_STORAGE or IST_ANDROID.
     */
    public void setCurSourceChannel(String source){
		getLastChannel();
    	try {
			mService.setCurSourceChannel(source);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// Keeping STORAGE and ANDROID out means getLastChannel always names an external input.
    	// getCurSourceEachName relies on this when the current channel is STORAGE.
    	if(!source.equals(IST_STORAGE) && !source.equals(IST_ANDROID)){
			setLastChannel(source);
			
    	}
    }
    
    /**
     * Current channel read from its persistent property, with IST_OPS as the default.
     */
    public String getCurSourceChannel(){
    	return SystemProperties.get(PERSIST_IST_SOURCE, IST_OPS);
    }
    
    /**
     * Substring test: true for the "ATV" and "DTV" names.
     */
    public boolean isTVchannel(){
    	return this.getCurSourceChannel().contains("TV");
    }
    
    /**
     * Substring test covering "VGA", "VGA1" to "VGA4", and the USBVIDEO names.
     */
    public boolean isVGAchannel(){
    	return this.getCurSourceChannel().contains(IST_VGA) || this.getCurSourceChannel().contains("USBVIDEO");
    }
    
    /**
     * Substring test, so "HDMI1" to "HDMI6", "FRONTHDMI" and "POSTHDMI" all count as HDMI.
     */
    public boolean isHDMIchannel(){
    	return this.getCurSourceChannel().contains(IST_HDMI);
    }
    
    public boolean isOPSchannel(){
    	return this.getCurSourceChannel().contains(IST_OPS);
    }
    
    public boolean isDPchannel(){
    	return this.getCurSourceChannel().contains(IST_DP);
    }
    
    /**
     * Substring test, so "AV1" to "AV3" and "YPBPR1" to "YPBPR3" also match.
     */
    public boolean isAVorYPBPRchannel(){
    	return this.getCurSourceChannel().contains(IST_AV) || this.getCurSourceChannel().contains(IST_YPBPR);
    }
    
    public void setNavigationBarTyple(String mode){
		try {
			mService.setNavigationBarTyple(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Defaults to MODE_HIDE when the systemuibar property is unset.
     */
    public String getNavigationBarTyple(){
    	return SystemProperties.get(SYSTEMUIBAR_MODE, MODE_HIDE);
    }
    
    public void setPreSourceChannel(String source){
		try {
			mService.setPreSourceChannel(source);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public String getPreSourceChannel(){
    	// Preset source read locally, with IST_OPS as the default.
    	return SystemProperties.get(PERSIST_IST_PRESET_SOURCE, IST_OPS);
    }
    
    public void setBootSourceMode(String mode){
		try {
			mService.setBootSourceMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public String getBootSourceMode(){
    	return SystemProperties.get(PERSIST_IST_BOOT_SOURCE_MODE, MODE_BOOT_ANDROID);
    }
    
    public void setOpsMode(String mode){
		try {
			mService.setOpsMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public String getOpsMode(){
    	return SystemProperties.get(PERSIST_IST_OPS_START, MODE_OPS_ONLY);
    }
    
    /**
     * Get System properties by key.
     * 
     * @param key The name of the property to get.
     * 
     * @return The value of the property, or an empty string if no such property exists.
     * 
     */
    public String getSystemProperties(String key){
    	// Reads the property locally; the paired setter below goes through the service instead.
    	return SystemProperties.get(key);
    }
    
    /**
     * Set System properties by key and value.
     * 
     * @param key The name of the property to set.
     * @param val The value of the property to set.
     * 
     */
    public void setSystemProperties(String key, String val){
		// Writes through the remote service rather than SystemProperties.set. setIndexValue and
		// setOpsVisiable both depend on this path.
		try {
			mService.setSystemProperties(key,val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Set Input source's customer name and show 
     * 
     * @param key The name of the input source.
     * @param val The name of the customer's define.
     * 
     */
    public void setInputSrcCustomerNameMap(String key, String val) {
    	try {
			mService.setInputSrcCustomerNameMap(key,val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Get input source's plug state.
     * 
     * @return A map of all plugin state for the input source
     * 
     */   
    public Map<String, String> getInputSrcPlugStateMap() {
        // Reorders the service's plug-state map to follow the service's source order list,
        // dropping sources that are not in the order list. Example: order [HDMI1, OPS, VGA1] and
        // states {OPS=IN, HDMI1=OUT} give {HDMI1=OUT, OPS=IN}. If the first remote call fails, the
        // order list stays empty and the result is empty.
        Map<String, String> map = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> outputMap = new LinkedHashMap<String, String>();
        List<String> sorceList = new ArrayList<String>();
        try {
        	sorceList = mService.getSourceOrderList();
			map  = mService.getInputSrcPlugStateMap();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        for (int i = 0; i < sorceList.size(); i++) {
        	if(map.containsKey(sorceList.get(i))){
            	outputMap.put(sorceList.get(i), map.get(sorceList.get(i)));
        	}
        }
        return outputMap;
    }
    
    /**
     * Detect and return if the current source is plugged in.
     * 
     * @return The true if the current source is plugged in or false .
     * 
     */
    private boolean getCurrentSourcePlugState() {
    	// True only when the current channel appears in the ordered plug map with the value "IN".
    	// A source that is missing from the order list counts as not plugged in.
    	Map<String, String> plugStateMap = this.getInputSrcPlugStateMap();
    	for (Map.Entry<String, String> entry : plugStateMap.entrySet()) {
    		if (entry.getValue().equals("IN") && this.getCurSourceChannel().equals(entry.getKey())) {
    			return true;
            }	
        }
        return false;
    }
    
    /**
     * refresh the input source plug state by key.
     * 
     * @param key The name of the input source.
     * @param val The plugin state of the property.
     * 
     */
    public void refreshInputSrcPlugStateMap(String key,String val){
		try {
			mService.refreshInputSrcPlugStateMap(key,val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Get all the input source that can support source change.
     * 
     * @return A map of all the input source in the device.
     * 
     */   
    public Map<String,String> getInputSrcMap(){
        // Same ordering and filtering as getInputSrcPlugStateMap, applied to the
        // source-to-display-name map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> outputMap = new LinkedHashMap<String, String>();
        List<String> sorceList = new ArrayList<String>();
        try {
			sorceList = mService.getSourceOrderList();
			map  = mService.getInputSrcMap();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        for (int i = 0; i < sorceList.size(); i++) {
        	if(map.containsKey(sorceList.get(i))){
            	outputMap.put(sorceList.get(i), map.get(sorceList.get(i)));
        	}
        }
        return outputMap;
    }
    
    public void refreshIstSourceTreeMap(){
    	try {
    		mService.refreshIstSourceTreeMap();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
  
    
    /**
     * Source keys in the service's display order.
     */
    public List<String> getIstAllSource(){
    	List<String> keyList = new ArrayList<String>(getInputSrcMap().keySet());
    	return keyList;
    }
    
    /**
     * Display names in the same order as getIstAllSource, so entries at the same index belong
     * together.
     */
    public List<String> getIstAllSourceName(){
    	List<String> valueList = new ArrayList<String>(getInputSrcMap().values());
    	return valueList;
    }
    
    /**
     * Get a input source that can support source change.
     * 
     * @param context The context of application interface.
     * @param channel The channel of the input source
     * 
     * @return Return the name of the input source.
     * 
     */   
    public String getCurSourceEachName(Context context, String channel){
    	// With a null channel it looks up the current channel, or the last external channel when
    	// the current one is STORAGE. It returns null when the channel is not in the ordered
    	// source map.
    	Map<String,String> inputSrcMap = getInputSrcMap();
    	String curchannel = channel;
    	if (channel == null) {
    		curchannel = getCurSourceChannel();
    		if (curchannel.equals(IST_STORAGE)){
    			curchannel = getLastChannel();
    		}
    	}	
    	return inputSrcMap.get(curchannel);
    }
    
    /**
     * Get input source's Position map.
     * 
     * @param context The context of application interface.
     * 
     * @return A map of the order of the input source list.
     * 
     */   
    public Map<Integer, String> getOrderPositionSourceMap(Context context){
    	// Numbers the ordered sources from 0. Example: sources [HDMI1, OPS] give {0=HDMI1, 1=OPS}.
    	Map<Integer, String> positionMap = new LinkedHashMap<Integer, String>();
    	int position = 0;
    	for (Map.Entry<String, String> entry : getInputSrcMap().entrySet()) {
    		positionMap.put(position,entry.getKey());
    		position++;
        }
        return positionMap;
    }
    
    
    /**
     * Set the corresponding GPIO value according to the source. 
     * 
     * @param Channel The channel of the target source.
     * 
     */   
    public void setSourceConfig(String Channel) {
    	// Routes hardware before a source change. VGA1 drives SW2 low and VGA2 drives it high, and
    	// on CUSTOMER_BOARD_03 SW1 follows SW2. OPS and HDMI1 to HDMI4 pass their name to TVOS as
    	// an HDMI switch GPIO command, and DP passes its name as an HDMI switch port command.
    	// Names with empty branches do nothing, and any other name is only logged.
    	if (IST_VGA1.equals(Channel)) {	
    		if(istGetCustomerBoard(CUSTOMER_BOARD_03)){
    			IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW1,false);
    	    	IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW2,false);	
    		}else{
    	    	IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW2,false);	
    		}

    	} else if (IST_VGA2.equals(Channel)) {
    		if(istGetCustomerBoard(CUSTOMER_BOARD_03)){
    			IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW1,true);
    	    	IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW2,true);
    		}else{
    	    	IstManager.getInstance().setGpioStatus(IST_GPIO_SOURCE_SW2,true);	
    		}

    	} else if (IST_VGA3.equals(Channel)) {
    			
    	} else if (IST_OPS.equals(Channel)) {
    		IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_GPIO",Channel);
    	} else if (IST_HDMI.equals(Channel)) {

    	} else if (IST_HDMI1.equals(Channel)) {
    		IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_GPIO",Channel);
        } else if (IST_HDMI2.equals(Channel)) {
        	IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_GPIO",Channel);
        } else if (IST_HDMI3.equals(Channel)) {
        	IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_GPIO",Channel);
        } else if (IST_HDMI4.equals(Channel)) {
        	IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_GPIO",Channel);
        } else if (IST_HDMI5.equals(Channel)) {

        } else if (IST_DP.equals(Channel)) { 
        	IstManager.getInstance().WriteStrToTVOS("CMD_INT_SET_HDMI_SWITCH_PORT",Channel);
        } else if (IST_USBVIDEO1.equals(Channel)) {
        	
        } else if (IST_USBVIDEO2.equals(Channel)) {
        	
        } else {
        	Log.d(TAG,Channel +"--> this Soutce do not need set GPIO !!!");
        }
    }
    
    /**
     * Get source id by channel.
     * 
     * @param targetChannel The channel of target source.
     * 
     * @return The source id of the target source.
     * 
     */   
    public int readyChangeInputSource(String targetChannel) {
    	
    	// Raw MStar input source ids as passed to the TV player
    	int inputSourId = 34;
    	// Hardware routing and channel recording happen before the id lookup, so they run even
    	// when the id falls back to the default.
    	setSourceConfig(targetChannel);
    	setCurSourceChannel(targetChannel);

    	// Maps the channel to the numeric source id given to the player. Several HDMI, DP and OPS
    	// ids depend on the board. Example: HDMI1 gives 25 on CUSTOMER_BOARD_03 and 24 elsewhere,
    	// while HDMI4 gives 23 only on CUSTOMER_BOARD_SH. Names not listed fall through to 44.
    	if (IST_VGA.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_VGA1.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_VGA2.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_VGA3.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_USBVIDEO1.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_USBVIDEO2.equals(targetChannel)) {
    		inputSourId = 0;
    	} else if (IST_HDMI.equals(targetChannel)) {
    		inputSourId = 23;
    	} else if (IST_HDMI1.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_BENQ) || istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS)){
        		inputSourId = 24;
        	}
        	else if(istGetCustomerBoard(CUSTOMER_BOARD_03)){
        		inputSourId = 25;
        	}
        	else{
        		inputSourId = 24;
        	}       	
        } else if (IST_HDMI2.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_BENQ) || istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS)){
            	inputSourId = 24;
            }	
        	else if(istGetCustomerBoard(CUSTOMER_BOARD_SH)){
        		inputSourId = 23;
        	}      	
        	else{
        		inputSourId = 23;
        	}
        } else if (IST_HDMI3.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_BENQ) || istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS) || istGetCustomerBoard(CUSTOMER_BOARD_03)){
            	inputSourId = 24;
            }	
        	else if(istGetCustomerBoard(CUSTOMER_BOARD_SH)){
        		inputSourId = 23;
        	}       	
        	else{
        		inputSourId = 23;
        	}
        } else if (IST_HDMI4.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_SH)){
            	inputSourId = 23;
            }else{
            	inputSourId = 44;
            }	
        } else if (IST_HDMI5.equals(targetChannel)) {
        	inputSourId = 44;
        } else if (IST_DP.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_BENQ) || istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS)){
            	inputSourId = 23;
            }	
        	else{
        		inputSourId = 23;
        	}
        } else if (IST_OPS.equals(targetChannel)) {
        	if(istGetCustomerBoard(CUSTOMER_BOARD_BENQ)){
            	inputSourId = 25;
            }	
        	else if(istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS)){
            	inputSourId = 25;
            }
        	else{
        		inputSourId = 25;
        	}
        } else if (IST_AV.equals(targetChannel)) {
        	inputSourId = 2;
        } else if (IST_YPBPR.equals(targetChannel)) {
        	inputSourId = 16;
        } else if (IST_ATV.equals(targetChannel)) {
        	inputSourId = 1;
        } else if (IST_DTV.equals(targetChannel)) {
        	inputSourId = 28;
        } else if (IST_ANDROID.equals(targetChannel)) {
        	inputSourId = 34;
        	Log.d(TAG,targetChannel+"--> this Soutce goto Android !!!");
        } else if (IST_STORAGE.equals(targetChannel)) {
        	inputSourId = 34;
        	Log.d(TAG,targetChannel+"--> this Soutce goto Android !!!");
        } else {
        	inputSourId = 44;
        }
    	
    	return inputSourId;
    }
    
    /**
     * Set Input source according to the target channel.
     * 
     * @param context The context of application interface.
     * @param targetChannel The channel of target source.
     * 
     */   
    public void setSourceChange(Context context,String targetChannel){
    	String currentSrc = getCurSourceChannel();
    	if(currentSrc.equals(targetChannel)){
    		
    	}
    	// readyChangeInputSource both applies the hardware routing and records the channel, so
    	// this step runs for every target, including ANDROID and STORAGE.
    	int inputSrc = readyChangeInputSource(targetChannel);
    	Log.d(TAG, "rio-> setSourceChange = "+inputSrc);
    	// ANDROID and STORAGE set input source 34 directly through TvCommonManager. Every other
    	// channel launches the TV player with the looked-up id.
    	if (targetChannel.equals("ANDROID") || targetChannel.equals("STORAGE")) {
    		TvCommonManager.getInstance().setInputSource(34);
		} else {
			showTvPlayer(context,inputSrc);
		}
    }
    
    /**
     * Builds the explicit START_TV_PLAYER launch intent with the id in the "inputSrc" extra. It
     * must be started from a Context, because the caller may not be an activity.
     */
    private void showTvPlayer(Context context,int inputSrc){
		Intent intent = new Intent("com.telteren.android.intent.action.START_TV_PLAYER");
  		intent.addCategory("android.intent.category.LAUNCHER");
  		intent.setFlags(0x10200000);
  		intent.putExtra("inputSrc", inputSrc);
  		// The "isPowerOn" extra is added whenever PROPERTY_SHOW_TV reads "true"; when the property
  		// is unset it also counts as "true".
  		if (SystemProperties.get(PROPERTY_SHOW_TV, "true").equals("true")) {
          	SystemProperties.get(PROPERTY_SHOW_TV, "false");
          	intent.putExtra("isPowerOn", true);
          	Log.d(TAG, "rio -> showTvPlayer: first run tvplayer !!! ");
  		}
  		context.startActivity(intent);
    }
    
    /**
     * Set touch channel and set corresponding GPIO value.
     * 
     * @param touchChannel The channel of target touch channel.
     * @param delay Whether to pulse the USB hub reset GPIO afterwards.
     * 
     */  
    public void setTouchChannelGpio(String touchChannel,boolean delay){
    	// Picks the GPIO routine by board, falling back to the generic one, and records the
    	// channel afterwards even if the routine set no GPIO for it.
    	if (istGetCustomerBoard(CUSTOMER_BOARD_BENQ)) {
    		setBenqTouchChannelGpio(touchChannel,delay);
    	}else if(istGetCustomerBoard(CUSTOMER_BOARD_OVERSEAS)){
    		setOverseasTouchChannelGpio(touchChannel,delay);
    	} else {
    		setIstTouchChannelGpio(touchChannel,delay);
    	}
    	mLastTouchChannel = touchChannel;
    }
    
    public String getLastTouchChannel(){
    	return mLastTouchChannel;
    }
    
    
    public void setIsSignalLock(boolean action){
		try {
			mService.setIsSignalLock(action);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns false when the remote call fails.
     */
    public boolean isSignalLock(){
    	boolean islock = false;
		try {
			islock = mService.isSignalLock();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return islock;
    }
    
    public void setChildLock(boolean action){
		try {
			mService.setChildLock(action);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean getChildLock(){
    	// Returns false when the remote call fails.
    	boolean isChildLock = false;
		try {
			isChildLock = mService.getChildLock();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return isChildLock;
    }

    public void setisAndroidTouch(boolean action){
		try {
			mService.setisAndroidTouch(action);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isAndroidTouch(){
    	// Returns true when the remote call fails.
    	boolean isAndroidtouch = true;
		try {
			isAndroidtouch = mService.isAndroidTouch();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return isAndroidtouch;
    }
    
    public void setEyeProtectionStatus(int action){
		try {
			mService.setEyeProtectionStatus(action);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public int getEyeProtectionStatus(){
    	// Returns 0 when the remote call fails; getNoSignalShutdownTime and getSourceIdentifyMode
    	// below use the same 0 fallback.
    	int eyeProtectionStatus = 0;
		try {
			eyeProtectionStatus = mService.getEyeProtectionStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return eyeProtectionStatus;
    }
    
    public void setNoSignalShutdownTime(int time){
		try {
			mService.setNoSignalShutdownTime(time);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public int getNoSignalShutdownTime(){
    	int nosignalshutdowntime = 0;
		try {
			nosignalshutdowntime = mService.getNoSignalShutdownTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return nosignalshutdowntime;
    }
    
    public void setSourceIdentifyMode(int mode){
		try {
			mService.setSourceIdentifyMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public int getSourceIdentifyMode(){
    	int ret_mode = 0;
		try {
			ret_mode = mService.getSourceIdentifyMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return ret_mode;
    }
    
    public void setInAndroidWindow(boolean is_in) {
		try {
			mService.setInAndroidWindow(is_in);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reads the tv-or-android property locally rather than asking the service that
     * setInAndroidWindow writes to. Only the exact value MODE_ANDROID, which is also the default
     * when unset, gives true.
     */
    public boolean isAndroidWindow() {
    	boolean ret = true;
    	String istplug = SystemProperties.get(IS_TV_OR_ANDROID, MODE_ANDROID);

    	if (istplug.equals(MODE_ANDROID)) {
    		ret = true;
    	}else{
    		ret = false;
    	}
    	return ret;
    }
    

    public void setVolumeMode(String action){
		try {
			mService.setVolumeMode(action);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public String getVolumeMode(){
    	// Returns an empty string when the remote call fails.
    	String volumemode = "";
		try {
			volumemode = mService.getVolumeMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return volumemode;
    }
    
    public void setVolumeValue(int value){
		try {
			mService.setVolumeValue(value);;
		} catch (RemoteException e) {
			e.printStackTrace();;
		}
    }
    
    public int getVolumeValue(){
    	// Returns 0 when the remote call fails.
    	int volume = 0;
		try {
			volume = mService.getVolumeValue();;
		} catch (RemoteException e) {
			e.printStackTrace();;
		}
    	return volume;
    }
    
    /**
     * Broadcasts the backlight action; the mode extra is attached only for a non-null mode, so
     * receivers must handle its absence.
     */
    public void showBrightnessDialog(Context context,String mode) {
		Intent intent = new Intent(ACTION_BACKLIGHT_MODE);
		if (mode != null)
			intent.putExtra(ACTION_MODE_TYPE, mode);
		context.sendBroadcast(intent);
	}
    
    /**
     * The live backlight and the stored SQL backlight are separate TVOS values; saveSqlBacklight
     * writes only the stored one.
     */
    public int getCurBacklight() {
    	return IstManager.getInstance().ReadCmdIntFromTVOS("CMD_IST_GET_CUR_BACKLIGHT");
    }
    
    public void saveSqlBacklight(int currentBacklightValue){
    	IstManager.getInstance().WriteCmdIntToTVOS("CMD_IST_SQL_BACKLIGHT",currentBacklightValue);
    }
    
    public int getSqlBacklight() {
    	return IstManager.getInstance().ReadCmdIntFromTVOS("CMD_IST_SQL_BACKLIGHT");
    }
    
    public String getBrightnessMode() {
    	// Defaults to MODE_BL_CUS when the brightness-mode property is unset.
    	return SystemProperties.get(MODE_BRIGHTNESS_MODE, MODE_BL_CUS);
    }
    
    public void saveBrightnessMode(String value) {
  		try {
  			mService.saveBrightnessMode(value);
  		} catch (RemoteException e) {
  			e.printStackTrace();;
  		}
      }
    
  public void startSystemService(String resource){
  		try {
  			mService.startSystemService(resource);
  		} catch (RemoteException e) {
  			e.printStackTrace();;
  		}
  }
    
    /**
     * Checks only that the source exists locally, then asks TVOS to copy by sending both paths
     * joined with a comma. Example: "/a.txt" and "/b.txt" are sent as "/a.txt,/b.txt". Returns
     * false when the source is missing or TVOS reports failure.
     */
    public boolean copyfile(String srcfile,String desfile){ 
    	File srcfile1 = new File(srcfile);
    	boolean result = false;
    	Log.d(TAG, "rio -> copyfile: srcfile = " + srcfile);
    	Log.d(TAG, "rio -> copyfile: desfile = " + desfile);
    	if(!srcfile1.exists()){
    		Log.d(TAG, "rio -> copyfile: srcfile = " + srcfile+ " isn't exists !!! ");
    	}else{
    		String fullName = srcfile+","+desfile;
    		result = IstManager.getInstance().WriteStrToTVOS("CMD_IST_FILE_COPY",fullName);
    		if(result){
    			result = true;
    		}else{
    	    	Log.d(TAG, "rio -> copyfile: desfile = " + desfile +" don't copy ok  !!! ");
    		}
    	}
		return result;
    }
    
    /**
     * Sends the literal "on" or "off" for the WOL wake setting; getEthEnv reads it back.
     */
    public void setEthEnv(boolean val){
		if(val)
		{
                  IstManager.getInstance().WriteCmdToTVOS("CMD_STR_SET_WOL_WAKE_ENABLE","on");
		}else{
                  IstManager.getInstance().WriteCmdToTVOS("CMD_STR_SET_WOL_WAKE_ENABLE","off");
	    }
    }
    
    /**
     * True only when TVOS answers exactly "on".
     */
    public boolean getEthEnv(){
    	String is_wol = IstManager.getInstance().ReadCmdFromTVOS("CMD_STR_GET_WOL_WAKE_ENABLE");
    	boolean ret = false;
    	if(is_wol.equals("on")){
    		ret = true;
    	}
    	return ret;
    }
    
    /**
     * Takes the touch type as an int, while getTouchScreenType reads a string environment value;
     * these are separate accessors.
     */
    public void setTouchScreenTypeEnv(int isUsb){
		IstManager.getInstance().WriteCmdIntToTVOS("CMD_IST_SET_TOUCH_TYPE",isUsb);
    }
    
    public int getTouchScreenTypeEnv(){
    	return IstManager.getInstance().ReadCmdIntFromTVOS("CMD_IST_GET_TOUCH_TYPE");
    }
    
    public int getDualPanelMode(){
    	return IstManager.getInstance().ReadCmdIntFromTVOS("CMD_IST_GET_DUALPANEL_MODE");
    }
    
    public void resetPanelInfo(){
    	IstManager.getInstance().WriteCmdToTVOS("CMD_IST_RESET_PANEL", "");
    }

    public void set6M30Info(int mode){
    	IstManager.getInstance().WriteCmdIntToTVOS("CMD_IST_SET_6M30_INFO",mode);
    }
    
    /**
     * The keypad, IR and touch lock getters each read a local "mstar.ist" property and return true
     * only when it is "on". Unset counts as "off".
     */
    public boolean istGetKeypadLock() {
    	boolean ret = false;
    	String val = SystemProperties.get("mstar.ist.LockKeypad", "off");
    	if("on".equals(val)) {
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    public void istSetKeypadLock(boolean locked) {
		try {
			mService.istSetKeypadLock(locked);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean istGetRemoteIrLock() {
    	boolean ret = false;
    	String val = SystemProperties.get("mstar.ist.LockRemoteIr", "off");
    	if("on".equals(val)) {
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    public void istSetRemoteIrLock(boolean locked) {
		try {
			mService.istSetRemoteIrLock(locked);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean istGetTouchLock() {
    	boolean ret = false;
    	String val = SystemProperties.get("mstar.ist.LockTouch", "off");
    	if("on".equals(val)) {
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * Besides telling the service, it closes or opens the UART touchscreen through TVOS, so the
     * lock takes effect in hardware even if the remote call fails.
     */
    public void istSetTouchLock(boolean locked) {
		try {
			mService.istSetTouchLock(locked);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(locked){
	       IstManager.getInstance().WriteCmdIntToTVOS("CMD_INT_SET_TP_SWITCH",TS_CLOSE_UART_TOUCHSCREEN);
		}else{
		   IstManager.getInstance().WriteCmdIntToTVOS("CMD_INT_SET_TP_SWITCH",TS_OPEN_UART_TOUCHSCREEN);
		}
    }
    
    public void istsetUsbLockStatus(boolean locked) {
		try {
			mService.istsetUsbLockStatus(locked);
		} catch (RemoteException e) {
			e.printStackTrace();;
		}
    }
    
    /**
     * Returns 1 or 0 rather than a boolean; only "on" gives 1.
     */
    public int istgetUsbLockStatus() {
    	int ret = 0;
    	String val = SystemProperties.get("persist.ist.usblock_status", "off");
    	if("on".equals(val)) {
    		ret = 1;
    		}
    	else {
    		ret = 0;
    	}
    	return ret;
    }
    
    public boolean istGetUsbLocked() {
    	boolean ret = false;
    	String val = SystemProperties.get("mstar.ist.UsbLocked", "off");
    	if("on".equals(val)) {
    		ret = true;
    	} else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * One call applies the keypad and IR locks, the service-side USB lock and the touchscreen
     * switch, in that order, so all of them follow a single flag.
     */
    public void istSetUsbLocked(boolean locked) {
		istSetKeypadLock(locked);
		istSetRemoteIrLock(locked);
		try {
			mService.istSetUsbLocked(locked);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(locked){
		      IstManager.getInstance().WriteCmdIntToTVOS("CMD_INT_SET_TP_SWITCH",TS_CLOSE_UART_TOUCHSCREEN);
		}else{
			  IstManager.getInstance().WriteCmdIntToTVOS("CMD_INT_SET_TP_SWITCH",TS_OPEN_UART_TOUCHSCREEN);
		}

    }
    
    /**
     * Exact, case-sensitive comparison with the board id cached at class load.
     */
    public boolean istGetCustomerBoard(String val) {
    	boolean ret = false;
    	if (CUR_CUSTOMER_BOARD.equals(val)) {
    		ret = true;
    	} else {
    		ret = false;
    	}
    	return ret;
    }
    
    public boolean istGetCustomerSub(String val) {
    	boolean ret = false;
    	if (CUR_CUSTOMER_SUB.equals(val)) {
    		ret = true;
    	} else {
    		ret = false;
    	}
    	return ret;
    }
    
    /**
     * "android" raises TP_SW3. "tv" lowers it only if the current source is plugged in, and
     * otherwise leaves it unchanged. Any other mode does nothing.
     */
    public void setPublicUsbGpio(String mode){
    	if(mode.equals("android")){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW3,true);
    	}else if(mode.equals("tv")) {
    		if(getCurrentSourcePlugState()){
    			IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW3,false);
    		}
    	}
    }
    
    /**
     * Returns "uart" only when reading the environment throws; otherwise it returns whatever
     * getEnvironment gives back.
     */
    public String getTouchScreenType(){
    	String Touchtyple = "uart";
    	try{
            Touchtyple = TvManager.getInstance().getEnvironment("TouchScreenType");
        }catch (TvCommonException e){
            e.printStackTrace();
        }
    	return Touchtyple;
    }
    
    
    /**
     * Generic board routing. With USB touch, the shared USB line is set first through
     * setPublicUsbGpio. SW1 and SW2 are then set as ANDROID 0,0; OPS 1,1; FRONTPC 0,1; POSTPC 1,0;
     * USBVIDEO 1,1. An unknown channel leaves them unchanged.
     */
    private void setIstTouchChannelGpio(String touchChannel,boolean delay){
    	Log.d(TAG, "rio -> setTouchChannelGpio: Touch Typle= "+ touchChannel);
    	String touchType = getTouchScreenType();
    	
    	if(touchType.equals("usb")){
    		Log.d(TAG, "rio -> setTouchChannelGpio: Touch is USB");
    		if(   touchChannel.equals(TOUCH_ANDROID)){
    			setPublicUsbGpio("android");
    		}else{
    			setPublicUsbGpio("tv");
    		}
    		
    	}
    	if(   touchChannel.equals(TOUCH_ANDROID)){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,false);
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,false);
    	}
    	else if(   touchChannel.equals(TOUCH_OPS)){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1, true);
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
    	}else if(   touchChannel.equals(TOUCH_FRONTPC)){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1, false);
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2, true);
    	}else if(   touchChannel.equals(TOUCH_POSTPC)){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1, true);
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2, false);
    	}else if(touchChannel.equals(TOUCH_USBVIDEO)){
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1, true);
    		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
    	}
    	// When requested, pulses the USB hub reset low for 50 ms on a background thread, so the
    	// caller returns before the hub restarts.
    	if (delay != false) {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try{
    					IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,false);
    					Thread.sleep(50);
    					IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,true);
    				}
    				catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}).start();
    	}
    }
    
    /**
     * On this board, ANDROID only drives the android-touch GPIO, and only for USB touch. Other
     * channels clear it under USB touch and set SW1 and SW2 as OPS 1,1; FRONTPC 0,0; POSTPC 0,1.
     * TOUCH_USBVIDEO changes no switch here.
     */
    private void setBenqTouchChannelGpio(String touchChannel,boolean delay){

    	Log.d(TAG, "rio -> setTouchChannelGpio: Touch Typle= "+ touchChannel);
    	
    	if(   touchChannel.equals(TOUCH_ANDROID)){
    		if(getTouchScreenType().equals("usb")){
    			Log.d(TAG, "rio -> setTouchChannelGpio: set to android");
    			IstManager.getInstance().setGpioStatus(IST_GPIO_ANDOIRD_TOUCH,true);
    		}
    	}else{
    		if(getTouchScreenType().equals("usb")){
    			Log.d(TAG, "rio -> setTouchChannelGpio: set to pc");
    			IstManager.getInstance().setGpioStatus(IST_GPIO_ANDOIRD_TOUCH,false);
    		}
    		if(touchChannel.equals(TOUCH_OPS)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,true);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
        	}else if(touchChannel.equals(TOUCH_FRONTPC)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,false);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,false);
        	}else if(touchChannel.equals(TOUCH_POSTPC)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,false);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
        	}
    	}

    	// Same 50 ms hub reset pulse as in the generic routine.
    	if (delay != false) {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try{
    					IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,false);
        				Thread.sleep(50);
        				IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,true);
    				}
    				catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}).start();
    	}
    }
    
    /**
     * Same table as setBenqTouchChannelGpio. The one difference is that non-ANDROID channels clear
     * the android-touch GPIO whatever the touch type.
     */
    private void setOverseasTouchChannelGpio(String touchChannel,boolean delay){

    	Log.d(TAG, "rio -> setTouchChannelGpio: Touch Typle= "+ touchChannel);

    	if(   touchChannel.equals(TOUCH_ANDROID)){
    		if(getTouchScreenType().equals("usb")){
    			Log.d(TAG, "rio -> setTouchChannelGpio: set to android");
    			IstManager.getInstance().setGpioStatus(IST_GPIO_ANDOIRD_TOUCH,true);
    		}
    	}else{
			Log.d(TAG, "rio -> setTouchChannelGpio: set to pc");
    		IstManager.getInstance().setGpioStatus(IST_GPIO_ANDOIRD_TOUCH,false);
    		if(touchChannel.equals(TOUCH_OPS)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,true);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
        	}else if(touchChannel.equals(TOUCH_FRONTPC)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,false);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,false);
        	}else if(touchChannel.equals(TOUCH_POSTPC)){
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW1,false);
        		IstManager.getInstance().setGpioStatus(IST_GPIO_TP_SW2,true);
        	}
    	}

    	// Same 50 ms hub reset pulse as in the generic routine.
    	if (delay != false) {
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try{
    					IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,false);
        				Thread.sleep(50);
        				IstManager.getInstance().setGpioStatus(IST_GPIO_HUB1_RST,true);
    				}
    				catch(Exception e){
    					e.printStackTrace();
    				}
    			}
    		}).start();
    	}
    }
	
	
	
	/**
	 * GPIO numbers passed to TvManager.getGpioDeviceStatus and IstManager.setGpioStatus. They are
	 * public static non-final fields, so any code can reassign them.
	 */
	public static int IST_GPIO_HDMI_DET = 200;
	public static int IST_GPIO_HDMI1_DET = 201;
	public static int IST_GPIO_HDMI2_DET = 202;
	public static int IST_GPIO_HDMI3_DET = 203;
	public static int IST_GPIO_HDMI4_DET = 204;
	public static int IST_GPIO_HDMI5_DET = 205;
	public static int IST_GPIO_HDMI6_DET = 206;
	public static int IST_GPIO_DP_DET = 207;
	public static int IST_GPIO_OPS_DET = 208;
	public static int IST_GPIO_VGA_DET  = 209;
	public static int IST_GPIO_VGA1_DET  = 210;
	public static int IST_GPIO_VGA2_DET = 211;
	public static int IST_GPIO_USBVIDEO1_DET = 212;
	public static int IST_GPIO_USBVIDEO2_DET = 213;
	public static int IST_GPIO_AV1_DET = 214;
	public static int IST_GPIO_AV2_DET = 215;
	public static int IST_GPIO_YPBPR1_DET = 216;
	public static int IST_GPIO_YPBPR2_DET = 217;
	public static int IST_GPIO_XXX1_DET = 218;
	public static int IST_GPIO_XXX2_DET = 219;
	
	public static int IST_GPIO_SOURCE_SW1 = 220;
	public static int IST_GPIO_SOURCE_SW2 = 221;
	public static int IST_GPIO_SOURCE_SW3 = 222;
	public static int IST_GPIO_SOURCE_SW4 = 223;
	public static int IST_GPIO_XXX1_SW4 = 224;
	public static int IST_GPIO_XXX2_SW4 = 225;
	public static int IST_GPIO_TP_SW1 = 226;
	public static int IST_GPIO_TP_SW2 = 227;
	public static int IST_GPIO_TP_SW3 = 228;
	public static int IST_GPIO_TP_SW4 = 229;
	public static int IST_GPIO_TP_XXX_SW4 = 231;
	public static int IST_GPIO_TP_POWER = 230;
	public static int IST_GPIO_OPS_PLUG_DET = 232;
	public static int IST_GPIO_OPS_POWER = 233;
	public static int IST_GPIO_OPS_RESET = 235;
	public static int IST_GPIO_OPS_XXX = 236;
	public static int IST_GPIO_BACKLIGHT_CTL = 237;
	public static int IST_GPIO_PANEL_PW = 238;
	public static int IST_GPIO_POWER_SW = 239;
	public static int IST_GPIO_AMP_MUTE = 240;
	public static int IST_GPIO_HDMIOUT_RST = 241;
	public static int IST_GPIO_HDMISW_PW = 242;
	public static int IST_GPIO_HDMISW_RST = 243;
	public static int IST_GPIO_RTL8306_MDC = 244;
	public static int IST_GPIO_RTL8306_MDIO = 245;
	public static int IST_GPIO_WOL_POWER = 246;
	public static int IST_GPIO_LED_WORK = 247;
	public static int IST_GPIO_HUB1_RST = 250;
	public static int IST_GPIO_HUB2_RST = 251;
	public static int IST_GPIO_ANDOIRD_TOUCH = 263;
    public static int IST_GPIO_VGA_STATUS = 0xFE;
    public static int IST_GPIO_TP_SW_ENABLE = 0xFF;
    public static int IST_GPIO_MIC_SW = 256;
    public static int IST_GPIO_MIC_DET = 257;

    /**
     * Bounds of the main numbered GPIO block; IST_GPIO_VGA_STATUS and IST_GPIO_TP_SW_ENABLE fall
     * outside them.
     */
    public static int IST_GPIO_NUM_MIN = 200;
    public static int IST_GPIO_NUM_MAX = 263; 
    
    public void setNoAndroidSystemStatus(String status){
    	try {
			mService.setNoAndroidSystemStatus(status);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    /**
     * True only when "persist.ist.NoAndroid" is "on"; the setter above passes a string status to
     * the service.
     */
    public boolean isNoAndroidStatus(){
    	boolean ret = false;
    	String val = SystemProperties.get("persist.ist.NoAndroid", "off");
    	if (val.equals("on")) {
    		ret = true;
    	}
    	return ret;
    }
    /**
     * Treats an unset property as enabled, because the default is "on".
     */
    public boolean isPowerOffReminder(){
    	return SystemProperties.get(PERSIST_IST_POWEROFF_REMINDER, "on").equals("on");	
    }
    public void setPowerOffReminder(boolean powen){
    	try {
			mService.setPowerOffReminder(powen);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    /**
     * Generic on/off check for any property key. Unset counts as on, and any value other than "on"
     * counts as off.
     */
    public boolean isSwitchOn(String perist_name){
    	return SystemProperties.get(perist_name, "on").equals("on");
    }
    public void setSwitchOn(String perist_name,boolean isOn){
    	try {
			mService.setSwitchOn(perist_name,isOn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    /**
     * Parses the property as an int. It returns 0 when the property is unset or not numeric; for
     * example "abc" gives 0.
     */
    public int getIndexValue(String persit_name){
    	String soundIndex = SystemProperties.get(persit_name,"0");
    	int ret = 0;
    	try {
    		ret = Integer.parseInt(soundIndex);
    	}catch (Exception e){
    	}
    	return ret;
    }
    /**
     * Stores the number as decimal text through the service path of setSystemProperties, so
     * getIndexValue can parse it back.
     */
    public void setIndexValue(String perist_name,int idex){
    	setSystemProperties(perist_name,String.valueOf(idex));
    }
    public void setDeviceName(String name){
    	try {
			mService.setDeviceName(name);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    public String getDeviceName(){
    	// Falls back to a fixed product name when the device-name property is unset.
    	return SystemProperties.get(PERSIST_IST_DEVICE_NAME, "Example IFP");
    }
    public void setOffTimerStatus(boolean onoff){
   		try {
			mService.setOffTimerStatus(onoff);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    /**
     * Only "on" gives true; unset, "off" and any other value give false.
     */
    public boolean getOffTimerStatus(){
    	boolean off_status = false;
    	String str_off_status =SystemProperties.get(PERIST_IST_OFF_STATUS, "off");
    	if("on".equals(str_off_status)){
    		off_status = true;
    	}
    	else if("off".equals(str_off_status)){
    		off_status =false;
    	}
    	return off_status;
    }
    
    /**
     * Encodes the time as weekDay_hour_minute. Example: weekDay 1, hour 18, minute 30 gives
     * "1_18_30". A null Time sends an empty string.
     */
    public void setOffTimer(Time value){
		try {		
			StringBuffer sb = new StringBuffer();
			if(value != null){
				sb.append(value.weekDay);
				sb.append("_");
				sb.append(value.hour);
				sb.append("_");
				sb.append(value.minute);
			}
			mService.setOffTimer(sb.toString());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    /**
     * Reverses setOffTimer's format. An unset value or one with fewer than three parts returns a
     * new Time with its fields untouched. A parse error partway keeps the fields already set.
     */
    public Time getOffTimer(){
    	Time val = new Time();
    	String strVal = SystemProperties.get(PERIST_IST_OFF_TIME,"");
    	if(!"".equals(strVal)){			
            String[] temps = strVal.split("_");
        	if (temps != null && temps.length > 2) {
                try {
                	val.weekDay = Integer.parseInt(temps[0]);
                	val.hour = Integer.parseInt(temps[1]);
                	val.minute = Integer.parseInt(temps[2]);
                } catch (Exception e) {
                    Log.e("TimerOff", "getOffTimer Exception::" + e.toString());
                }
            }
    	}	
    	return val;
    }
    
    /**
     * Relative path, so it resolves against the process working directory. Each file is parsed on
     * its own, and files that give no task are skipped.
     */
    public List<IstRecentBean> getRecentTaskInfo(){
    	List<IstRecentBean> temps = new ArrayList<IstRecentBean>();
    	
    	String dir = "data/system/recent_tasks";
    	File file = new File(dir);
		if(file.exists()){
			for(File child : file.listFiles()){
				if(child.exists()){
				    IstRecentBean bean = parseXmlWithPull(child.getAbsolutePath());
				    if(bean!=null){
				    	temps.add(bean);
				    }
			    }
			}
		}
    	return temps;
    }
    
    /**
     * Returns absolute paths of every file in the recent-source image folder, or an empty list if
     * the folder is missing.
     */
    public List<String> getSourcePicList(){
    	List<String> rets = new ArrayList<String>();
    	String dir = "data/system/recent_source_img";
    	File file = new File(dir);
		if(file.exists()){
			for(File child : file.listFiles()){
				if(child.exists()){
					rets.add(child.getAbsolutePath());
			    }
			}
		}
    	return rets;
    }
    
    /**
     * Removal is done by the service; the task files read by getRecentTaskInfo are not touched
     * here.
     */
    public void removeTaskById(int id){
    	try {
    		mService.removeTaskById(id);
		} catch (RemoteException e) {
			e.printStackTrace();;
		}
    }
    
    /**
     * Scans start tags until the first "task" element and builds a bean from its attributes; other
     * tags are passed over. It returns null if no task element exists or any error occurs.
     */
    private IstRecentBean parseXmlWithPull(String filePath){
    	try{
    		File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file); 
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(fis, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
       		
            	if (eventType == XmlPullParser.START_TAG){
            		int count = xmlPullParser.getAttributeCount();
            		IstRecentBean bean = new IstRecentBean();
            		if(xmlPullParser.getName().equals("task")){
            			for(int i=0;i<count;i++){
                			String key = xmlPullParser.getAttributeName(i);
                			String val = xmlPullParser.getAttributeValue(i);
                			// The thumbnail path is built from the task id rather than read from
                			// the file, so it may name a file that does not exist.
                			if(key.equals("task_id")){
                				bean.setTaskid(val);
                				//data/system/recent_images/17_task_thumbnail.png
                				String iconpath = "data/system/recent_images/"+val+"_task_thumbnail.png"; 
                				bean.setIconpath(iconpath);
                			}
                			else if(key.equals("real_activity")){
                				bean.setActivity(val);
                			}
                			else if(key.equals("affinity")){
                				bean.setPkg(val);
                			}
                		}
            			return bean;
            		}		    
            	}
            	eventType = xmlPullParser.next();
            }    
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.d("IstEventManager", "tam --> parseXmlWithPull error: " + e.toString());
    	}
    	return null;
    }
    

    /**
     * Re-applies the stored Samba status, which starts or stops the server to match it.
     */
    public void initSambaStatus() {
    	if (getSambaStatus()) {
    		setSambaStatus(SAMBA_ON);
    	}else{
    		setSambaStatus(SAMBA_OFF);
    	}
    }
    
    /**
     * Records the status through the service, then starts Samba with the current shared flag, or
     * stops it.
     */
    public void setSambaStatus(boolean val) {
    	Log.d(IstSambaManager.TAG, "setSambaStatus::"+val);
    	try {
			mService.setSambaStatus(val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	if (val == SAMBA_ON) {
    		if (getSambaSharedStatus() == SAMBA_SHARED_ON) {
    			IstSambaManager.getInstance().startSamba(SAMBA_SHARED_ON);
    		}else{
    			Log.d(IstSambaManager.TAG, "wait.....");
    			IstSambaManager.getInstance().startSamba(SAMBA_SHARED_OFF);
    		}
    	}else{
    		IstSambaManager.getInstance().stopSamba();
    	}
    	
    }
    
    /**
     * Only "on" enables it; unset or any other value counts as off.
     */
    public boolean  getSambaStatus() {
    	boolean ret = SAMBA_OFF;
    	String val = SystemProperties.get(PERSIST_IST_SAMBA_STATUS, "off");
    	if("off".equals(val)) {
    		ret = SAMBA_OFF;
    		}
    	else if("on".equals(val)){
    		ret = SAMBA_ON;
    	}
    	return ret;
    }
    
    /**
     * Updates both the service and IstSambaManager, so the running server config matches the
     * stored value.
     */
    public void setSambaUserName(String val) {
    	try {
			mService.setSambaUserName(val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	IstSambaManager.getInstance().setSambaUer(val);
    }
    
    public String getSambaUserName() {
    	return SystemProperties.get(PERSIST_IST_SAMBA_USERNAME, "admin");
    }
    
    /**
     * Same two-step update as setSambaUserName, applied to the password.
     */
    public void setSambaPassword(String val) {
    	try {
			mService.setSambaPassword(val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	IstSambaManager.getInstance().setSambaPwd(val);
    }
    
    public String getSamabaPassword() {
    	return SystemProperties.get(PERSIST_IST_SAMBA_PASSWORD, "<SAMBA_DEFAULT_PASSWORD>");
    }
    
    /**
     * Same two-step update, applied to the shared flag.
     */
    public void setSambaSharedStatus(boolean val) {
    	try {
			mService.setSambaSharedStatus(val);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	IstSambaManager.getInstance().setSambaShared(val);
    }
    
    /**
     * Unlike getSambaStatus, this defaults to on, and an unrecognised value also keeps it on; only
     * "off" disables it.
     */
    public boolean  getSambaSharedStatus() {
    	boolean ret = SAMBA_SHARED_ON;
    	String val = SystemProperties.get(PERSIST_IST_SAMBA_SHARED_STATUS, "on");
    	if("off".equals(val)) {
    		ret = SAMBA_SHARED_OFF;
    		}
    	else if("on".equals(val)){
    		ret = SAMBA_SHARED_ON;
    	}
    	return ret;
    }
    
   /**
    * Returns null when reading the environment fails.
    */
   public String getMacAddr() {
    	String str = null;
		try {
			str = TvManager.getInstance().getEnvironment("macaddr");
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
		return str;
    }
    
    /**
     * Acts only when the stored visibility differs from the request. An unset property reads as an
     * empty string, so the first call always writes. It then refreshes the source tree and
     * broadcasts ACTION_SOURCE_PLUG_DET so source lists reload.
     */
    public void  setOpsVisiable(Context mContext,boolean visable) {
        try {
        	String sw = visable?"on":"off";
			if(!getSystemProperties("persist.istinputsrc.ops").equals(sw)){
				setSystemProperties("persist.istinputsrc.ops",sw);
				mService.refreshIstSourceTreeMap();
				mContext.sendBroadcast(new Intent(ACTION_SOURCE_PLUG_DET));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}   
    }
}
