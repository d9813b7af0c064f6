/*
 * Builds and holds, in static maps, the TV input sources this board enables with their display
 * labels, plus a plug-detect state for each source key. Creating the instance through getInstance
 * reads the persist.istinputsrc.* system properties via refreshIstSourceTreeMap into mInputSrcMap,
 * then seeds mInputSrcPlugStateMap with default states. After that, refreshInputSrcPlugStateMap
 * overwrites single plug-state entries. The customer board reported by IstEventManager selects
 * label variants, default plug states and which fixed order list getSourceOrderList returns. Both
 * maps are static, so every caller reads and updates the same objects.
 */
package com.telteren.android.tvapi.common.iapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;

import com.telteren.android.tv.iapi.IstEventManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/************************* FOR IST START ***************************/
public final class IstInputSourceEventManager {
	/** This class builds the TV input source maps, which differ by the
	 * customer board / product type the TV is shipped as.*/

	private static IstInputSourceEventManager _mManager = null;
	private EventHandler mEventHandler = null;
	private Context mContext;
	public static final String IST_INPUT_SOURCE_STORAGE = "persist.istinputsrc.storage";
	public static final String IST_INPUT_SOURCE_ATV = "persist.istinputsrc.atv";
	public static final String IST_INPUT_SOURCE_DTV = "persist.istinputsrc.dtv";
	public static final String IST_INPUT_SOURCE_ANDROID = "persist.istinputsrc.android";
	public static final String IST_INPUT_SOURCE_SOURCE1 = "persist.istinputsrc.source1";
	public static final String IST_INPUT_SOURCE_SOURCE2 = "persist.istinputsrc.source2";
	public static final String IST_INPUT_SOURCE_SOURCE3 = "persist.istinputsrc.source3";
	public static final String IST_INPUT_SOURCE_OPS = "persist.istinputsrc.ops";
	public static final String IST_INPUT_SOURCE_VGA1 = "persist.istinputsrc.vga1";
	public static final String IST_INPUT_SOURCE_VGA2 = "persist.istinputsrc.vga2";
	public static final String IST_INPUT_SOURCE_VGA3 = "persist.istinputsrc.vga3";
	public static final String IST_INPUT_SOURCE_VGA4 = "persist.istinputsrc.vga4";
	public static final String IST_INPUT_SOURCE_YPBPR1 = "persist.istinputsrc.ypbpr1";
	public static final String IST_INPUT_SOURCE_YPBPR2 = "persist.istinputsrc.ypbpr2";
	public static final String IST_INPUT_SOURCE_YPBPR3 = "persist.istinputsrc.ypbpr3";
	public static final String IST_INPUT_SOURCE_AV1 = "persist.istinputsrc.av1";
	public static final String IST_INPUT_SOURCE_AV2 = "persist.istinputsrc.av2";
	public static final String IST_INPUT_SOURCE_AV3 = "persist.istinputsrc.av3";
	public static final String IST_INPUT_SOURCE_HDMI1 = "persist.istinputsrc.hdmi1";
	public static final String IST_INPUT_SOURCE_HDMI2 = "persist.istinputsrc.hdmi2";
	public static final String IST_INPUT_SOURCE_HDMI3 = "persist.istinputsrc.hdmi3";
	public static final String IST_INPUT_SOURCE_HDMI4 = "persist.istinputsrc.hdmi4";
	public static final String IST_INPUT_SOURCE_HDMI5 = "persist.istinputsrc.hdmi5";
	public static final String IST_INPUT_SOURCE_HDMI6 = "persist.istinputsrc.hdmi6";
	public static final String IST_INPUT_SOURCE_USBVIDEO1 = "persist.istinputsrc.usbvideo1";
	public static final String IST_INPUT_SOURCE_USBVIDEO2 = "persist.istinputsrc.usbvideo2";
	public static final String IST_INPUT_SOURCE_DP = "persist.istinputsrc.dp";
	/**
	 * Default display order of source keys, returned when the board is none of IST_03, IST_02 or
	 * IST_06. It also lists keys such as HDMI, VGA, AV and YPBPR1 that getIstSourceTreeMap never
	 * inserts into the source map.
	 */
	public static final List<String> mTheOrderList = new ArrayList<String>(
			Arrays.asList("ANDROID","OPS",
					"HDMI", "HDMI1", "HDMI2", "HDMI3", "HDMI4","HDMI5","HDMI6","DP",
					"USBVIDEO1","USBVIDEO2", "VGA", "VGA1", "VGA2", "VGA3","VGA4",
					"AV", "AV1", "AV2", 
					"YPBPR", "YPBPR1", "YPBPR2",
					"ATV", "DTV", "STORAGE", "SOURCE1", "SOURCE2", "SOURCE3"));
	/**
	 * Same entries as mTheOrderList except that HDMI3 comes before HDMI2; returned for board
	 * IST_03.
	 */
	public static final List<String> mTheOrderList_IST_03 = new ArrayList<String>(
			Arrays.asList("ANDROID", "OPS",
			"HDMI", "HDMI1", "HDMI3", "HDMI2", "HDMI4","HDMI5","HDMI6","DP",
			"USBVIDEO1","USBVIDEO2","VGA","VGA1","VGA2","VGA3","VGA4",
			"AV", "AV1", "AV2", "YPBPR", "YPBPR1", "YPBPR2",
			"ATV", "DTV", "STORAGE", "SOURCE1",
			"SOURCE2", "SOURCE3"));

	/**
	 * Seven-entry list returned for board IST_02, with the same content as mOverseasOrderList.
	 */
	public static final List<String> BenqOrderList = new ArrayList<String>(
			Arrays.asList("ANDROID",
					"HDMI1", "HDMI2", "HDMI3",
					"VGA1", "DP", "OPS"));

	/**
	 * Returned for board IST_06.
	 */
	public static final List<String> mOverseasOrderList = new ArrayList<String>(
			Arrays.asList("ANDROID",
					"HDMI1", "HDMI2", "HDMI3",
					"VGA1", "DP", "OPS"));


	/**
	 * Size of mInputSrcMap, set each time getIstSourceTreeMap rebuilds the map; it stays 0 until
	 * the first instance is constructed.
	 */
	public static int mIstSourceListMAX = 0;
	/**
	 * Source key to display label for each source whose property reads "on". It is replaced by a
	 * new map on every refresh rather than changed in place, so a reference taken earlier from
	 * getInputSrcMap keeps showing the older contents.
	 */
	public static Map<String, String> mInputSrcMap = new LinkedHashMap<String, String>();
	public static final String SOURCE_ON            = "on";
	/**
	 * Source key to plug state (IN, OUT or off). Its key set is fixed when getSourcePlugInStateMap
	 * runs, and only the values change afterwards.
	 */
	public static Map<String, String> mInputSrcPlugStateMap = new LinkedHashMap<String, String>();
	public static final String SOURCE_OFF           = "off";
	public static final String SOURCE_DET_IN        = "IN";
	public static final String SOURCE_DET_OUT       = "OUT";
	public static final String SOURCE_DET_OFF       = "off";


	/**
	 * get instance of IstInputSourceEventManager (singleton)
	 * @return the shared IstInputSourceEventManager instance
	 */
	protected static IstInputSourceEventManager getInstance(Context mContext) {
		// Only the first call's Context is stored; later calls return the existing instance and
		// ignore their argument.
		if (_mManager == null) {
			synchronized (IstInputSourceEventManager.class) {
				if (_mManager == null) {
					_mManager = new IstInputSourceEventManager(mContext);
				}
			}
		}

		return _mManager;
	}

	protected IstInputSourceEventManager(Context mContext) {
		this.mContext = mContext;

		Looper looper;
		// Binds the handler to the calling thread's looper when it has one, otherwise to the main
		// looper.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		// Both static maps are filled here once per instance, so property changes made later show
		// up only after refreshIstSourceTreeMap is called again.
		refreshIstSourceTreeMap();
		getSourcePlugInStateMap();
	}

	private class EventHandler extends Handler {
		private IstInputSourceEventManager mIstKeyEventManager;

		public EventHandler(IstInputSourceEventManager mtvEventManager,
				Looper looper) {
			super(looper);
			this.mIstKeyEventManager = mtvEventManager;
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Compares each persist.istinputsrc.* property with "on". SystemProperties.get returns an
	 * empty string for an unset key, so unset sources are left out. The LinkedHashMap keeps the
	 * order of these checks, not the order of any order list.
	 */
	private Map<String, String> getIstSourceTreeMap(Context context) {
		Map<String, String>  getMap = new LinkedHashMap<String, String>();
	    if(SystemProperties.get(IST_INPUT_SOURCE_ANDROID).equals(SOURCE_ON)){
			getMap.put("ANDROID", context.getResources().getString(17039494));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_OPS).equals(SOURCE_ON)){
	    	getMap.put("OPS", context.getResources().getString(17039470));
	    }
		// On board IST_03, HDMI1 gets a different label resource, and HDMI3 below reuses the
		// resource that HDMI1 has on other boards.
		if(SystemProperties.get(IST_INPUT_SOURCE_HDMI1).equals(SOURCE_ON)){
			if (istGetCustomerBoard("IST_03"))
				getMap.put("HDMI1", context.getResources().getString(17039479));
			else
				getMap.put("HDMI1", context.getResources().getString(17039473));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_HDMI2).equals(SOURCE_ON)){
	    	getMap.put("HDMI2", context.getResources().getString(17039474));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_HDMI3).equals(SOURCE_ON)){
	    	if (istGetCustomerBoard("IST_03"))
	    		getMap.put("HDMI3", context.getResources().getString(17039473));
			else
	    		getMap.put("HDMI3", context.getResources().getString(17039475));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_HDMI4).equals(SOURCE_ON)){
	    	getMap.put("HDMI4", context.getResources().getString(17039476));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_HDMI5).equals(SOURCE_ON)){
	    	getMap.put("HDMI5", context.getResources().getString(17039477));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_HDMI6).equals(SOURCE_ON)){
	    	getMap.put("HDMI6", context.getResources().getString(17039478));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_VGA1).equals(SOURCE_ON)){
	        // customer.prdID falls back to IST_0101 when unset, so only an explicit IST_0201
	        // selects the alternate VGA1 label.
	        if (SystemProperties.get("customer.prdID","IST_0101").equals("IST_0201"))
	    		getMap.put("VGA1", context.getResources().getString(17039465));
			else
				getMap.put("VGA1", context.getResources().getString(17039466));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_VGA2).equals(SOURCE_ON)){
	    	getMap.put("VGA2", context.getResources().getString(17039467));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_VGA3).equals(SOURCE_ON)){
	    	getMap.put("VGA3", context.getResources().getString(17039468));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_VGA4).equals(SOURCE_ON)){
	    	getMap.put("VGA4", context.getResources().getString(17039469));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_USBVIDEO1).equals(SOURCE_ON)){
	    	getMap.put("USBVIDEO1", context.getResources().getString(17039495));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_USBVIDEO2).equals(SOURCE_ON)){
	    	// Both USB video inputs use the same label resource.
	    	getMap.put("USBVIDEO2", context.getResources().getString(17039495));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_DP).equals(SOURCE_ON)){
	    	getMap.put("DP", context.getResources().getString(17039471));
	    }
	    // The AV1 and YPBPR1 properties store under the keys AV and YPBPR, while AV2, AV3, YPBPR2
	    // and YPBPR3 keep numbered keys.
	    if(SystemProperties.get(IST_INPUT_SOURCE_AV1).equals(SOURCE_ON)){
	    	getMap.put("AV", context.getResources().getString(17039481));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_AV2).equals(SOURCE_ON)){
	    	getMap.put("AV2", context.getResources().getString(17039483));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_AV3).equals(SOURCE_ON)){
	    	getMap.put("AV3", context.getResources().getString(17039484));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_YPBPR1).equals(SOURCE_ON)){
	    	getMap.put("YPBPR", context.getResources().getString(17039485));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_YPBPR2).equals(SOURCE_ON)){
	    	getMap.put("YPBPR2", context.getResources().getString(17039487));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_YPBPR3).equals(SOURCE_ON)){
	    	getMap.put("YPBPR3", context.getResources().getString(17039488));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_DTV).equals(SOURCE_ON)){
	    	getMap.put("DTV", context.getResources().getString(17039463));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_ATV).equals(SOURCE_ON)){
	    	getMap.put("ATV", context.getResources().getString(17039464));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_STORAGE).equals(SOURCE_ON)){
	    	getMap.put("STORAGE", context.getResources().getString(17039489));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_SOURCE1).equals(SOURCE_ON)){
	    	getMap.put("SOURCE1", context.getResources().getString(17039491));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_SOURCE2).equals(SOURCE_ON)){
	    	getMap.put("SOURCE2", context.getResources().getString(17039492));
	    }
	    if(SystemProperties.get(IST_INPUT_SOURCE_SOURCE3).equals(SOURCE_ON)){
	    	getMap.put("SOURCE3", context.getResources().getString(17039493));
	    }

		// product IST_0201 always lists the storage source
		if(SystemProperties.get("customer.prdID","IST_0101").equals("IST_0201")){
	    	// If the storage property already added STORAGE, this put keeps the existing position
	    	// in the LinkedHashMap and writes the same label again. Otherwise STORAGE is appended
	    	// last.
	    	getMap.put("STORAGE", context.getResources().getString(17039489));
	    }
	   
		// The size read here is what mIstSourceListMAX reports until the next rebuild.
		mInputSrcMap = getMap;
		mIstSourceListMAX = mInputSrcMap.size();

		return mInputSrcMap;
	}

	/**
	 * The rebuilt map is published through the static fields that getIstSourceTreeMap sets, and is
	 * read back with getInputSrcMap.
	 */
	public void  refreshIstSourceTreeMap() {
		Map<String, String>  gMap = new LinkedHashMap<String, String>();

		gMap = getIstSourceTreeMap(mContext);
	}

	/**
	 * Returns the shared static map itself, not a copy, because the new LinkedHashMap is
	 * overwritten before return. Changes made by one caller are seen by every other reader.
	 */
	public Map<String, String> getInputSrcMap() {
		Map<String, String> tMap = new LinkedHashMap<String, String>();
		tMap = mInputSrcMap;
		
		return tMap;
	}

	/**
	 * Seeds the plug-state map with a fixed key set: most wired inputs start OUT and the rest
	 * start off. On board IST_03, VGA1, VGA2, AV and YPBPR start off instead of OUT. Keys such as
	 * AV3 and YPBPR3 from the source map are not seeded here.
	 */
	private void getSourcePlugInStateMap() {
		Map<String, String> gMap = new LinkedHashMap<String, String>();
		gMap.put("OPS", SOURCE_DET_OUT);
		gMap.put("HDMI", SOURCE_DET_OUT);
		gMap.put("HDMI1", SOURCE_DET_OUT);
		gMap.put("HDMI2", SOURCE_DET_OUT);
		gMap.put("HDMI3", SOURCE_DET_OUT);
		gMap.put("HDMI4", SOURCE_DET_OUT);
		gMap.put("HDMI5", SOURCE_DET_OUT);
		gMap.put("HDMI6", SOURCE_DET_OUT);
		gMap.put("DP", SOURCE_DET_OUT);
		gMap.put("USBVIDEO1", SOURCE_DET_OUT);
		gMap.put("USBVIDEO2", SOURCE_DET_OFF);
		gMap.put("VGA", SOURCE_DET_OFF);
		
		if (istGetCustomerBoard("IST_03")){
			gMap.put("VGA1", SOURCE_DET_OFF);
			gMap.put("VGA2", SOURCE_DET_OFF);
		}else{
			gMap.put("VGA1", SOURCE_DET_OUT);
			gMap.put("VGA2", SOURCE_DET_OUT);
		}
		
		gMap.put("VGA3", SOURCE_DET_OFF);
		gMap.put("VGA4", SOURCE_DET_OFF);
		
		if (istGetCustomerBoard("IST_03"))
			gMap.put("AV", SOURCE_DET_OFF);			
		else
			gMap.put("AV", SOURCE_DET_OUT);	
		
		gMap.put("AV1", SOURCE_DET_OFF);
		
		gMap.put("AV2", SOURCE_DET_OFF);

		if (istGetCustomerBoard("IST_03"))
			gMap.put("YPBPR", SOURCE_DET_OFF);
		else
			gMap.put("YPBPR", SOURCE_DET_OUT);
		
		gMap.put("YPBPR1", SOURCE_DET_OFF);
		gMap.put("YPBPR2", SOURCE_DET_OFF);
		gMap.put("STORAGE", SOURCE_DET_OFF);
		gMap.put("SOURCE1", SOURCE_DET_OFF);
		gMap.put("SOURCE2", SOURCE_DET_OFF);
		gMap.put("SOURCE3", SOURCE_DET_OFF);
		gMap.put("ANDROID", SOURCE_DET_OFF);
		gMap.put("ATV", SOURCE_DET_OFF);
		gMap.put("DTV", SOURCE_DET_OFF);
		mInputSrcPlugStateMap = gMap;
	}	

	/**
	 * Updates only keys already seeded by getSourcePlugInStateMap, and stores any string as the
	 * state without checking it. For example, ("HDMI2", "IN") sets HDMI2 to IN, while ("AV3",
	 * "IN") changes nothing.
	 */
	public void refreshInputSrcPlugStateMap(String mInputSource, String state) {
		if (mInputSrcPlugStateMap.containsKey(mInputSource)) {
			mInputSrcPlugStateMap.put(mInputSource, state);
		}
	}

	/**
	 * Like getInputSrcMap, returns the shared static map rather than a copy.
	 */
	public Map<String, String> getInputSrcPlugStateMap() {
		Map<String, String> tMap = new LinkedHashMap<String, String>();
		tMap = mInputSrcPlugStateMap;

		return tMap;
	}
	
	/**
	 * Checks the boards in the order IST_03, IST_02, IST_06 and falls back to mTheOrderList. It
	 * returns the shared static list, so changing it changes the order for every later caller.
	 */
	public List<String>  getSourceOrderList(){
     	List<String> mTmpList= mTheOrderList;

		if (istGetCustomerBoard("IST_03")){
			mTmpList = mTheOrderList_IST_03;
		}else if(istGetCustomerBoard("IST_02")){
			mTmpList = BenqOrderList;
		}else if(istGetCustomerBoard("IST_06")){
			mTmpList = mOverseasOrderList;
		}
		
		return mTmpList;
	}

	/**
	 * True only when IstEventManager.CUR_CUSTOMER_BOARD equals the argument exactly, with case
	 * significant.
	 */
	public boolean istGetCustomerBoard(String mCustomerBoard) {
		if(IstEventManager.CUR_CUSTOMER_BOARD.equals(mCustomerBoard))
			return true;

		return false;
	}

	/**
	 * Same exact, case-sensitive comparison as istGetCustomerBoard, but against
	 * IstEventManager.CUR_CUSTOMER_SUB.
	 */
	public boolean istGetCustomerSub(String mCustomerSub) {
		if(IstEventManager.CUR_CUSTOMER_SUB.equals(mCustomerSub))
			return true;

		return false;
	}
}
/************************* FOR IST END ***************************/
