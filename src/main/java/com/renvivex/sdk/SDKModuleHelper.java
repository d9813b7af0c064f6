package com.renvivex.sdk;

/**
 * The PC (OPS) module slotted into the panel.
 */
public class SDKModuleHelper {

    public static final SDKModuleHelper I = new SDKModuleHelper();

    /**
     * Each call blocks until the OS service answers.
     */
    public boolean hasPcModule() {
        return Calls.bool("HAS_PC_MODULE");
    }

    /** Whether the PC module is running. */
    public boolean getPCStatus() {
        return Calls.bool("GET_PC_STATUS");
    }

    /** Powers the PC module on; false when there is none. */
    public boolean startPc() {
        return Calls.bool("START_PC");
    }

    public boolean stopPc() {
        // The result is the OS service's reply, decoded as a boolean.
        return Calls.bool("STOP_PC");
    }
}
