/*
 * Singleton facade over TvManager for GPIO access and command, integer, string and array exchange
 * with TVOS, plus accessors for the key-event and input-source managers. Each TVOS call catches
 * TvCommonException, prints the stack trace and returns a default instead of passing the failure
 * on. The defaults are 0, false, an empty string, or a zero-filled array of the requested length.
 */
package com.telteren.android.tvapi.common.iapi;

import android.content.Context;
import android.util.Log;

import com.telteren.android.tv.iapi.IstEventManager;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;

public class IstManager {
    
private static final String TAG = "IstManager";
	
	private Context mContext;
	private static IstManager sIstManager = null;

	private static void setVariableInitialValue(){
	
	}
	
	/**
	 * get instance of IstManager (singleton)
	 * @return the shared IstManager instance
	 */
	public static IstManager getInstance(){
		// The instance is created with the no-argument constructor, so the singleton's mContext
		// stays null. setVariableInitialValue runs only when the first null check found no
		// instance.
		if (sIstManager == null) {
			synchronized (IstManager.class) {
				if (sIstManager == null) {
					sIstManager = new IstManager();
				}
			}
			setVariableInitialValue();
		}
		return sIstManager;
	}
	

	protected IstManager() {
	}
	
	protected IstManager(Context context) {
		super();
		mContext = context;
	}

	
	public TvManager getTvManager(){
		return TvManager.getInstance();
	}

	public IstKeyEventManager getIstKeyEventManager() {
		return IstKeyEventManager.getInstance();
	}

	/**
	 * The Context matters only if the input-source manager has not been created yet.
	 */
	public IstInputSourceEventManager getIstInputSourceEventManager(Context mContext) {
		return IstInputSourceEventManager.getInstance(mContext);
	}

	/**
	 * Both bounds are inclusive. A number outside them is logged and returned from without
	 * reaching TvManager.
	 */
	public void setGpioStatus(int mGpioNum, boolean mStatus) {
		// only GPIO numbers within the IstEventManager range are accepted
		if (!((IstEventManager.IST_GPIO_NUM_MIN <= mGpioNum) && (mGpioNum <= IstEventManager.IST_GPIO_NUM_MAX))) {
			Log.d(TAG, "setGpioStatus error !!!");
			return;
		}

		try {
			getTvManager().setGpioDeviceStatus(mGpioNum, mStatus);
		}
		catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No range check is done here, and a TvManager failure returns 0, the same as a real 0 status.
	 */
	public int getGpioStatus(int mGpioNum) {
		int mTmpValue = 0;

		try{
			mTmpValue = getTvManager().getGpioDeviceStatus(mGpioNum);
		}
		catch (TvCommonException e) {
			e.printStackTrace();
		}

		return mTmpValue;
	}
	
	/******************************* API ********************************/
	public String ReadCmdFromTVOS(String mUtopiaCmd) {
 		String mReturnMessage = "";
 		try{
 			mReturnMessage = getTvManager().ReadCmdFromTVOS(mUtopiaCmd);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return mReturnMessage;
 	}
 	
 	public String WriteCmdToTVOS(String mUtopiaCmd, String mMessage) {
 		String mReturnMessage = "";
 		try{
 			mReturnMessage = getTvManager().WriteCmdToTVOS(mUtopiaCmd, mMessage);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return mReturnMessage;
 	}
 	
 	public int  ReadCmdIntFromTVOS(String mUtopiaCmd) {
 		int  mTmpValue = 0;

 		try{
 			// A null command throws NullPointerException here, and the TvCommonException catch
 			// does not handle it.
 			if(mUtopiaCmd.equals("CMD_IST_GET_TEMPRATURE_VALUE")){
	 			mTmpValue = getTvManager().ReadCmdIntFromTVOS(mUtopiaCmd);
	 			// temperature is a signed 8-bit value
	 			if((mTmpValue & 0x80) == 0x80){
	 				// Subtracting 255 and then 1 amounts to minus 256. A raw 0xF6 (246) becomes
	 				// -10, while 0x7F (127) stays 127 because bit 7 is clear.
	 				mTmpValue = mTmpValue - 255;
	 				mTmpValue -= 1;
	 			}
 			}else{
 				mTmpValue = getTvManager().ReadCmdIntFromTVOS(mUtopiaCmd);
 			}
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}
 		
 		return mTmpValue;
 	}

 	public boolean WriteCmdIntToTVOS(String mUtopiaCmd, int mValue) {
 		boolean mFlag = false;

 		try{
 			mFlag = getTvManager().WriteCmdIntToTVOS(mUtopiaCmd, mValue);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return mFlag;
 	}

 	
 	public short[]  ReadDataArrayFromTVOS(String mUtopiaCmd, int mRcvMaxBufLen) {
 		// This zero-filled array is returned only when TvManager throws. A negative length throws
 		// NegativeArraySizeException before the try.
 		short[]  mReturnData = new short[mRcvMaxBufLen];
 		
 		try{
 			mReturnData = getTvManager().ReadDataArrayFromTVOS(mUtopiaCmd,mRcvMaxBufLen);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return  mReturnData;
 	}

 	public boolean WriteDataArrayToTVOS(String mUtopiaCmd, int mDatalen, short[] mData) {
 		boolean mFlag  = false;

 		try{
 			mFlag = getTvManager().WriteDataArrayToTVOS(mUtopiaCmd, mDatalen, mData);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}


 		return mFlag;
 	}

 	public String ReadStrFromTVOS(String mUtopiaCmd) {
 		String  mReturnString = "";

 		try{
 			mReturnString = getTvManager().ReadStrFromTVOS(mUtopiaCmd);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return mReturnString;
 	}

 	public boolean WriteStrToTVOS(String mUtopiaCmd, String mData) {
 		boolean mFlag = false;

 		try{
 			mFlag = getTvManager().WriteStrToTVOS(mUtopiaCmd,mData);
 		}catch (TvCommonException e) {
 			e.printStackTrace();
 		}

 		return mFlag;
	}

}
