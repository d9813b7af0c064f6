// Stand-in for RxBus by hwangjr (library, not served): only the members this project calls.
package com.hwangjr.rxbus.thread;

/** Where a subscriber method runs. */
public enum EventThread {
    /** Posted to the main Looper. */
    MAIN_THREAD,
    /** Run on the posting thread. */
    IMMEDIATE
}
