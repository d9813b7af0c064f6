/*
 * Renders page thumbnails to PNG files on a background HandlerThread and tells sync listeners how
 * many page saves are still pending. forceThumbnailSync queues the current page, using its page
 * number both in mThumbnailSet and as the message what; message 100 instead re-renders every page
 * and clears the pending set. After each save, notifySaveFinished passes the remaining count to
 * all listeners, and mIsInSave tells registerSyncListener whether a save is under way. initialize
 * must run first, since the set and the listener list are created there.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.page.Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailUtil {

    private static final String TAG = "ThumbnailUtil";

    private HandlerThread mHandlerThread = null;
    private Handler mThumbnailHandler = null;

    private String mCacheDirPath;

    private Set<Integer> mThumbnailSet = null;
    private List<ICallBack<Integer>> mSyncListeners = null;
    private AtomicBoolean mIsInSave = new AtomicBoolean(false);

    private static volatile ThumbnailUtil sInstance;

    private ThumbnailUtil() {
    }

    public static ThumbnailUtil getInstance() {
        if (sInstance == null) {
            synchronized (ThumbnailUtil.class) {
                if (sInstance == null) {
                    sInstance = new ThumbnailUtil();
                }
            }
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mCacheDirPath = Utility.getCachePath(context) + File.separator;
        mThumbnailSet = Collections.synchronizedSet(new HashSet<Integer>());
        mSyncListeners = Collections.synchronizedList(new ArrayList<ICallBack<Integer>>());
    }

    public String getCacheDirPath() {
        return mCacheDirPath;
    }

    /**
     * Handles three cases. If nothing is pending and no save is running, the listener is called
     * once with 0 and not kept. If nothing is pending during a save, it is kept for the next
     * notifySaveFinished. If work is pending, it is kept and gets the count right away.
     */
    public void registerSyncListener(final ICallBack<Integer> syncListener) {
        int remained = mThumbnailSet.size();
        if (remained == 0) {
            if (mIsInSave.get()) {
                mSyncListeners.add(syncListener);
            } else {
                syncListener.doCallBack(remained);
            }
        } else {
            mSyncListeners.add(syncListener);
            syncListener.doCallBack(remained);
        }
    }

    public void unregisterSyncListener(ICallBack<Integer> syncListener) {
        mSyncListeners.remove(syncListener);
    }

    public void forceThumbnailSync(final MainScreenActivity activity) {
        // The thread and handler are created on the first call and reused, and the handler keeps
        // the activity from that first call. After destroy, the next call creates them again.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("forceSyncThread");
            mHandlerThread.start();
            mThumbnailHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    FrameLayout mainScreen = MainScreenActivity.getMainScreen();
                    // what 100 requests all pages; any other value is a page number sent by
                    // forceThumbnailSync.
                    if (msg.what == 100) {
                        updateAllThumbnail(mainScreen, activity);
                    } else {
                        updateThumbnailByPageNumber(msg.what, mainScreen, activity);
                    }
                }
            };
        }

        int pageNumber = MainScreenActivity.getCurrentPage().getPageNumber();
        // The set holds each page once, so repeated calls for one page before it is saved cause a
        // single save; the later messages find it gone and return.
        mThumbnailSet.add(pageNumber);
        mThumbnailHandler.sendEmptyMessage(pageNumber);
    }

    private void updateThumbnailByPageNumber(int index, FrameLayout mainScreen, MainScreenActivity activity) {
        // The page was already saved, or an update-all cleared it.
        if (!mThumbnailSet.contains(index)) {
            return;
        }

        mIsInSave.set(true);
        // The page is removed from the pending set before saving. The early returns below also
        // reset mIsInSave and notify listeners.
        mThumbnailSet.remove(index);
        ArrayList<Page> pageList = activity.getPageList();
        // The page may have been removed since it was queued.
        if (index >= pageList.size()) {
            notifySaveFinished();
            return;
        }
        Page page = pageList.get(index);
        String thumbnailPath = page.getThumbnailPath();
        if (mainScreen != null && thumbnailPath != null) {
            Utility.createFolderIfNotExist(new File(thumbnailPath).getParent());
            Bitmap b = BitmapUtil.page2Bitmap(activity, mainScreen, page);

            if (b == null || b.isRecycled()) {
                notifySaveFinished();
                return;
            }
            Log.i(TAG, "forceThumbnailSync(): start to save thumbnail - " + thumbnailPath);
            // Write failures are only logged. The finally block still frees the bitmap and
            // notifies listeners, so the count is still reported.
            try (FileOutputStream fos = new FileOutputStream(thumbnailPath)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                Log.i(TAG, "forceThumbnailSync(): Thumbnail - " + thumbnailPath + " saved successfully");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "forceThumbnailSync(): FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "forceThumbnailSync(): IOException: " + e.getMessage());
            } finally {
                BitmapUtil.bitmapClean(b);
                notifySaveFinished();
            }
        } else {
            notifySaveFinished();
        }
    }

    private void updateAllThumbnail(FrameLayout mainScreen, MainScreenActivity activity) {
        mIsInSave.set(true);
        // This pass covers every pending page, so single-page messages still queued return early
        // afterwards.
        mThumbnailSet.clear();
        for (Page page : activity.getPageList()) {
            String thumbnailPath = page.getThumbnailPath();
            if (mainScreen == null || thumbnailPath == null) {
                // A page without a thumbnail path or bitmap is skipped; the other pages are still
                // saved.
                continue;
            }
            Utility.createFolderIfNotExist(new File(thumbnailPath).getParent());
            Bitmap b = BitmapUtil.page2Bitmap(activity, mainScreen, page);

            if (b == null || b.isRecycled()) {
                continue;
            }
            Log.i(TAG, "forceThumbnailSync(): start to save thumbnail - " + thumbnailPath);
            try (FileOutputStream fos = new FileOutputStream(thumbnailPath)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                Log.i(TAG, "forceThumbnailSync(): Thumbnail - " + thumbnailPath + " saved successfully");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "forceThumbnailSync(): FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "forceThumbnailSync(): IOException: " + e.getMessage());
            } finally {
                BitmapUtil.bitmapClean(b);
            }
        }
        // Listeners are notified once after the whole pass. The count is 0 unless pages were
        // queued while the pass ran.
        notifySaveFinished();
    }

    private void notifySaveFinished() {
        mIsInSave.set(false);
        // Read after clearing mIsInSave, so a listener that registers from its callback sees no
        // save in progress.
        int remained = mThumbnailSet.size();
        // Over a copy: a listener may unregister itself when called (MainDialog's does).
        for (ICallBack<Integer> listener : new ArrayList<>(mSyncListeners)) {
            listener.doCallBack(remained);
        }
    }

    public void sendMessageForUpdateAllThumbnail() {
        // Needs the handler from an earlier forceThumbnailSync; before that call mThumbnailHandler
        // is null.
        mThumbnailHandler.sendEmptyMessage(100);
    }

    public void destroy() {
        if (mHandlerThread != null) {
            // quit stops the looper and drops messages not yet handled. The handler field stays
            // set and is replaced on the next forceThumbnailSync.
            mHandlerThread.quit();
            mHandlerThread.interrupt();
            mHandlerThread = null;
        }
    }

}
