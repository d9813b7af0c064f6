/*
 * Builds a side-by-side image from two bitmap files and writes it as PNG. saveDuoModeFile decodes
 * both files, passes them to mergeBitmap and stores the result at the given path. It returns false
 * if either decode fails or writing throws. mergeBitmap scales the shorter image up to the taller
 * height while keeping its aspect ratio, then draws the first image at the left and the second
 * directly to its right.
 */
package com.brarovex.ifp.ezwrite_cloud.duomode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class DuoModeThumbnailUtil {
    private static final String TAG = "DuoModeThumbnailUtil";
    /**
     * Created lazily with double-checked locking, with DataTransferListener's class object as the
     * lock; volatile makes the published instance visible to other threads.
     */
    private static volatile DuoModeThumbnailUtil sInstance;

    public static DuoModeThumbnailUtil getInstance(){

        if (sInstance == null){
            synchronized (DataTransferListener.class) {
                if (sInstance == null){
                    sInstance = new DuoModeThumbnailUtil();
                }
            }
        }
        return sInstance;
    }
    public DuoModeThumbnailUtil(){
    }
    public boolean saveDuoModeFile(String leftFilePath, String rightFilePath, String duoModePath){

        Bitmap bitmap1 = BitmapFactory.decodeFile(leftFilePath);
        Bitmap bitmap2 = BitmapFactory.decodeFile(rightFilePath);
        Bitmap dest = mergeBitmap(bitmap1,bitmap2);

        // BitmapFactory.decodeFile returns null for an unreadable file, which mergeBitmap turns
        // into a null result here.
        if (dest == null) {
            return false;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect.
            dest.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
            FileOutputStream fs = new FileOutputStream(duoModePath);
            Utility.copyFile(bs, fs);
            return true;
        }catch (Exception e) {
            EzLog.d(TAG,e.toString());
        }
        return false;
    }
    public Bitmap mergeBitmap(Bitmap bgBitmap,Bitmap fgBitmap){

        if (bgBitmap==null || bgBitmap.isRecycled() || fgBitmap==null || fgBitmap.isRecycled()) {
            Log.i(TAG, "Fail to merge bitmap");
            return null;
        }
        Bitmap bgResizeBitmap;
        Bitmap fgResizeBitmap;
        // The target height is the larger of the two, so at most one bitmap, the shorter one, is
        // scaled.
        int height = bgBitmap.getHeight() > fgBitmap.getHeight() ?  bgBitmap.getHeight() : fgBitmap.getHeight();
        if (bgBitmap.getHeight() != height) {
            float scale = 1.0f * bgBitmap.getWidth() / bgBitmap.getHeight();
            // Width keeps the aspect ratio and is truncated to an int. For example, 800x600 scaled
            // to height 1200 gives scale 1.333 and width 1600.
            int resizeWidth = (int) (scale * height);
            bgResizeBitmap = Bitmap.createScaledBitmap(bgBitmap, resizeWidth, height, false);
            fgResizeBitmap = fgBitmap;
        }else {
            if (fgBitmap.getHeight() != height) {
                float scale = 1.0f * fgBitmap.getWidth() / fgBitmap.getHeight();
                int resizeWidth = (int) (scale * height);
                fgResizeBitmap = Bitmap.createScaledBitmap(fgBitmap, resizeWidth, height, false);
                bgResizeBitmap = bgBitmap;
            }else {
                bgResizeBitmap = bgBitmap;
                fgResizeBitmap = fgBitmap;
            }
        }

        // Continuing the example with a 400x1200 second image, the result is 1600 + 400 = 2000
        // wide and 1200 high.
        int width = bgResizeBitmap.getWidth() + fgResizeBitmap.getWidth();

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Rect bgRect = new Rect(0,0,bgResizeBitmap.getWidth(),bgResizeBitmap.getHeight());
        Rect fgRect = new Rect(0,0,fgResizeBitmap.getWidth(),fgResizeBitmap.getHeight());
        // The second image spans from the first image's width to the right edge. Both images start
        // at y = 0 and, with equal heights, fill the canvas.
        Rect fgPosRect = new Rect(bgResizeBitmap.getWidth(),0,width,height);
        canvas.drawBitmap(bgResizeBitmap, bgRect, bgRect, null);
        canvas.drawBitmap(fgResizeBitmap, fgRect, fgPosRect, null);
        return dest;
    }
}
