/*
 * Shows the wall-background picker panel and applies the chosen background to the wall view: a
 * solid colour, a bundled template image, or a user image. selectWallpaper is the single entry
 * point. It records the choice in a shared WallpaperInfo, highlights the matching preview,
 * optionally broadcasts the choice through DrawEventClient, logs an analytics event, notifies the
 * activity and closes the panel. User images load on a worker thread through Glide into a
 * soft-reference cache. mCurrentPath marks which path is still wanted, so a late load that
 * finishes after the user picked something else is dropped instead of overwriting the newer
 * background.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Panel opened from the toolbar wallcolor button; findView must run before any method that touches
 * the views.
 */
public class WallcolorPanel extends MainScreenToolPanel {

    private static final String TAG = "WallcolorPanel";

    private ImageView mWall, mColor1, mColor2, mColor3, mColor4, mColor5, mColor6, mEnglish, mGeometry, mList, mBasketball, mMusic,
                      mSquare, mSoccer, mFootball, mCoordinate, mFishbone, mBusiness, mPyramid, mMindmap, mFivecircle, mBaseball;
    private AppCompatImageButton mWallcolor;
    /**
     * The current wallpaper, updated in place on each selection; type 1 is a colour, 2 a template
     * image, 3 a user image.
     */
    private WallpaperInfo mWallpaperInfo;
    /**
     * Decoded user-image bitmaps keyed by path; it is synchronized because the loader thread
     * writes it while the UI thread reads it.
     */
    private Map<String, SoftReference<Bitmap>> mCacheMap;
    /**
     * Path of the user image that should currently be shown; an empty string means none, which
     * makes any pending load stale.
     */
    private AtomicReference<String> mCurrentPath;
    private ImageView[] mWallcolorArray = {mColor1, mColor2, mColor3, mColor4, mColor5, mColor6, mEnglish, mGeometry, mList, mBasketball,
                                           mMusic, mSquare, mSoccer, mFootball, mCoordinate, mFishbone, mBusiness, mPyramid, mMindmap,
                                           mFivecircle, mBaseball};

    public WallcolorPanel(MainScreenActivity activity) {
        super(activity);

        // Starts as a type-1 colour wallpaper holding the hex string of wallcolor1.
        mWallpaperInfo = WallpaperInfo.newWallpaper(1,  ColorUtil.getHexColor(activity, R.color.wallcolor1));
        mCacheMap = Collections.synchronizedMap(new HashMap<>());
        mCurrentPath = new AtomicReference<>();
    }

    @Override
    protected void findView() {
        // mWall is the wall view whose background or bitmap is replaced; mWallcolor is the toolbar
        // button whose selected state mirrors panel visibility.
        mWall = mActivity.findViewById(R.id.wall_color);
        mWallcolor = mActivity.findViewById(R.id.toolbar_wallcolor);

        findMainView(R.id.wallcolor_panel);
        mColor1 = mActivity.findViewById(R.id.wallcolor_color1);
        mColor2 = mActivity.findViewById(R.id.wallcolor_color2);
        mColor3 = mActivity.findViewById(R.id.wallcolor_color3);
        mColor4 = mActivity.findViewById(R.id.wallcolor_color4);
        mColor5 = mActivity.findViewById(R.id.wallcolor_color5);
        mColor6 = mActivity.findViewById(R.id.wallcolor_color6);

        mEnglish = mActivity.findViewById(R.id.wallcolor_english);
        mGeometry = mActivity.findViewById(R.id.wallcolor_geometry);
        mList = mActivity.findViewById(R.id.wallcolor_list);
        mBasketball = mActivity.findViewById(R.id.wallcolor_basketball);
        mMusic = mActivity.findViewById(R.id.wallcolor_music);
        mSquare = mActivity.findViewById(R.id.wallcolor_square);
        mSoccer = mActivity.findViewById(R.id.wallcolor_soccer);
        mFootball = mActivity.findViewById(R.id.wallcolor_football);
        mCoordinate = mActivity.findViewById(R.id.wallcolor_coordinate);
        mFishbone = mActivity.findViewById(R.id.wallcolor_fishbone);
        mBusiness = mActivity.findViewById(R.id.wallcolor_business);
        mPyramid = mActivity.findViewById(R.id.wallcolor_pyramid);
        mMindmap = mActivity.findViewById(R.id.wallcolor_mindmap);
        mFivecircle = mActivity.findViewById(R.id.wallcolor_fivecircle);
        mBaseball = mActivity.findViewById(R.id.wallcolor_baseball);
    }

    @Override
    public void closePanel() {
        mWallcolor.setSelected(false);
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        closePanel();
    }

    /**
     * Toggles the panel: it fades in when hidden, and otherwise fades out with the toolbar button
     * deselected.
     */
    @Override
    public void onClick() {
        if (this.mMainView.getVisibility() == View.GONE) {
            mWallcolor.setSelected(true);
            Animation.fadeIn(mMainView);
            Animation.fadeInUp(mWallcolor);
        } else {
            mWallcolor.setSelected(false);
            Animation.fadeOutDown(mMainView);
        }
    }

    /**
     * Convenience overload that passes true for shouldUpdateThumbnail.
     */
    public void selectWallpaper(WallpaperInfo wallpaper, boolean needSendEvent) {
        selectWallpaper(wallpaper, needSendEvent, true);
    }

    /**
     * Applies a wallpaper and finishes by logging it, calling onWallpaperChange and closing the
     * panel, whichever branch runs.
     */
    public void selectWallpaper(WallpaperInfo wallpaper, boolean needSendEvent, boolean shouldUpdateThumbnail) {
        // Type 3 is left out here because setCustomTheme compares the new content and uri with the
        // stored ones before updating, and would always see them as equal if the update ran first.
        if (wallpaper.getType() != 3) {
            mWallpaperInfo.update(wallpaper.getType(), wallpaper.getContent());
            setWallcolorToDefaultBg();
        }

        Resources resources = mActivity.getResources();

        String action = "unknown";
        String resource = "white";

        switch (wallpaper.getType()) {
            case 1: {
                action = "color";
                // Each palette colour resource is compared with the parsed content as an int, so
                // "#FFFFFF" and "#ffffff" match the same entry. Content that Color.parseColor
                // cannot parse throws IllegalArgumentException here. A colour outside the six only
                // sets resource to "unknown", so the wall keeps its previous look.
                if (resources.getColor(R.color.wallcolor1)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor1, R.color.wallcolor1, needSendEvent);
                    resource = "white";
                } else if (resources.getColor(R.color.wallcolor2)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor2, R.color.wallcolor2, needSendEvent);
                    resource = "gray";
                } else if (resources.getColor(R.color.wallcolor3)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor3, R.color.wallcolor3, needSendEvent);
                    resource = "skin";
                } else if (resources.getColor(R.color.wallcolor4)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor4, R.color.wallcolor4, needSendEvent);
                    resource = "black";
                } else if (resources.getColor(R.color.wallcolor5)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor5, R.color.wallcolor5, needSendEvent);
                    resource = "dark_skin";
                } else if (resources.getColor(R.color.wallcolor6)  == (Color.parseColor(wallpaper.getContent()))) {
                    setColorBackground(mColor6, R.color.wallcolor6, needSendEvent);
                    resource = "dark_green";
                } else {
                    resource = "unknown";
                }
                break;
            }
            case 2: {
                action = "image";
                // Template content is compared with the same parsed resource name that
                // getImageResourceName sends. A name received in an event therefore finds the same
                // template.
                if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_english))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mEnglish, R.mipmap.bg_english, needSendEvent);
                    resource = "bg_english";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_geometry))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mGeometry, R.mipmap.bg_geometry, needSendEvent);
                    resource = "bg_geometry";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_list))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mList, R.mipmap.bg_list, needSendEvent);
                    resource = "bg_list";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_basketball))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mBasketball, R.mipmap.bg_basketball, needSendEvent);
                    resource = "bg_basketball";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_music))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mMusic, R.mipmap.bg_music, needSendEvent);
                    resource = "bg_music";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_square))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mSquare, R.mipmap.bg_square, needSendEvent);
                    resource = "bg_square";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_soccer))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mSoccer, R.mipmap.bg_soccer, needSendEvent);
                    resource = "bg_soccer";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_football))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mFootball, R.mipmap.bg_football, needSendEvent);
                    resource = "bg_football";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_coordinate))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mCoordinate, R.mipmap.bg_coordinate, needSendEvent);
                    resource = "bg_coordinate";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_fishbone))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mFishbone, R.mipmap.bg_fishbone, needSendEvent);
                    resource = "bg_fishbone";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_business))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mBusiness, R.mipmap.bg_business, needSendEvent);
                    resource = "bg_business";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_pyramid))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mPyramid, R.mipmap.bg_pyramid, needSendEvent);
                    resource = "bg_pyramid";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_mindmap))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mMindmap, R.mipmap.bg_mindmap, needSendEvent);
                    resource = "bg_mindmap";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_fivecircle))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mFivecircle, R.mipmap.bg_fivecircle, needSendEvent);
                    resource = "bg_fivecircle";
                } else if (DrawEventFormatter.parseWallpaperResource(resources.getString(R.mipmap.bg_baseball))
                        .equals(wallpaper.getContent())) {
                    setImageBackground(mBaseball, R.mipmap.bg_baseball, needSendEvent);
                    resource = "bg_baseball";
                } else {
                    resource = "unknown";
                }
                break;
            }
            case 3: {
                action = "add_image";
                // User images are applied only after DrawEventClient reports sync finished. Before
                // that the wall is reset to wallcolor1 and mCurrentPath to empty, and
                // mWallpaperInfo is not updated.
                if (DrawEventClient.getInstance().IsSyncFinish()) {
                    setCustomTheme(wallpaper.getContent(), wallpaper.getUri());
                    resource = "user_defined";
                } else {
                    setGlideClean("");
                    mWall.setBackgroundResource(R.color.wallcolor1);
                }
                break;
            }
            default: {
                resource = "unknown";
                break;
            }
        }
        // The analytics bundle has one key, the action, with the resource as its value. For
        // example, the basketball template logs {"image": "bg_basketball"}, and an unmatched
        // colour logs {"color": "unknown"}.
        Bundle bundle = new Bundle();
        bundle.putString(action, resource);
        FA.logEvent("background", bundle);

        mActivity.onWallpaperChange();
        closePanel();
    }

    /**
     * Shows a palette colour by clearing any Glide image and bitmap on mWall, so the colour
     * resource becomes the visible background, then highlights and animates the preview.
     */
    private void setColorBackground(ImageView wallPreview, int resId, boolean needSendEvent) {
        String hexColor = ColorUtil.getHexColor(mActivity, resId);
        EzLog.d(TAG, "setColorBackground(): resId = " + hexColor);
        // The empty path cancels Glide work on mWall and makes any in-flight user-image load fail
        // the path check in setWallBitmap.
        setGlideClean("");
        wallPreview.setBackgroundResource(R.drawable.bg_template_highlight);
        mWall.setImageBitmap(null);
        mWall.setBackgroundResource(resId);
        Animation.flipInX(wallPreview);

        // The colour is sent as the same hex string that ColorUtil produced for the constructor's
        // default.
        if (needSendEvent) {
            // Send event
            DrawEventClient.getInstance().sendWallpaper(hexColor);
        }
    }

    /**
     * Shows a bundled template by decoding the raw resource into a bitmap drawn over a wallcolor1
     * background, scaled with FIT_CENTER.
     */
    private void setImageBackground(ImageView wallPreview, int resId, boolean needSendEvent) {
        EzLog.d(TAG, "setImageBackground(): resId = " + mActivity.getResources().getDrawable(resId));
        wallPreview.setBackgroundResource(R.drawable.bg_template_highlight);

        setGlideClean("");
        // wall_color set to white
        mWall.setBackground(mActivity.getResources().getDrawable(R.color.wallcolor1));

        Bitmap bitmap = null;
        // The stream is closed by try-with-resources. If reading fails, bitmap stays null, so
        // mWall shows only the white background.
        try (InputStream inputStream = mActivity.getResources().openRawResource(resId)) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, option);
        } catch (IOException e) {
            EzLog.e(TAG, "Fail to get wallpaper resource", e);
        }
        mWall.setImageBitmap(bitmap);
        mWall.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Animation.flipInX(wallPreview);

        if (needSendEvent) {
            // Send event
            DrawEventClient.getInstance().sendWallpaper(getImageResourceName(resId));
        }
    }

    private void setWallcolorToDefaultBg() {
        for (ImageView wallcolor : mWallcolorArray) {
            wallcolor.setBackgroundResource(0);
        }
    }

    /**
     * Reduces the resource's string value to the name form produced by
     * DrawEventFormatter.parseWallpaperResource.
     */
    private String getImageResourceName(int resId) {
        return DrawEventFormatter.parseWallpaperResource(mActivity.getResources().getString(resId));
    }

    /**
     * Returns the live object that later selections update in place, not a snapshot.
     */
    public WallpaperInfo getWallpaper() {
        return mWallpaperInfo;
    }

    /**
     * Applies a user image given by a content path or, failing that, a uri. Repeating the current
     * content and uri returns at once, so a repeated event triggers no reload.
     */
    private void setCustomTheme(String content, Uri uri) {
        String currentContent = mWallpaperInfo.getContent();
        Uri currentUri = mWallpaperInfo.getUri();
        boolean isContentEquals = TextUtils.equals(currentContent, content);
        boolean isUriEquals = Objects.equals(uri, currentUri);
        if (isContentEquals && isUriEquals) {
            return;
        }
        mWallpaperInfo.update(3, content, uri);
        setWallcolorToDefaultBg();
        mWall.setBackgroundResource(R.color.wallcolor1);
        // A non-null content string is used as the path directly; otherwise the uri is resolved to
        // a file path. When both are missing the wall stays plain wallcolor1.
        String path = content;
        if (path == null) {
            path = uri!= null ? FileUtil.getUriRealPath(mActivity, uri) : null;
        }
        // path is content or real path
        if (path == null) {
            return;
        }
        // The path is recorded before loading begins, so the loader's callback can tell whether it
        // is still wanted.
        setGlideClean(path);
        // A cache hit, or a fallback direct Glide load, finishes synchronously; only a miss starts
        // the worker thread.
        if (setWallBitmap(path)) {
            return;
        }
        String newPath = path;
        // Glide's submit().get() blocks, so it runs off the UI thread and only the cache write
        // happens here. If the load fails nothing is cached, and the later setWallBitmap finds no
        // entry and changes nothing.
        new Thread(() -> {
            try {
                Bitmap bitmap = Glide.with(mActivity)
                    .asBitmap()
                    .load(newPath)
                    .submit()
                    .get();
                mCacheMap.put(newPath, new SoftReference<>(bitmap));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Applied back on the UI thread. If the user picked a colour meanwhile, mCurrentPath
            // is "" rather than newPath and the bitmap is ignored.
            mActivity.runOnUiThread(() -> setWallBitmap(newPath));
        }).start();
    }

    /**
     * Cancels Glide requests targeting mWall and sets the wanted path; callers pass "" for
     * non-user backgrounds.
     */
    private void setGlideClean(String path) {
        Glide.with(mActivity).clear(mWall);
        mCurrentPath.set(path);
    }

    /**
     * Returns true when it has set mWall for the path, and false when the path is no longer wanted
     * or nothing is cached yet. For example, with mCurrentPath "b.jpg" a finished load of "a.jpg"
     * returns false at the first check.
     */
    private boolean setWallBitmap(String path) {
        String currentPath = mCurrentPath.get();
        if (!TextUtils.equals(currentPath, path)) {
            return false;
        }
        if (!mCacheMap.containsKey(path)) {
            return false;
        }
        // The SoftReference may have been cleared under memory pressure. In that case the stale
        // entry is removed and Glide loads the path straight into mWall with a wallcolor1
        // placeholder, which still counts as handled.
        Bitmap cache = mCacheMap.get(path).get();
        if (cache != null) {
            mWall.setImageBitmap(cache);
        } else {
            mCacheMap.remove(path);
            Glide.with(mActivity).load(path).placeholder(R.color.wallcolor1).into(mWall);
        }
        return true;
    }

}
