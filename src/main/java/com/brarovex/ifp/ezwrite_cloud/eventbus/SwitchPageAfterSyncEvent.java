/*
 * Mutable holder pairing a flag that says whether pages should switch after a sync with the page
 * number that was current at that point.
 */
package com.brarovex.ifp.ezwrite_cloud.eventbus;

public class SwitchPageAfterSyncEvent{
    boolean isSwitchPages;
    int currentPageNumber;

    public boolean isSwitchPages() {
        return isSwitchPages;
    }

    public void setSwitchPages(boolean switchPages) {
        isSwitchPages = switchPages;
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

}
