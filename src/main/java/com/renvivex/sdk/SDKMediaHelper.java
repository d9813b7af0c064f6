/*
 * Captures the screen or signal source in two ways. Local captures toggle system properties around
 * a reflective SurfaceControl.screenshot call. Save methods post commands to OpenSDK and pass the
 * decoded string reply to an optional callback. Recording start and stop use sendCommand and
 * return a decoded boolean. Checks on running processes decide which shot type a source capture
 * uses and whether the mark property is raised.
 */
package com.renvivex.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceControl;

import com.renvivex.sdk.interfaces.Callback;
import com.renvivex.sdk.internal.command.media.CmdMedia;
import com.renvivex.sdk.internal.command.media.SDKMediaType;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.model.SDKScreenRecordConfig;
import com.renvivex.sdk.util.ParseUtil;

public class SDKMediaHelper {

    public static final SDKMediaHelper I = new SDKMediaHelper();

    /**
     * Application context stored by the first screenShot or sourceShot call and never replaced.
     * Taking the application context avoids holding a passed Activity, and the private capture
     * reads display size and gallery visibility through it.
     */
    private Context mContext;

    /**
     * 截取 APP 的屏幕图像
     *
     * @param context 当前的 Activity
     * @return 截屏的 Bitmap 实例
     */
    public Bitmap screenShot(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        return screenShot(2);
    }

    /**
     * 截取 APP 的屏幕图像到文件
     */
    public void saveScreenShot(String path, final Callback<String> callback) {
        OpenSDK.getInstance().postCommand(CmdMedia.obtain(SDKMediaType.SAVE_SNAPSHOT_WITH_PATH, path), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                if (callback != null) {
                    // A null callback means the reply is ignored. The four save methods differ
                    // only in the SDKMediaType tag and whether a path is passed.
                    callback.call(ParseUtil.decodeStringResponse(response));
                }
            }
        });
    }

    /**
     * 截取 APP 的屏幕图像到文件
     */
    public void saveScreenShot(final Callback<String> callback) {
        OpenSDK.getInstance().postCommand(CmdMedia.obtain(SDKMediaType.SAVE_SNAPSHOT), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                if (callback != null) {
                    callback.call(ParseUtil.decodeStringResponse(response));
                }
            }
        });
    }

    /**
     * 截取信号源图像
     *
     * @return 截屏的 Bitmap 实例
     */
    public Bitmap sourceShot(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        // When no matching foreground or visible process is found, the panel counts as showing
        // Android and the capture uses type 2. Otherwise it uses type 0.
        return isInAndroid(context) ? screenShot(2) : screenShot(0);
    }

    /**
     * 截取信号源的屏幕图像到文件
     */
    public void saveSourceShot(String path, final Callback<String> callback) {
        OpenSDK.getInstance().postCommand(CmdMedia.obtain(SDKMediaType.SAVE_SOURCE_SHOT_WITH_PATH, path), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                if (callback != null) {
                    callback.call(ParseUtil.decodeStringResponse(response));
                }
            }
        });
    }

    /**
     * 截取信号源的屏幕图像到文件
     */
    public void saveSourceShot(final Callback<String> callback) {
        OpenSDK.getInstance().postCommand(CmdMedia.obtain(SDKMediaType.SAVE_SOURCE_SHOT), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                if (callback != null) {
                    callback.call(ParseUtil.decodeStringResponse(response));
                }
            }
        });
    }

    /**
     * 开启录屏(同时录制音频和摄像头)
     *
     * @return 录屏状态（true：开启成功，false：开启失败）
     */
    public boolean startScreenRecord(String videoName) {
        return startScreenRecord(videoName, true, true);
    }

    /**
     * 开启录屏
     *
     * @param videoName   录制的视频保存的名称
     * @param isRecordMic 是否录制麦克风音频
     * @param isRecordCam 是否录制摄像头
     * @return 录屏状态（true：开启成功，false：开启失败）
     */
    public boolean startScreenRecord(String videoName, boolean isRecordMic, boolean isRecordCam) {
        // Recording settings travel as one SDKScreenRecordConfig payload, and success is whatever
        // decodeBooleanResponse extracts from the reply.
        return ParseUtil.decodeBooleanResponse(OpenSDK.getInstance().sendCommand(CmdMedia.obtain(SDKMediaType.START_SCREEN_RECORD, new SDKScreenRecordConfig(videoName, isRecordMic, isRecordCam))));
    }

    /**
     * 停止录屏
     *
     * @return 停止结果（true：停止成功，false：停止失败）
     */
    public boolean stopScreenRecord() {
        return ParseUtil.decodeBooleanResponse(OpenSDK.getInstance().sendCommand(CmdMedia.obtain(SDKMediaType.STOP_SCREEN_RECORD)));
    }

    /**
     * @param type In HiBoard, 0 is for source shot, 2 is for screen shot.
     */
    private synchronized Bitmap screenShot(final int type) {
        Bitmap bmp = null;
        int oldType = SystemProperties.getInt("persist.sys.shot_type", 2);
        SystemProperties.set("persist.sys.shot_type", Integer.toString(type));
        // The mark property is 1 only while the gallery process is foreground or visible, else 0,
        // and is written before the capture runs.
        SystemProperties.set("persist.sys.mark_type", Integer.toString(isGalleryVisible(mContext) ? 1 : 0));
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // The static screenshot(int, int) method is found and invoked by reflection with the
            // full display width and height. Any exception, such as a missing method or denied
            // access, is logged and leaves bmp null.
            bmp = (Bitmap) SurfaceControl.class.getMethod("screenshot", int.class, int.class).invoke(null, dm.widthPixels, dm.heightPixels);
        } catch (Exception e) {
            Log.e("ScreenShotApi", "Screen shot fail!", e);
        }
        // Restores only when the type changed. Asking for 0 when the stored value (default 2) is 2
        // writes 0, captures, then writes 2 back. Asking for 2 when it was already 2 skips the
        // second write.
        if (type != oldType) {
            SystemProperties.set("persist.sys.shot_type", Integer.toString(oldType));
        }
        // The mark property is cleared after every capture attempt, even a failed one, whenever it
        // reads as non-zero.
        if (SystemProperties.getInt("persist.sys.mark_type", 0) != 0) {
            SystemProperties.set("persist.sys.mark_type", Integer.toString(0));
        }
        return bmp;
    }

    /**
     * 判断当前是否在安卓界面
     *
     * @param context 当前的 Activity
     * @return <p>
     * true - 当前界面为安卓界面<br/>
     * false - 当前界面非安卓界面
     */
    public boolean isInAndroid(Context context) {
        return !isPackageVisible(context, "com.cvte.tv.setting");
    }

    /**
     * 判断相册界面是否在最前端
     *
     * @return <p>
     * true - 相册位于最前端<br/>
     * false - 相册没位于最前端
     */
    public boolean isGalleryVisible(Context context) {
        return isPackageVisible(context, "com.hisilicon.higallery");
    }

    private boolean isPackageVisible(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes at foreground or visible importance count, and the process name must
        // equal the package string exactly, so a differently named process of the same app does
        // not match.
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                if (packageName.equals(processInfo.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
