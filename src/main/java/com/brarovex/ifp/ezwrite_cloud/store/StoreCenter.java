/*
 * Saves, exports and shares page images. Each constructor fills only the fields one role needs:
 * writing a bitmap to a PNG, copying selected page files into a folder, turning collected page
 * paths into a PDF, or uploading files and showing QR codes for their download URLs. Public entry
 * methods show the wait dialog and start an AsyncTask or an Rx Observable. The background step
 * fills mPathList or copies files, and the main-thread step dismisses the dialog and then notifies
 * the main screen, finishes the activity, hands off to mail or print, or starts the upload chain.
 * mSelectMode (200 to 203) decides the outcome. mPdfEmitter carries an Rx subscriber across the
 * asynchronous PDF export.
 */
package com.brarovex.ifp.ezwrite_cloud.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.document.ExportPdfTask;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUploadTask;
import com.brarovex.ifp.ezwrite_cloud.storage.FileUrlRequestTask;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUploadFileListener;
import com.brarovex.ifp.ezwrite_cloud.storage.OnUrlRequestListener;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreCenter {
    private static final String TAG = StoreCenter.class.getSimpleName();
    /**
     * Output kinds passed to savePages(int). Only SharePdfTask passes OUTPUT_TYPE_PDF, which rules
     * out the branch that copies thumbnails into mSavedFolderPath for mail or print.
     */
    private static final int OUTPUT_TYPE_IMAGE = 1;
    private static final int OUTPUT_TYPE_PDF = 2;

    // Crop and move
    private Bitmap mBitmap;
    /**
     * Target PNG file that SaveTask and CropTask write mBitmap to. The crop constructor takes it
     * as given; the first constructor builds it from a folder, a timestamp and a counter.
     */
    private String mPath;
    /**
     * Set only by the crop constructor; CropTask reports the parent folder of mPath to it after
     * writing.
     */
    private FolderSelectListener mFolderSelectListener = null;

    // Share
    private FragmentActivity mActivity;
    /**
     * Outcome code: 200 export pdf, 201 share via QR code, 202 mail, 203 print hand. The ShareTask
     * and SharePdfTask constructors write it, and the PDF save paths force it to 200. savePages,
     * ShareTask.onPostExecute and onPdfComplete read it.
     */
    private int mSelectMode;
    /**
     * Written by PageToPdf before the export starts and read by onPdfComplete once the export
     * succeeds.
     */
    private String mPdfPath;
    private ArrayList<Page> mPageList;
    /**
     * True only when a single file is queued. Every URL request in that upload batch gets the same
     * flag.
     */
    private boolean mIsShortUrl = false;
    /**
     * Holds the subscriber's emitter from the Rx SavePdfTask until the ExportPdfTask callback
     * runs. finishPdfEmitter clears it, so it signals at most once.
     */
    private ObservableEmitter<Boolean> mPdfEmitter;

    private boolean mIsViaClose;

    // Import
    private SparseArray<String> mSelectedPages;
    /**
     * Destination folder for copied pages and for PDFs in modes 200, 202 and 203. The SparseArray
     * above maps a page index (numbered index+1 in file names) to the source file path that gets
     * copied.
     */
    private String mSavedFolderPath;
    /**
     * Once set, save completion asks the main screen for a new board instead of selecting the
     * folder or finishing the activity.
     */
    private boolean mIsOpenNewBoard;

    //qrcode
    private ArrayList<String> mFileUrlList = new ArrayList<String>();
    /**
     * Files still waiting to upload. The first file is polled before its upload starts, so the
     * queue holds only the ones after it. mFileUrlList above gathers download URLs in the same
     * order as the files.
     */
    private ArrayDeque<File> mUploadFileQueue = new ArrayDeque<File>();

    /**
     * Paths gathered for PDF export, mail, print or upload. It is only appended to, except in the
     * QR branch of onPdfComplete, which replaces its contents with the PDF path. Index i here
     * pairs with index i of mFileUrlList.
     */
    private ArrayList<String> mPathList;

    // QR code
    private ArrayList<Bitmap> mBitmapList;
    /**
     * When non-null, a multi-file QR share draws one code into each of these views by index
     * instead of uploading an HTML index page.
     */
    private ArrayList<ImageView> mViewList;
    /**
     * Made visible once the per-view QR codes are drawn.
     */
    private View mQrCodePage;


    /**
     * Bitmap-save role. The file name is a yyyyMMdd_HHmmss timestamp followed by count + 1. For
     * example, count 2 gives "<folder>/<timestamp>_3.png".
     */
    public StoreCenter(Bitmap bitmap, int count, String path) {
        mBitmap = bitmap;
        mPath = path + String.format("/%s_%d.png",
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), count + 1);
        mSavedFolderPath = path;
        EzLog.d(TAG, mPath);
    }

    /**
     * Crop role: the bitmap goes to exactly the given path, and the listener hears the folder when
     * done.
     */
    public StoreCenter(Bitmap bitmap, String path, FolderSelectListener folderSelectListener) {
        mBitmap = bitmap;
        mPath = path;
        mFolderSelectListener = folderSelectListener;
        EzLog.d(TAG, mPath);
    }

    /**
     * role: qr code
     */
    public StoreCenter(AppCompatActivity activity, ArrayList<Bitmap> bitmapList, ArrayList<ImageView> viewList
            , View qrCodePage) {
        // QR-code role. mPathList is created here because SharePostTask appends the cache PNG
        // paths to it before uploading.
        mActivity = activity;
        mBitmapList = bitmapList;
        mViewList = viewList;
        mQrCodePage = qrCodePage;
        mPathList = new ArrayList<>();
    }

    /**
     * Import role, used by the tasks that copy mSelectedPages. mPageList and mPathList stay unset.
     */
    public StoreCenter(FragmentActivity activity, SparseArray<String> selectedPages, String path) {
        mActivity = activity;
        mSelectedPages = selectedPages;
        mSavedFolderPath = path;
    }

    /**
     * Page-list role. mPathList starts empty and fills as pages are collected for PDF, mail, print
     * or upload.
     */
    public StoreCenter(FragmentActivity activity, ArrayList<Page> pageList, String path) {
        mActivity = activity;
        mPageList = pageList;
        mPathList = new ArrayList<>();
        mSavedFolderPath = path;
    }

    /**
     * Picks the output folder itself. If Utility.canShareFileUri returns false for this package it
     * uses the public Downloads directory; otherwise it uses the app cache path.
     */
    public StoreCenter(FragmentActivity activity, ArrayList<Page> pageList) {
        this(activity, pageList, null);
        if (!Utility.canShareFileUri(activity, activity.getPackageName())) {
            mSavedFolderPath = FileUtil.getExternalStorageDirectoryAbsolutePathByType(Environment.DIRECTORY_DOWNLOADS);
        } else {
            mSavedFolderPath = Utility.getCachePath(activity);
        }
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Writes the bitmap in the background with no completion callback and no wait dialog.
     */
    public void save() {
        new SaveTask().execute();
    }

    /**
     * Copies the selected pages into mSavedFolderPath, then toasts the folder path.
     */
    public void saveViaMain() {
        WaitDialog.show(mActivity);
        new SaveViaMainTask().execute();
    }

    /**
     * Like saveViaMain, but finishes the activity after a successful copy.
     */
    public void saveViaClose() {
        WaitDialog.show(mActivity);
        new SaveViaCloseTask().execute();
    }

    /**
     * Same copy as saveViaClose, but on success it messages the main screen with 113 instead of
     * finishing.
     */
    public void saveAndCreateNewBoard() {
        WaitDialog.show(mActivity);
        mIsOpenNewBoard = true;
        new SaveViaCloseTask().execute();
    }

    /**
     * Copies the selected pages, then hands the folder to MainScreenActivity.selectFolder with
     * isViaClose.
     */
    public void savePng(final boolean isViaClose) {
        WaitDialog.show(mActivity);
        new SavePngTask().execute();
        mIsViaClose = isViaClose;
    }

    /**
     * Same copy as savePng, but completion calls selectFolderAndCreateNewBoard.
     */
    public void savePngAndCreateNewBoard() {
        WaitDialog.show(mActivity);
        mIsOpenNewBoard = true;
        new SavePngTask().execute();
    }

    /**
     * Rx form of savePng. The copy runs on the io scheduler and the subscriber hears true or an
     * error on the main thread. The CompositeDisposable is local, so the caller's subscriber is
     * the only handle for disposal.
     */
    public void savePng(final boolean isViaClose, DisposableObserver<Boolean> subscriber) {
        WaitDialog.show(mActivity);
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(SavePngTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
        mIsViaClose = isViaClose;
    }

    /**
     * Collects selected page thumbnails, then exports one PDF into mSavedFolderPath (mode 200).
     */
    public void savePdf(final boolean isViaClose) {
        WaitDialog.show(mActivity);
        new SavePdfTask().execute();
        mIsViaClose = isViaClose;
    }

    /**
     * PDF save whose completion asks the main screen for a new board.
     */
    public void savePdfAndCreateNewBoard() {
        WaitDialog.show(mActivity);
        new SavePdfTask().execute();
        mIsOpenNewBoard = true;
    }

    /**
     * Rx PDF save. The subscriber is signalled through mPdfEmitter only when the ExportPdfTask
     * callback calls finishPdfEmitter, not when the Observable's own subscribe body returns.
     */
    public void savePdf(final boolean isViaClose, DisposableObserver<Boolean> subscriber) {
        WaitDialog.show(mActivity);
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(SavePdfTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
        mIsViaClose = isViaClose;
    }

    /**
     * Shares selected page images directly: 201 uploads them for QR codes, 202 mails them, 203
     * sends them to print hand.
     */
    public void share(final int selection) {
        WaitDialog.show(mActivity);
        new ShareTask(selection).execute();
    }

    /**
     * Shares the selected pages as one PDF built in PageToPdf; the mode picks the folder and the
     * final action.
     */
    public void sharePdf(final int selection) {
        WaitDialog.show(mActivity);
        new SharePdfTask(selection).execute();
    }

    /**
     * Saves mBitmapList as PNGs in the cache and then uploads them for QR codes.
     */
    public void sharePost() {
        WaitDialog.show(mActivity);
        new SharePostTask().execute();
    }

    /**
     * Writes the cropped bitmap, then tells the folder listener.
     */
    public void saveCrop() {
        new CropTask().execute();
    }

    /**
     * Writes mBitmap to mPath as PNG at quality 100. An IOException is only logged.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;

        @Override
        protected Void doInBackground(Void... voids) {
            try (FileOutputStream out = new FileOutputStream(mPath)) {
                mBitmap.compress(mFormat, 100, out);
                // Forces the bytes to storage before the stream closes, so a reader opening the
                // file next sees the whole image.
                out.getFD().sync();
                out.flush();
            } catch (IOException e) {
                EzLog.e(TAG, "IOException", e);
            }
            return null;
        }
    }

    /**
     * Copies each selected page file into mSavedFolderPath. The toast is shown even if a copy
     * threw, because failures are only logged.
     */
    private class SaveViaMainTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                for (int i = 0; i < mSelectedPages.size(); i++) {
                    // Numbered by the page key, not the loop index: key 0 becomes "_1.png" and key
                    // 4 becomes "_5.png".
                    String savedFileName = String.format("/%s_%d.png", simpleDateFormat.format(new Date())
                            , mSelectedPages.keyAt(i) + 1);
                    String savedFilePath = mSavedFolderPath + savedFileName;
                    Utility.copy(mSelectedPages.valueAt(i), savedFilePath);
                }
            } catch (Exception e) {
                EzLog.e(TAG, "Exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            WaitDialog.dismiss();
            String msg = mActivity.getString(R.string.toast_pages_saved_internal, mSavedFolderPath);
            Utility.showToast(mActivity, msg);
        }
    }

    /**
     * Copies the selected pages and then hands the folder to the main screen.
     */
    private class SavePngTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            try {
                for (int i = 0; i < mSelectedPages.size(); i++) {
                    File originFile = new File(mSelectedPages.valueAt(i));
                    // Numbered by loop position: pages with keys 2 and 5 become "_1.png" and
                    // "_2.png". Pages copied within the same second share the timestamp, so only
                    // the counter tells them apart.
                    String copyedFileName = String.format("/%s_%d.png", simpleDateFormat.format(new Date())
                            , i + 1);
                    String copyedPath = mSavedFolderPath + copyedFileName;
                    FileUtil.copyFile(originFile, new File(copyedPath));
                }
            } catch (Exception e) {
                EzLog.e(TAG, "Exception", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            WaitDialog.dismiss();
            // mIsOpenNewBoard takes precedence over mIsViaClose.
            if (mIsOpenNewBoard) {
                MainScreenActivity.selectFolderAndCreateNewBoard(mActivity, mSavedFolderPath);
            } else {
                MainScreenActivity.selectFolder(mActivity, mSavedFolderPath, mIsViaClose);
            }
        }
    }

    /**
     * Same copy as SaveViaMainTask, but it records failure so completion can skip the follow-up.
     */
    private class SaveViaCloseTask extends AsyncTask<Void, Void, Void> {
        private boolean mSaveFailed = false;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                for (int i = 0; i < mSelectedPages.size(); i++) {
                    String savedFileName = String.format("/%s_%d.png", simpleDateFormat.format(new Date())
                            , mSelectedPages.keyAt(i) + 1);
                    String savedFilePath = mSavedFolderPath + savedFileName;
                    Utility.copy(mSelectedPages.valueAt(i), savedFilePath);
                }
            } catch (Exception e) {
                EzLog.e(TAG, "Exception", e);
                // An exception stops the loop partway, so some pages may already be copied.
                mSaveFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            WaitDialog.dismiss();
            // On failure only the dialog is dismissed: no toast, no new board and no finish.
            if (mSaveFailed) {
                return;
            }
            String msg = mActivity.getString(R.string.toast_pages_saved_internal, mSavedFolderPath);
            Utility.showToast(mActivity, msg);
            if (mIsOpenNewBoard) {
                // request a new board
                Utility.sendMessage(MainScreenActivity.mHandler, 113);
            } else {
                // Closes the activity after a successful save when no new board was asked for.
                mActivity.finish();
            }
        }
    }

    /**
     * Observable form of SavePngTask's copy. It emits true then completes, or it logs the
     * exception and signals a bare Throwable, so the subscriber does not see the cause.
     */
    private Observable<Boolean> SavePngTask() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                try {
                    for (int i = 0; i < mSelectedPages.size(); i++) {
                        File originFile = new File(mSelectedPages.valueAt(i));
                        String copyedFileName = String.format("/%s_%d.png", simpleDateFormat.format(new Date())
                                , i + 1);
                        String copyedPath = mSavedFolderPath + copyedFileName;
                        FileUtil.copyFile(originFile, new File(copyedPath));
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                } catch (Exception e) {
                    EzLog.e(TAG, "Exception", e);
                    emitter.onError(new Throwable());
                }
            }
        });
    }

    /**
     * Collects thumbnails into mPathList: every page when the previous mode was 203, otherwise
     * only selected pages. It then forces mode 200 and stores the emitter for PageToPdf's
     * callback. An exception before the export starts fails the subscriber at once.
     */
    private Observable<Boolean> SavePdfTask() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    for (Page page : mPageList) {
                        if (mSelectMode == 203) {
                            savePageToImage(page);
                        } else if (page.getIsSelect()) {
                            savePageToImage(page);
                        }
                    }
                    mSelectMode = 200;
                    mPdfEmitter = emitter;
                    PageToPdf(mSelectMode);
                } catch (Exception e) {
                    EzLog.e(TAG, "Exception", e);
                    emitter.onError(new Throwable());
                }
            }
        });
    }

    /**
     * AsyncTask PDF save. savePages runs with the current mode; the export itself starts from the
     * main thread.
     */
    private class SavePdfTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            savePages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Forcing 200 makes the PDF go to mSavedFolderPath and makes onPdfComplete take the
            // export branch.
            mSelectMode = 200;
            PageToPdf(mSelectMode);
        }
    }

    /**
     * Runs after a successful PDF export and acts according to mSelectMode. Mode 201 keeps the
     * wait dialog up because the upload chain dismisses it later.
     */
    private void onPdfComplete() {
        EzLog.d(TAG, "onPdfComplete mSelectMode = " + mSelectMode);
        switch (mSelectMode) {
            case 200: // export pdf
                WaitDialog.dismiss();
                // With the file browser flag the folder is opened on the main screen; otherwise a
                // toast is shown and a new board is requested, or the activity is finished when
                // mIsViaClose is set.
                if (Config.AMS_FILE_BROWSER) {
                    if (mIsOpenNewBoard) {
                        MainScreenActivity.selectFolderAndCreateNewBoard(mActivity, mSavedFolderPath);
                    } else {
                        MainScreenActivity.selectFolder(mActivity, mSavedFolderPath, mIsViaClose);
                    }
                } else {
                    String msg = mActivity.getString(R.string.toast_pages_saved_internal, mSavedFolderPath);
                    Utility.showToast(mActivity, msg);
                    if (mIsOpenNewBoard) {
                        Utility.sendMessage(MainScreenActivity.mHandler, 113);
                    } else if (mIsViaClose) {
                        mActivity.finish();
                    }
                }
                break;
            case 201: // share via qr code
                // The page images are replaced by the single PDF, so the upload queue holds one
                // file, mIsShortUrl becomes true and doFinalTask shows one QR code.
                mPathList.clear();
                mPathList.add(mPdfPath);
                uploadFiles(mPathList);
                break;
            case 202: // share via mail
                WaitDialog.dismiss();
                // Mail and print receive the PDF path, unlike ShareTask, which passes the image
                // list.
                Utility.sendEmail(mActivity, mPdfPath);
                break;
            case 203: // share via print hand
                WaitDialog.dismiss();
                Utility.sendPrintHand(mActivity, mPdfPath);
                break;
        }
    }

    /**
     * export file by mSelectMode
     * export pdf, mail, print hand: mSavedFolderPath
     * others: cache folder
     */
    private void PageToPdf(int selection) {
        // Any exception before the export task starts is caught below, and the Rx subscriber is
        // then failed.
        try {
            // Handling file path
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // One PDF per second of wall clock, for example "<folder>/<timestamp>.pdf". Mode 201
            // writes it to the cache path instead.
            String fileName = String.format("/%s.pdf", simpleDateFormat.format(new Date()));
            if (selection == 200
                    || selection == 202
                    || selection == 203) {
                mPdfPath = mSavedFolderPath + fileName;
            } else {
                mPdfPath = Utility.getCachePath(mActivity) + fileName;
            }
            EzLog.d(TAG, "mPdfPath: " + mPdfPath);
            // The list becomes an array because ExportPdfTask takes the page paths as execute
            // varargs, in mPathList order.
            String[] pages = new String[mPathList.size()];
            pages = mPathList.toArray(pages);
            for (String pagePath : pages) {
                EzLog.d(TAG, "pagePath: " + pagePath);
            }

            // do export pdf task
            new ExportPdfTask(new WeakReference<>(mActivity), mPdfPath, isStateSuccess -> {
                // The callback gives only success or failure. Success goes to onPdfComplete;
                // failure shows an alert after dismissing the dialog.
                if (isStateSuccess) {
                    EzLog.d(TAG, "MSG_PDF_DONE");
                    onPdfComplete();
                } else {
                    WaitDialog.dismiss();
                    DialogUtil.showAlertDialog(mActivity, R.string.dialog_title_error,
                            R.string.dialog_msg_could_not_save_pages_to_pdf);
                }
                // Runs for both outcomes after the UI handling. For the AsyncTask entry points
                // mPdfEmitter is null, so this is a no-op.
                finishPdfEmitter(isStateSuccess);
                // Message 3000 is posted to the main screen handler after every export attempt,
                // whether it succeeded or failed.
                Utility.sendMessage(MainScreenActivity.mHandler, 3000);
            }).execute(pages);

        } catch (Exception e) {
            // Reached only if building the path or starting the task throws. The subscriber is
            // failed and the same handler message is sent.
            Log.e(TAG, "onDocToPngProcess error:", e);
            finishPdfEmitter(false);
            Utility.sendMessage(MainScreenActivity.mHandler, 3000);
        }
    }

    /**
     * Takes and clears the emitter before signalling, so a later call does nothing. A disposed
     * subscriber gets no signal.
     */
    private void finishPdfEmitter(boolean success) {
        ObservableEmitter<Boolean> emitter = mPdfEmitter;
        mPdfEmitter = null;
        if (emitter == null || emitter.isDisposed()) {
            return;
        }
        if (success) {
            emitter.onNext(true);
            emitter.onComplete();
        } else {
            emitter.onError(new Throwable());
        }
    }

    /**
     * Callback for the crop role; it receives the folder that holds the written file.
     */
    public interface FolderSelectListener {
        void onCropTaskExecute(String path);
    }

    /**
     * Same PNG write as SaveTask. Afterwards it reports the parent of mPath, which is null when
     * mPath has no parent.
     */
    private class CropTask extends AsyncTask<Void, Void, Void> {

        private CropTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try (FileOutputStream out = new FileOutputStream(mPath)) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.getFD().sync();
                out.flush();
            } catch (IOException e) {
                EzLog.e(TAG, "IOException", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String parentFolder = new File(mPath).getParent();
            if (mFolderSelectListener != null) {
                mFolderSelectListener.onCropTaskExecute(parentFolder);
            }
        }
    }

    /**
     * Shares the selected page images directly, with no PDF step.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {

        private ShareTask(final int mode) {
            // Written when the task is built, before execute, so savePages in the background
            // already sees the new mode.
            mSelectMode = mode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            savePages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Modes other than 201, 202 and 203 have no branch here.
            switch (mSelectMode) {
                case 201:
                    uploadFiles(mPathList);
                    break;
                case 202:
                    WaitDialog.dismiss();
                    Utility.sendEmail(mActivity, mPathList);
                    break;
                case 203:
                    WaitDialog.dismiss();
                    Utility.sendPrintHand(mActivity, mPathList);
                    break;
            }
        }
    }

    /**
     * Shares the selected pages as a PDF; the mode decides where the PDF goes and what
     * onPdfComplete does with it.
     */
    private class SharePdfTask extends AsyncTask<Void, Void, Void> {

        private SharePdfTask(final int mode) {
            mSelectMode = mode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // OUTPUT_TYPE_PDF keeps thumbnail paths as they are, since the pages are merged into
            // one PDF.
            savePages(OUTPUT_TYPE_PDF);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PageToPdf(mSelectMode);
        }
    }

    private void savePages() {
        savePages(OUTPUT_TYPE_IMAGE);
    }

    /**
     * Adds one path per selected page. If file URIs can be shared, the thumbnail path is used
     * directly. If not, for mail or print with image output, the thumbnail is copied into
     * mSavedFolderPath first. Every other case uses the thumbnail path. An exception ends the loop
     * and later pages are skipped.
     */
    private void savePages(int type) {
        try {
            for (Page page : mPageList) {
                if (page.getIsSelect()) {
                    if (Utility.canShareFileUri(mActivity, mActivity.getPackageName())) {
                        savePageToImage(page);
                    } else if ((mSelectMode == 202
                            || mSelectMode == 203)
                            && type == OUTPUT_TYPE_IMAGE) {
                        // The time is read again for each page, so copies made in different
                        // seconds get different stamps.
                        savePageToImage(page, mSavedFolderPath, System.currentTimeMillis());
                    } else {
                        savePageToImage(page);
                    }
                }
            }
        } catch (Exception e) {
            EzLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Collect page thumbnail path for export pdf, share email, share hand
     */
    private void savePageToImage(Page page) {
        // Adds the thumbnail's own path, not a copy. Deleting the files in mPathList later in
        // doFinalTask therefore removes the thumbnail file itself.
        mPathList.add(page.getThumbnailPath());
    }

    /**
     * Save page thumbnail to specific folder
     */
    private void savePageToImage(Page page, String filePath, long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // For example, page number 0 becomes "<folder>/<timestamp>_1.png".
        String pageName = filePath + String.format("/%s_%d.png", simpleDateFormat.format(new Date(time)),
                page.getPageNumber() + 1);
        try {
            FileUtil.copyFile(new File(page.getThumbnailPath()), new File(pageName));
        } catch (IOException e) {
            EzLog.e(TAG, "IOException(): copy file failed", e);
        }
        // The path is added even when the copy failed, so later steps may find no file there.
        mPathList.add(pageName);
    }

    /**
     * First stage of each queued upload. The reply is JSON with "download_url" and "upload_url",
     * and the file is then sent by FileUploadTask. A JSON error is only logged, so the chain stops
     * with the dialog still shown.
     */
    private OnUrlRequestListener mUploadUrlRequestListener = new OnUrlRequestListener() {
        @Override
        public void onSuccess(String filePath, String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String downloadUrl = jsonObject.getString("download_url");
                String uploadUrl = jsonObject.getString("upload_url");
                EzLog.d(TAG, "fileUpload::generateUrl, downloadUrl = " + downloadUrl
                        + ", uploadUrl = " + uploadUrl);
                new FileUploadTask(new WeakReference<>(mActivity), mUploadFileListener)
                        .execute(filePath, downloadUrl, uploadUrl);
            } catch (JSONException e) {
                EzLog.e(TAG, "fileUpload::generateUrl exception", e);
            }
        }

        @Override
        public void onFailure() {
            EzLog.d(TAG, "Failed to get uploadUrl!!!");
            Utility.showToast(mActivity, R.string.toast_qr_code_internet_error);
            WaitDialog.dismiss();
        }
    };

    /**
     * Second stage. Each success records its download URL and then starts the next queued file.
     * When the queue is empty, doFinalTask runs with mFileUrlList in the same order as mPathList.
     */
    private OnUploadFileListener mUploadFileListener = new OnUploadFileListener() {
        @Override
        public void onSuccess(String downloadUrl) {
            EzLog.d(TAG, "fileUpload: succeeded, downloadUrl = " + downloadUrl);
            mFileUrlList.add(downloadUrl);
            if (mUploadFileQueue.peek() == null) {
                // All files uploaded.
                EzLog.d(TAG, "All files uploaded. Do FinalWorker");
                doFinalTask();
            } else {
                // Upload the next file in the queue
                uploadFile(mUploadFileQueue.poll().getPath(), mUploadUrlRequestListener, mIsShortUrl);
            }
        }

        // A single failure ends the whole chain; the remaining queued files are not uploaded.
        @Override
        public void onFailure() {
            EzLog.d(TAG, "Failed to upload all files!!!");
            Utility.showToast(mActivity, R.string.toast_qr_code_internet_error);
            WaitDialog.dismiss();
        }
    };

    /**
     * Builds the upload queue from the paths and starts the first upload; later ones are chained
     * from mUploadFileListener. An empty list returns at once, without dismissing the wait dialog.
     */
    private void uploadFiles(ArrayList<String> filePathList) {
        if (filePathList.size() == 0) {
            return;
        }
        mUploadFileQueue.clear();
        for (String path : filePathList) {
            mUploadFileQueue.add(new File(path));
        }

        // For example, three pages give false and a single PDF gives true; the flag is fixed for
        // the whole batch.
        mIsShortUrl = mUploadFileQueue.size() == 1;
        mFileUrlList.clear();
        // The queue is non-empty here because the list had at least one path.
        if (mUploadFileQueue.peek() != null) {
            // Upload 1st item in the queue
            File file = mUploadFileQueue.poll();
            EzLog.d(TAG, "1st item's file path : " + file.getAbsolutePath());
            uploadFile(file.getPath(), mUploadUrlRequestListener, mIsShortUrl);
        } else {
            EzLog.d(TAG, "1st item in the mUploadFileQueue is null");
        }
    }

    /**
     * Uploads the generated HTML index through the same two-stage request and upload, always
     * asking for a short URL. Success shows one QR dialog for the index page's download URL.
     */
    private void uploadHtml(String filePath) {
        uploadFile(filePath, new OnUrlRequestListener() {
            @Override
            public void onSuccess(String filePath, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String downloadUrl = jsonObject.getString("download_url");
                    String uploadUrl = jsonObject.getString("upload_url");
                    EzLog.d(TAG, "uploadHtml::generateUrl, downloadUrl = " + downloadUrl
                            + ", uploadUrl = " + uploadUrl);

                    new FileUploadTask(new WeakReference<>(mActivity), new OnUploadFileListener() {
                        @Override
                        public void onSuccess(String downloadUrl) {
                            QRcode(downloadUrl); // create qrcode only for html.
                            WaitDialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            Utility.showToast(mActivity, R.string.toast_qr_code_internet_error);
                            WaitDialog.dismiss();
                        }
                    }).execute(filePath, downloadUrl, uploadUrl);
                } catch (JSONException e) {
                    EzLog.e(TAG, "uploadHtml::generateUrl exception", e);
                }
            }

            @Override
            public void onFailure() {
                Utility.showToast(mActivity, R.string.toast_qr_code_internet_error);
                WaitDialog.dismiss();
            }
        }, true);
    }

    /**
     * Requests upload and download URLs for the file, passing its MIME type; the listener carries
     * the flow on to the actual upload.
     */
    private void uploadFile(String filePath, OnUrlRequestListener listener, boolean isShortUrl) {
        String mimeType = FileUtil.getMimeType(filePath);
        EzLog.d(TAG, "uploadFile(): mimeType = " + mimeType);
        new FileUrlRequestTask(new WeakReference<Context>(mActivity), listener, isShortUrl)
                .execute(filePath, mimeType);
    }

    /**
     * Finishes a QR share. One file: the local file is deleted and one QR dialog is shown. Several
     * files with no target views: the local files are deleted, and the HTML index listing every
     * URL is uploaded. Several files with views: a code is drawn into each view.
     */
    private void doFinalTask() {
        if (mPathList.size() == 1) {
            deleteFileList(mPathList);
            // A lone picture is the page's thumbnail: it is made again, as below.
            ThumbnailUtil.getInstance().sendMessageForUpdateAllThumbnail();
            QRcode(mFileUrlList.get(0));
            WaitDialog.dismiss();
        } else {
            if (mViewList == null) {
                // The page images are removed once uploaded, and thumbnails are then rebuilt
                // because some of these paths may be the thumbnails themselves.
                deleteFileList(mPathList);
                ThumbnailUtil.getInstance().sendMessageForUpdateAllThumbnail();
                uploadHtml(htmlFile(mFileUrlList));
            } else {
                //page > 1
                for (int i = 0; i < mViewList.size(); i++) {
                    // Index i pairs a view with the URL of the i-th uploaded file, so both lists
                    // need at least as many entries as the views.
                    QRcode(mFileUrlList.get(i), mViewList.get(i));
                }
                mQrCodePage.setVisibility(View.VISIBLE);
                WaitDialog.dismiss();
            }
        }
    }

    /**
     * Each delete result is ignored; missing files are skipped quietly.
     */
    private void deleteFileList(ArrayList<String> pathList) {
        if (pathList == null) {
            return;
        }
        for (String path : pathList) {
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * Encodes the text as a 700 by 700 QR matrix with no encoding hints and shows it in a dialog.
     * An encoding failure is only logged.
     */
    private void QRcode(String data) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 700, 700, null);
            Bitmap bitmap = toBitmap(bitMatrix);
            showQRcode(bitmap);
        } catch (Exception e) {
            EzLog.e(TAG, "Exception", e);
        }
    }

    /**
     * The dialog window is resized to a square of the dialog_class_qrcode_size dimension once it
     * has been shown.
     */
    private void showQRcode(Bitmap bitmap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_qr_code, null);
        ((ImageView) view.findViewById(R.id.qr_code)).setImageBitmap(bitmap);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        int qrCodeSize = (int) mActivity.getResources().getDimension(R.dimen.dialog_class_qrcode_size);
        dialog.getWindow().setLayout(qrCodeSize, qrCodeSize);
    }

    /**
     * Same 700 by 700 encoding as QRcode(String), but the image goes straight into the given view.
     */
    private void QRcode(String data, ImageView imageView) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 700, 700, null);
            Bitmap bitmap = toBitmap(bitMatrix);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            EzLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Copies the matrix pixel by pixel: set cells are black and the rest white. A 700 by 700
     * matrix means 490,000 setPixel calls.
     */
    private Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int color;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(i, j)) color = Color.BLACK;
                else color = Color.WHITE;
                bitmap.setPixel(i, j, color);
            }
        }
        return bitmap;
    }

    /**
     * Writes each bitmap to the cache as "/0.png", "/1.png" and so on. Each bitmap is recycled
     * after its write, so the list's bitmaps cannot be drawn afterwards.
     */
    private class SharePostTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Bitmap bitmap = null;
            for (int i = 0; i < mBitmapList.size(); i++) {
                String fileName = "/" + i + ".png";
                String imagePathName = Utility.getCachePath(mActivity) + fileName;
                // The path is added before the write, so it stays listed even if the write fails.
                mPathList.add(imagePathName);
                EzLog.d(TAG, imagePathName);

                try (FileOutputStream fileOutputStream = new FileOutputStream(imagePathName)){
                    bitmap = mBitmapList.get(i);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (IOException e) {
                    EzLog.e(TAG, "Exception", e);
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Uploads every written PNG; doFinalTask then chooses between one dialog and the
            // per-view codes.
            uploadFiles(mPathList);
        }
    }

    /**
     * Builds an HTML page with a title, the current time and the page count, plus one responsive
     * img per download URL in list order. The page is written under the app files directory, and
     * the path is returned even if the write failed.
     */
    private String htmlFile(ArrayList<String> list) {
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String path = mActivity.getFilesDir().getPath() + "file.html";
        EzLog.d(TAG, "html path: " + path);

        String text = "<html>";
        text += "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>.responsive {" +
                "width: 100%;" +
                "height: auto;" +
                "}</style></head>";
        text += "<body><h1>" + "EZWrite Share via QR code" + " - " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").
                format(new Date()) + " (" + list.size() + " pages)</h1>";

        for (int i = 0; i < list.size(); i++) {
            String imagePathName = list.get(i);
            text += String.format("Page %d<br>", i + 1);
            // The image source is the remote download URL, so the page loads the uploaded images
            // rather than local files.
            text += String.format("<img src=\"%s\" alt=\"Nature\" class=\"responsive\"/><p>", imagePathName);
        }
        text += "</body></html>";

        try {
            // The writer is closed only after a successful write; an IOException is just logged.
            FileWriter file = new FileWriter(new File(path));
            BufferedWriter writer = new BufferedWriter(file);
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            EzLog.e(TAG, "IOException", e);
        }
        return path;
    }
}
