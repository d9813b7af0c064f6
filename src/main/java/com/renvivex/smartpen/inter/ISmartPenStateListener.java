/*
 * Callback pair reporting when a smart pen is inserted or removed.
 */
package com.renvivex.smartpen.inter;

public interface ISmartPenStateListener {
    void onSmartPenInserted();
    void onSmartPenRemoved();
}
