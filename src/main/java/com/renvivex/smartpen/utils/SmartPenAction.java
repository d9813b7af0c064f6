package com.renvivex.smartpen.utils;

/**
 * Constants only; no instances.
 */
public class SmartPenAction {

    private SmartPenAction() {
    }

    /** Smart pen move action constants. */
    public static final int ACTION_SMARTPEN_DOWN = 1;
    public static final int ACTION_SMARTPEN_UP = 2;
}
