/*
 * Builds and shows the app's modal dialogs for choosing pages to save or share, confirming exit,
 * opening a new board, clearing all, reporting no internet and showing a class QR code. The
 * page-selection flows (save, QR code, email, print) all go through init(), which inflates the
 * views, fills the thumbnail grid, selects every page and shows the dialog. setButtonListener()
 * then binds the confirm action and keeps the confirm button disabled until thumbnail sync reports
 * zero pending. The confirm action reads the PDF/PNG radio choice and the mIsViaExit and
 * mIsOpenNewBoard flags to pick a StoreCenter call, then passes an event bundle to FA.logEvent.
 * Every dialog except the clear-all and no-internet ones is dismissed when the activity's
 * lifecycle reaches ON_STOP.
 */
package com.brarovex.ifp.ezwrite_cloud.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.service.AccountManager;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.cunoraz.gifview.library.GifView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDialog {
    private static final String TAG = "MainDialog";

    /**
     * Host activity for inflating layouts, building dialogs, posting work to the UI thread and
     * observing lifecycle; it is fixed for the life of this object.
     */
    private final FragmentActivity mActivity;
    /**
     * The page-selection dialog built by the latest init() call; the confirm and cancel click
     * handlers dismiss it.
     */
    private AlertDialog mDialog;
    private View mTitleView;
    private View mContentView;
    private TextView mTitle;
    private CheckBox mSelectAll;
    private CheckBox mUnSelectAll;
    private RadioButton mRadioPdf;
    private RadioButton mRadioPng;
    private TextView mSelectedPages;
    private TextView mSharedFolderMessage;
    private AppCompatButton mSelect;
    private AppCompatButton mCancel;
    private GridView mGridView;
    private GridAdapter mGridAdapter;
    /**
     * Source of thumbnail-change notifications; it stays null when the single-argument constructor
     * is used, so the grid then gets no automatic refresh.
     */
    private ThumbnailObserver mThumbnailObserver;
    /**
     * The grid-refresh listener registered with mThumbnailObserver. It is non-null only while a
     * selection dialog with an observer is open, and the dismiss listener unregisters and clears
     * it.
     */
    private ICallBack<Void> mListener = null;

    /**
     * Set only by saveViaExit() and never reset in this class, so later saves on the same instance
     * also take the exit variants of the StoreCenter calls.
     */
    private boolean mIsViaExit = false;
    /**
     * Set only by the createNewBoard() save button and never reset here; it makes the save
     * branches call the create-new-board variants.
     */
    private boolean mIsOpenNewBoard = false;
    /**
     * Becomes true once ThumbnailUtil reports zero thumbnails left. Until then both selection
     * handlers keep the confirm button disabled, whatever the selection count.
     */
    private boolean mIsSyncFinish = false;


    public MainDialog(FragmentActivity activity) {
        mActivity = activity;
    }

    public MainDialog(AppCompatActivity activity, ThumbnailObserver observer) {
        this(activity);
        mThumbnailObserver = observer;
    }

    /**
     * Order matters here. findView() must fill the view fields before initGridView(),
     * setDefaultValue() and setCheckBoxListener() touch them. setDefaultValue() runs before the
     * checkbox listener exists, so its setChecked(true) call does not trigger the listener; the
     * adapter is selected directly instead.
     */
    private void init(ArrayList<Page> pages) {
        findView();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCustomTitle(mTitleView);
        builder.setView(mContentView);

        initGridView(pages);
        setDefaultValue();
        setCheckBoxListener();

        mDialog = builder.create();

        // Unregistering on dismiss stops the observer from holding this dialog's refresh callback
        // after it closes. The null checks cover dialogs opened without an observer.
        mDialog.setOnDismissListener((dialogInterface) -> {
            if (mThumbnailObserver != null && mListener != null) {
                mThumbnailObserver.unregisterListener(mListener);
                mListener = null;
            }
        });
        mDialog.show();

        // Subscribed after show() so the dialog is dismissed if the activity stops while it is
        // open.
        subscribeLifecycleEvents(mDialog, mActivity.getLifecycle());

        // Refresh the thumbnails whenever the observer reports a change.
        if (mThumbnailObserver != null) {
            // Observer callbacks may arrive off the main thread, so the adapter refresh is posted
            // with runOnUiThread.
            mListener = unusedValue -> mActivity.runOnUiThread(() -> mGridAdapter.notifyDataSetChanged());
            mThumbnailObserver.registerListener(mListener);
        }
    }

    /**
     * In dual mode no selection dialog appears: message 2062 with true goes to the main handler
     * instead. Otherwise the confirm action saves either to Utility.getTempPath() when
     * Config.AMS_FILE_BROWSER is set, or to the current account's path.
     */
    public void save(ArrayList<Page> pages) {
        if (DuoModeService.isInDualMode()) {
            Boolean isExit = true;
            Utility.sendMessage(MainScreenActivity.mHandler, 2062, isExit);
        } else {
            init(pages);
            setText(R.string.dialog_title_select_save, R.string.dialog_btn_confirm);
            setButtonListener(unusedValue -> {
                if (Config.AMS_FILE_BROWSER) {
                    savePageForAms(pages, Utility.getTempPath());
                } else {
                    chooseStorage(pages, AccountManager.getInstance().getCurrentAccountPath());
                }
            });
        }
    }

    /**
     * The flag has to be set before save() runs so the confirm callback picks the exit variants of
     * savePageForAms() and savePageAsPng()/savePageAsPdf().
     */
    public void saveViaExit(ArrayList<Page> pages) {
        mIsViaExit = true;
        save(pages);
    }

    public void saveViaQrCode(ArrayList<Page> pages) {
        init(pages);
        setText(R.string.dialog_title_select_share, R.string.dialog_btn_share);
        setButtonListener(unusedValue -> generateQrCode(pages));
    }

    public void saveViaEmail(ArrayList<Page> pages) {
        init(pages);
        setText(R.string.dialog_title_select_share, R.string.dialog_btn_share);
        // When Utility.canShareFileUri reports false for this package, the dialog warns that
        // shared files will be written to the Downloads folder, shown as a user-friendly path
        // using the internal-storage label.
        boolean needShowWarning = !Utility.canShareFileUri(mActivity, mActivity.getPackageName());
        if (needShowWarning) {
            String downloadPath = FileUtil.getExternalStorageDirectoryAbsolutePathByType(Environment.DIRECTORY_DOWNLOADS);
            downloadPath = FileUtil.convertAbsolutePathToUserFriendly(downloadPath, mActivity.getString(R.string.dialog_item_internal));
            String message = mActivity.getString(R.string.dialog_msg_shared_file_will_be_saved_to, downloadPath);
            mSharedFolderMessage.setText(message);
            mSharedFolderMessage.setVisibility(View.VISIBLE);
        }
        // The email send happens only when the user presses the confirm button; cancel only
        // dismisses the dialog.
        setButtonListener(unusedValue -> sendEmail(pages));
    }

    public void saveViaPrint(ArrayList<Page> pages) {
        init(pages);
        setText(R.string.dialog_title_select_share, R.string.dialog_btn_share);
        // Same Downloads-folder warning as the email flow, shown under the same condition.
        boolean needShowWarning = !Utility.canShareFileUri(mActivity, mActivity.getPackageName());
        if (needShowWarning) {
            String downloadPath = FileUtil.getExternalStorageDirectoryAbsolutePathByType(Environment.DIRECTORY_DOWNLOADS);
            downloadPath = FileUtil.convertAbsolutePathToUserFriendly(downloadPath, mActivity.getString(R.string.dialog_item_internal));
            String message = mActivity.getString(R.string.dialog_msg_shared_file_will_be_saved_to, downloadPath);
            mSharedFolderMessage.setText(message);
            mSharedFolderMessage.setVisibility(View.VISIBLE);
        }
        setButtonListener(unusedValue -> sendPrint(pages));
    }

    /**
     * Both layouts are inflated with a null parent because AlertDialog.Builder attaches them as
     * the custom title and the content view.
     */
    private void findView() {
        mTitleView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
        mTitle = mTitleView.findViewById(R.id.dialog_title);
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select, null);
        mSelectAll = mContentView.findViewById(R.id.select_all);
        mUnSelectAll = mContentView.findViewById(R.id.un_select_all);
        mRadioPdf = mContentView.findViewById(R.id.radio_pdf);
        mRadioPng = mContentView.findViewById(R.id.radio_png);
        mSelectedPages = mContentView.findViewById(R.id.selected_pages);
        mGridView = mContentView.findViewById(R.id.grid);
        mSharedFolderMessage = mContentView.findViewById(R.id.shared_folder_message);
        mSelect = mContentView.findViewById(R.id.select);
        mCancel = mContentView.findViewById(R.id.cancel);
    }

    private void setText(int titleId, int selectButtonId) {
        mTitle.setText(titleId);
        mSelect.setText(selectButtonId);
    }

    /**
     * A fresh adapter is built for each init(), so selection state is never carried over from an
     * earlier dialog.
     */
    private void initGridView(ArrayList<Page> pages) {
        mGridAdapter = new GridAdapter(mActivity, pages);
        mGridView.setAdapter(mGridAdapter);

        // Tapping a cell toggles its selection and swaps its check icon in place, without a full
        // adapter refresh. The two checkboxes are then matched to the new count. For example, with
        // 3 pages all selected, one tap gives a count of 2, so both boxes are unchecked. Checking
        // one box from here fires the checkbox listener, which re-applies the same all or none
        // selection. Unchecking a box makes the listener return early.
        mGridView.setOnItemClickListener((adapterView, view, position, id) -> {
            EzLog.d(TAG, "position: " + position);

            ImageView select = view.findViewById(R.id.select);
            if (mGridAdapter.isSelect(position)) {
                mGridAdapter.setIsSelect(position, false);
                select.setBackgroundResource(R.drawable.ic_uncheck_circle);
            } else {
                mGridAdapter.setIsSelect(position, true);
                select.setBackgroundResource(R.drawable.ic_check_circle);
            }

            int count = mGridAdapter.getSelected();
            mSelectedPages.setText(String.valueOf(count));
            if (count == mGridAdapter.getCount()) {
                mSelectAll.setChecked(true);
                mUnSelectAll.setChecked(false);
            } else if (count == 0) {
                mSelectAll.setChecked(false);
                mUnSelectAll.setChecked(true);
            } else {
                mSelectAll.setChecked(false);
                mUnSelectAll.setChecked(false);
            }
            // The confirm button is enabled only when sync has finished and at least one page is
            // selected.
            setButtonClickable(!mIsSyncFinish || count == 0 ? false : true);
        });
    }

    private void setDefaultValue() {
        mSelectAll.setChecked(true);
        mGridAdapter.selectAll(true);
        mSelectedPages.setText(String.valueOf(mGridAdapter.getSelected()));
        mRadioPdf.setChecked(true);
    }

    private void setCheckBoxListener() {
        // Only a box becoming checked acts. Checking one box unchecks the other, and that uncheck
        // re-enters this listener with isChecked false and returns at once. Unchecking a box by
        // hand therefore leaves the selection as it is.
        CompoundButton.OnCheckedChangeListener listener = (compoundButton, isChecked) -> {
            if (!isChecked) {
                return;
            }

            boolean isSelectAll = false;
            int id = compoundButton.getId();
            if (id == R.id.select_all) {
                isSelectAll = true;
                mUnSelectAll.setChecked(false);
            } else if (id == R.id.un_select_all) {
                isSelectAll = false;
                mSelectAll.setChecked(false);
            }

            // Unlike the grid tap, this changes every cell, so notifyDataSetChanged() is needed to
            // redraw all check icons.
            mGridAdapter.selectAll(isSelectAll);
            mGridAdapter.notifyDataSetChanged();

            int selectedPages = mGridAdapter.getSelected();
            mSelectedPages.setText(String.valueOf(selectedPages));

            setButtonClickable(!mIsSyncFinish || selectedPages == 0 ? false : true);
        };

        mSelectAll.setOnCheckedChangeListener(listener);
        mUnSelectAll.setOnCheckedChangeListener(listener);
    }

    private void setButtonClickable(boolean isClickable) {
        Utility.setButtonClickableState(mSelect, isClickable);
    }

    /**
     * Confirm and cancel share one click handler. Only the confirm button (R.id.select) runs the
     * callback, and either button dismisses the dialog afterwards.
     */
    private void setButtonListener(ICallBack<Void> callBack) {
        View.OnClickListener listener = (view) -> {
            if (view.getId() == R.id.select) {
                callBack.doCallBack(null);
            }
            mDialog.dismiss();
        };
        mSelect.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);

        ThumbnailUtil util = ThumbnailUtil.getInstance();
        // The sync listener ignores every report except a remaining count of 0. At zero it marks
        // sync finished, re-evaluates the button on the UI thread and unregisters itself, so it
        // acts at most once.
        ICallBack<Integer> listener2 = new ICallBack<Integer>() {
            @Override
            public void doCallBack(Integer completeThumbnailCount) {
                if (completeThumbnailCount != 0) {
                    return;
                }

                mIsSyncFinish = true;
                mActivity.runOnUiThread(() -> setButtonClickable(mIsSyncFinish && mGridAdapter.getSelected() != 0));
                util.unregisterSyncListener(this);
            }
        };
        // The button is disabled before the sync listener is registered, so it stays disabled
        // until the zero-count report arrives.
        setButtonClickable(false);
        util.registerSyncListener(listener2);
    }

    private void chooseStorage(ArrayList<Page> pages, String currentAccountPath) {
        savePage(pages, currentAccountPath);
    }

    /**
     * PNG saves pass only the selected pages to StoreCenter, while PDF saves pass the full list.
     * The logged size is always the selected count. The exit flag is forwarded as an argument, but
     * the new-board variants take no exit flag.
     */
    private void savePageForAms(ArrayList<Page> pages, String storePath) {
        Bundle bundle = new Bundle();
        String type;

        if (mRadioPng.isChecked()) {
            if (mIsOpenNewBoard) {
                new StoreCenter(mActivity, Utility.getSelectedPages(pages), storePath).savePngAndCreateNewBoard();
            } else {
                new StoreCenter(mActivity, Utility.getSelectedPages(pages), storePath).savePng(mIsViaExit);
            }
            type = "image";
        } else {
            if (mIsOpenNewBoard) {
                new StoreCenter(mActivity, pages, storePath).savePdfAndCreateNewBoard();
            } else {
                new StoreCenter(mActivity, pages, storePath).savePdf(mIsViaExit);
            }
            type = "pdf";
        }

        bundle.putString("type", type);
        bundle.putInt("size", Utility.getSelectedPages(pages).size());
        FA.logEvent("save", bundle);
    }

    /**
     * Same branching as savePageForAms() but for account storage. The bundle also records
     * "storage" as "internal".
     */
    private void savePage(ArrayList<Page> pages, String filePath) {
        Bundle bundle = new Bundle();
        String type;

        if (mRadioPng.isChecked()) {
            savePageAsPng(pages, filePath);
            type = "image";
        } else {
            savePageAsPdf(pages, filePath);
            type = "pdf";
        }

        bundle.putString("storage", "internal");
        bundle.putString("type", type);
        bundle.putInt("size", Utility.getSelectedPages(pages).size());
        FA.logEvent("save", bundle);
    }

    /**
     * The exit variant takes priority over the new-board variant when both flags are set, because
     * mIsViaExit is checked first.
     */
    private void savePageAsPng(ArrayList<Page> pages, String filePath) {
        if (mIsViaExit) {
            new StoreCenter(mActivity, Utility.getSelectedPages(pages), filePath).saveViaClose();
        } else if (mIsOpenNewBoard) {
            new StoreCenter(mActivity, Utility.getSelectedPages(pages), filePath).saveAndCreateNewBoard();
        } else {
            new StoreCenter(mActivity, Utility.getSelectedPages(pages), filePath).saveViaMain();
        }
    }

    /**
     * Like the PNG path, mIsViaExit is checked before mIsOpenNewBoard, but here the full page list
     * goes to StoreCenter and the exit case is passed to savePdf as true.
     */
    private void savePageAsPdf(ArrayList<Page> pages, String filePath) {
        if (mIsViaExit) {
            new StoreCenter(mActivity, pages, filePath).savePdf(true);
        } else if (mIsOpenNewBoard) {
            new StoreCenter(mActivity, pages, filePath).savePdfAndCreateNewBoard();
        } else {
            new StoreCenter(mActivity, pages, filePath).savePdf(false);
        }
    }

    /**
     * All three share methods hand the full page list to the two-argument StoreCenter constructor
     * with a code of 201, 202 or 203. Each logs "share" with its action name and pages.size(),
     * which counts every page, not just the selected ones.
     */
    private void generateQrCode(ArrayList<Page> pages) {
        Bundle bundle = new Bundle();
        String type;

        if (mRadioPng.isChecked()) {
            new StoreCenter(mActivity, pages).share(201);
            type = "image";
        } else {
            new StoreCenter(mActivity, pages).sharePdf(201);
            type = "pdf";
        }

        bundle.putString("action", "qr_code");
        bundle.putString("type", type);
        bundle.putInt("size", pages.size());
        FA.logEvent("share", bundle);
    }

    /**
     * Same pattern as generateQrCode(), with code 202 and action "email".
     */
    private void sendEmail(ArrayList<Page> pages) {
        String type;
        if (mRadioPng.isChecked()) {
            new StoreCenter(mActivity, pages).share(202);
            type = "image";
        } else {
            new StoreCenter(mActivity, pages).sharePdf(202);
            type = "pdf";
        }

        Bundle bundle = new Bundle();
        bundle.putString("action", "email");
        bundle.putString("type", type);
        bundle.putInt("size", pages.size());
        FA.logEvent("share", bundle);
    }

    /**
     * Same pattern as generateQrCode(), with code 203 and action "print".
     */
    private void sendPrint(ArrayList<Page> pages) {
        String type;
        if (mRadioPng.isChecked()) {
            new StoreCenter(mActivity, pages).share(203);
            type = "image";
        } else {
            new StoreCenter(mActivity, pages).sharePdf(203);
            type = "pdf";
        }

        Bundle bundle = new Bundle();
        bundle.putString("action", "print");
        bundle.putString("type", type);
        bundle.putInt("size", pages.size());
        FA.logEvent("share", bundle);
    }

    /**
     * The three-button exit confirmation. The title depends on whether dual mode is active. "Save"
     * goes through saveViaExit(), so dual mode there also ends in message 2062. "Cancel" only
     * logs, since AlertDialog closes itself on any button.
     */
    public void exit(ArrayList<Page> pages) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(DuoModeService.isInDualMode() ? R.string.dialog_title_stopduomode : R.string.dialog_title_close);
        builder.setCustomTitle(view);

        builder.setPositiveButton(R.string.dialog_btn_save, (dialogInterface, i) -> {
            saveViaExit(pages);

            Bundle bundle = new Bundle();
            bundle.putString("action", "save");
            FA.logEvent("exit", bundle);
        });

        builder.setNeutralButton(R.string.dialog_btn_dont_save, (dialogInterface, i) -> {

            // In dual mode, message 2062 is sent with false (the save path sends true), and the
            // early return skips the "don't_save" event. Outside dual mode the activity is
            // finished and the event is logged.
            if (DuoModeService.isInDualMode()) {
                Boolean isExit = false;
                Utility.sendMessage(MainScreenActivity.mHandler, 2062, isExit);
                return;
            } else {
                mActivity.finish();
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", "don't_save");
            FA.logEvent("exit", bundle);
        });

        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialogInterface, i) -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "cancel");
            FA.logEvent("exit", bundle);
        });

        AlertDialog dialog = builder.show();

        subscribeLifecycleEvents(dialog, mActivity.getLifecycle());
    }

    /**
     * Same layout as exit(). Saving sets mIsOpenNewBoard before save() so the confirm action picks
     * the create-new-board branches. "Don't save" sends message 113 to the main handler and logs
     * under the "exit" event name.
     */
    public void createNewBoard(ArrayList<Page> pages) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_title_close);
        builder.setCustomTitle(view);

        builder.setPositiveButton(R.string.dialog_btn_save, (dialogInterface, i) -> {
            mIsOpenNewBoard = true;
            save(pages);
        });

        builder.setNeutralButton(R.string.dialog_btn_dont_save, (dialogInterface, i) -> {
            Utility.sendMessage(MainScreenActivity.mHandler, 113);

            Bundle bundle = new Bundle();
            bundle.putString("action", "don't_save");
            FA.logEvent("exit", bundle);
        });

        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialogInterface, i) -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "cancel");
            FA.logEvent("exit", bundle);
        });

        AlertDialog dialog = builder.show();

        subscribeLifecycleEvents(dialog, mActivity.getLifecycle());
    }

    /**
     * A new observer is added on each call and never removed here. Each one only dismisses its own
     * dialog when the activity reaches ON_STOP.
     */
    private void subscribeLifecycleEvents(AlertDialog dialog, Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (iLifecycleOwner, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog is given an overlay window type so it can appear on top of other apps. API 26 and
     * above need TYPE_APPLICATION_OVERLAY, while older releases use TYPE_SYSTEM_ALERT. Android
     * requires the overlay permission for either. The positive action is entirely the caller's
     * onOkClick; only cancel is logged here.
     */
    public void floatingToolClearAll(DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_title, null);
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_title_clear_all);
        builder.setCustomTitle(view);

        builder.setPositiveButton(R.string.dialog_btn_clear, onOkClick);

        builder.setNegativeButton(R.string.dialog_btn_cancel, (dialogInterface, i) -> {
            Bundle bundle = new Bundle();
            bundle.putString("clear_all", "cancel");
            FA.logEvent("floating", bundle);
        });

        AlertDialog dialog = builder.create();
        // The window type must be set after create() and before show(), while the window exists
        // but is not yet attached.
        int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        dialog.getWindow().setType(overlayType);

        dialog.show();
    }

    public void checkInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_check_internet, null);
        GifView iv_imageView = (GifView) view.findViewById(R.id.check_internet_image);
        View imageview_selected = view.findViewById(R.id.check_internet_btn);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The fixed size is applied after show(), because the dialog window's layout is set up
        // when it is shown and an earlier size would be replaced.
        dialog.getWindow().setLayout(mActivity.getResources().getDimensionPixelSize(R.dimen.check_internet_dialog_width), mActivity.getResources().getDimensionPixelSize(R.dimen.check_internet_dialog_height));
        iv_imageView.setGifResource(R.drawable.net);
        imageview_selected.setOnClickListener((v) -> {
            dialog.dismiss();
        });
    }

    /**
     * Message 3002 is sent before the dialog is built, and the dismiss listener later sends 3001
     * with the room id. Each opening of this dialog therefore sends one 3002 and, on dismissal,
     * one 3001.
     */
    public void showClassQrCode() {
        Utility.sendMessage(MainScreenActivity.mHandler, 3002);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_class_qr_code, null);

        ImageView classQrCode = view.findViewById(R.id.class_qr_code);
        TextView classUrl = view.findViewById(R.id.class_url);
        TextView classId = view.findViewById(R.id.class_id);
        Button copyLink = view.findViewById(R.id.copy_link);

        String url = Utility.getServerUrlByServerType("web_server_url");
        // The shared link is the web server URL followed by "#/" and the room id; for example a
        // URL of "U" and room "42" give "U#/42". The copy button copies this full link, while the
        // dialog text shows only the URL and the room id separately.
        String content = url + "#/" + DrawEventClient.getInstance().getRoomId();

        MultiFormatWriter writer = new MultiFormatWriter();
        copyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService can return null, in which case the failure toast is shown and
                // nothing is copied.
                if (clipboard == null) {
                    Utility.showToast(mActivity, R.string.dialog_item_qr_code_copy_prompt_failed);
                    return;
                }
                ClipData clip = ClipData.newPlainText("Label", content);
                clipboard.setPrimaryClip(clip);
                Utility.showToast(mActivity, R.string.dialog_item_qr_code_copy_prompt_success);
            }
        });

        String roomId = DrawEventClient.getInstance().getRoomId();
        try {
            // The dimension is truncated to an int and used for both sides, so the QR bitmap is
            // square.
            int qrCodeSize = (int) mActivity.getResources().getDimension(R.dimen.dialog_class_qrcode_size_collaborate);
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            classQrCode.setImageBitmap(bitmap);
            classUrl.setText(url);
            classId.setText(roomId);
        } catch (WriterException e) {
            EzLog.e(TAG, "show class qr code error", e);
        }
        builder.setView(view);

        AlertDialog qrDialog = builder.create();
        qrDialog.show();
        qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JSONObject data = new JSONObject();

                // JSONObject.put declares JSONException, which is why this try is needed; on
                // failure message 3001 is not sent.
                try {
                    data.put("roomId", roomId);
                    Utility.sendMessage(MainScreenActivity.mHandler, 3001, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        int height = (int) mActivity.getResources().getDimension(R.dimen.dialog_class_qrcode_height);
        int width = (int) mActivity.getResources().getDimension(R.dimen.dialog_class_qrcode_width);

        // As in checkInternet(), the custom size is applied only after show().
        qrDialog.getWindow().setLayout(width, height);

        subscribeLifecycleEvents(qrDialog, mActivity.getLifecycle());
    }
}
