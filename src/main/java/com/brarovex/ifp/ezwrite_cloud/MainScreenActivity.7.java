package com.brarovex.ifp.ezwrite_cloud;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.ImageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.StickyDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferConstant;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.page.PageAction;
import com.brarovex.ifp.ezwrite_cloud.panel.ClearPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.CollaboratePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ImportPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.MovePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PagePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PenPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PermissionPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SelectPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.SharePanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ToolbarPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.ToolsPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.WallcolorPanel;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.ui.DebouncingOnClickListener;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;
import com.brarovex.ifp.ezwrite_cloud.view.PhotoView;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenActivity extends AppCompatActivity implements ContentCenter.Listener {
    private static final String TAG;

    public boolean mIsInviteMode = false;
    private int mMaxPage = 15;

    private static boolean sIsViaClose = false;

    private static MainStateHolder sMainStateHolder;
    private static FrameLayout sMainScreen;

    private DebouncingOnClickListener mDebouncingOnClickListener;

    private View mNewBoard;
    private View mExitButton;
    private View mSaveButton;
    private View mShareButton;
    private AppCompatImageButton mPermissionButton;
    private AppCompatImageButton mRecordingButton;
    private AppCompatImageButton mCollaborateButton;
    private AppCompatImageButton mDuoModeButton;
    private View mWallColorButton;

    private TextView mToolbarText;
    private ImageButton mMoveButton;
    private View mSelectButton;
    private View mPenButton;
    private View mClearButton;
    private View mToolsButton;
    private View mImportButton;
    private View mPreviewButton;

    private View mUndoButton;
    private View mRedoButton;

    private View mPreButton;
    private View mNextButton;

    private SharePanel mSharePanel;
    private CollaboratePanel mCollaboratePanel;
    private WallcolorPanel mWallcolorPanel;
    private SelectPanel mSelectPanel;
    private PenPanel mPenPanel;
    private ClearPanel mClearPanel;
    private MovePanel mMovePanel;
    private ToolsPanel mToolsPanel;
    private ImportPanel mImportPanel;
    private DiagramWidget mDiagramWidget;
    private PagePanel mPagePanel;
    private PermissionPanel mPermissionPanel;

    private SpeedDelegate mSpeedDelegate;

    private ToolbarPanel[] mPanelArray;

    private View[] mDrawingToolButtonArray;
    private View[] mDuoModeToolBarViewArray;
    private PhotoView mSelectView;
    private DrawView mDrawView;

    private ThumbnailObserver mThumbnailObserver;

    private View mSettingLayout;
    private View mSettingButton;
    private View mHelpButton;

    private SyncData mSyncData;

    private void initMainScreen() {
        mToolbarText = (TextView) findViewById(R.id.toolbar_text);
        mDuoModeButton = (AppCompatImageButton) findViewById(R.id.toolbar_duo_mode);
        mCollaborateButton = (AppCompatImageButton) findViewById(R.id.toolbar_invite);
        mPermissionButton = (AppCompatImageButton) findViewById(R.id.toolbar_permission);
        // The permission button starts non-clickable. isCloudWhiteboard() reads this clickable
        // state, so it reports false until something enables the button.
        Utility.setButtonClickableState(mPermissionButton, false);
        mRecordingButton = (AppCompatImageButton) findViewById(R.id.toolbar_record);
        mMoveButton = (ImageButton) findViewById(R.id.toolbar_move);
        // The move button is only shown on an extended (scaled) screen
        mMoveButton.setVisibility(ScreenUtil.get().scale() == 1 ? View.INVISIBLE : View.VISIBLE);
        mSelectButton = (View) findViewById(R.id.toolbar_select);
        mPenButton = (View) findViewById(R.id.toolbar_pen);
        mClearButton = (View) findViewById(R.id.toolbar_clear);
        mToolsButton = (View) findViewById(R.id.toolbar_tools);
        mImportButton = findViewById(R.id.toolbar_import);
        // The order here defines how the drawing tool buttons are indexed wherever this array is
        // used.
        mDrawingToolButtonArray = new View[] {
                mSelectButton,
                mPenButton,
                mClearButton,
                mToolsButton,
                mImportButton};

        mPreviewButton = (View) findViewById(R.id.toolbar_preview);

        mUndoButton = (View) findViewById(R.id.toolbar_undo);
        mRedoButton = (View) findViewById(R.id.toolbar_redo);
        mSettingLayout = findViewById(R.id.toolbar_setting);
        mSettingButton = findViewById(R.id.toolbar_setting_button);
        mHelpButton = findViewById(R.id.toolbar_help_button);
        View toolsMoreOptions = findViewById(R.id.tools_post);
        View toolsMoreWebCapture = findViewById(R.id.import_document);

        mWallColorButton = findViewById(R.id.toolbar_wallcolor);

        // Two groups of views handed to PermissionPanel. The first row is a superset of the
        // second, and the order and contents are read by that panel, so keep them in step.
        View[][] buttonArray = new View[][]{
                {mUndoButton,
                        mRedoButton,
                        mSettingLayout,
                        toolsMoreOptions,
                        toolsMoreWebCapture,
                        mCollaborateButton,
                        mRecordingButton,
                        mPermissionButton,
                        mWallColorButton},
                {mUndoButton,
                        mRedoButton,
                        mSettingLayout,
                        toolsMoreOptions},
        };

        mCollaboratePanel = new CollaboratePanel(this);
        mSharePanel = new SharePanel(this, mThumbnailObserver);
        mPermissionPanel = new PermissionPanel(this,mPermissionButton, buttonArray);
        mWallcolorPanel = new WallcolorPanel(this);
        mSelectPanel = new SelectPanel(this);
        mPenPanel = new PenPanel(this);
        mClearPanel = new ClearPanel(this);
        mToolsPanel = new ToolsPanel(this);
        mImportPanel = new ImportPanel(this);
        mPagePanel = new PagePanel(this, (ThumbnailObserver) mThumbnailObserver);
        mMovePanel = new MovePanel(this);

        mPanelArray = new ToolbarPanel[]{
                mSharePanel,
                mPermissionPanel,
                mCollaboratePanel,
                mWallcolorPanel,
                mSelectPanel,
                mPenPanel,
                mClearPanel,
                mToolsPanel,
                mImportPanel,
                mPagePanel,
                mMovePanel};


        mDiagramWidget = new DiagramWidget(this);
        mPreButton = findViewById(R.id.toolbar_prepage);
        mNextButton = findViewById(R.id.toolbar_nextpage);

        // The callback switches invite mode only for the two known keys and leaves it unchanged
        // for any other value. It then always re-checks whether whiteboard data must be saved.
        mCollaboratePanel.setOnDialogInteractionCallback(modeType->{
            EzLog.d(TAG, " modeType : " + modeType);
            switch (modeType){
                case "benq_collaborate_panel_join":
                    mIsInviteMode=false;
                    break;
                case "benq_collaborate_btn_invite":
                    mIsInviteMode=true;
                    break;
                default:
                    break;
            }
            checkShouldSaveWhiteboardData();
        });

        mNewBoard = findViewById(R.id.toolbar_new_board);
        mExitButton = findViewById(R.id.toolbar_exit);
        mSaveButton = findViewById(R.id.toolbar_save);
        mShareButton = findViewById(R.id.toolbar_share);

        // Views grouped for Duo Mode toolbar handling. The undo, redo and permission buttons also
        // appear in the permission groups above.
        mDuoModeToolBarViewArray = new View[] {
                mDuoModeButton,
                mSaveButton,
                mShareButton,
                mPermissionButton,
                mCollaborateButton,
                mUndoButton,
                mRedoButton
        };
    }

    private void registerButtonOnClickListener() {
        mNewBoard.setOnClickListener(mDebouncingOnClickListener);
        mExitButton.setOnClickListener(mDebouncingOnClickListener);
        mSaveButton.setOnClickListener(mDebouncingOnClickListener);
        mShareButton.setOnClickListener(mDebouncingOnClickListener);
        mRecordingButton.setOnClickListener(mDebouncingOnClickListener);
        mCollaborateButton.setOnClickListener(mDebouncingOnClickListener);
        mPermissionButton.setOnClickListener(mDebouncingOnClickListener);
        mDuoModeButton.setOnClickListener(mDebouncingOnClickListener);
        mWallColorButton.setOnClickListener(mDebouncingOnClickListener);
        mPreviewButton.setOnClickListener(mDebouncingOnClickListener);
        mPreButton.setOnClickListener(mDebouncingOnClickListener);
        mNextButton.setOnClickListener(mDebouncingOnClickListener);
        mSettingButton.setOnClickListener(mDebouncingOnClickListener);
        mHelpButton.setOnClickListener(mDebouncingOnClickListener);
        mMoveButton.setOnClickListener(mDebouncingOnClickListener);
        mSelectButton.setOnClickListener(mDebouncingOnClickListener);
        mPenButton.setOnClickListener(mDebouncingOnClickListener);
        mClearButton.setOnClickListener(mDebouncingOnClickListener);
        mToolsButton.setOnClickListener(mDebouncingOnClickListener);
        mImportButton.setOnClickListener(mDebouncingOnClickListener);
    }

    /**
     * Closes every panel whose class differs from the one passed in. Panels are compared by exact
     * class, not instanceof, so ex must be non-null.
     */
    private void closeAll(ToolbarPanel ex) {
        for (ToolbarPanel panel : mPanelArray) {
            if (!panel.getClass().equals(ex.getClass())) {
                panel.closeAll();
            }
        }
    }

    private void closeAllToolbarPanel(){
        for(ToolbarPanel panel:mPanelArray){
            panel.closeAll();
        }
    }

    public boolean isPanelVisible() {
        for (ToolbarPanel p : mPanelArray) {
            if (p.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pen and clear panels always have their popups closed, even when one of them is ex. Select
     * and move panels are never touched here, so the current drawing tool stays selected. Every
     * other listed panel is fully closed unless it is the one being opened.
     */
    private void closePanel(ToolbarPanel ex) {
        mPenPanel.closePanel();
        mClearPanel.closePanel();
        if (!(ex instanceof PermissionPanel)) {
            mPermissionPanel.closeAll();
        }
        if (!(ex instanceof CollaboratePanel)) {
            mCollaboratePanel.closeAll();
        }
        if (!(ex instanceof WallcolorPanel)) {
            mWallcolorPanel.closeAll();
        }
        if (!(ex instanceof ToolsPanel)) {
            mToolsPanel.closeAll();
        }
        if (!(ex instanceof ImportPanel)) {
            mImportPanel.closeAll();
        }
        if (!(ex instanceof PagePanel)) {
            mPagePanel.closeAll();
        }
        if (!(ex instanceof SharePanel)) {
            mSharePanel.closeAll();
        }
    }

    private void clickPanel(ToolbarPanel panel) {
        // && binds tighter than ||, so the permission check applies only to the import and
        // wallcolor panels. Every other panel opens without checking storage and audio permission.
        if (!(panel instanceof ImportPanel) && !(panel instanceof WallcolorPanel) || Utility.hasStorageAndAudioPermission(MainScreenActivity.this)) {

            // Drawing-mode panels switch the active tool, so all other panels (including other
            // tools) are closed. Non-tool panels use closePanel, which keeps the current tool
            // active.
            if (panel instanceof MovePanel ||
                    panel instanceof SelectPanel ||
                    panel instanceof PenPanel ||
                    panel instanceof ClearPanel) {
                closeAll(panel);
            } else {
                closePanel(panel);
            }
            panel.onClick();
        } else {
            // The request code 1100 must match the one handled in the permission result callback.
            // The panel is not opened on this click, so the user has to click again after
            // granting.
            Utility.requestStorageAndAudioPermission(MainScreenActivity.this, 1100);
        }
    }

    public static FrameLayout getMainScreen() {
        return sMainScreen;
    }

    public void remove(View view) {
        sMainScreen.removeView(view);
    }

    @Override
    public void FrameBringToFront() {
        mSelectView.bringToFront();
    }

    public boolean isFrameVisible() {
        return mSelectView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setFrameVisibility(int visible) {
        mSelectView.setVisibility(visible);
    }

    @Override
    public void setFrameLayoutParams(int x, int y, int w, int h) {
        w = PhotoView.checkPhotoLength(this, w);
        h = PhotoView.checkPhotoLength(this, h);
        mSelectView.setFrameLayoutParams(x, y, w, h);
    }

    private static boolean sInForeground = false;

    public static boolean inForeground() {
        return sInForeground;
    }

    /**
     * pageNow is zero-based and pageCount is a total. For example, (0, 3) shows "1 / 3".
     */
    public void setToolbarText(int pageNow, int pageCount) {
        int nowPage = pageNow + 1;
        String pageInfo = nowPage + " / " + pageCount;
        mToolbarText.setText(pageInfo);
    }

    public static void clearRestore() {
        sMainStateHolder.clearRestore();
        sMainStateHolder.getCurrentPage().clearRestoreAction();
    }

    /**
     * Page undo and redo stacks are cleared before the holder itself is cleared, while the current
     * page is still reachable. The select frame is hidden and the brush handler is notified last.
     */
    public void clearAll() {
        sMainStateHolder.getCurrentPage().clearAction();
        sMainStateHolder.getCurrentPage().clearRestoreAction();
        sMainStateHolder.clearAll();
        setFrameVisibility(View.INVISIBLE);
        Utility.sendMessage(BrushState.sHandler, 902);
    }

    public boolean isClean() {
        return sMainStateHolder.isClean();
    }

    public void setMode(int mode) {
        sMainStateHolder.setMode(mode);
        syncToolbarStateInBroadcastMode();
    }

    public int getMode() {
        return sMainStateHolder.getMode();
    }

    /**
     * A toolbar event is sent only when co-creation is off and this device is the host. A mode
     * with no mapped string is not sent.
     */
    public void syncToolbarStateInBroadcastMode() {
        if(!Config.DRAWING_CO_CREATION && DrawEventClient.getInstance().isHostMode()){
            String state = mapStateModeString(getMode());
            if(state!=null) {
                DrawEventClient.getInstance().sendToolbarEvent(state);
            }
        }
    }

    public void setPageObjectLockState(boolean lock, String editPermission) {
        sMainStateHolder.getCurrentPage().setDrawItemViewLockState(lock, editPermission);
    }

    /**
     * The select frame is hidden and the drawing-object message is sent before the page items
     * change state.
     */
    public void setPageObjectSelect(boolean on, boolean registerClipboardHelper, boolean togglePauseSelectFrame) {
        setFrameVisibility(View.INVISIBLE);
        DataSender.getInstance().sendDrawingObject(2090);
        sMainStateHolder.getCurrentPage().setDrawItemViewState(on, registerClipboardHelper, togglePauseSelectFrame);
    }

    public void bringPageObjectToFront(String uuid) {
        sMainStateHolder.getCurrentPage().bringObjectToFront(uuid);
    }

    /**
     * pageNumber indexes the page list directly. A value outside 0..size-1 throws from
     * ArrayList.get.
     */
    public static void addActionInPage(PageAction action, int pageNumber) {
        sMainStateHolder.getPageList().get(pageNumber).pushAction(action);
    }

    public static void addActionInPage(PageAction action) {
        addActionInPage(action, getCurrentPage().getPageNumber());
    }

    /**
     * Every add triggers a full redraw of all content through the speed delegate.
     */
    public void addDrawItemViewInPage(DrawItemView view, int pageNumber) {
        sMainStateHolder.getPageList().get(pageNumber).addDrawItemView(view);
        mSpeedDelegate.redrawAll(sMainStateHolder);
    }

    public void addDrawItemViewInPage(DrawItemView view) {
        addDrawItemViewInPage(view, getCurrentPage().getPageNumber());
    }

    public StateHolder getStateHolder() {
        return sMainStateHolder;
    }

    public ArrayList<Page> getPageList() {
        return sMainStateHolder.getPageList();
    }

    public static Page getCurrentPage(){
        return sMainStateHolder.getCurrentPage();
    }

    /**
     * Unknown event names are ignored. The index is unused for "add" and "copy", which act through
     * the holder's own current position.
     */
    public void pageEvent(String event, int index) {
        switch (event) {
            case "select":
                sMainStateHolder.changePage(index);
                break;
            case "add":
                sMainStateHolder.insertPage();
                break;
            case "copy":
                sMainStateHolder.copyPage();
                break;
            case "delete":
                sMainStateHolder.deletePage(index);
                break;
            case "move":
                sMainStateHolder.movePage(index);
                break;
        }
    }

    public void insertPageWithWallpaper(WallpaperInfo info) {
        sMainStateHolder.insertPageWithWallpaper(info);
    }

    public void closePanel() {
        mPenPanel.closePanel();
        mClearPanel.closePanel();
        mPermissionPanel.closeAll();
        mWallcolorPanel.closeAll();
        mToolsPanel.closeAll();
        mImportPanel.closeAll();
        mPagePanel.closeAll();
    }

    public void addBrushStateToPenPanel(BrushState state) {
        mPenPanel.add(state);
    }

    /**
     * onClick selects the pen tool, then closePanel hides its popup, so switching to pen mode
     * never leaves the pen options open. The draw view is raised last so strokes land above page
     * items.
     */
    public void changeToPenMode() {
        EzLog.d(TAG, "changeToPenMode()");
        closeAll(mPenPanel);
        mPenPanel.onClick();
        mPenPanel.closePanel();
        setPageObjectSelect(false, false, false);
        mDrawView.bringToFront();
    }

    public void changeToSelectMode() {
        EzLog.d(TAG, "changeToSelectMode()");
        closeAll(mSelectPanel);
        mSelectPanel.onClick();
    }

    /**
     * Wallpaper changes can arrive before the state holder exists. Without this null check,
     * redrawAll would run with no holder.
     */
    public void onWallpaperChange() {
        if (sMainStateHolder == null) {
            return;
        }
        mSpeedDelegate.redrawAll(sMainStateHolder);
    }

    public void setWallpaper(WallpaperInfo info, boolean needSendEvent) {
        setWallpaper(info, needSendEvent, true);
    }

    public void setWallpaper(WallpaperInfo info, boolean needSendEvent, boolean needUpdateThumbnail) {
        if (info != null) {
            mWallcolorPanel.selectWallpaper(info, needSendEvent, needUpdateThumbnail);
        } else {
            EzLog.e(TAG, "wallpaper is null", null);
        }
    }

    /**
     * Client mode leaves the buttons untouched. A non-host device in dual mode hides both buttons
     * outright. Otherwise visibility follows the position: with 1 page, both are hidden; with 5
     * pages and pageNumber 4, only previous is shown.
     */
    public void setPreAndNextBtnVisibility(int pageNumber) {
        if(DrawEventClient.getInstance().isClientMode()){
            return;
        }
        if(DuoModeService.isInDualMode() && !DataTransferConstant.getInstance().hostMode()){
            mPreButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
            return;
        }
        int pageCount = getPageList().size();
        if (pageCount == 1) {
            EzLog.d(TAG, "only one page");
            setPreAndNextBtnVisibility(View.INVISIBLE, View.INVISIBLE);
        } else if (pageNumber == 0) {
            EzLog.d(TAG, "in first page");
            setPreAndNextBtnVisibility(View.INVISIBLE, View.VISIBLE);
        } else if (pageNumber == pageCount - 1) {
            EzLog.d(TAG, "in last page");
            setPreAndNextBtnVisibility(View.VISIBLE, View.INVISIBLE);
        } else {
            EzLog.d(TAG, "in middle page");
            setPreAndNextBtnVisibility(View.VISIBLE, View.VISIBLE);
        }
    }

    // The next button stays visible; on the last page it turns into an "add page" button
    private void setPreAndNextBtnVisibility(int preVisibility, int nextVisibility) {
        mPreButton.setVisibility(preVisibility);
        mNextButton.setBackgroundResource(nextVisibility == View.VISIBLE ? R.drawable.btn_nextpage : R.drawable.btn_addpage);
    }

    public boolean isCloudWhiteboard() {
        // Cloud mode is inferred solely from whether the permission button is clickable.
        return mPermissionButton.isClickable();
    }

    private static boolean sIsViaCreateNewBoard = false;

    /**
     * These static flags outlive the activity instance and record why the folder picker was
     * opened, so the result handler can tell the cases apart.
     */
    public static void selectFolderAndCreateNewBoard(FragmentActivity activity, String folderPath) {
        sIsViaCreateNewBoard = true;
        Utility.startSelectFolder(activity, folderPath);
    }

    public static void selectFolder(FragmentActivity activity, String folderPath, boolean isViaClose) {
        sIsViaClose = isViaClose;
        Utility.startSelectFolder(activity, folderPath);
    }

    /**
     * The second syncItem argument selects the item type: 1 for sticky notes and 0 for images.
     */
    public void sendAddStickyView(StickyDataBean stickyData) {
        JSONObject stickyJSON = DrawEventFormatter.generateAddStickyView(stickyData);
        Message message = new Message();
        message.obj = stickyJSON;
        syncItem(message, 1);
    }

    public void sendAddImageView(ImageDataBean imageData) {
        JSONObject imageJSON = DrawEventFormatter.generateAddImageView(imageData);
        Message message = new Message();
        message.obj = imageJSON;
        syncItem(message, 0);
    }

    /**
     * page_size is the sender's page count. Nothing happens if it already matches the local count.
     * Otherwise this advances exactly one page per call, adding a page when on the last one. At
     * mMaxPage (15) pages, no page is added and nothing else changes, although page sync has
     * already been flagged.
     */
    private void addPage(JSONObject jsonObject) {
        try {
            int pageSize = jsonObject.getInt("page_size");
            int listPageSize = getPageList().size();
            if (listPageSize == pageSize) {
                return;
            }
            // The sync flag is set before the page changes, so the resulting page events are
            // treated as synced rather than user-driven.
            DataTransferConstant.getInstance().setPageSync(true);
            if (getCurrentPage().getPageNumber() == listPageSize - 1) {
                if (listPageSize < mMaxPage) {
                    changeToPenMode();
                    sMainStateHolder.addPage();
                    setFrameVisibility(View.INVISIBLE);
                }
            } else {
                changeToPenMode();
                sMainStateHolder.nextPage();
                // Cached sync data is applied to the newly shown page only if some has been
                // received.
                if(mSyncData!= null){
                    sMainStateHolder.syncPageInsideData(mSyncData,getCurrentPage().getPageNumber());
                }
                setFrameVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // A missing or non-integer page_size is only logged, and no page change happens.
            e.printStackTrace();
        }
    }

    /**
     * There is no lower-bound check here. This relies on the previous button being hidden on the
     * first page.
     */
    private void previousPage() {
        Bundle bundle = new Bundle();
        changeToPenMode();
        sMainStateHolder.prePage();
        setFrameVisibility(View.INVISIBLE);
        bundle.putString("action", "previous");
        FA.logEvent("page", bundle);
    }

    /**
     * On the last page, next means add: a new page is created while the count is below mMaxPage,
     * and above that a toast with the limit is shown instead. For example, with 15 pages and the
     * limit at 15, only the toast appears.
     */
    private void nextPage() {
        Bundle bundle = new Bundle();
        int listPageSize = getPageList().size();
        if (getCurrentPage().getPageNumber() == listPageSize - 1) {
            if (listPageSize < mMaxPage) {
                changeToPenMode();
                sMainStateHolder.addPage();
                showNewPageInfo();
                setFrameVisibility(View.INVISIBLE);
                bundle.putString("action", "add");
                FA.logEvent("page", bundle);
            } else {
                // The limit is formatted into the message as a string.
                Utility.showToast(this, getString(R.string.toast_max_page, Integer.toString(mMaxPage)));
            }
        } else {
            changeToPenMode();
            sMainStateHolder.nextPage();
            if(mSyncData!= null){
                sMainStateHolder.syncPageInsideData(mSyncData,getCurrentPage().getPageNumber());
            }
            setFrameVisibility(View.INVISIBLE);
            bundle.putString("action", "next");
            FA.logEvent("page", bundle);
        }
    }
}
