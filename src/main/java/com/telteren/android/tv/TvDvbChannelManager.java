package com.telteren.android.tv;

import android.os.RemoteException;
import android.util.Log;

import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumAntennaType;
import com.telteren.android.tvapi.common.vo.EnumProgramInfoType;
import com.telteren.android.tvapi.common.vo.ProgramInfo;
import com.telteren.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.telteren.android.tvapi.common.vo.UserLocationSetting;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.DvbsScanParam;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.DvbsTransponderInfo;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.LocationInfo;
import com.telteren.android.tvapi.dtv.dvb.dvbs.vo.SatelliteInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.DvbRegionChannelListInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.DvbTargetRegionInfo;
import com.telteren.android.tvapi.dtv.dvb.vo.EwsInfo;

/*
 * TV System DVB channel related functions
 * you have to check TvCommonManager's current TV system before using attached function(s).
 */
public class TvDvbChannelManager extends TvChannelManager {
	private static final String TAG = "TvDvbChannelManager";

	private static ITvChannel mService;

	/** DISEQC Switch Port - DiSEqC v1.0 */
	public static final int DISEQC_V_1_0_PORT_NONE = 0;
	public static final int DISEQC_V_1_0_PORT_1 = 1;
	public static final int DISEQC_V_1_0_PORT_2 = 2;
	public static final int DISEQC_V_1_0_PORT_3 = 3;
	public static final int DISEQC_V_1_0_PORT_4 = 4;

	/** DISEQC Switch Port - DiSEqC v1.1 */
	public static final int DISEQC_V_1_1_PORT_NONE = 0;
	public static final int DISEQC_V_1_1_PORT_1 = 1;
	public static final int DISEQC_V_1_1_PORT_2 = 2;
	public static final int DISEQC_V_1_1_PORT_3 = 3;
	public static final int DISEQC_V_1_1_PORT_4 = 4;
	public static final int DISEQC_V_1_1_PORT_5 = 5;
	public static final int DISEQC_V_1_1_PORT_6 = 6;
	public static final int DISEQC_V_1_1_PORT_7 = 7;
	public static final int DISEQC_V_1_1_PORT_8 = 8;
	public static final int DISEQC_V_1_1_PORT_9 = 9;
	public static final int DISEQC_V_1_1_PORT_10 = 10;
	public static final int DISEQC_V_1_1_PORT_11 = 11;
	public static final int DISEQC_V_1_1_PORT_12 = 12;
	public static final int DISEQC_V_1_1_PORT_13 = 13;
	public static final int DISEQC_V_1_1_PORT_14 = 14;
	public static final int DISEQC_V_1_1_PORT_15 = 15;
	public static final int DISEQC_V_1_1_PORT_16 = 16;

	/** DISEQC Motor Command */
	public static final int DISEQC_MOTOR_CMD_HALTMOTOR = 0x00;
	public static final int DISEQC_MOTOR_CMD_CONTINUE_WEST = 0x01;
	public static final int DISEQC_MOTOR_CMD_CONTINUE_EAST = 0x02;
	public static final int DISEQC_MOTOR_CMD_STEP_WEST = 0x03;
	public static final int DISEQC_MOTOR_CMD_STEP_EAST = 0x04;
	public static final int DISEQC_MOTOR_CMD_GOTO_REF_POINT = 0x05;
	public static final int DISEQC_MOTOR_CMD_SAVE_SAT_POSITION = 0x06;
	public static final int DISEQC_MOTOR_CMD_GOTO_SAT_POSITION = 0x07;
	public static final int DISEQC_MOTOR_CMD_GOTO_X = 0x08;
	public static final int DISEQC_MOTOR_CMD_SET_WEST_LIMIT = 0x09;
	public static final int DISEQC_MOTOR_CMD_SET_EAST_LIMIT = 0x0A;
	public static final int DISEQC_MOTOR_CMD_DISABLE_LIMIT = 0x0B;

	/** LNB Frequency */
	public static final int LNB_FREQ_UNIVERSAL = 0;
	public static final int LNB_FREQ_MDU1 = 0x01;
	public static final int LNB_FREQ_MDU2 = 0x02;
	public static final int LNB_FREQ_MDU3 = 0x03;
	public static final int LNB_FREQ_MDU4 = 0x04;
	public static final int LNB_FREQ_5150 = 0x05;
	public static final int LNB_FREQ_5750 = 0x06;
	public static final int LNB_FREQ_5150_5750 = 0x07;
	public static final int LNB_FREQ_9750 = 0x08;
	public static final int LNB_FREQ_10600 = 0x09;
	public static final int LNB_FREQ_10750 = 0x0A;
	public static final int LNB_FREQ_11250 = 0x0B;
	public static final int LNB_FREQ_11300 = 0x0C;
	public static final int LNB_FREQ_11475 = 0x0D;
	public static final int LNB_FREQ_9750_10700 = 0x0E;
	public static final int LNB_FREQ_9750_10750 = 0x0F;
	public static final int LNB_FREQ_10000_10450 = 0x10;
	public static final int LNB_FREQ_USER_DEFINED = 0x11;
	public static final int LNB_FREQ_UNICABLE = 0x12;

	/** LNB Band Type */
	public static final int LNB_BAND_TYPE_C = 0x00;
	public static final int LNB_BAND_TYPE_KU = 0x01;

	/** LNB Power Mode */
	public static final int LNB_POWER_MODE_OFF = 0x00;
	public static final int LNB_POWER_MODE_13OR18V = 0x01;
	public static final int LNB_POWER_MODE_13V = 0x02;
	public static final int LNB_POWER_MODE_18V = 0x03;
	public static final int LNB_POWER_MODE_14OR19V = 0x04;
	public static final int LNB_POWER_MODE_14V = 0x05;
	public static final int LNB_POWER_MODE_19V = 0x06;

	/** 22K Mode */
	public static final int DISH_22K_MODE_AUTO = 0;
	public static final int DISH_22K_MODE_ON = 1;
	public static final int DISH_22K_MODE_OFF = 2;

	/** Tone Burst Mode */
	public static final int DISH_TONE_BURST_MODE_NONE = 0;
	public static final int DISH_TONE_BURST_MODE_0 = 1;
	public static final int DISH_TONE_BURST_MODE_1 = 2;

	/** Motor Diseqc Type */
	public static final int MOTOR_DISEQC_NONE = 0;
	public static final int MOTOR_DISEQC_1_2 = 1;
	public static final int MOTOR_DISEQC_1_3 = 2;

	/** Channel Network Search */
	public static final int NETWORK_SEARCH_OFF = 0;
	public static final int NETWORK_SEARCH_ON = 1;

	/** Service Type */
	public static final int SERVICE_TYPE_TV = 0;
	public static final int SERVICE_TYPE_TV_AUDIO = 1;
	public static final int SERVICE_TYPE_AUDIO = 2;
	public static final int SERVICE_TYPE_TV_AUDIO_DATA = 3;

	/** Scan Mode */
	public static final int SCAN_MODE_FREE = 0;
	public static final int SCAN_MODE_FREE_SCRAMBLE = 1;
	public static final int SCAN_MODE_SCRAMBLE = 2;

	/** Latitude Direction */
	public static final int LATITUDE_DIRECTION_NORTH = 0;
	public static final int LATITUDE_DIRECTION_SOUTH = 1;

	/** Longitude Direction */
	public static final int LONGITUDE_DIRECTION_EAST = 0;
	public static final int LONGITUDE_DIRECTION_WEST = 1;

	/** Transponder Polarity */
	public static final int TRANSPONDER_POLARITY_VERTICAL = 0;
	public static final int TRANSPONDER_POLARITY_HORIZONTAL = 1;

	/** ProgramInfo Type */
	public static final int PROGRAM_INFO_TYPE_CURRENT = 0;
	public static final int PROGRAM_INFO_TYPE_PREVIOUS = 1;
	public static final int PROGRAM_INFO_TYPE_NEXT = 2;
	public static final int PROGRAM_INFO_TYPE_DATABASE_INDEX = 3;
	public static final int PROGRAM_INFO_TYPE_PROGRAM_NUMBER = 4;
	public static final int PROGRAM_INFO_TYPE_PREVIOUS_BY_NUMBER = 5;
	public static final int PROGRAM_INFO_TYPE_NEXT_BY_NUMBER = 6;
	public static final int PROGRAM_INFO_TYPE_MAX = 7;

	/** Sorting Type */
	public static final int SORTING_TYPE_SERVICETYPE = 0;
	public static final int SORTING_TYPE_SATELLITE = 1;
	public static final int SORTING_TYPE_NAME = 2;
	public static final int SORTING_TYPE_SCRAMBLED = 3;
	public static final int SORTING_TYPE_SGT_LCN = 4;
	public static final int SORTING_TYPE_FREQUENCY = 5;
	public static final int SORTING_TYPE_NUM = 6;

	private TvDvbChannelManager() throws TvCommonException {
	}

	/**
	 *
	 * get the instance to control channel
	 *
	 * @return a singleton instance of TvDvbChannelManager
	 */
	public static TvDvbChannelManager getInstance() {
		// Any TV system whose value from TvCommonManager is 7 or 8 is refused with an
		// IllegalAccessError, so callers must check the current system before asking for this
		// instance. The check runs on every call, even after the singleton exists, and it queries
		// the current system twice.
		if (TvCommonManager.getInstance().getCurrentTvSystem() == 7
				|| TvCommonManager.getInstance().getCurrentTvSystem() == 8) {
			throw new IllegalAccessError(
					"Only dvb system can get dvb channelmanager instance");
		}
		// Double-checked locking builds the shared instance only once. The first test skips the
		// lock on later calls, and the second test inside the lock stops two threads that both saw
		// null from each building one.
		if (mInstance == null) {
			synchronized (TvDvbChannelManager.class) {
				if (mInstance == null) {
					try {
						mInstance = new TvDvbChannelManager();
					} catch (TvCommonException e) {
						e.printStackTrace();
						// A failed construction returns null instead of throwing, and mInstance
						// stays null, so the next call tries again. Callers must handle a null
						// result.
						return null;
					}
				}
			}
		}
		// The cast assumes the inherited mInstance field holds this subclass. If another
		// TvChannelManager subtype filled it first, this line throws ClassCastException.
		return (TvDvbChannelManager) mInstance;
	}

	/**
	 * The service handle is fetched lazily and cached in a static field. After the first non-null
	 * result, no later call rebinds or checks that the remote side is still alive.
	 */
	private static ITvChannel getService() {
		if (mService != null)
			return mService;

		// Whether to go through the bound TvService or the in-process TvManager is decided by
		// TvServiceBinder. Only the bound path can fail with RemoteException.
		if (true == TvServiceBinder.isNeedBindService()) {
			ITvService tvService = TvServiceBinder.getTvService();
			if (tvService == null) {
				Log.e(TAG, "TvService doesn't exist!!");
				// A missing TvService is reported by throwing, not by returning null. Every public
				// method that calls getService therefore throws NullPointerException here, outside
				// its own RemoteException catch.
				throw new NullPointerException("TvService doesn't exist.");
			}

			try {
				mService = tvService.getTvChannel();
			} catch (RemoteException e) {
				// When the remote call fails, mService stays null and getService returns null. The
				// caller's next service call then throws NullPointerException, and the next
				// getService call tries to fetch the handle again.
				e.printStackTrace();
			}
		} else {
			mService = TvManager.getInstance().getTvChannel();
		}
		return mService;
	}

	/**
     * Set DTV antenna type for current source.
     *
     * @param type
     *            the antenna type
     * @return void
     * @deprecated use setDtvAntennaType(int type) instead.
     */
	@Deprecated
	public void setDtvAntennaType(EnumAntennaType type) {
		Log.d(TAG, "setDtvAntennaType(), paras type = " + type);
		// Relies on the enum ordinal matching the integer antenna type that the service expects.
		// Reordering EnumAntennaType would silently change the value sent.
		setDtvAntennaType(type.ordinal());
	}

	/**
	 * Set DTV antenna type for current source.
	 *
	 * @param type
	 *            the antenna type
	 * @return void
	 * */
	public void setDtvAntennaType(int type) {
		// This is the common pattern for the methods below: get the service, call it, and on
		// RemoteException print the stack trace and fall back to the default result instead of
		// throwing.
		Log.d(TAG, "setDtvAntennaType(), paras type = " + type);
		ITvChannel service = getService();
		try {
			service.setDtvAntennaType(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the program information of current source.
	 *
	 * @param queryIndex
	 *            the query criteria of the program
	 * @param programInfoQueryCriteria
	 *            the program info type
	 * @return ProgramInfo the program info of current source
	 * @deprecated use getProgramInfo(ProgramInfoQueryCriteria queryIndex, int programInfoQueryCriteria) instead.
	 */
	@Deprecated
	@Override
	public ProgramInfo getProgramInfo(
			ProgramInfoQueryCriteria queryIndex,
			EnumProgramInfoType programInfoQueryCriteria) {
		// Relies on the enum ordinal matching the PROGRAM_INFO_TYPE_* constants, for example
		// CURRENT is 0 and NEXT is 2.
		return getProgramInfo(queryIndex, programInfoQueryCriteria.ordinal());
	}

	/**
	 * Get the program information of current source.
	 *
	 * @param queryIndex
	 *            the query criteria of the program
	 * @param programInfoQueryCriteria
	 *            the program info type
	 * @return ProgramInfo the program info of current source
	 */
	public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria queryIndex, int programInfoQueryCriteria) {
		ITvChannel service = getService();
		// queryIndex is dereferenced for logging before the service call, so a null criteria
		// argument throws NullPointerException here.
		Log.d(TAG, "getProgramInfo, paras ProgramInfoQueryCriteria is " + queryIndex.queryIndex + " ProgramInfoType is " + programInfoQueryCriteria);
		// Stays null if the remote call fails, so callers must treat null as "no program info".
		ProgramInfo result = null;
		try {
			result = service.getProgramInfo(queryIndex, programInfoQueryCriteria);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get current TV satellite count .
	 *
	 * @param null
	 * @return the count of satellite.
	 */
	public int getCurrentSatelliteCount() {
		ITvChannel service = getService();
		// A result of 0 is returned both for a real empty list and for a failed remote call, and
		// callers cannot tell the two apart.
		int result = 0;
		try {
			result = service.getCurrentSatelliteCount();
			Log.d(TAG, " Current Satellite Count is " + result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get TV satellite info .
	 *
	 * @param index
	 *            index number of satellite.
	 * @return TV satellite.
	 */
	public SatelliteInfo getSatelliteInfo(int index) {
		ITvChannel service = getService();
		// Stays null when the call fails. An out-of-range index is passed on unchanged, and this
		// class does not check it.
		SatelliteInfo result = null;
		try {
			result = service.getSatelliteInfo(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get current TV satellite number .
	 *
	 * @param null
	 * @return the number of satellite.
	 */
	public int getCurrentSatelliteNumber() {
		ITvChannel service = getService();
		int result = 0;
		try {
			result = service.getCurrentSatelliteNumber();
			Log.d(TAG, " Current Satellite Number is " + result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set current TV satellite number .
	 *
	 * @param index
	 *            index number of satellite.
	 * @return the status, true is success.
	 */
	public boolean setCurrentSatelliteNumber(int index) {
		ITvChannel service = getService();
		// false covers both a rejected request and a failed remote call.
		boolean result = false;
		try {
			result = service.setCurrentSatelliteNumber(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get current TV transponder counter .
	 *
	 * @param index
	 *            index number of satellite.
	 * @return the count of transponder.
	 */
	public int getTransponderCount(int index) {
		ITvChannel service = getService();
		// index is a satellite index, not a transponder index. The count is per satellite.
		int result = 0;
		try {
			result = service.getTransponderCount(index);
			Log.d(TAG, " Current Transponder Count is " + result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get current TV transponder number .
	 *
	 * @param null
	 * @return the current transponder number.
	 */
	public int getCurrentTransponderNumber() {
		ITvChannel service = getService();
		int result = 0;
		try {
			result = service.getCurrentTransponderNumber();
			Log.d(TAG, " Current Transponder Number is " + result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set current TV transponder number .
	 *
	 * @param index
	 *            index number of transponder.
	 * @return the status, true is success.
	 */
	public boolean setCurrentTransponderNumber(int index) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			result = service.setCurrentTransponderNumber(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get a transponder info .
	 *
	 * @param index1
	 *            satellite index number.
	 * @param index2
	 *            transponder index number.
	 * @return the transponder info.
	 */
	public DvbsTransponderInfo getTransponderInfo(int index1, int index2) {
		// index1 selects the satellite and index2 selects the transponder within it, the same
		// order used by updateTransponderInfo and deleteTransponderInfo.
		ITvChannel service = getService();
		DvbsTransponderInfo result = null;
		try {
			result = service.getTransponderInfo(index1, index2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set DVBS scan parameter .
	 *
	 * @param param
	 *            scan param class.
	 * @return the status, true is success.
	 */
	public boolean setDvbsScanParam(DvbsScanParam param) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// param is passed straight through. Its fields are not checked here.
			result = service.setDvbsScanParam(param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Update satellite info.
	 *
	 * @param index
	 *            satellite index num.
	 * @param info
	 *            class SatelliteInfo to save TV satellite info.
	 * @return the status, true is success.
	 */
	public boolean updateSatelliteInfo(int index, SatelliteInfo info) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// index selects the satellite record to overwrite with info.
			result = service.updateSatelliteInfo(index, info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Update transponder info.
	 *
	 * @param index1
	 *            satellite index num.
	 * @param index2
	 *            transponder index num.
	 * @param info
	 *            class DvbsTransponderInfo to save TV transponder info.
	 * @return the status, true is success.
	 */
	public boolean updateTransponderInfo(int index1, int index2,
			DvbsTransponderInfo info) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			result = service.updateTransponderInfo(index1, index2, info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Add satellite info.
	 *
	 * @param info
	 *            class SatelliteInfo to save TV satellite info.
	 * @return the status, true is success.
	 */
	public boolean addSatelliteInfo(SatelliteInfo info) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// The new satellite's index is not returned. Callers have to find it again, for
			// example through getCurrentSatelliteCount and getSatelliteInfo.
			result = service.addSatelliteInfo(info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Add transponder info.
	 *
	 * @param index
	 *            satellite index num.
	 * @param info
	 *            class DvbsTransponderInfo to save TV transponder info.
	 * @return the status, true is success.
	 */
	public boolean addTransponderInfo(int index, DvbsTransponderInfo info) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// index is the satellite that receives the new transponder.
			result = service.addTransponderInfo(index, info);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Delete satellite info.
	 *
	 * @param index
	 *            satellite index num.
	 * @return the status, true is success.
	 */
	public boolean deleteSatelliteInfo(int index) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// Deleting a satellite may shift the indices of the satellites after it. Callers
			// should read indices again instead of reusing old ones.
			result = service.deleteSatelliteInfo(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Delete transponder info.
	 *
	 * @param index1
	 *            satellite index num.
	 * @param index2
	 *            transponder index num.
	 * @return the status, true is success.
	 */
	public boolean deleteTransponderInfo(int index1, int index2) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			result = service.deleteTransponderInfo(index1, index2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Verify Dvbs Slot frequency.
	 *
	 * @param null
	 * @return the status, true is success.
	 */
	public boolean verifySlotFrequency() {
		ITvChannel service = getService();
		boolean result = false;
		try {
			result = service.verifySlotFrequency();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Dish LNB power mode.
	 *
	 * @param mode
	 *            Dish LNB power mode.
	 * @return the status, true is success.
	 */
	public boolean setDishLNBPowerMode(int mode) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// mode is expected to be one of the LNB_POWER_MODE_* constants, 0x00 to 0x06.
			result = service.setDishLNBPowerMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Dish 22k mode.
	 *
	 * @param mode
	 *            Dish 22k mode.
	 * @return the status, true is success.
	 */
	public boolean setDish22KMode(int mode) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// The mode value, expected to be one of DISH_22K_MODE_*, goes through the service's
			// setDish22KMode call.
			result = service.setDish22KMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Dish ToneBurstMode mode.
	 *
	 * @param mode
	 *            Dish ToneBurstMode mode.
	 * @return the status, true is success.
	 */
	public boolean setDishToneburstMode(int mode) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// The mode value, expected to be one of DISH_TONE_BURST_MODE_*, goes through the
			// service's setDishToneburstMode call.
			result = service.setDishToneburstMode(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Set Diseqc switch port.
	 *
	 * @param type
	 *            switch type.
	 * @param port
	 *            switch port.
	 * @return the status, true is success.
	 */
	public boolean setDiSEqCSwitchPort(int type, int port) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// type selects the DiSEqC version and port selects a matching port: 0 to 4 for v1.0,
			// or 0 to 16 for v1.1, where 0 means none.
			result = service.setDiSEqCSwitchPort(type, port);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Send Diseqc motor cmd.
	 *
	 * @param command
	 *            values.
	 * @return the status, true is success.
	 */
	public boolean sendDiSEqCMotorCommand(int command) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// command is expected to be one of DISEQC_MOTOR_CMD_*, 0x00 to 0x0B.
			result = service.sendDiSEqCMotorCommand(command);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sort programs by the given sorting type.
	 *
	 * @param sortId
	 *            sorting type.
	 * @return the status, true is success.
	 */
	public boolean setProgramSortByType(int sortId) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// sortId is expected to be one of SORTING_TYPE_*. SORTING_TYPE_NUM (6) is the count of
			// types, not a valid sort.
			result = service.setProgramSortByType(sortId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get user location count .
	 *
	 * @param null.
	 * @return the count.
	 */
	public int getUserLocationCount() {
		ITvChannel service = getService();
		int retValue = 0;
		try {
			retValue = service.getUserLocationCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * get user location info by index num.
	 *
	 * @param index
	 *            num.
	 * @return the LocationInfo.
	 */
	public LocationInfo getUserLocationInfo(int index) {
		ITvChannel service = getService();
		LocationInfo retValue = null;
		try {
			retValue = service.getUserLocationInfo(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * get Unused Motor position.
	 *
	 * @param null
	 * @return the Unused Motor position.
	 */
	public int getUnusedMotorPosition() {
		ITvChannel service = getService();
		// -1 is the fallback when the remote call fails, so that it is not mixed up with a real
		// position value.
		int retValue = -1;
		try {
			retValue = service.getUnusedMotorPosition();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * set user location.
	 *
	 * @param setting
	 *            to save DVBS user location info.
	 * @return null.
	 */
	public void setUserLocationSetting(UserLocationSetting setting) {
		ITvChannel service = getService();
		try {
			// There is no return value, so a failed remote call is only visible in the log.
			service.setUserLocationSetting(setting);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get user location.
	 *
	 * @param null.
	 * @return UserLocationSetting to save DVBS user location info.
	 */
	public UserLocationSetting getUserLocationSetting() {
		ITvChannel service = getService();
		UserLocationSetting retValue = null;
		try {
			retValue = service.getUserLocationSetting();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * get dvb target region info.
	 *
	 * @param null.
	 * @return the target region info, empty if unavailable.
	 */
	public DvbTargetRegionInfo getRegionInfo() {
		ITvChannel service = getService();
		DvbTargetRegionInfo regionInfo = null;
		try {
			regionInfo = service.getRegionInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Never returns null. A failed or empty query gives an empty object with countryCount set
		// to 0, so callers can loop over it without a null check.
		if (null == regionInfo) {
			regionInfo = new DvbTargetRegionInfo();
			regionInfo.countryCount = 0;
		}
		return regionInfo;
	}

	/**
	 * set dvb target region info.
	 *
	 * @param country
	 *            country.
	 * @param level1Index
	 *            first level region index.
	 * @param level2Index
	 *            second level region index.
	 * @param chIdx
	 *            channel index.
	 * @return the status, true is success.
	 */
	public boolean setRegionInfo(String country, short level1Index,
			short level2Index, int chIdx) {
		ITvChannel service = getService();
		boolean result = false;
		try {
			// level1Index and level2Index are shorts, matching the service call. Callers passing
			// int values must cast them.
			result = service.setRegionInfo(country, level1Index, level2Index,
					chIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get dvb regional channel list info.
	 *
	 * @param null.
	 * @return the regional channel list info, empty if unavailable.
	 */
	public DvbRegionChannelListInfo getRegionChannellistInfo() {
		ITvChannel service = getService();
		DvbRegionChannelListInfo regionChchannellistInfo = null;
		try {
			regionChchannellistInfo = service.getRegionChannellistInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Never returns null. A failed query gives an empty object with count set to 0.
		if (null == regionChchannellistInfo) {
			regionChchannellistInfo = new DvbRegionChannelListInfo();
			regionChchannellistInfo.count = 0;
		}
		return regionChchannellistInfo;
	}

	/**
	 * set dvb regional channel list info.
	 *
	 * @param value
	 *            of Regional Channel List ID.
	 * @return the status, true is success.
	 */
	public boolean setRegionalChannelListID(int chIdx) {
		// The parameter is named chIdx, but it is used as the regional channel list ID.
		ITvChannel service = getService();
		boolean result = false;
		try {
			result = service.setRegionalChannelListID(chIdx);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get dvb default network Id.
	 *
	 * @param null.
	 * @return network Id.
	 */
	public int getDefaultNetworkId() {
		ITvChannel service = getService();
		// 0 is returned when the remote call fails, the same as a network ID of 0.
		int result = 0;
		try {
			result = service.getDefaultNetworkId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get dvb system network Id.
	 *
	 * @param null.
	 * @return network Id.
	 */
	public int getSystemNetworkId() {
		ITvChannel service = getService();
		int result = 0;
		try {
			result = service.getSystemNetworkId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * set dvb system network Id.
	 *
	 * @param chValue
	 *            network Id.
	 * @return null.
	 */
	public void setSystemNetworkId(int chValue) {
		ITvChannel service = getService();
		try {
			// There is no result, so a failed set is only visible in the log.
			service.setSystemNetworkId(chValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * set DVBS user Location.
	 *
	 * @param chValue
	 *            user location code.
	 * @return null.
	 * @deprecated use UserLocationSetting setUserLocationSetting() instead.
	 */
	@Deprecated
	@Override
	public void setUserLocationCode(int chValue) {
		ITvChannel service = getService();
		try {
			// This is kept for older callers. UserLocationSetting carries the same information in
			// a richer form.
			service.setUserLocationCode(chValue);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get DVBS user Location.
	 *
	 * @param null.
	 * @return user Location.
	 * @deprecated use LocationInfo getUserLocationInfo(int index) instead.
	 */
	@Deprecated
	@Override
	public int getUserLocationCode() {
		ITvChannel service = getService();
		// 0 is the fallback when the remote call fails.
		int result = 0;
		try {
			result = service.getUserLocationCode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * get EWS information
	 *
	 * @param null.
	 * @return EwsInfo.
	 */
	public EwsInfo getEWSInfo() {
		ITvChannel service = getService();
		EwsInfo result = null;
		try {
			result = service.getEWSInfo();
			// Fields are logged only when the service returned an object. A null result is passed
			// on to the caller as-is.
			if (result != null) {
				Log.d(TAG, "EWS, type = " + result.type);
				Log.d(TAG, "EWS, authority = " + result.authority);
				Log.d(TAG, "EWS, level = " + result.level);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
