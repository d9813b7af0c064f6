/*
 * Watches a directory with FileObserver and calls every registered listener with null each time a
 * file there is closed after writing; other events are only logged. Events arrive only after
 * startWatching() has been called, and FileObserver delivers them on its own thread, not the main
 * thread.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.os.FileObserver;
import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailObserver extends FileObserver {

    private static final String TAG = "ThumbnailObserver";

    private List<ICallBack<Void>> mListeners;

    public ThumbnailObserver(String rootPath) {
        super(rootPath, ALL_EVENTS);
        Log.i(TAG, "ThumbnailObserver() constructor, root path = " + rootPath);
        mListeners = new ArrayList<>();
    }

    public void registerListener(ICallBack<Void> listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ICallBack<Void> listener) {
        mListeners.remove(listener);
    }

    /**
     * @param event 事件的 int 码
     * @param path  发生事件的文件全路径
     */
    @Override
    public void onEvent(int event, String path) {
        // 判断事件类型
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            Log.i(TAG, "event(CLOSE_WRITE): " + path);
            // event is a bit mask, so CLOSE_WRITE can come combined with other bits. Listeners get
            // neither path nor event, so a write to any watched file triggers them all.
            for (ICallBack<Void> listener : mListeners) {
                listener.doCallBack(null);
            }
        } else {
            Log.i(TAG, "Unhandled event: " + event + ", path: " + path);
        }
    }
}
