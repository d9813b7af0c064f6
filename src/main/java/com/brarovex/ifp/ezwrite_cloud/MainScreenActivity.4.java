package com.brarovex.ifp.ezwrite_cloud;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.document.ExportPngActivity;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.panel.ImportPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PagePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUploadTask;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUrlRequestTask;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUploadFileListener;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUrlRequestListener;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {

    private static final String TAG = Config.TAG + MainScreenActivity.class.getSimpleName();

    private int mMaxPage = 15;

    private static FrameLayout sMainScreen;
    private static boolean sIsViaCreateNewBoard = false;
    private static boolean sIsViaClose = false;
    private AppCompatImageButton mRecordingButton;

    private PagePanel mPagePanel;

    private ImportPanel mImportPanel;

    private WallcolorPanel mWallcolorPanel;

    public void onPagePanelClick(View v) {
        mPagePanel.manage(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1100:
                // Only logs each permission result. The overlay permission request follows whether
                // or not these were granted.
                for (int i = 0; i < grantResults.length; i++) {
                    EzLog.d(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
                }
                Utility.requestDrawOverlayPermission(this);
                break;
            default:
                break;
        }
    }

    public void onWallColorClick(View v) {
        Page currrentPage = getCurrentPage();
        // 1 = plain color, 2 = built-in background picture
        int type = 2;
        String content = null;
        Uri uri = Uri.EMPTY;
        switch (v.getId()) {
            case R.id.wallcolor_color1:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor1);
                break;
            case R.id.wallcolor_color2:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor2);
                break;
            case R.id.wallcolor_color3:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor3);
                break;
            case R.id.wallcolor_color4:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor4);
                break;
            case R.id.wallcolor_color5:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor5);
                break;
            case R.id.wallcolor_color6:
                type = 1;
                content = ColorUtil.getHexColor(this, R.color.wallcolor6);
                break;
            case R.id.wallcolor_soccer:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_soccer));
                break;
            case R.id.wallcolor_football:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_football));
                break;
            case R.id.wallcolor_basketball:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_basketball));
                break;
            case R.id.wallcolor_baseball:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_baseball));
                break;
            case R.id.wallcolor_english:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_english));
                break;
            case R.id.wallcolor_music:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_music));
                break;
            case R.id.wallcolor_square:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_square));
                break;
            case R.id.wallcolor_geometry:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_geometry));
                break;
            case R.id.wallcolor_fivecircle:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_fivecircle));
                break;
            case R.id.wallcolor_pyramid:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_pyramid));
                break;
            case R.id.wallcolor_mindmap:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_mindmap));
                break;
            case R.id.wallcolor_fishbone:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_fishbone));
                break;
            case R.id.wallcolor_list:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_list));
                break;
            case R.id.wallcolor_coordinate:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_coordinate));
                break;
            case R.id.wallcolor_business:
                content = DrawEventFormatter.parseWallpaperResource(getResources().getString(R.mipmap.bg_business));
                break;
            case R.id.wallcolor_add:
                // 106 / 1203: the picked image is handled in onActivityResult
                if (Config.AMS_FILE_BROWSER) {
                    startActivityForResult(Utility.getImageIntentWithAMS(), 106);
                } else {
                    startActivityForResult(Utility.getImageIntent(), 1203);
                }

                Bundle bundle = new Bundle();
                bundle.putString("add_image", "");
                FA.logEvent("background", bundle);
                // falls through
            default:
                type = 1;
                content = null;
                break;
        }
        // newWallpaper may return null. Then neither the page nor the panel is changed.
        WallpaperInfo wallpaper = WallpaperInfo.newWallpaper(type, content);
        if (wallpaper != null) {
            currrentPage.setWallpaper(type, content, uri);
            mWallcolorPanel.selectWallpaper(wallpaper, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1202:
                    chooseImage(data);
                    FA.logEvent("import");
                    break;
                case 1203:
                    chooseWallcolorImage(data);
                    break;
                case 106: {
                    chooseWallcolorImage(data);
                    break;
                }
                case 107:
                    chooseDoc(data);
                    break;
                case 1201: {
                    // The close flag is checked before the new-board flag. It is reset, so a later
                    // 1201 result won't finish again.
                    if (sIsViaClose) {
                        sIsViaClose = false;
                        finish();
                    } else if (sIsViaCreateNewBoard) {
                        createNewBoard();
                    }
                    break;
                }
                case 110: {
                    // screen capture permission granted: start the recorder
                    Intent service = new Intent(this, RecorderService.class);
                    service.setAction("action_start_recording");
                    service.putExtra("recorder_intent_data", data);
                    service.putExtra("recorder_intent_result", resultCode);
                    // The screen-capture result data and code are handed to the recorder service
                    // in the intent, and it runs as a foreground service.
                    ContextCompat.startForegroundService(this, service);
                    WaitDialog.show(this);
                    // The button shows the stop icon as soon as the service is asked to start.
                    mRecordingButton.setImageResource(R.drawable.ic_recording_stop);
                    break;
                }
                default:
                    break;
            }
        } else {

            switch (requestCode) {
                case 1202:
                case 107:
                    // Cancelling the image or document picker closes the import panels.
                    mImportPanel.closeAll();
                    break;
                case 110:
                    // A plain cancel of the capture prompt is silent. Any other non-OK result
                    // shows the failure toast.
                    if (resultCode != Activity.RESULT_CANCELED) {
                        Utility.showCenterToast(this, R.string.toast_start_recording_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void chooseImage(Intent data) {
        if (data != null) {
            try {
                Uri uri = data.getData();
                EzLog.d(TAG, "chooseImage(): uri = " + uri);
                String filePath = FileUtil.getUriRealPath(this, uri);

                EzLog.d(TAG, "chooseImage(): FileUtil.getUriRealPath() = " + filePath);

                String mimeType = FileUtil.getMimeType(filePath);
                EzLog.d(TAG, "chooseImage(): mimeType = " + mimeType);

                if (FileUtil.isSupportedImageType(mimeType)) {
                    // Supported images are limited to 5 * 1024 * 1024 = 5,242,880 bytes.
                    if (!FileUtil.isAllowedFileSize(filePath, 5 * 1024 * 1024)) {
                        Utility.showToast(this, R.string.toast_image_size_overload);
                        return;
                    }
                } else {
                    Utility.showToast(this, R.string.toast_image_unsupported_format);
                    return;
                }

                // The folder of the chosen file is remembered for the next file browser launch.
                Config.FILE_BROWSER_PATH = new File(filePath).getParent();
                clearRestore();
                setPageObjectSelect(false, true, false);

                // make the newly added item selectable
                if (getMode() != 2) {
                    getCurrentPage().bringObjectToFront();
                    changeToSelectMode();
                }

                final PhotoView photo = new PhotoView(this, sMainScreen, new File(filePath), getCurrentPage().getPageNumber());
                // The new photo starts selected only when offline. When connected it stays
                // unselected until its upload finishes.
                photo.isSelect(DrawEventClient.getInstance().isConnected() ? false : true, false);
                sMainScreen.addView(photo.getView());

                // The path is URL-decoded first, so percent-escapes in the resolved path become
                // plain characters before handleDualMode gets it.
                handleDualMode(URLDecoder.decode(filePath, "UTF-8"), photo);
                if (DrawEventClient.getInstance().isConnected()) {
                    OnUploadFileListener fileUploadCallback = new OnUploadFileListener() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            EzLog.d(TAG, "imageUpload: succeeded, downloadUrl = " + downloadUrl);
                            photo.setUrl(downloadUrl);

                            FrameLayout.LayoutParams photoView = photo.getLayoutParams();
                            float offsetX = (ScreenUtil.get().width() - photoView.width);
                            // Shifting by 1 halves the gap to centre the photo. The cast to int
                            // drops the fraction first. A 1920 screen with a 601 wide photo gives
                            // 1319 >> 1 = 659.
                            offsetX = (float) ((int) offsetX >> 1);
                            float offsetY = (ScreenUtil.get().height() - photoView.height);
                            offsetY = (float) ((int) offsetY >> 1);
                            // Position and size are sent as fractions of the screen. A 600 wide
                            // photo on a 1920 screen goes out as 0.3125, so each receiver scales
                            // it to its own size.
                            photo.sendImageDrawingEvent("create", offsetX / ScreenUtil.get().width(), offsetY / ScreenUtil.get().height(),
                                    (float) photoView.width / ScreenUtil.get().width(), (float) photoView.height / ScreenUtil.get().height(), false);
                            // Only when connected, the page action and draw item are recorded
                            // after the upload succeeds. A failed upload removes the view and
                            // leaves nothing recorded in the page.
                            addActionInPage(new PageAction(10, photo.getId()));
                            addDrawItemViewInPage(photo);
                        }

                        @Override
                        public void onFailure() {
                            sMainScreen.removeView(photo.getView());
                            Utility.showToast(MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                        }
                    };

                    OnUrlRequestListener urlRequestCallback = new OnUrlRequestListener() {
                        @Override
                        public void onSuccess(String filePath, String response) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                String downloadUrl = jsonObject.getString("download_url");
                                String uploadUrl = jsonObject.getString("upload_url");
                                EzLog.d(TAG, "fileUpload::generateUrl, downloadUrl = " + downloadUrl +
                                        ", uploadUrl = " + uploadUrl);
                                new FileUploadTask(new WeakReference<>(MainScreenActivity.this), fileUploadCallback)
                                        .execute(filePath, downloadUrl, uploadUrl);
                            } catch (JSONException e) {
                                EzLog.e(TAG, "fileUpload::generateUrl exception", e);
                            }
                        }

                        @Override
                        public void onFailure() {
                            sMainScreen.removeView(photo.getView());
                            Utility.showToast(MainScreenActivity.this, R.string.toast_qr_code_internet_error);
                        }
                    };
                    uploadFile(mimeType, filePath, urlRequestCallback);
                } else {
                    addActionInPage(new PageAction(10, photo.getId()));
                    addDrawItemViewInPage(photo);
                }


            } catch (NullPointerException e) {
                EzLog.e(TAG, "NullPointerException", e);
                Utility.showToast(this, R.string.toast_image_unsupported_format);
            } catch (Exception e) {
                EzLog.e(TAG, "Exception", e);
                Utility.showToast(this, R.string.toast_unknown_error);
            } catch (Throwable e) {
                EzLog.e(TAG, "OutOfMemoryError", null);
                Utility.showToast(this, R.string.toast_image_size_overload);
            }
        }
    }

    private void chooseWallcolorImage(Intent data) {
        if (data == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            // A missing Uri is reported as an unsupported format rather than left to fail further
            // on.
            if (uri == null) {
                Utility.showToast(this, R.string.toast_image_unsupported_format);
                return;
            }
            String filePath = FileUtil.getUriRealPath(this, uri);
            EzLog.d(TAG, "chooseWallcolorImage(): FileUtil.getUriRealPath() = " + filePath);

            String mimeType = FileUtil.getMimeType(filePath);
            EzLog.d(TAG, "chooseWallcolorImage(): mimeType = " + mimeType);
            if (FileUtil.isSupportedImageType(mimeType)) {
                // The same 5 MB limit applies to wallpaper images.
                if (!FileUtil.isAllowedFileSize(filePath, 5 * 1024 * 1024)) {
                    Utility.showToast(this, R.string.toast_image_size_overload);
                    return;
                }
            } else {
                Utility.showToast(this, R.string.toast_image_unsupported_format);
                return;
            }

            Config.FILE_BROWSER_PATH = new File(filePath).getParent();
            // 3 = user image wallpaper
            WallpaperInfo wallpaper = WallpaperInfo.newWallpaper(3, null,
                    uri);
            if (wallpaper == null) {
                return;
            }

            Page currentPage = getCurrentPage();
            EzLog.d(TAG, "chooseWallcolorImage(): pageId = " + currentPage.getId());

            // Offline, the image is applied to the page directly, with no upload and no broadcast.
            if (!DrawEventClient.getInstance().isConnected()) {
                currentPage.setWallpaper(wallpaper.getType(), wallpaper.getContent(),
                        wallpaper.getUri());
                mWallcolorPanel.selectWallpaper(wallpaper, false);
                return;
            }

            // When connected, the chosen image is only marked as current. It becomes the page's
            // successful wallpaper once the upload finishes, and cancelling after a failure rolls
            // back to the last success.
            currentPage.setCurrentWallpaper(wallpaper.getType(), wallpaper.getContent(),
                    wallpaper.getUri());
            mWallcolorPanel.selectWallpaper(wallpaper, false);
            // A previous upload work id is cleared before a new upload starts for this page.
            if (currentPage.getCurrentWallpaperUploadWorkId() != null) {
                currentPage.setCurrentWallpaperUploadWorkId(null);
            }
            uploadWallpaper(mimeType, filePath, currentPage);
        } catch (NullPointerException e) {
            EzLog.e(TAG, "NullPointerException", e);
            Utility.showToast(this, R.string.toast_image_unsupported_format);
        } catch (Exception e) {
            EzLog.e(TAG, "Exception", e);
            Utility.showToast(this, R.string.toast_image_size_overload);
        } catch (Throwable e) {
            EzLog.e(TAG, "Throwable", null);
            Utility.showToast(this, R.string.toast_image_size_overload);
        }
    }

    private void uploadWallpaper(final String mimeType, final String filePath,
                                 final Page page) {
        OnUrlRequestListener urlRequestCallback = new OnUrlRequestListener() {
            @Override
            public void onSuccess(String path, String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    final String downloadUrl = jsonObject.getString("download_url");
                    String uploadUrl = jsonObject.getString("upload_url");
                    EzLog.d(TAG, "fileUpload::generateUrl, downloadUrl = " + downloadUrl + ", uploadUrl = " + uploadUrl);
                    FileUploadTask fileUploadTask = new FileUploadTask(new WeakReference<>(MainScreenActivity.this),
                            new OnUploadFileListener() {
                                @Override
                                public void onSuccess(String downloadUrl) {
                                    EzLog.d(TAG, "wallpaperUpload: succeeded, downloadUrl = " + downloadUrl);
                                    // The download URL is stored as content, and the local file
                                    // path is kept as the Uri for drawing.
                                    page.setSuccessWallpaper(3, downloadUrl, Uri.parse(filePath));
                                    // Other clients get the wallpaper only after the upload has
                                    // succeeded.
                                    DrawEventClient.getInstance().sendWallpaper(downloadUrl);
                                }

                                @Override
                                public void onFailure() {
                                    EzLog.d(TAG, "wallpaperUpload: failed");
                                    showWallpaperUploadFailureDialog(mimeType, filePath, page);
                                }
                            });
                    fileUploadTask.execute(path, downloadUrl, uploadUrl);
                } catch (JSONException e) {
                    EzLog.e(TAG, "fileUpload::generateUrl exception", e);
                }
            }

            @Override
            public void onFailure() {
                EzLog.d(TAG, "wallpaperUpload: failed");
                showWallpaperUploadFailureDialog(mimeType, filePath, page);
            }
        };

        // First a URL pair is requested for the file. The upload itself starts in the callback,
        // once download_url and upload_url are parsed.
        new FileUrlRequestTask(new WeakReference<Context>(this), urlRequestCallback).
                execute(filePath, mimeType);
    }

    private void showWallpaperUploadFailureDialog(final String mimeType, final String filePath,
                                                  final Page page) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Upload wallpaper failed. Try again?").setTitle("Error").setPositiveButton(
                android.R.string.ok, (dialog, which) -> uploadWallpaper(mimeType, filePath, page))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            page.resetWallpaperToLastSuccess();
                            // The panel and toast are updated only if the failed page is still the
                            // one on screen. Another page's rollback stays silent.
                            if (getCurrentPage().getPageNumber() == page.getPageNumber()) {
                                WallpaperInfo wallpaperInfo = page.getCurrentWallpaper();
                                mWallcolorPanel.selectWallpaper(wallpaperInfo, false);
                                Utility.showToast(this, "Fail to upload wallpaper of page "
                                        + page.getPageNumber());
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void uploadFile(final String mimeType, final String filePath, final OnUrlRequestListener urlRequestCallback) {
        new FileUrlRequestTask(new WeakReference<Context>(this), urlRequestCallback).
                execute(filePath, mimeType);
    }

    private void chooseDoc(Intent data) {
        // data is used without a null check. This runs only for a RESULT_OK result of request 107.
        Uri uri = data.getData();
        EzLog.d(TAG, "INTENT_CHOOSE_DOC uri = " + uri);
        String docPath = FileUtil.getUriRealPath(this, uri);
        Config.FILE_BROWSER_PATH = new File(docPath).getParent();
        EzLog.d(TAG, "INTENT_CHOOSE_DOC docPath = " + docPath);
        // a clean current page can be replaced by the imported pages
        int limitOpenPageCount = mMaxPage;
        // Pages the imported document may add. With a limit of 15 and 4 pages whose current page
        // is clean, 15 - (4 - 1) = 12. With a dirty current page it is 15 - 4 = 11.
        limitOpenPageCount -= (getPageList().size() - (getCurrentPage().isClean() ? 1 : 0));
        // More pages than the limit would make the count negative, so it is clamped to 0 and the
        // export screen gets no room for new pages.
        if (getPageList().size() > mMaxPage)
            limitOpenPageCount = 0;
        Intent intent = new Intent(this, ExportPngActivity.class);
        intent.putExtra("doc_path", docPath);
        intent.putExtra("limit_page", limitOpenPageCount);
        startActivity(intent);
    }

}
