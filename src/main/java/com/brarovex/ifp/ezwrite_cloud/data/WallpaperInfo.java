package com.brarovex.ifp.ezwrite_cloud.data;

import android.net.Uri;

import java.util.regex.Pattern;

public class WallpaperInfo implements Comparable<WallpaperInfo> {

    public static final int TYPE_COLOR = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_IMAGE_USER_DEFINED = 3;

    private int mType;
    private String mContent; //color string, image resource name, or url of uploaded image
    private Uri mUri; // uri of user defined image

    private static final String BACKGROUND_IMAGE_PREFIX = "bg_";
    private static final String URL_PREFIX = "http";

    /**
     * Accepts #RGB, #RRGGBB or #AARRGGBB, with a leading # required.
     */
    private static final String RE_COLOR_HEX = "^#([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
    private static final Pattern sColorPattern = Pattern.compile(RE_COLOR_HEX);

    // private constructor that can only be invoked via [newWallpaper], to ensure that the data is legal
    private WallpaperInfo(int type, String content, Uri uri) {
        mType = type;
        mContent = content;
        mUri = uri;
    }

    /**
     * Generate a legal WallpaperInfo object, using [Uri.EMPTY] as the uri.
     * @param type [TYPE_COLOR], [TYPE_IMAGE] or [TYPE_IMAGE_USER_DEFINED].
     * @param content Content of an image wallpaper must be a resource name start with "bg_".
     * @return If the input parameter is valid, returns a WallpaperInfo object, otherwise, returns null.
     */
    public static WallpaperInfo newWallpaper(int type, String content) {
        return newWallpaper(type, content, Uri.EMPTY);
    }

    /**
     * Generate a legal WallpaperInfo object.
     * @param type The [uri] parameter is ignored if it is [TYPE_COLOR] or [TYPE_IMAGE].
     * @param content Content of an image wallpaper must be a resource name start with "bg_".
     * @param uri If the [type] parameter is [TYPE_IMAGE_USER_DEFINED], and the [content] parameter is not a url,
     *            this parameter cannot be null.
     * @return If the input parameter is valid, returns a WallpaperInfo object, otherwise, returns null.
     */
    public static WallpaperInfo newWallpaper(int type, String content, Uri uri) {
        if (!isValidWallpaper(type, content, uri))
            return null;
        return new WallpaperInfo(type, content, uri);
    }

    /**
     * The getter of [mType].
     * @return [mType]
     */
    public int getType() {
        return mType;
    }

    /**
     * The getter of [mContent].
     * @return [mContent]
     */
    public String getContent() {
        return mContent;
    }

    /**
     * The getter of [mUri].
     * @return [mUri].
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Update all the fields of the WallpaperInfo object, using [Uri.EMPTY] as the uri.
     * @param type For more information, see [newWallpaper].
     * @param content For more information, see [newWallpaper].
     * @return If the params are not legal, nothing is updated and returns false; otherwise, returns true.
     * @see #newWallpaper(int, String)
     */
    public boolean update(int type, String content) {
        return update(type, content, Uri.EMPTY);
    }

    /**
     * Update all the fields of the WallpaperInfo object with the legal params.
     * @param type For more information, see [newWallpaper].
     * @param content For more information, see [newWallpaper].
     * @param uri For more information, see [newWallpaper].
     * @return If the params are not legal, nothing is updated and returns false; otherwise, returns true.
     * @see #newWallpaper(int, String, Uri)
     */
    public boolean update(int type, String content, Uri uri) {
        if (!isValidWallpaper(type, content, uri))
            return false;

        mType = type;
        mContent = content;
        mUri = uri;

        return true;
    }

    private static boolean isValidWallpaper(int type, String content, Uri uri) {
        boolean isLegal;

        switch (type) {
            case TYPE_COLOR: // if type is color, then content will be the color string
                isLegal = isColorString(content);
                break;
            case TYPE_IMAGE:
                isLegal = isBackgroundImage(content);
                break;
            case TYPE_IMAGE_USER_DEFINED:
                // A user-defined image is valid with either a content starting with "http" or any
                // non-null uri, including Uri.EMPTY. Because the two-argument overloads pass
                // Uri.EMPTY, this type always passes through them.
                isLegal = isUrl(content) || (uri != null);
                break;
            default:
                isLegal = false;
                break;
        }

        return isLegal;
    }

    private static boolean isColorString(String colorString) {
        return (colorString != null && sColorPattern.matcher(colorString).matches());
    }

    private static boolean isBackgroundImage(String resource) {
        return (resource != null && resource.startsWith(BACKGROUND_IMAGE_PREFIX));
    }

    /**
     * This is a prefix check only, so any string starting with "http" counts.
     */
    private static boolean isUrl(String content) {
        return (content != null && content.startsWith(URL_PREFIX));
    }

    /**
     * A clone method returning a new instance with the same field values.
     * @return A new instance holding the original instance's type, content and uri.
     */
    public WallpaperInfo clone() {
        return new WallpaperInfo(this.mType, this.mContent, this.mUri);
    }

    /**
     * A copy method implemented specifically to implement the copying of the obj's [mUri] field.
     * @param obj A WallpaperInfo whose inner structure is to be copied.
     */
    public void copy(WallpaperInfo obj) {
        this.mType = obj.getType();
        this.mContent = obj.getContent();
        if (obj.getUri() == null) this.mUri = null;
        else this.mUri = Uri.parse(obj.getUri().toString());
    }

    @Override
    public int compareTo(WallpaperInfo obj) {
        int result;
        if ((result = Integer.compare(this.mType, obj.getType())) != 0) return result;
        if ((result = (this.mContent == null? (obj.getContent() == null ? 0 : -1) :
                (obj.getContent() == null ? 1 : this.mContent.compareTo(obj.getContent())))) !=0 ) return result;
        if ((result = (this.mUri == null? (obj.getUri() == null ? 0 : -1) :
                (obj.getUri() == null ? 1 : this.mUri.compareTo(obj.getUri())))) !=0 ) return result;
        return 0;
    }

    @Override
    public String toString() {
        return "{" +
                    "type: " + this.mType + ", " +
                    "content: " + this.mContent + ", " +
                    "uri: " + (this.mUri == null ? null : this.mUri.toString()) +
               "}";
    }
}
