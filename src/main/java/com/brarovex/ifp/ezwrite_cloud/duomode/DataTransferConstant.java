/*
 * Holds the Intent action names, extra keys and network settings shared by the dual-mode sender
 * and service, plus one shared instance that carries mutable sync flags and the current dual-mode
 * state. The flags are plain fields set and read through accessors. DataSender reads the page-sync
 * flag and clears it after suppressing one page message.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class DataTransferConstant {
	public static final String ACTION_SYNC="sync";
    public static final String ACTION_SEND_DATA = "ACTION_SEND_DATA";
    public static final String ACTION_SEND_FILE = "ACTION_SEND_FILE";
    public static final String TRANSFER_INFO = "information";
    public static final String FILE_URL = "uri";
    public static final int SOCKET_TIMEOUT = 15000;
    public static final int DATA_TRANSFER_PORT = 12121;

    private static DataTransferConstant mDataTransferConstant;
    /**
     * All four flags start false.
     */
    private boolean mScrollX,mPageSync,mHostMode, mSynPhotoComplete;

    public static DataTransferConstant getInstance() {
        if (null == mDataTransferConstant) {
            mDataTransferConstant = new DataTransferConstant();
        }
        return mDataTransferConstant;
    }

    public enum DuoModeState {
        UNDEFINED,
        STARTED,
        CLICK_EXIT,
        CLICK_STOP,
        CLICK_SAVE
    }

    public void setScrollXSync(boolean scrollX) {
        this.mScrollX = scrollX;
    }

    public boolean getScrollXSync() {
        return this.mScrollX;
    }
    public void setPageSync(boolean sync) {
        this.mPageSync = sync;
    }

    public boolean getPageSync() {
        return this.mPageSync;
    }

    public boolean hostMode(){
        return this.mHostMode;
    }

    public void setHostMode(boolean isHost){
        this.mHostMode=isHost;
    }

    /**
     * True only when the peer manager reports screen index 2.
     */
    public boolean isLeftScreen() {
        return (2 == PeerDeviceManager.getInstance().screenIndex());
    }

    /**
     * Null until setDuoModeState is first called.
     */
    public DuoModeState mDuoModeState;
    public boolean needSaveThumbnail () {
        // True for the stop, exit and save click states; false for UNDEFINED, STARTED or a
        // still-null state.
        if ((DuoModeState.CLICK_STOP == mDuoModeState) || (DuoModeState.CLICK_EXIT == mDuoModeState) || (DuoModeState.CLICK_SAVE == mDuoModeState)) {
            return true;
        }
        return false;
    }


    public DuoModeState getCurrentDuoMode() {
        return mDuoModeState;
    }
    public void setDuoModeState(DuoModeState state) {
        mDuoModeState = state;
    }
    
    public String getFilePhotoDir(){
		// Returns the current account path with a trailing slash, and creates that folder if it is
		// missing, on every call.
		String filePhotoDir = String.format("%s/", AccountManager.getInstance().getCurrentAccountPath());
		Utility.createFolderIfNotExist(filePhotoDir);
		return filePhotoDir;
	}

    public boolean isSynPhotoComplete() {
        return mSynPhotoComplete;
    }

    public void setSyncPhotoComplete(boolean finished) {
        mSynPhotoComplete = finished;
    }
}
