/*
 * Produces bitmaps for saving and display: a recycle helper, a raster of a vector drawable, a
 * snapshot of a view, and page renders built from wallpaper, strokes and item pictures. The
 * wallpaper and page methods share drawWallpaper. Each returned bitmap belongs to the caller, who
 * can free it with bitmapClean. Bitmaps decoded or fetched only for drawing are recycled here once
 * drawn.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BitmapUtil {
    private BitmapUtil() {
    }

    public static void bitmapClean(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so calling this twice on the same bitmap
        // is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // A drawable with no intrinsic size reports -1, and Bitmap.createBitmap rejects sizes
        // below 1, so each side is at least 1 pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view as drawn on screen, at its size. Unless transparent, it lies on white, so saved
     * pictures have no see-through areas. Null for a view not laid out yet.
     */
    public static Bitmap view2Bitmap(View view, boolean transparent) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The page's (last confirmed) wallpaper as a bitmap of the given size, or null for no size. */
    public static Bitmap getBackground(MainScreenActivity activity, Page page, int width, int height) {
        // createBitmap throws for a zero or negative size, so such a request returns null instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawWallpaper(activity, new Canvas(bitmap), page.getSuccessWallpaper());
        return bitmap;
    }

    /**
     * Renders a page at the main screen's size: its wallpaper, its strokes, then its pictures and
     * sticky notes. For the page on screen the shown items are drawn; for another page, whose items
     * are hidden, those its undo history leaves added.
     */
    public static Bitmap page2Bitmap(MainScreenActivity activity, FrameLayout mainScreen, Page page) {
        // Before mainScreen is laid out its width and height are 0, so the screen size from
        // ScreenUtil is used instead.
        int width = mainScreen.getWidth() > 0 ? mainScreen.getWidth() : ScreenUtil.get().mainScreenWidth();
        int height = mainScreen.getHeight() > 0 ? mainScreen.getHeight() : ScreenUtil.get().mainScreenHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawWallpaper(activity, canvas, page.getCurrentWallpaper());
        // Strokes are drawn after the wallpaper so they cover it, and the items drawn next cover
        // the strokes.
        page.getContentCenter().redrawAll(canvas);

        boolean onScreen = page == MainScreenActivity.getCurrentPage();
        Set<String> added = new HashSet<>();
        // Replays the undo stack in its iteration order: an add puts the id in the set and a
        // delete takes it out. For example, add A, add B, delete A leaves only B to draw.
        if (!onScreen) {
            for (PageAction action : page.getUndoStack()) {
                if (action.getAction() == PageAction.ACTION_DRAW_ITEM_VIEW_ADD) {
                    added.add(action.getDrawItemViewId());
                } else if (action.getAction() == PageAction.ACTION_DRAW_ITEM_VIEW_DELETE) {
                    added.remove(action.getDrawItemViewId());
                }
            }
        }
        for (DrawItemView item : page.getDrawItemViewList()) {
            boolean shown = onScreen ? item.getView().getVisibility() == View.VISIBLE : added.contains(item.getId());
            if (!shown) {
                continue;
            }
            // Empty rectangles that getDrawItemBitmap is given to fill with the source area and
            // its place on the page.
            Rect src = new Rect();
            RectF dst = new RectF();
            Bitmap itemBitmap = Utility.getDrawItemBitmap(item, src, dst);
            if (itemBitmap != null) {
                canvas.save();
                // The canvas rotates around the item's destination centre. save and restore keep
                // that rotation from affecting the next item.
                canvas.rotate(item.getDegrees(), dst.centerX(), dst.centerY());
                canvas.drawBitmap(itemBitmap, src, dst, null);
                canvas.restore();
                // The item bitmap is needed only for this draw, so it is freed at once.
                itemBitmap.recycle();
            }
        }
        return bitmap;
    }

    private static void drawWallpaper(Context context, Canvas canvas, WallpaperInfo wallpaper) {
        // This base colour is laid down first, so it remains when the wallpaper is null, of an
        // unknown type, or fails to decode.
        canvas.drawColor(ContextCompat.getColor(context, R.color.wallcolor1));
        if (wallpaper == null) {
            return;
        }
        Bitmap image = null;
        switch (wallpaper.getType()) {
            case WallpaperInfo.TYPE_COLOR:
                try {
                    canvas.drawColor(Color.parseColor(wallpaper.getContent()));
                } catch (RuntimeException e) {
                    // not a colour: the page stays white
                }
                return;
            case WallpaperInfo.TYPE_IMAGE:
                image = BitmapFactory.decodeResource(context.getResources(),
                        UtilityKt.getWallpaperResId(context.getResources(), wallpaper));
                break;
            case WallpaperInfo.TYPE_IMAGE_USER_DEFINED:
                String path = wallpaper.getContent();
                // With no stored path, the path resolved from the wallpaper's URI is used.
                if (path == null && wallpaper.getUri() != null) {
                    path = FileUtil.getUriRealPath(context, wallpaper.getUri());
                }
                // Only an existing file is decoded. If decoding fails, decodeFile gives null and
                // the image step below is skipped.
                if (path != null && new File(path).isFile()) {
                    image = BitmapFactory.decodeFile(path);
                }
                break;
            default:
                return;
        }
        if (image != null) {
            Matrix fit = new Matrix();
            // CENTER scales the image evenly to fit inside the canvas and centres it. For example,
            // a 1000x500 image on a 1920x1080 canvas scales by min(1.92, 2.16) = 1.92 to 1920x960,
            // set 60 px down.
            fit.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(image, fit, null);
            image.recycle();
        }
    }
}
