/*
 * Coordinates a whiteboard's pages and drawing tools: it keeps an ordered page list with one
 * current page, picks a tool state (brush, clear, select, eraser or no-action) at the start of
 * each touch gesture and forwards every motion event to that state. The tool is chosen from the
 * stored mode number, the draw-event connection, the hand-writing setting, and whether the touch
 * looks like a palm or active-pen eraser. Page operations share one template that hides the old
 * page's objects, performs the specific change, then announces it over DrawEventClient and
 * DataSender, redraws the full-screen canvas and refreshes the toolbar. onCreate or
 * onRotateChanged creates the full-screen bitmap and canvas that redraw and clearAll paint into,
 * and starts the speed accelerator at that size. Sync methods rebuild the page list from SyncData
 * and replay lines, images and stickies into it.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.data.DrawDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.ImageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.LineDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.PageDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.StickyDataBean;
import com.brarovex.ifp.ezwrite_cloud.data.SyncData;
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo;
import com.brarovex.ifp.ezwrite_cloud.delegate.SpeedDelegate;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferFormatter;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.eventbus.SwitchPageAfterSyncEvent;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.service.DuoModeService;
import com.brarovex.ifp.ezwrite_cloud.state.AbstractState;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.state.ClearState;
import com.brarovex.ifp.ezwrite_cloud.state.EraserState;
import com.brarovex.ifp.ezwrite_cloud.state.NoActionState;
import com.brarovex.ifp.ezwrite_cloud.state.SelectState;
import com.brarovex.ifp.ezwrite_cloud.util.BitmapUtil;
import com.brarovex.ifp.ezwrite_cloud.util.ColorUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.FileUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.view.DrawItemView;
import com.brarovex.ifp.ezwrite_cloud.view.DrawView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class 
MainStateHolder extends StateHolder {
	private static final String TAG = "MainStateHolder";
	/**
	 * Delay in milliseconds before a deferred eraser ACTION_UP reaches the eraser state; an
	 * ACTION_DOWN inside this window cancels it.
	 */
	public static final int ERASER_DELAY_TIME = 200;
	/**
	 * Pending eraser release and the handler it was posted on; both are non-null only between an
	 * eraser ACTION_UP and either the delayed run or a cancelling ACTION_DOWN.
	 */
	private Runnable mEraserUpRunnable = null;
	private Handler mEraserHandler = null;
	private MainScreenActivity mActivity;
	/**
	 * Pages in display order; resetPageNumber keeps each page's number equal to its index after
	 * inserts, swaps and removals.
	 */
	private ArrayList<Page> mPageList;
	private Page mCurrentPage;
	private BrushState mBrushState;
	private EraserState mEraserState;
	private SelectState mSelectState;
	private ClearState mClearState;
	private NoActionState mNoActionState;
	private SpeedDelegate mSpeedDelegate;
	private AbstractState mCurrentState;
	/**
	 * Set by setMode and read by decideCurrentState: 0 maps to the brush state, 1 to the clear
	 * state, 2 to select handling, and any other value to the no-action state.
	 */
	private int mCurrentMode;
	private DrawView mDrawView;
	/**
	 * Wallpaper the cached background bitmap was built from; getCurrentBackground compares it with
	 * the page's successful wallpaper to decide whether to rebuild.
	 */
	private WallpaperInfo mWallpaperInfo = null;
	
	/**
	 * Starts with a single page 0 on the first wallpaper colour, creates one instance of each tool
	 * state bound to this holder, binds the view to this holder, and begins in brush mode.
	 */
	public MainStateHolder(MainScreenActivity activity, DrawView view, DiagramWidget diagram) {
		mActivity = activity;
		mDrawView = view;
		mDrawView.setStateHolder(this);
		mPageList = new ArrayList<>();
		ContentCenter contentCenter = new ContentCenter(activity);
		mWallpaperInfo = WallpaperInfo.newWallpaper(1, ColorUtil.getHexColor(activity, R.color.wallcolor1));
		mCurrentPage = new Page(0, contentCenter, mWallpaperInfo);
		mPageList.add(mCurrentPage);
		mBrushState = new BrushState(this, diagram);
		mEraserState = new EraserState(this, activity);
		mSelectState = new SelectState(this, diagram);
		mClearState = new ClearState(this);
		mNoActionState = new NoActionState(this);
		activity.setToolbarText(0, mPageList.size());
		EzLog.d(TAG, String.format("add page %d, page size %d", 0, mPageList.size()));
		mCurrentState = mBrushState;
		// brush mode
		mCurrentMode = 0;
		mSpeedDelegate = SpeedDelegate.getInstance();
	}
	
	/**
	 * Allocates an ARGB_8888 bitmap of the given size as the off-screen drawing surface and starts
	 * the accelerator at that size and rotation. A NullPointerException while registering the
	 * brush state is only logged, since the pen panel must be initialised before this runs.
	 */
	public void onCreate(int width, int height, int rotation) {
		EzLog.d(TAG, "onCreate(): width = " + width + ", height = " + height + ", rotation = " + rotation);
		mFullScreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mFullScreenCanvas = new Canvas(mFullScreenBitmap);	
		mSpeedDelegate.initAccelerator(mActivity, width, height, this, rotation);
		try {
			mActivity.addBrushStateToPenPanel(mBrushState);
		}
		catch (NullPointerException e) {
			EzLog.e(TAG, "must initial PenPanel before StateHolder onCreate in program", e);
		}
	}

	/**
	 * Reruns onCreate, so the surface is reallocated and the brush state is registered with the
	 * pen panel again on every size change.
	 */
	public void changeScreenSize(int width, int height, int rotation) {
		onCreate(width, height, rotation);
	}
	
	/**
	 * Only ACTION_DOWN picks a tool; every later event of the gesture goes to whichever state was
	 * chosen then.
	 */
	public void onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down arriving while a delayed eraser release is pending cancels that release and
			// is not forwarded, so the eraser state keeps receiving the gesture as if the finger
			// never lifted.
			if (mEraserUpRunnable != null) {
				mEraserHandler.removeCallbacks(mEraserUpRunnable);
				mEraserHandler = null;
				mEraserUpRunnable = null;
				break;
			}
			// With a draw-event connection the mode alone decides the tool; palm, pen-eraser and
			// hand-writing detection are skipped.
			if(DrawEventClient.getInstance().isConnected()) {
				checkPanel();
				decideCurrentState();
			} else if (!hasPalmEraser(event) && !hasActivePenEraser(event)) {
				// When the hand-writing setting is off, a touch the pen service classes as
				// hand-writing goes to the select state instead of the mode's tool.
				if (!SharedPreferencesHelper.getHandwriting()
						&& ActivePenService.isHandWritingEvent(event)) {
					mCurrentState = mSelectState;
				} else {
					checkPanel();
					decideCurrentState();
				}
			} else {
				// An eraser-like touch first dismisses an open panel or visible frame and does
				// nothing else for that gesture; only when neither is showing does it erase,
				// logging a fist_eraser analytics event.
				if (mActivity.isPanelVisible()) {
					mActivity.closePanel();
					mCurrentState = mNoActionState;
					mSelectState.initial();
				} else if (mActivity.isFrameVisible()) {
					mActivity.setFrameVisibility(View.INVISIBLE);
					mCurrentState = mNoActionState;
					mSelectState.initial();
				} else {
					mCurrentState = mEraserState;
					Bundle bundle = new Bundle();
					bundle.putString("type", "fist_eraser");
					FA.logEvent("erase", bundle);
				}
				mActivity.setFrameVisibility(View.INVISIBLE);
			}

			mCurrentState.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP :
			if(mCurrentState == mEraserState) {
				// eraser release is delivered late so a quick new touch can cancel it
				final MotionEvent upEvent = MotionEvent.obtain(event);
				mEraserUpRunnable = new Runnable() {
					@Override
					public void run() {
						// Runs on the looper of the thread that posted it; clearing both fields
						// marks that no release is pending, so the next down is handled normally.
						mCurrentState.onTouchEvent(upEvent);
						upEvent.recycle();
						mDrawView.invalidate();
						mEraserUpRunnable = null;
						mEraserHandler = null;
					}
				};
				mEraserHandler = new Handler();
				mEraserHandler.postDelayed(mEraserUpRunnable, ERASER_DELAY_TIME);
				break;
			}
			// Non-eraser releases are delivered at once and the view repainted; moves and other
			// actions are forwarded without invalidating.
			mCurrentState.onTouchEvent(event);
			mDrawView.invalidate();
			break;
		default:
			mCurrentState.onTouchEvent(event);
			break;
		}
	}

	private void checkPanel() {
		if (mActivity.isPanelVisible()) {
			mActivity.closePanel();
		}
	}
	
	/**
	 * Called on each down and from setMode; brush and clear modes call initial on the select state
	 * when taking over.
	 */
	private void decideCurrentState() {
		switch (mCurrentMode) {
			case 0 :
				EzLog.d(TAG, "StateMode.BRUSH");
				mCurrentState = mBrushState;
				mSelectState.initial();

				String penStyle = "";
				// Pen style codes become analytics labels: 905 brush, 904 dual, 903 normal,
				// anything else unknown; one pen event is logged per call in brush mode.
				switch (mBrushState.getPenStyle()) {
					case 905 :
						penStyle = "brush";
						break;
					case 904 :
						penStyle = "dual";
						break;
					case 903 :
						penStyle = "normal";
						break;
					default:
						penStyle = "unknown";
						break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("type", penStyle);
				FA.logEvent("pen", bundle);
				break;
			case 1 :
				EzLog.d(TAG, "StateMode.ERASER");
				mCurrentState = mClearState;
				mSelectState.initial();
				break;
			case 2 : {
				EzLog.d(TAG, "StateMode.SELECT");
				// In select mode a cloud whiteboard or a client-mode session gets no local
				// selecting: item views are given a state and touches go to the no-action state.
				if (mActivity.isCloudWhiteboard()) {
					mCurrentPage.setDrawItemViewState(false, true, false);
					mCurrentState = mNoActionState;
				} else if (DrawEventClient.getInstance().isClientMode()) {
					mCurrentPage.setDrawItemViewState(false, Config.DRAWING_CO_CREATION, false);
					mCurrentState = mNoActionState;
				} else {
					mCurrentState = mSelectState;
				}
			}
			break;
			default :
				EzLog.d(TAG, "Unsupported mode: " + mCurrentMode + ", set to default StateMode.NoAction");
				mCurrentState = mNoActionState;
				break;
		}
	}
	
	/**
	 * Clears the off-screen canvas to transparent before repainting every stored item of the
	 * current page, so strokes from the previous page don't remain underneath; then the
	 * accelerator redraws and the view is invalidated.
	 */
	public void redraw() {
		mFullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCurrentPage.getContentCenter().redrawAll(mFullScreenCanvas);
		mSpeedDelegate.redrawAll(this);
		mDrawView.invalidate();
		mSelectState.initial();
	}
	
	public void clearRestore() {
		ContentCenter contentCenter = mCurrentPage.getContentCenter();
		contentCenter.clearRestoreList();
	}
	
	/**
	 * Returns early on a clean page, so repeated clears send no extra events. Otherwise wipes the
	 * canvas, accelerator, pen, restore and delete lists, removes each item view from the
	 * activity, resets the sticky sequence pool and broadcasts the clear on both channels.
	 */
	public void clearAll() {
		if (mCurrentPage.isClean()) return;
		ContentCenter contentCenter = mCurrentPage.getContentCenter();
		mFullScreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mSpeedDelegate.cleanAll();
		contentCenter.clearPenList();
		contentCenter.clearRestoreList();
		contentCenter.clearDeleteStack();
		ArrayList<DrawItemView> views = mCurrentPage.getDrawItemViewList();
		if (views != null && !views.isEmpty()) {
			for (DrawItemView item : views) {
				mActivity.remove(item.getView());
			}
			views.clear();
		}
		mCurrentPage.initStickyGroupSequenceIndexPool();
		mDrawView.invalidate();
		
		DrawEventClient.getInstance().sendClearAll();
		DataSender.getInstance().sendDrawingObject(1010);
	}
	
	public boolean isClean() {
		return mCurrentPage.isClean();
	}

	/**
	 * Setting the current mode again is a no-op; otherwise the tool is recomputed immediately
	 * rather than at the next touch.
	 */
	public void setMode(int mode) {
		if (mCurrentMode == mode) {
			return;
		}
		mCurrentMode = mode;
		decideCurrentState();
		mSpeedDelegate.redrawAll(this);
	}
	
	public int getMode() {
		return mCurrentMode;
	}
	
	public Page getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Returns a cached background sized to the main screen's decor view, rebuilding it only when
	 * none exists, the page's successful wallpaper differs by compareTo, or the view size changed;
	 * a clone of that wallpaper becomes the new cache key.
	 */
	@Override
	public Bitmap getCurrentBackground() {
	    final View decorView = MainScreenActivity.getMainScreen();
		int width = decorView.getWidth(); // get screen width
		int height = decorView.getHeight(); // get screen height

		if (mBackground == null
				|| mWallpaperInfo.compareTo(mCurrentPage.getSuccessWallpaper()) != 0
				|| width != mBackground.getWidth()
				|| height != mBackground.getHeight()) {
			mWallpaperInfo = mCurrentPage.getSuccessWallpaper().clone();
			mBackground = BitmapUtil
					.getBackground(mActivity, mCurrentPage, width, height);
		}

		return mBackground;
	}
	
	@Override
	public ContentCenter getContentCenter() {
		return mCurrentPage.getContentCenter();
	}
	
	@Override
	public View getDrawView() {
		return mDrawView;
	}
	
	public void setFrameVisibility(int visibility) {
		mActivity.setFrameVisibility(visibility);
	}
	
	public void deleteCurrentSelect() {
		mSelectState.deleteCurrentSelect();
	}
	
	/**
	 * Template whose work runs entirely in the constructor, so creating an anonymous subclass
	 * performs the operation: hide and unlock the current page's objects, run behavior to switch
	 * mCurrentPage, then send events, redraw, refresh thumbnails and update the toolbar.
	 */
	private abstract class PageBehavior {
		public PageBehavior() {
			mCurrentPage.setDrawItemViewState(false, false, false);
			mCurrentPage.setDrawItemViewLockState(false, "");
			mCurrentPage.hideObject();
			int page = behavior();
			// A return of -1 stops right after the hiding step, skipping events, redraw and
			// toolbar update.
			if (page == -1) return;
			boolean isHost = DrawEventClient.getInstance().isHostMode();
			// The second flag is true only in select mode (2) when host mode or
			// Config.DRAWING_CO_CREATION holds; the third is the host flag itself.
			mCurrentPage.setDrawItemViewState(false, (isHost || Config.DRAWING_CO_CREATION) &&
					mCurrentMode == 2, isHost);
			sendEvent(page);
			redraw();
			setCurrentPageBitmap();
			mActivity.setToolbarText(mCurrentPage.getPageNumber(), mPageList.size());
		}
		
		public abstract int behavior();
		public void sendEvent(int page) {};
		public void setCurrentPageBitmap() {};
	}

	/**
	 * Appends a blank page after the last one using the current page's successful wallpaper; its
	 * id is the old list size, e.g. with pages 0 to 2 the new page gets id 3. Thumbnails are
	 * synced before the add is announced.
	 */
	public void addPage() {
		new PageBehavior() {
			@Override
			public int behavior() {
				final int id = mPageList.size();
				
				ContentCenter contentCenter = new ContentCenter(mActivity);
				WallpaperInfo previous = mCurrentPage.getSuccessWallpaper();
				mCurrentPage = new Page(id, contentCenter, previous);
				mPageList.add(mCurrentPage);
				mActivity.setPreAndNextBtnVisibility(id);
				return id;
			}
			
			@Override
			public void sendEvent(int page) {
				ThumbnailUtil.getInstance().forceThumbnailSync(mActivity);
				DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageAdd(page));
				DataSender.getInstance().sendPageDrawingObject(1015,
						DataTransferFormatter.getInstance().generatePagePackage("add", page, mPageList.size()));
			}
		};
	}
	
	/**
	 * Steps back one page; on page 0 it logs and stays.
	 */
	public void prePage() {
		int currentID = mCurrentPage.getPageNumber();
		if(currentID == 0) {
			EzLog.d(TAG, "in first page");
			return;
		}
		--currentID;
		EzLog.d(TAG, "change to page " + currentID);
		changePage(currentID);
	}
	
	/**
	 * Steps forward one page; on the last index it logs and stays.
	 */
	public void nextPage() {
		int currentID = mCurrentPage.getPageNumber();
		if(currentID == mPageList.size() - 1) {
			EzLog.d(TAG, "in last page");
			return;
		}
		++currentID;
		EzLog.d(TAG, "change to page " + currentID);
		changePage(currentID);
	}
	
	/**
	 * Switches to an existing page by index; the current id returns early, and an id at or beyond
	 * the list size makes behavior return -1.
	 */
	public void changePage(final int id) {
		if (id == mCurrentPage.getPageNumber()) {
			EzLog.d(TAG, "Target page number is the same as current one. Do nothing.");
			return;
		}
		new PageBehavior() {
			@Override
			public int behavior() {
				if (id >= mPageList.size()) {
					return -1;
				} else {
					mCurrentPage = mPageList.get(id);
					mCurrentPage.showObject();
					mActivity.setWallpaper(mCurrentPage.getCurrentWallpaper(), false, false);
					mActivity.setPreAndNextBtnVisibility(id);
				}
				return id;
			}
			
			@Override
			public void sendEvent(int page) {
				DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageSelect(id));
				DataSender.getInstance().sendPageDrawingObject(1015,
						DataTransferFormatter.getInstance().generatePagePackage("select", id, mPageList.size()));
			}
		};
	}
	
	public void movePage(final int id) {
		if (id == mCurrentPage.getPageNumber()) {
			EzLog.d(TAG, "Target page number is the same as current one. Do nothing.");
			return;
		}
		// Swaps the current page with the one at id and renumbers, so the current page now carries
		// number id and the displaced page takes its old slot; e.g. moving page 1 to 3 gives order
		// 0,3,2,1 by old numbers. mCurrentPage is unchanged, so nothing is hidden or redrawn.
		Collections.swap(mPageList, mCurrentPage.getPageNumber(), id);
		resetPageNumber();
		mActivity.setToolbarText(id, mPageList.size());
		mActivity.setPreAndNextBtnVisibility(id);
		DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageMove(id));
		DataSender.getInstance().sendPageDrawingObject(1015,
				DataTransferFormatter.getInstance().generatePagePackage("move", id, mPageList.size()));
	}

	/**
	 * Inserts a blank page right after the current one and renumbers the rest; e.g. inserting
	 * after page 1 of 4 puts the new page at 2 and shifts old pages 2 and 3 to 3 and 4.
	 */
	public void insertPage() {
		new PageBehavior() {
			@Override
			public int behavior() {
				int insertID = mCurrentPage.getPageNumber() + 1;
				ContentCenter contentCenter = new ContentCenter(mActivity);
				WallpaperInfo previous = mCurrentPage.getSuccessWallpaper();
				mCurrentPage = new Page(insertID, contentCenter, previous);
				mPageList.add(insertID, mCurrentPage);
				resetPageNumber();
				mActivity.setPreAndNextBtnVisibility(insertID);
				return insertID;
			}
			
			@Override
			public void sendEvent(int page) {
				DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageAdd(page));
				DataSender.getInstance().sendPageDrawingObject(1015,
						DataTransferFormatter.getInstance().generatePagePackage("add", page, mPageList.size()));
			}
			
			@Override
			public void setCurrentPageBitmap() {
				ThumbnailUtil.getInstance().forceThumbnailSync(mActivity);
			}
		};
	}
	
	/**
	 * Same insertion as insertPage, but the new page uses the given wallpaper, applies it to the
	 * activity and sends it with the add event.
	 */
	public void insertPageWithWallpaper(final WallpaperInfo wallpaperInfo) {
		new PageBehavior() {
			@Override
			public int behavior() {
				int insertID = mCurrentPage.getPageNumber() + 1;
				ContentCenter contentCenter = new ContentCenter(mActivity);
				mCurrentPage = new Page(insertID, contentCenter, wallpaperInfo); 
				mPageList.add(insertID, mCurrentPage); 
				resetPageNumber();
				mActivity.setWallpaper(wallpaperInfo, false);
				mActivity.setPreAndNextBtnVisibility(insertID);
				return insertID;
			}
			
			@Override
			public void sendEvent(int page) {
				DrawEventClient.getInstance().sendPageEvent(
						DrawEventFormatter.generatePageAddWithWallpaper(page, wallpaperInfo));
				DataSender.getInstance().sendPageDrawingObject(1015,
						DataTransferFormatter.getInstance().generatePagePackage("add", page, mPageList.size()));
			}
			
			@Override
			public void setCurrentPageBitmap() {
				ThumbnailUtil.getInstance().forceThumbnailSync(mActivity);
			}
		};
	}
	
	/**
	 * Inserts the clone at the clone's page number plus one, then renumbers. The copy event goes
	 * over DrawEventClient before the insert, while the DataSender package is built after it, so
	 * its size counts the copy.
	 */
	public void copyPage() {
		new PageBehavior() {
			@Override
			public int behavior() {
				Page copy = null;
				try {
					copy = (Page)mCurrentPage.clone();
				} catch (CloneNotSupportedException e) {
					EzLog.e(TAG, "CloneNotSupportedException", e);
				}
				DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageCopy(mCurrentPage.getPageNumber()));
				try {
					File src = new File(mCurrentPage.getThumbnailPath());
					File dest = new File(copy.getThumbnailPath());
					FileUtil.copyFile(src, dest);
				}catch(IOException e) {
					EzLog.e(TAG, "IOException(): " + "copy file failed", e);
				}
				mCurrentPage = copy;
				mPageList.add(mCurrentPage.getPageNumber() + 1, mCurrentPage);
				DataSender.getInstance().sendPageDrawingObject(1015,
						DataTransferFormatter.getInstance().generatePagePackage("copy",
								mCurrentPage.getPageNumber(), mPageList.size()));
				resetPageNumber();
				mCurrentPage.showObject();
				mActivity.setPreAndNextBtnVisibility(mCurrentPage.getPageNumber());
				return mCurrentPage.getPageNumber();
			}
			
		};
	}
	
	/**
	 * deleteID -1 means the current page. With several pages it first switches to a neighbour (the
	 * previous one when deleting the last page, otherwise the next), then removes and renumbers;
	 * e.g. deleting page 1 of 3 shows old page 2, which becomes page 1. A sole page is cleared
	 * instead, so the list never empties.
	 */
	public void deletePage(int deleteID) {
		if(deleteID == -1) {
			deleteID = mCurrentPage.getPageNumber();
		}
		int size = mPageList.size();
		if(size > 1) {
			if(deleteID == size - 1) {
				changePage(deleteID - 1);
			} else {
				changePage(deleteID + 1);
			}
			mPageList.remove(deleteID);
			DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageDelete(deleteID));
			DataSender.getInstance().sendPageDrawingObject(1015,
					DataTransferFormatter.getInstance().generatePagePackage("delete", deleteID, mPageList.size()));
			resetPageNumber();
			mActivity.setToolbarText(mCurrentPage.getPageNumber(), mPageList.size());
			mActivity.setPreAndNextBtnVisibility(mCurrentPage.getPageNumber());
		} else {
			clearAll();
			ThumbnailUtil.getInstance().forceThumbnailSync(mActivity);
		}
	}
	
	/**
	 * Deletes the current page once per starting page; the last call finds a sole page and clears
	 * it, so one blank page remains.
	 */
	public void deleteAllPages() {
		int size = mPageList.size();
		for(int i = 0; i < size; i++) {
			deletePage(mCurrentPage.getPageNumber());
		}
	}
	
	private void resetPageNumber() {
		for(int i = 0; i < mPageList.size(); i++) {
			mPageList.get(i).setPageNumber(i);
		}
	}
	
	public ArrayList<Page> getPageList() {
		return mPageList;
	}
	
	/**
	 * A save is needed unless there is exactly one page and it is clean.
	 */
	public boolean checkSaveBeforeExit() {
		return !(mPageList.size() == 1 && mCurrentPage.isClean());
	}

	/**
	 * Refreshes toolbar text and prev/next buttons for the current page without switching pages.
	 */
	public void setPanelState() {
		mActivity.setToolbarText(mCurrentPage.getPageNumber(), mPageList.size());
		EzLog.d(TAG, String.format("add page %d, page size %d", mCurrentPage.getPageNumber(), mPageList.size()));
		mActivity.setPreAndNextBtnVisibility(mCurrentPage.getPageNumber());
	}

	/**
	 * Replaces the page list with one empty page per PageDataBean, updating the wallpaper with 1
	 * and the colour, else 2 and the image name, else 3 and the URL, else keeping the default
	 * first colour. The last page built becomes current; with a null bean list the list stays
	 * empty and mCurrentPage is unchanged.
	 */
	public void syncPageNumberAndWallpaper(SyncData syncData) {
		EzLog.d(TAG, "syncPageNumberAndWallpaper : " + syncData);
		if (syncData == null) {
			return;
		}
		mPageList = new ArrayList<Page>();
		syncData.getRoomId();
		syncData.getCollaborate();
		syncData.getToolbarState();
		syncData.getCurrentPageNumber();

		ArrayList<PageDataBean> pageDataBeanList = syncData.getPageDataBeanList();
		if (pageDataBeanList != null) {
			for (int index = 0; index < pageDataBeanList.size(); index ++) {
				final int id = index;
				PageDataBean pageDataBean = pageDataBeanList.get(index);
				String imageName = pageDataBean.getImageName();
				String imageUrl = pageDataBean.getImageUrl();
				String wallpaperColor = pageDataBean.getWallpaperColor();

				WallpaperInfo wallpaperInfo = WallpaperInfo.newWallpaper(1, ColorUtil.getHexColor(mActivity, R.color.wallcolor1));
				if (!TextUtils.isEmpty(wallpaperColor)) {
					wallpaperInfo.update(1, wallpaperColor);
				} else if (!TextUtils.isEmpty(imageName)) {
					wallpaperInfo.update(2, imageName);
				} else if (!TextUtils.isEmpty(imageUrl)) {
					wallpaperInfo.update(3, imageUrl);
				}

				ContentCenter contentCenter = new ContentCenter(mActivity);
				mCurrentPage = new Page(id, contentCenter, wallpaperInfo);
				mPageList.add(mCurrentPage);
			}
		}
	}

	/**
	 * Replays one page's saved items: lines through the brush state, images and stickies through
	 * the activity; null entries and OTHER items are skipped. It then posts auto_switch_page with
	 * the switch flag true unless this is the last page, e.g. page 2 of 5 gives true, page 4 of 5
	 * false; a null item list posts nothing.
	 */
	public void syncPageInsideData(SyncData syncData, int pageNumber) {
		EzLog.d(TAG, "syncPage : " + syncData + " currentPageNumber : " + pageNumber);
		if (syncData == null) {
			return;
		}
		ArrayList<PageDataBean> pageDataBeanList = syncData.getPageDataBeanList();
		if (pageDataBeanList == null || pageDataBeanList.size() <= pageNumber) {
			return;
		}
		boolean isSwitchPage = pageDataBeanList.size() != pageNumber + 1;
		PageDataBean pageDataBean = pageDataBeanList.get(pageNumber);
		ArrayList<DrawDataBean> drawDataBeanList = pageDataBean.getDrawDataBeanList();

		if (drawDataBeanList != null) {
			for (DrawDataBean drawDataBean : drawDataBeanList) {
				if (drawDataBean == null) {
					continue;
				}
				DrawDataBean.DrawItemType drawItemType = drawDataBean.getType();
				if (DrawDataBean.DrawItemType.LINE.equals(drawItemType)) {
					EzLog.d(TAG, " DrawItemType is LINE " + drawItemType);
					redrawLineWhenSync(drawDataBean);
				} else if (DrawDataBean.DrawItemType.IMAGE.equals(drawItemType)) {
					EzLog.d(TAG, " DrawItemType is IMAGE " + drawItemType);
					reputImageWhenSync(drawDataBean);
				} else if (DrawDataBean.DrawItemType.STICKY.equals(drawItemType)) {
					EzLog.d(TAG, " DrawItemType is STICKY " + drawItemType);
					reputStickyWhenSync(drawDataBean);
				} else if (DrawDataBean.DrawItemType.OTHER.equals(drawItemType)) {
					EzLog.d(TAG, " DrawItemType is OTHER " + drawItemType);
				}
			}
			SwitchPageAfterSyncEvent event = new SwitchPageAfterSyncEvent();
			event.setSwitchPages(isSwitchPage);
			event.setCurrentPageNumber(pageNumber);
			RxBus.getInstance().postByTag("auto_switch_page", event);
		}
	}

	private void redrawLineWhenSync(DrawDataBean drawDataBean) {
		// LINE items must be LineDataBean instances; any other type throws ClassCastException
		// here, and the same holds for the sticky and image casts below.
		LineDataBean lineDataBean = (LineDataBean) drawDataBean;
		mBrushState.drawIfpLineBack(lineDataBean);
	}

	private void reputStickyWhenSync(DrawDataBean drawDataBean) {
		StickyDataBean stickyDataBean = (StickyDataBean) drawDataBean;
		mActivity.sendAddStickyView(stickyDataBean);
	}

	private void reputImageWhenSync(DrawDataBean drawDataBean) {
		ImageDataBean imageDataBean = (ImageDataBean) drawDataBean;
		mActivity.sendAddImageView(imageDataBean);
	}

	/**
	 * Each eraser check requires a setting first: an active pen must be present, or the
	 * fist-eraser preference on, before the eraser state inspects the event.
	 */
	private boolean hasActivePenEraser(MotionEvent event) {
		return Utility.hasActivePen() && mEraserState.isActivePenEraser(event);
	}

	private boolean hasPalmEraser(MotionEvent event) {
		return SharedPreferencesHelper.getFistEraser() && mEraserState.isEraser(event);
	}

	/**
	 * Even rotations use a 3840 by 2160 surface and odd ones 2160 by 3840, e.g. rotation 1 gives
	 * portrait; the accelerator is destroyed and restarted at that size before everything is
	 * repainted.
	 */
	public void onRotateChanged(int rotation) {
		DisplayMetrics dm = new DisplayMetrics();
		// Rotate Screen.
		if ((rotation % 2) == 0) {
			dm.widthPixels = 3840;
			dm.heightPixels = 2160;
		} else {
			dm.widthPixels = 2160;
			dm.heightPixels = 3840;
		}

		mFullScreenBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		mFullScreenCanvas = new Canvas(mFullScreenBitmap);
		mSpeedDelegate.onDestroy(mActivity);
		mSpeedDelegate.initAccelerator(mActivity, dm.widthPixels, dm.heightPixels, this, rotation);
		redraw();
	}

	public void rotateSelectedObject(int orientation, float radian) {
		mSelectState.rotate(orientation, radian);
	}

	/**
	 * Outside dual mode this does nothing; otherwise it passes false to the select state's
	 * remoteSelected.
	 */
	public void setDuoModeBrushUnSelected() {
		if (!DuoModeService.isInDualMode()) return;

		mSelectState.remoteSelected(false);
	}
	
}
