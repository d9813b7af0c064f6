/*
 * Wraps one com.hwangjr.rxbus Bus behind a lazily created singleton, so callers can post events
 * with or without a tag and register or unregister objects as subscribers.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;

import com.hwangjr.rxbus.Bus;

public class RxBus {
    public static final String COLLABORATE_DISCONNECT = "collaborate_disconnect";
    public static final String AUTO_SWITCH_PAGE = "auto_switch_page";
    public static final String IFP_DATA_SYNC = "ifp_data";
    private static volatile RxBus instance;
    /**
     * This field is static and every constructor call reassigns it, so creating another RxBus
     * replaces the bus that all instances post to.
     */
    private static Bus mBus;

    private static class Holder {
        private static final RxBus BUS = new RxBus();
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = Holder.BUS;
                }
            }
        }
        return instance;
    }

    public RxBus() {
        mBus = new Bus();
    }

    public void post(Object object) {
        mBus.post(object);
    }

    public void register(Context context) {
        mBus.register(context);
    }

    public void unRegister(Context context) {
        mBus.unregister(context);
    }

    public void postByTag(String tag, Object object) {
        mBus.post(tag, object);
    }
}
