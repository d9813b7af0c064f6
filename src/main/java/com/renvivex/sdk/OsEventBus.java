/*
 * OsEventBus keeps one registry, shared across threads under its own lock, of each subscriber's
 * annotated one-argument methods. A post from any thread is queued to the main looper, and
 * dispatch then walks a copy of the registry and calls every method whose parameter type accepts
 * the event.
 */
package com.renvivex.sdk;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.util.RLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the OS service's events to subscribers: each public @OnEventOfOS method taking one
 * argument is called, on the main thread, with every posted event its parameter type accepts.
 */
public class OsEventBus {
    private static final String TAG = "OsEventBus";
    private static final OsEventBus INSTANCE = new OsEventBus();

    /**
     * Keyed by identity, so subscribers that are equal by equals stay apart; registering the same
     * object again replaces its method list instead of doubling its calls.
     */
    private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static OsEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // Events only flow once OpenSDK has connected to the OS service.
        OpenSDK.getInstance();
        List<Method> methods = new ArrayList<>();
        // getMethods yields only public methods, inherited ones included, so a non-public
        // annotated method is never called.
        for (Method m : subscriber.getClass().getMethods()) {
            if (m.isAnnotationPresent(OnEventOfOS.class) && m.getParameterTypes().length == 1) {
                // Lets invoke reach the methods of a subscriber whose class is not public, such as
                // an anonymous one.
                m.setAccessible(true);
                methods.add(m);
            }
        }
        synchronized (mSubscribers) {
            mSubscribers.put(subscriber, methods);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (mSubscribers) {
            return mSubscribers.containsKey(subscriber);
        }
    }

    public void post(final Object event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    private void dispatch(Object event) {
        List<Map.Entry<Object, List<Method>>> subscribers;
        synchronized (mSubscribers) {
            // Copied under the lock so handlers may register or unregister during dispatch, and
            // the lock is not held while handlers run.
            subscribers = new ArrayList<>(mSubscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> s : subscribers) {
            for (Method m : s.getValue()) {
                // isInstance also matches subtypes; the registration check skips a subscriber that
                // an earlier handler in this same pass unregistered.
                if (m.getParameterTypes()[0].isInstance(event) && isRegistered(s.getKey())) {
                    try {
                        m.invoke(s.getKey(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A failing handler is logged and the loop goes on to the remaining
                        // methods.
                        RLog.e(TAG, "Subscriber " + m + " failed", e);
                    }
                }
            }
        }
    }
}
