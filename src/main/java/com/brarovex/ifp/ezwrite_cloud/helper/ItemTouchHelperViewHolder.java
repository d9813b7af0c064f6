package com.brarovex.ifp.ezwrite_cloud.helper;

/**
 * Receives selection state callbacks for an item ViewHolder.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the item's touch gesture starts, before any move or dismiss.
     */
    void onItemSelected();

    /**
     * Called when that gesture ends and the item's selected look should be cleared.
     */
    void onItemClear();
}
