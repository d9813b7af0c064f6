/*
 * Gathers the static helpers the app shares: posting handler messages and showing toasts from any
 * thread, geometry for moving rects and drawn board items, checks on devices, services, network
 * and permissions, file copying and deletion, intents to other apps, the handwriting engine, and
 * building server URLs. Only a few members keep state across calls: the last click time for
 * double-click filtering, a cached stylus answer that an input device listener clears, and one
 * lazily made engine. The mail and PrintHand helpers build their intent in shareIntent and start
 * it through startOrToast. Every server URL goes through getServerUrlByServerType, where a URL
 * stored in preferences wins over the one picked from region and build type.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarovex.ifp.ezwrite_cloud.App;
import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.service.PeerDeviceManager;
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.evtatec.iink.Configuration;
import com.evtatec.iink.Engine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Utility {
    private static final String TAG = Utility.class.getSimpleName();

    /** Paths under the web server that hand out a download URL and an upload URL for a file. */
    static final String FILE_URL_REQUEST_PATH = "api/v1/storage/url";
    static final String SHORT_FILE_URL_REQUEST_PATH = "api/v1/storage/short_url";
    /** Property the panel reads to allow (1) or block (0) its system touch gestures. */
    private static final String PROP_GESTURE = "sys.gesture.enable";
    /**
     * Checked and requested as one set: hasStorageAndAudioPermission gives false when any one of
     * the three is missing, and requestStorageAndAudioPermission asks for all three in a single
     * request.
     */
    private static final String[] STORAGE_AND_AUDIO_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Types that getDocIntent offers: PDF, and the older and newer Word, Excel and PowerPoint
     * formats.
     */
    private static final String[] DOC_MIME_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    /**
     * Uptime of the previous isFastDoubleClick call, shared by every caller; it is zero until the
     * first call, so the first click is never counted as fast.
     */
    private static long sLastClickTime;
    /**
     * Cached stylus answer; null means unknown and makes hasActivePen scan the devices again. It
     * is volatile so that a clear made by the listener on the main thread is seen by readers on
     * other threads.
     */
    private static volatile Boolean sHasActivePen;
    /**
     * Set once the device listener is registered, and read and written only under
     * watchInputDevices' class lock, so at most one listener is ever added.
     */
    private static boolean sWatchingInputDevices;
    /**
     * The engine that getEngine makes on its first call and returns on every later one; guarded by
     * getEngine's class lock.
     */
    private static Engine sEngine;

    private Utility() {
    }

    // ---- messages and toasts

    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    /** Sends what with obj to the handler; a handler not (yet) there gets nothing. */
    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // obtainMessage takes a Message from the handler's pool with what and obj filled in
            // and this handler as its target.
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        toast(context, text, false);
    }

    public static void showCenterToast(Context context, int resId) {
        showCenterToast(context, context.getString(resId));
    }

    public static void showCenterToast(Context context, CharSequence text) {
        toast(context, text, true);
    }

    /** Shows the (one-based) page number in the middle of the screen. */
    public static void showPageNumberToast(Context context, int pageNumber) {
        showCenterToast(context, String.valueOf(pageNumber));
    }

    /**
     * Both toast kinds end here. Called on the main thread the toast is built and shown at once;
     * from any other thread the same work is posted to the main looper and shows later.
     */
    private static void toast(Context context, CharSequence text, boolean center) {
        Runnable show = () -> {
            // The application context keeps the toast from holding an activity that may finish
            // while the toast is still up.
            Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            if (center) {
                // Centred with no offset; without this the system's default position is kept.
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** A button that cannot be pressed is dimmed. */
    public static void setButtonClickableState(View button, boolean clickable) {
        if (button == null) {
            return;
        }
        // Clickable and enabled change together so neither touches nor key presses reach a button
        // that is off; the alpha is Config's value for each state.
        button.setClickable(clickable);
        button.setEnabled(clickable);
        button.setAlpha(clickable ? Config.OPAQUE : Config.TRANSPARENT);
    }

    /**
     * Gives true when less than intervalMillis has passed since the previous call made anywhere in
     * the app. Each call stores its time whether fast or not, so taps kept closer together than
     * the interval keep returning true. Example: calls at uptime 1000 and 1300 with interval 500
     * give false, then true.
     */
    public static boolean isFastDoubleClick(long intervalMillis) {
        // uptimeMillis counts from boot and is not moved by wall clock changes, so the difference
        // cannot go negative.
        long now = SystemClock.uptimeMillis();
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < intervalMillis;
        sLastClickTime = now;
        return fast;
    }

    // ---- pages and geometry

    /** The selected pages' pictures, keyed by page number (zero-based). */
    public static SparseArray<String> getSelectedPages(List<Page> pages) {
        // Pages not selected are left out; two selected pages with the same number leave only the
        // later one in the array.
        SparseArray<String> selected = new SparseArray<>();
        for (Page page : pages) {
            if (page.getIsSelect()) {
                selected.put(page.getPageNumber(), page.getThumbnailPath());
            }
        }
        return selected;
    }

    /** The smallest whole-pixel rect that holds src. */
    public static void convertRectFToRect(RectF src, Rect dst) {
        // roundOut floors left and top and ceils right and bottom. Example: (0.2, 1.5, 3.1, 4.0)
        // becomes (0, 1, 4, 4).
        src.roundOut(dst);
    }

    /** The area a rect sweeps moving from one place to another: the hull of both rects. */
    public static Path getClosePath(Rect from, Rect to) {
        // The eight corners of both rects; the hull is built from them with the monotone chain
        // method in two passes over the sorted points.
        Point[] pts = {
                new Point(from.left, from.top), new Point(from.right, from.top),
                new Point(from.right, from.bottom), new Point(from.left, from.bottom),
                new Point(to.left, to.top), new Point(to.right, to.top),
                new Point(to.right, to.bottom), new Point(to.left, to.bottom)};
        // Sorted by x, then y, as the chain needs: the first pass walks left to right for one half
        // of the hull, the second pass right to left for the other.
        Arrays.sort(pts, (a, b) -> a.x != b.x ? Integer.compare(a.x, b.x) : Integer.compare(a.y, b.y));
        // Each pass pushes at most eight points, so twice the point count is enough room for both.
        Point[] hull = new Point[pts.length * 2];
        int k = 0;
        for (int pass = 0; pass < 2; pass++) {
            int start = k;
            for (int n = 0; n < pts.length; n++) {
                Point p = pts[pass == 0 ? n : pts.length - 1 - n];
                // A point that does not make a strict turn one way, with a cross product of zero
                // or less, drops the middle point, so duplicate corners and corners in a straight
                // run are not kept.
                while (k >= start + 2 && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                    k--;
                }
                hull[k++] = p;
            }
            // The last point of each pass is the first of the next pass, or of the hull, so it is
            // removed to avoid listing it twice. Example: from and to both (0,0,10,10) leave k = 4
            // with (0,0), (10,0), (10,10), (0,10).
            k--;
        }
        Path path = new Path();
        // Only the first k entries are hull points; the rest of the array holds leftovers from
        // popped pushes.
        for (int i = 0; i < k; i++) {
            if (i == 0) {
                path.moveTo(hull[i].x, hull[i].y);
            } else {
                path.lineTo(hull[i].x, hull[i].y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Twice the signed area of triangle o, a, b: its sign tells the turn direction, and zero means
     * the three points are in line. The long casts keep the products from overflowing int for
     * large coordinates.
     */
    private static long cross(Point o, Point a, Point b) {
        return (long) (a.x - o.x) * (b.y - o.y) - (long) (a.y - o.y) * (b.x - o.x);
    }

    /**
     * Draws a picture or sticky note as it is (unrotated) and gives where: src is the whole bitmap,
     * dst its place on the board after the view's scale and move. The caller turns it by the item's
     * degrees around dst's centre. Null for a view not laid out.
     */
    public static Bitmap getDrawItemBitmap(DrawItemView item, Rect src, RectF dst) {
        // view.draw renders only the view's own content at its laid-out size, so its scale and
        // translation are not in the bitmap and are carried in dst instead.
        View view = item.getView();
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        src.set(0, 0, w, h);
        // Scaling happens about the pivot, so the scaled left edge moves by pivot times (1 -
        // scale). Example: left 100, no translation, width 200, pivot 100, scale 0.5 give left 100
        // + 100 * 0.5 = 150, and dst runs from 150 to 250.
        float left = view.getLeft() + view.getTranslationX() + view.getPivotX() * (1 - view.getScaleX());
        float top = view.getTop() + view.getTranslationY() + view.getPivotY() * (1 - view.getScaleY());
        dst.set(left, top, left + w * view.getScaleX(), top + h * view.getScaleY());
        return bitmap;
    }

    // ---- device state

    /** Whether a stylus (active pen) input device is attached; kept up to date as devices come and go. */
    public static boolean hasActivePen() {
        // Read once into a local so that a clear from the listener in the middle of this call
        // cannot turn the answer into null.
        Boolean has = sHasActivePen;
        if (has == null) {
            has = false;
            for (int id : InputDevice.getDeviceIds()) {
                InputDevice device = InputDevice.getDevice(id);
                if (device != null && device.supportsSource(InputDevice.SOURCE_STYLUS)) {
                    has = true;
                    break;
                }
            }
            // The answer is cached only while a listener is registered; without one (no App
            // instance or no InputManager) nothing would clear a stale value, so every call scans
            // again.
            if (watchInputDevices()) {
                sHasActivePen = has;
            }
        }
        return has;
    }

    /**
     * Registers the device listener the first time it can and leaves it in place after that; the
     * class lock keeps two threads from both registering. Returns whether a listener is in place.
     */
    private static synchronized boolean watchInputDevices() {
        if (!sWatchingInputDevices && App.getInstance() != null) {
            InputManager im = (InputManager) App.getInstance().getSystemService(Context.INPUT_SERVICE);
            if (im != null) {
                im.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                    @Override
                    public void onInputDeviceAdded(int deviceId) {
                        // Any add, removal or change may alter whether a stylus is present, so the
                        // cache is dropped and the next hasActivePen call scans again.
                        sHasActivePen = null;
                    }

                    @Override
                    public void onInputDeviceRemoved(int deviceId) {
                        sHasActivePen = null;
                    }

                    @Override
                    public void onInputDeviceChanged(int deviceId) {
                        sHasActivePen = null;
                    }
                }, new Handler(Looper.getMainLooper()));
                sWatchingInputDevices = true;
            }
        }
        return sWatchingInputDevices;
    }

    /** Duo mode needs a peer panel joined side by side, as host or client. */
    public static boolean canUseDuoMode() {
        // Any other join mode gives false.
        int mode = PeerDeviceManager.getInstance().joinMode();
        return mode == PeerDeviceManager.JOIN_MODE_ADJACENT_HOST || mode == PeerDeviceManager.JOIN_MODE_ADJACENT_CLIENT;
    }

    /** className is a class name, or one relative to the app package ("floating.FloatWindowService"). */
    public static boolean isServiceRunning(Context context, String className) {
        // A name that already starts with the package and a dot is kept; any other name is
        // prefixed. Example: for package p, "floating.FloatWindowService" becomes
        // "p.floating.FloatWindowService", while "p.X" stays as it is.
        String name = className.startsWith(context.getPackageName() + ".")
                ? className : context.getPackageName() + "." + className;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE sets no limit on how many running services are listed; a match must
        // have both the class name and this app's package.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return isServiceRunning(context, serviceClass.getName());
    }

    /** Class name of the activity on top of the front task, or null. */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is asked for; a missing manager, an empty list or a task with no top
        // activity all give null.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * True when some process at foreground importance lists packageName among the packages running
     * in it; processes of lower importance, such as visible or service ones, do not count.
     */
    public static boolean isPackageInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.pkgList != null && Arrays.asList(p.pkgList).contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing ConnectivityManager or no active network gives false, and so does a network that
     * is still connecting.
     */
    public static boolean isConnectToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no resource of that name, and the height
        // is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the panel's system touch gestures work (true) or keeps them off (false). */
    public static void setGestureStatus(boolean enable) {
        SystemProperties.set(PROP_GESTURE, enable ? "1" : "0");
    }

    /**
     * LocaleList exists only from API 24, so callers must check the version first.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static LocaleList getLocaleList(Locale... locales) {
        return new LocaleList(locales);
    }

    // ---- permissions

    public static boolean hasStorageAndAudioPermission(Context context) {
        // Stops at the first permission not granted, so true means all three are granted.
        for (String permission : STORAGE_AND_AUDIO_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStorageAndAudioPermission(Activity activity, int requestCode) {
        // The answer comes back to the activity's onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, STORAGE_AND_AUDIO_PERMISSIONS, requestCode);
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android M the manifest grants overlay drawing, so no runtime check is needed
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system page where the user lets this app draw over others, unless it already may. */
    public static void requestDrawOverlayPermission(Activity activity) {
        if (canDrawOverlays(activity)) {
            return;
        }
        // The package: URI opens the setting for this app directly instead of the list of all
        // apps.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** Files can be shared as file:// URIs only with a target below Android N. */
    public static boolean canShareFileUri(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion
                    < Build.VERSION_CODES.N;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- files and folders

    /** Config.CACHE_PATH (made if missing), or the app's own cache folder when that can't be made. */
    public static String getCachePath(Context context) {
        if (createFolderIfNotExist(Config.CACHE_PATH)) {
            return Config.CACHE_PATH;
        }
        // getExternalCacheDir gives null when shared storage is not available, so the internal
        // cache folder is the last fallback.
        File own = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return own.getAbsolutePath();
    }

    /** Config.TEMP_PATH, made if missing. */
    public static String getTempPath() {
        // The path is returned whether or not the folder could be made.
        createFolderIfNotExist(Config.TEMP_PATH);
        return Config.TEMP_PATH;
    }

    /** Returns whether the folder is there afterwards. */
    public static boolean createFolderIfNotExist(String path) {
        File folder = new File(path);
        // An existing folder gives true without being touched; a plain file at that path makes
        // isDirectory false and mkdirs fail, so the result is false.
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Deletes the file, or the folder with all it holds; true when nothing is left. */
    public static boolean deleteRecursive(File file) {
        // listFiles gives null for a plain file or a folder that cannot be read, so a file goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that stays makes the folder's own delete
                // fail, and the final check reports that.
                deleteRecursive(child);
            }
        }
        // A file already gone, removed elsewhere in the meantime, also counts as success.
        return file.delete() || !file.exists();
    }

    public static void copy(String srcPath, String dstPath) throws IOException {
        File dst = new File(dstPath);
        if (dst.getParentFile() != null) {
            // Missing parent folders are made first, since FileOutputStream cannot create them; a
            // failure here shows up as the FileOutputStream error.
            dst.getParentFile().mkdirs();
        }
        // copyFile closes both streams, when done and on error.
        copyFile(new FileInputStream(srcPath), new FileOutputStream(dst));
    }

    /** Copies everything from in to out, then closes both. */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 8 KB chunks; read returns -1 only at the end, and after a short read only
            // the n bytes read are written.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            // Nested finally so out is still closed when closing in throws.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /** Reads the stream to its end (it stays open); on a read error, what came before it. */
    public static byte[] getInputStreamByteArray(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The error is logged rather than thrown, so the returned bytes may be fewer than the
            // stream held.
            EzLog.e(TAG, "getInputStreamByteArray() read error", e);
        }
        return out.toByteArray();
    }

    public static File getOtaUpdateFile() {
        // Only the path is built here; the file may not exist.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Config.OTA_FILE_NAME);
    }

    /** Whether free space is under the low mark (5% of the storage, at most 500 MB); if so a dialog says so. */
    public static boolean showSpaceNotEnoughDialog(Activity activity) {
        File root = Environment.getExternalStorageDirectory();
        // The percentage is applied before dividing to keep precision, in long so large totals do
        // not overflow. Example with a 5 percent share and a 500 MB cap: 64 GB gives 3.2 GB,
        // capped to 500 MB; 4 GB gives about 205 MB.
        long threshold = Math.min(root.getTotalSpace() * Config.DEFAULT_THRESHOLD_PERCENTAGE / 100,
                Config.DEFAULT_THRESHOLD_MAX_MEGABYTES * 1024L * 1024L);
        // Usable space is what this app may write, which can be less than the raw free space.
        if (root.getUsableSpace() >= threshold) {
            return false;
        }
        // The dialog only informs; OK just closes it, and the caller acts on the return value.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_warning)
                .setMessage(R.string.dialog_msg_start_record_storage_low)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    // ---- other apps and screens

    public static void startEZWrite(Context context) {
        Intent intent = new Intent(context, MainScreenActivity.class);
        // NEW_TASK lets a context that is not an activity, such as a service, start it;
        // REORDER_TO_FRONT brings a running MainScreenActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static Intent getImageIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
    }

    public static Intent getImageIntentWithAMS() {
        // The same request aimed only at the amsComponent target, so no chooser is shown; if that
        // app is missing, startActivity throws ActivityNotFoundException.
        return getImageIntent().setComponent(amsComponent());
    }

    public static Intent getDocIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, DOC_MIME_TYPES);
    }

    public static Intent getDocIntentWithAMS() {
        return getDocIntent().setComponent(amsComponent());
    }

    /** Asks the AMS file browser for a folder to save to, starting at folderPath; answers request 1201. */
    public static void startSelectFolder(Activity activity, String folderPath) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setComponent(amsComponent())
                .putExtra(Config.AMS_SAVE_INTERFACE, true)
                .putExtra(Config.AMS_FOLDER_PATH, folderPath);
        activity.startActivityForResult(intent, 1201);
    }

    private static ComponentName amsComponent() {
        return new ComponentName(Config.AMS_PKG_NAME, Config.AMS_ACTIVITY_NAME);
    }

    public static void sendEmail(Activity activity, String path) {
        sendEmail(activity, Collections.singletonList(path));
    }

    /** Lets the user mail the files as attachments, choosing among mail apps. */
    public static void sendEmail(Activity activity, List<String> paths) {
        Intent intent = shareIntent(activity, paths);
        // The selector makes the system offer only apps that handle mailto:, while the SEND intent
        // still carries the attachments.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        startOrToast(activity, Intent.createChooser(intent, null));
    }

    public static void sendPrintHand(Activity activity, String path) {
        sendPrintHand(activity, Collections.singletonList(path));
    }

    /** Hands the files to the PrintHand app. */
    public static void sendPrintHand(Activity activity, List<String> paths) {
        // setPackage limits resolution to that one app; if it is not installed the start fails and
        // startOrToast shows an error toast.
        startOrToast(activity, shareIntent(activity, paths).setPackage(Config.PRINT_HAND_PKG_NAME));
    }

    private static Intent shareIntent(Context context, List<String> paths) {
        boolean fileUri = canShareFileUri(context, context.getPackageName());
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (String path : paths) {
            Uri uri = fileUri ? Uri.fromFile(new File(path)) : FileUtil.createUriToMediaStore(context, path);
            // A path that yields no URI is left out of the stream list, but its type still counts
            // below.
            if (uri != null) {
                uris.add(uri);
            }
            String mime = FileUtil.getMimeType(path);
            type = type == null || type.equals(mime) ? mime : "*/*";
        }
        // A single URI uses ACTION_SEND with one stream; zero or several use ACTION_SEND_MULTIPLE
        // with the list, which may then be empty.
        Intent intent = uris.size() == 1
                ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs handed over in the stream
        // extra.
        return intent.setType(type == null ? "*/*" : type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static void startOrToast(Activity activity, Intent intent) {
        try {
            // An ActivityNotFoundException, for example when no mail app is installed or PrintHand
            // is missing, is logged and turned into a generic error toast instead of reaching the
            // caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EzLog.e(TAG, "No app for " + intent, e);
            showToast(activity, R.string.toast_unknown_error);
        }
    }

    /** Starts the app again delayMillis from now (e.g. after it is replaced by an update). */
    public static void setRestartIntent(Context context, long delayMillis) {
        Intent launch = new Intent(context, MainScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CANCEL_CURRENT replaces any pending restart made earlier with the same request code 0,
        // so only the latest delay counts; FLAG_IMMUTABLE is added only from API 23, where it
        // exists.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, 0, launch, flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC does not wake the device: if it is asleep when the time comes, the launch waits
            // until it wakes.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pending);
        }
    }

    /** Runs the command, logs its output and returns its exit code (-1 if it could not run). */
    public static int runtimeExec(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            // The command gets no input; closing its stdin at once means it does not wait for any.
            process.getOutputStream().close();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                // Output is logged line by line, all of stdout first, then stderr.
                for (String line; (line = out.readLine()) != null; ) {
                    EzLog.d(TAG, "[exec] " + line);
                }
                for (String line; (line = err.readLine()) != null; ) {
                    EzLog.d(TAG, "[exec:err] " + line);
                }
            }
            // waitFor blocks until the command exits and gives its exit code.
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            // An interrupt while waiting is reported as -1, the same as a command that could not
            // start.
            EzLog.e(TAG, "runtimeExec() failed: " + command, e);
            return -1;
        }
    }

    // ---- version

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package cannot be found.
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // versionCode is the int field, deprecated in favour of getLongVersionCode, hence the
        // suppressed warning; a missing package throws to the caller.
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }

    // ---- handwriting engine

    /** The one engine of the app, made and configured on first use. */
    public static synchronized Engine getEngine() {
        // Made under the class lock, so two threads on first use still share one engine.
        if (sEngine == null) {
            sEngine = Engine.create();
            Context context = App.getInstance();
            // Without an App instance the engine is made but left unconfigured, and it is still
            // kept, so later calls do not configure it either.
            if (context != null) {
                Configuration conf = sEngine.getConfiguration();
                conf.setStringArray("configuration-manager.search-path",
                        new String[]{"zip://" + context.getPackageCodePath() + "!/assets/conf"});
                // Temporary content package data goes under files/tmp in the app's own storage.
                conf.setString("content-package.temp-folder", context.getFilesDir().getPath() + File.separator + "tmp");
            }
        }
        return sEngine;
    }

    /** Sets the recognition language (a value of R.array.all_language_values) on the engine. */
    public static void setupMyscriptLanguage(Context context, Engine engine, String language) {
        // A null engine or language leaves the configuration as it is.
        if (engine == null || language == null) {
            return;
        }
        EzLog.d(TAG, "handwriting language: " + language);
        engine.getConfiguration().setString("lang", language);
    }

    // ---- servers

    /**
     * URL of a server (key Config.WEB_SERVER_URL, SOCKETIO_SERVER_URL or UPDATE_SERVER_URL): the
     * one set under that key in the app's preferences, else Config's for the device's region
     * (ro.product.region "cn" or "china": China) and stage (a user build: production, else stage).
     */
    public static String getServerUrlByServerType(String key) {
        Context context = App.getInstance();
        if (context != null) {
            // A value stored in preferences is trimmed; an empty or blank one is ignored and the
            // built-in choice is used.
            String set = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
            if (set != null && !set.trim().isEmpty()) {
                return set.trim();
            }
        }
        // A missing region property gives the empty default, which counts as not China.
        String region = SystemProperties.get(Config.PRODUCT_REGION_KEY, "").trim().toLowerCase(Locale.ROOT);
        boolean china = region.equals("cn") || region.equals("china");
        // Build.TYPE is "user" on release builds and "userdebug" or "eng" on others; only "user"
        // picks production.
        boolean production = "user".equals(Build.TYPE);
        switch (key) {
            case Config.WEB_SERVER_URL:
                return china ? (production ? Config.CHINA_PRODUCTION_WEB_SERVER_URL : Config.CHINA_STAGE_WEB_SERVER_URL)
                        : (production ? Config.WORLD_PRODUCTION_WEB_SERVER_URL : Config.WORLD_STAGE_WEB_SERVER_URL);
            case Config.SOCKETIO_SERVER_URL:
                return china ? (production ? Config.CHINA_PRODUCTION_SOCKETIO_SERVER_URL : Config.CHINA_STAGE_SOCKETIO_SERVER_URL)
                        : (production ? Config.WORLD_PRODUCTION_SOCKETIO_SERVER_URL : Config.WORLD_STAGE_SOCKETIO_SERVER_URL);
            case Config.UPDATE_SERVER_URL:
                return china ? (production ? Config.CHINA_PRODUCTION_UPDATE_SERVER_URL : Config.CHINA_STAGE_UPDATE_SERVER_URL)
                        : (production ? Config.WORLD_PRODUCTION_UPDATE_SERVER_URL : Config.WORLD_STAGE_UPDATE_SERVER_URL);
            default:
                // A key outside the three gives null here, though a preferences value stored under
                // it still wins above.
                return null;
        }
    }

    /** The update check URL, with this device's model, package and version code filled in. */
    public static String getServerUrl(Context context) {
        String url = getServerUrlByServerType(Config.UPDATE_SERVER_URL);
        if (url == null) {
            return null;
        }
        String versionCode;
        try {
            // The version code is all digits and needs no encoding; if the app's own package
            // cannot be found, the result is null, as with a missing URL.
            versionCode = String.valueOf(getVersionCode(context, context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The model comes from the Config.PROP_MODEL property, falling back to Build.MODEL, and is
        // URL-encoded like the package name; placeholders not in the URL are left alone. Example:
        // model "Board 65" is filled in as "Board+65".
        return url.replace("{deviceName}", encode(SystemProperties.get(Config.PROP_MODEL, Build.MODEL)))
                .replace("{packageName}", encode(context.getPackageName()))
                .replace("{versionCode}", versionCode);
    }

    public static String getFileUrlRequest(Context context) {
        return webUrl(FILE_URL_REQUEST_PATH);
    }

    /** As getFileUrlRequest, for a short download URL (one that makes a small QR code). */
    public static String getShortFileUrlRequest(Context context) {
        return webUrl(SHORT_FILE_URL_REQUEST_PATH);
    }

    private static String webUrl(String path) {
        String base = getServerUrlByServerType(Config.WEB_SERVER_URL);
        // Exactly one slash joins base and path: a base ending in / and one without both give
        // base/api/v1/storage/url with a single slash between them.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    private static String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the catch exists only because the checked
            // exception has to be handled; value would then pass through unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
