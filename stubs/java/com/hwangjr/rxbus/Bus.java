// Stand-in for RxBus by hwangjr (library, not served): only the members this project calls.
package com.hwangjr.rxbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus: register(object) subscribes the object's @Subscribe methods under their tags;
 * post(tag, event) calls each one whose tag matches and whose parameter type accepts the event,
 * on the thread the method names.
 */
public class Bus {
    private static final String TAG = "Bus";
    private final List<Subscriber> mSubscribers = new CopyOnWriteArrayList<>();
    private Handler mMainHandler;

    private static final class Subscriber {
        final Object target;
        final Method method;
        final String tag;
        final EventThread thread;

        Subscriber(Object target, Method method, String tag, EventThread thread) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.thread = thread;
        }
    }

    public void register(Object object) {
        if (object == null) throw new NullPointerException("Object to register must not be null.");
        for (Subscriber s : mSubscribers) {
            if (s.target == object) throw new IllegalArgumentException("Object already registered: " + object);
        }
        List<Subscriber> found = new ArrayList<>();
        // Only @Subscribe methods are collected here. The RxBus library's register also picks up
        // @Produce methods and hands their values to matching new subscribers; this stub has no
        // producers.
        for (Method m : object.getClass().getMethods()) {
            Subscribe sub = m.getAnnotation(Subscribe.class);
            if (sub == null) continue;
            if (m.getParameterTypes().length != 1) {
                throw new IllegalArgumentException("@Subscribe method " + m + " must take one argument");
            }
            if (sub.tags().length == 0) {
                found.add(new Subscriber(object, m, Tag.DEFAULT, sub.thread()));
            }
            for (Tag t : sub.tags()) found.add(new Subscriber(object, m, t.value(), sub.thread()));
        }
        mSubscribers.addAll(found);
    }

    public void unregister(Object object) {
        List<Subscriber> gone = new ArrayList<>();
        for (Subscriber s : mSubscribers) if (s.target == object) gone.add(s);
        if (gone.isEmpty()) throw new IllegalArgumentException("Missing event subscriber for an annotated method. Is " + object + " registered?");
        mSubscribers.removeAll(gone);
    }

    public void post(Object event) {
        post(Tag.DEFAULT, event);
    }

    public void post(String tag, Object event) {
        if (event == null) throw new NullPointerException("Event to post must not be null.");
        for (Subscriber s : mSubscribers) {
            if (!s.tag.equals(tag) || !s.method.getParameterTypes()[0].isInstance(event)) continue;
            if (s.thread == EventThread.MAIN_THREAD) {
                mainHandler().post(() -> deliver(s, event));
            } else {
                deliver(s, event);
            }
        }
    }

    private synchronized Handler mainHandler() {
        if (mMainHandler == null) mMainHandler = new Handler(Looper.getMainLooper());
        return mMainHandler;
    }

    private void deliver(Subscriber s, Object event) {
        // skip if it was unregistered before a queued delivery ran
        if (!mSubscribers.contains(s)) return;
        try {
            s.method.invoke(s.target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + s.method + " failed", e.getCause());
            throw new RuntimeException(e.getCause());
        }
    }
}
