/*
 * Singleton that tags key events with the kind of device that produced them and posts them as
 * messages to a Handler. postEventToUser packs action, key code and device type into a message for
 * the handler bound at construction. The handler reads the static listener stored by
 * setOnKeyEventListener and logs when one is present. Posting goes through the static instance, so
 * getInstance must have run first.
 */
package com.telteren.android.tvapi.common.iapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.telteren.android.tvapi.common.iapi.listener.OnIstEventListener;

/************************* FOR IST START ***************************/
public final class IstKeyEventManager {
	/** This class is used to service listener event, That is, 
	 * obtain a TV key event.*/

	/** This is the listener registered to receive key events */
	private static OnIstEventListener mOnEventListener = null;
	private static IstKeyEventManager _mManager = null;
	private EventHandler mEventHandler = null;
	
	 /**
     * Definition of event type.
     *
     */
    protected enum EVENT {
        /**
         * Its ordinal, 0, is the message what code used by postEventToUser.
         */
        EV_KEY_INFO,
        EV_MAX,
    }
    
	/**
	 * get instance of IstKeyEventManager (singleton)
	 * @return the shared IstKeyEventManager instance
	 */
	protected static IstKeyEventManager getInstance() {
		 Log.d("IstKeyEventManager","tom-> _mManager !!! = " + _mManager);
		if (_mManager == null) {
			synchronized (IstKeyEventManager.class) {
				if (_mManager == null) {
					_mManager = new IstKeyEventManager();
				}
			}
		}

		return _mManager;
	}

	private IstKeyEventManager() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	public void setOnKeyEventListener(OnIstEventListener listener) {
		mOnEventListener = listener;
		Log.d("IstKeyEventManager","tom-> 11 mOnEventListener = " + mOnEventListener);
	}
	
	/**
	 * Looks up the event's input device by id and classifies it by name. The keypad needs an exact
	 * match ignoring case; IR and UART use substring matches, checked in that order. Anything else
	 * is "other".
	 */
	public String getKeyEventType(KeyEvent eve){
		 InputDevice  mInputDevice = InputDevice.getDevice(eve.getDeviceId());
		 String name = mInputDevice.getName();
		 
		 if ( name.equalsIgnoreCase("MStar Smart TV Keypad")){
			 return "keypad";
         }else if (name.contains("Smart TV IR Receiver")){
        	 return "ir";
         }else if (name.contains("Vitual input to receive Uart Command")){
        	 return "uart";
         }else{
         	return "other";
         }
	 }

	
	public void postEventToUser(KeyEvent eve) {
		// Uses the static singleton rather than this; if getInstance has never run, the event is
		// dropped silently.
		IstKeyEventManager srv = _mManager;
		if (srv == null)
			return;
		
		int nEventType      = EVENT.EV_KEY_INFO.ordinal();
		int action          = eve.getAction();
		int keyCode         = eve.getKeyCode();
		String mKeyDevice   = this.getKeyEventType(eve);
		
		/**
		 * Hand the key event to the event handler
         */

		if (srv.mEventHandler != null) {
			Log.d("IstKeyEventManager","tom-> srv.mEventHandler !!! " + srv.mEventHandler);
			// The message carries what=0, arg1=action, arg2=keyCode and obj=the device type
			// string. For example, a keypad key press gives (0, 0, keyCode, "keypad").
			Message msg = srv.mEventHandler.obtainMessage(nEventType, action, keyCode, mKeyDevice);
			srv.mEventHandler.sendMessage(msg);
		}
		
		Log.d("IstKeyEventManager","tom-> "+"postEventToUser !!! mOnEventListener= " + mOnEventListener);
	}

	private class EventHandler extends Handler {
		private IstKeyEventManager mIstKeyEventManager;

		public EventHandler(IstKeyEventManager mIstKeyEventManager, Looper looper) {
			super(looper);
			this.mIstKeyEventManager = mIstKeyEventManager;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("IstKeyEventManager","tom-> mOnEventListener = " + mOnEventListener);

			if (mOnEventListener != null) {
				Log.d("IstKeyEventManager","tom-> "+"EventHandler !!! ");
			}
		}
	}
}
/************************* FOR IST END ***************************/
