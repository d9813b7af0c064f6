/*
 * Turns a content, document or file Uri into a filesystem path and offers smaller helpers for MIME
 * types, size limits, recording names, copying and readable paths. getUriRealPath chooses a branch
 * by document status, then scheme, then authority, and several branches end in getImageRealPath,
 * which queries a resolver and reads the data column of the first row. Several branches build
 * paths on the external storage directory, the same root that convertAbsolutePathToUserFriendly
 * strips. An unmatched Uri form yields null.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.MimeTypeFilter;

import com.brarovex.ifp.ezwrite_cloud.EzLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Inserts a row into the external Files collection with its data column set to filePath and
     * its display name set to the last path element; the file itself is never opened or checked,
     * and the Uri returned by ContentResolver.insert is passed back.
     */
    public static Uri createUriToMediaStore(Context context, String filePath) {
        Uri result = null;
        File file = new File(filePath);
        String name = file.getName();

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);

        Uri collection = MediaStore.Files.getContentUri("external");
        result = resolver.insert(collection, values);
        return result;
    }

    public static String getUriRealPath(final Context context, final Uri uri) {
        EzLog.d(TAG, "getUriRealPath(): uri = " + uri);
        String result = null;
        if (context == null || uri == null) {
            return result;
        }

        // Uri referred to document.
        if (isDocumentUri(context, uri)) {
            EzLog.d(TAG, "isDocumentUri()");

            String documentUriId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();

            if (isMediaDocument(authority)) {
                // documentUriId has the form "<type>:<id>"
                EzLog.d(TAG, "isMediaDocument()");
                String[] uriIdArray = documentUriId.split(":");
                // A second colon in the id gives three parts, so nothing is resolved.
                if (uriIdArray.length != 2) {
                    return result;
                }

                String documentInfoType = uriIdArray[0];
                String documentRealImageId = uriIdArray[1];

                // Types other than image, video and audio fall back to the images table, e.g.
                // "document:12" is looked up as image id 12.
                Uri temp = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("image".equals(documentInfoType)) {
                    temp = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(documentInfoType)) {
                    temp = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(documentInfoType)) {
                    temp = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // e.g. "image:42" queries with the selection _id = 42.
                String whereClause = "_id = " + documentRealImageId;
                result = getImageRealPath(context.getContentResolver(), temp, whereClause);
            }
            else if (isDownloadDocument(authority)) {
                EzLog.d(TAG, "isDownloadDocument()");
                if (documentUriId.contains(":")) {
                    String[] uriIdArray = documentUriId.split(":");
                    if (uriIdArray.length != 2) {
                        return result;
                    }

                    String documentInfoType = uriIdArray[0];
                    String documentRealPath = uriIdArray[1];
                    // Only the raw prefix is accepted: "raw:/storage/emulated/0/Download/a.pdf"
                    // returns the text after "raw:", and any other prefix returns null.
                    boolean hasParseFailed = !"raw".equals(documentInfoType);
                    if (hasParseFailed) {
                        return result;
                    }
                    result = documentRealPath;
                } else {
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentUriId));
                    result = getImageRealPath(context.getContentResolver(), downloadUri, null);
                }
            }
            else if (isExternalStorageDocument(authority)) {
                EzLog.d(TAG, "isExternalStorageDocument()");
                String[] uriIdArray = documentUriId.split(":");
                if (uriIdArray.length != 2) {
                    return result;
                }
                String type = uriIdArray[0];
                String relativePath = uriIdArray[1];

                // Only the primary volume maps to a path, e.g. "primary:DCIM/a.jpg" gives the
                // external storage directory plus /DCIM/a.jpg; other volumes leave null.
                if ("primary".equalsIgnoreCase(type)) {
                    result = Environment.getExternalStorageDirectory() + "/" + relativePath;
                }
            }
        }
        // Uri referred to content.
        else if (isContentUri(uri)) {
            EzLog.d(TAG, "isContentUri()");
            String authority = uri.getAuthority();

            if (isGooglePhotoDocument(authority)) {
                // The last path segment itself is returned as the path.
                result = uri.getLastPathSegment();
            }
            else if (isFileSystemInArc(authority)) {
                result = Environment.getExternalStorageDirectory() + uri.getPath();
                if (uri.getPath().contains("external_files")) {
                    // The contains check looks anywhere in the path, but the cut drops the first
                    // 15 characters, e.g. /external_files/Download/a.pdf becomes /Download/a.pdf.
                    result = Environment.getExternalStorageDirectory() + uri.getPath().substring(15);
                }
            }
            else if (isVolumeProviderInArc(authority)) {
                // e.g. a path of /emulated/0/a.png becomes /storage/emulated/0/a.png.
                result = "/storage" +uri.getPath();
            }
            else {
                // Any other content authority is queried with no selection and the first row's
                // data column is used.
                result = getImageRealPath(context.getContentResolver(), uri, null);
            }
        }
        // Uri referred to file.
        else if (isFileUri(uri)) {
            EzLog.d(TAG, "isFileUri()");
            result = uri.getPath();
        }

        return result;
    }

    private static boolean isDocumentUri(final Context context, final Uri uri) {
        boolean result = false;
        if (context == null || uri == null) {
            return result;
        }

        result = DocumentsContract.isDocumentUri(context, uri);
        return result;
    }

    private static boolean isContentUri(final Uri uri) {
        boolean result = false;
        if (uri == null) {
            return result;
        }

        String uriSchema = uri.getScheme();
        result = "content".equalsIgnoreCase(uriSchema);
        return result;
    }

    private static boolean isFileUri(final Uri uri) {
        boolean result = false;
        if (uri == null) {
            return result;
        }

        String uriSchema = uri.getScheme();
        result = "file".equalsIgnoreCase(uriSchema);
        return result;
    }

    /**
     * Exact, case-sensitive matches; a null authority matches none of these checks.
     */
    private static boolean isExternalStorageDocument(final String authority) {
        return "com.android.externalstorage.documents".equals(authority);
    }

    private static boolean isDownloadDocument(final String authority) {
        return "com.android.providers.downloads.documents".equals(authority);
    }

    private static boolean isMediaDocument(final String authority) {
        return "com.android.providers.media.documents".equals(authority);
    }

    private static boolean isGooglePhotoDocument(final String authority) {
        return "com.google.android.apps.photos.content".equals(authority);
    }

    private static boolean isFileSystemInArc(final String authority) {
        return "org.chromium.arc.file_system.fileprovider".equals(authority);
    }

    private static boolean isVolumeProviderInArc(final String authority) {
        return "org.chromium.arc.volumeprovider".equals(authority);
    }

    private static String getImageRealPath(final ContentResolver resolver, final Uri contentUri, final String whereClause) {
        EzLog.d(TAG, "getImageRealPath(): uri = " + contentUri + ", whereClause = " + whereClause);
        String result = null;
        Cursor cursor = resolver.query(contentUri, null, whereClause, null, null);
        // A null cursor or an empty result leaves null; only the first row is read before the
        // cursor is closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String columnName = MediaStore.Images.Media.DATA;

                if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(contentUri)) {
                    columnName = MediaStore.Images.Media.DATA;
                } else if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(contentUri)) {
                    columnName = MediaStore.Audio.Media.DATA;
                } else if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(contentUri)) {
                    columnName = MediaStore.Video.Media.DATA;
                }
                EzLog.d(TAG, "getImageRealPath(): columnName = " + columnName);

                // A column the provider doesn't expose gives index -1 and the result stays null.
                int imageColumnIndex = cursor.getColumnIndex(columnName);
                EzLog.d(TAG, "getImageRealPath(): imageColumnIndex = " + imageColumnIndex);

                if (imageColumnIndex >= 0) {
                    result = cursor.getString(imageColumnIndex);
                }
            }
            cursor.close();
        }
        return result;
    }

    public static String getMimeType(String fileUrl) {
        String extension = getFileExtensionFromUrl(fileUrl);
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        // e.g. "Pic.PNG" gives "png" and then image/png; a name without a usable extension passes
        // an empty string to the map.
        return singleton.getMimeTypeFromExtension(extension.toLowerCase());
    }

    private static String getFileExtensionFromUrl(String url) {
        String result = "";
        if (url == null) {
            return result;
        }

        // The last dot anywhere counts, so "dir.v2/file" yields "v2/file" and "x.jpg?a=1" yields
        // "jpg?a=1"; a dot only at index 0, as in ".png", yields nothing.
        int dotPos = url.lastIndexOf('.');
        if (dotPos > 0) {
            result = url.substring(dotPos + 1);
        }

        return result;
    }

    public static boolean isSupportedImageType(String type) {
        // Only image/jpeg and image/png pass, so e.g. image/gif returns false.
        return MimeTypeFilter.matches(type, "image/jpeg") || MimeTypeFilter.matches(type, "image/png");
    }

    public static boolean isAllowedFileSize(String filePath, long maxBytes) {
        File file = new File(filePath);
        // A missing file fails the check, and the limit is inclusive: a file of exactly maxBytes
        // passes.
        return file.exists() && file.length() <= maxBytes;
    }

    public static String getRecordingFileNameByCurrentTime() {
        // Uses the default locale and time zone at second resolution, so two recordings started
        // within the same second get the same name; the leading slash lets the result be appended
        // to a directory path.
        SimpleDateFormat fileNameFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = String.format("/%s.mp4", fileNameFormatter.format(new Date()));
        return fileName;
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            // Missing parent directories and the destination file are created first;
            // FileOutputStream then truncates any existing content before the copy.
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }

            if (!dst.exists()) {
                dst.createNewFile();
            }

            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Both channels are closed even when the copy throws; a missing source throws after
            // dst has already been created.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static String getExternalStorageDirectoryAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getExternalStorageDirectoryAbsolutePathByType(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
    }

    public static String convertAbsolutePathToUserFriendly(String absolutePath, String rootFolderName) {
        String result = getExternalStorageDirectoryAbsolutePath();
        // With root /storage/emulated/0 and rootFolderName "Internal",
        // /storage/emulated/0/Docs/a.pdf becomes "Internal > Docs > a.pdf"; a path outside the
        // root is appended unchanged, and null appends the text "null".
        return rootFolderName + (absolutePath != null && absolutePath.contains(result) ? absolutePath.replace(result, "").replace("/", " > ") : absolutePath);
    }
}
