package com.brarovex.ifp.ezwrite_cloud.helper;

/**
 * Receives move and dismiss callbacks for the items of a list.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been moved.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when an item has been dismissed.
     *
     * @param position The position of the item dismissed.
     */
    void onItemDismiss(int position);
}
