/*
 * Runs a post-it board with three drawing screens and a question pad whose drawing can be pasted
 * onto all three screens. onCreate builds a pen panel and a clear panel for each screen, then
 * posts work to each screen so that its draw view and state holder are created once layout has
 * given the screen a size. A static canvas, backed by a bitmap that is replaced in each onResume,
 * is shared through getCanvas, and clearing, toggling the pad and redrawing wipe it before the
 * state holders act. Menu and panel clicks are routed by view id, and portrait orientation shows a
 * not-supported dialog.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.PostItStateHolder;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.data.ContentCenter;
import com.brarovex.ifp.ezwrite_cloud.dialog.PostItDialog;
import com.brarovex.ifp.ezwrite_cloud.panel.PostItClearPanel;
import com.brarovex.ifp.ezwrite_cloud.panel.PostItPenPanel;
import com.brarovex.ifp.ezwrite_cloud.store.StoreCenter;
import com.brarovex.ifp.ezwrite_cloud.util.BitmapUtil;
import com.brarovex.ifp.ezwrite_cloud.util.DialogUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.brarovex.ifp.ezwrite_cloud.view.PostItDrawView;

import java.util.ArrayList;

public class PostItActivity extends AppCompatActivity {
    private static final String TAG = PostItActivity.class.getSimpleName();
    /**
     * Set true in onCreate and false in onDestroy; being public static, it can be read without a
     * reference to the activity.
     */
    public static boolean sIsAlive = false;
    /**
     * Shared by every instance and replaced in each onResume; it is null until onResume has run
     * once in the process.
     */
    private static Canvas sSourceCanvas;

    /**
     * Backing bitmap of sSourceCanvas; a new one is allocated on every resume.
     */
    private Bitmap mSourceBitmap;
    /**
     * Holds whichever orientation dialog is showing, so that rotating to landscape can dismiss it.
     */
    private AlertDialog mAlertDialog;

    private View mQuPage;
    private View mQrCodePage;

    private FrameLayout mScreen1;
    private FrameLayout mScreen2;
    private FrameLayout mScreen3;
    private FrameLayout mQuScreen;

    private ImageView mQrCode1;
    private ImageView mQrCode2;
    private ImageView mQrCode3;

    private PostItDrawView mDrawView1;
    private PostItDrawView mDrawView2;
    private PostItDrawView mDrawView3;

    private PostItPenPanel mPenPanel1;
    private PostItPenPanel mPenPanel2;
    private PostItPenPanel mPenPanel3;

    private PostItClearPanel mClearPanel1;
    private PostItClearPanel mClearPanel2;
    private PostItClearPanel mClearPanel3;

    private PostItDrawView mQuDrawView;
    private PostItPenPanel mQuPenPanel;
    private PostItClearPanel mQuClearPanel;

    /**
     * Each holder is assigned only inside a posted runnable, so it stays null until its screen has
     * been laid out; mQuStateHolder stays null until the question pad is first opened.
     */
    private PostItStateHolder mStateHolder1;
    private PostItStateHolder mStateHolder2;
    private PostItStateHolder mStateHolder3;
    private PostItStateHolder mQuStateHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_post_it);
        sIsAlive = true;

        findView();

        // Each panel takes its toolbar button id, then either four pen colour ids or the clear
        // panel, clear-object and clear-all ids, so all of them must exist in the layout set
        // above.
        mPenPanel1 = new PostItPenPanel(PostItActivity.this, R.id.toolbar_pen_1, R.id.pen_color_black_1, R.id.pen_color_darkgreen_1, R.id.pen_color_red_1, R.id.pen_color_darkblue_1);
        mClearPanel1 = new PostItClearPanel(PostItActivity.this, R.id.toolbar_clear_1, R.id.clear_panel_1, R.id.clear_object_1, R.id.clear_all_1);
        mPenPanel2 = new PostItPenPanel(PostItActivity.this, R.id.toolbar_pen_2, R.id.pen_color_black_2, R.id.pen_color_darkgreen_2, R.id.pen_color_red_2, R.id.pen_color_darkblue_2);
        mClearPanel2 = new PostItClearPanel(PostItActivity.this, R.id.toolbar_clear_2, R.id.clear_panel_2, R.id.clear_object_2, R.id.clear_all_2);
        mPenPanel3 = new PostItPenPanel(PostItActivity.this, R.id.toolbar_pen_3, R.id.pen_color_black_3, R.id.pen_color_darkgreen_3, R.id.pen_color_red_3, R.id.pen_color_darkblue_3);
        mClearPanel3 = new PostItClearPanel(PostItActivity.this, R.id.toolbar_clear_3, R.id.clear_panel_3, R.id.clear_object_3, R.id.clear_all_3);
        mQuPenPanel = new PostItPenPanel(PostItActivity.this, R.id.question_toolbar_pen, R.id.question_pen_color_black, R.id.question_pen_color_darkgreen, R.id.question_pen_color_red, R.id.question_pen_color_darkblue);
        mQuClearPanel = new PostItClearPanel(PostItActivity.this, R.id.question_toolbar_clear, R.id.question_clear_panel, R.id.question_clear_object, R.id.question_clear_all);

        // Posting defers this until after layout, so getMeasuredWidth and getMeasuredHeight return
        // the screen's real size instead of zero.
        mScreen1.post(() -> {
            mDrawView1 = new PostItDrawView(PostItActivity.this);
            mDrawView1.setClearPanel(mClearPanel1);
            mScreen1.addView(mDrawView1);

            // The holder binds the draw view to its two panels and is initialised with the
            // screen's measured size.
            mStateHolder1 = new PostItStateHolder(mDrawView1, mPenPanel1, mClearPanel1);
            mStateHolder1.onCreate(mScreen1.getMeasuredWidth(), mScreen1.getMeasuredHeight());
        });

        mScreen2.post(() -> {
            mDrawView2 = new PostItDrawView(PostItActivity.this);
            mDrawView2.setClearPanel(mClearPanel2);
            mScreen2.addView(mDrawView2);

            mStateHolder2 = new PostItStateHolder(mDrawView2, mPenPanel2, mClearPanel2);
            mStateHolder2.onCreate(mScreen2.getMeasuredWidth(), mScreen2.getMeasuredHeight());
        });

        mScreen3.post(() -> {
            mDrawView3 = new PostItDrawView(PostItActivity.this);
            mDrawView3.setClearPanel(mClearPanel3);
            mScreen3.addView(mDrawView3);

            mStateHolder3 = new PostItStateHolder(mDrawView3, mPenPanel3, mClearPanel3);
            mStateHolder3.onCreate(mScreen3.getMeasuredWidth(), mScreen3.getMeasuredHeight());
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources are updated before the dialog below reads its string ids.
        UtilityKt.updateLocaleResource(getResources());

        // Landscape only dismisses the dialog. Portrait shows a dialog whose first button finishes
        // the activity and whose second replaces it with a non-cancelable rotate notice, which
        // rotating back to landscape then dismisses. Any other orientation value does nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                mAlertDialog = DialogUtil.showAlertDialog(this, R.string.dialog_title_not_support, R.string.dialog_message_notice_warning, (dialog, i) -> finish(), (dialog, i) -> {
                    mAlertDialog.dismiss();
                    mAlertDialog = DialogUtil.showNonCancelableAlertDialog(this, R.string.dialog_title_not_support, R.string.dialog_message_notice_rotate);
                    mAlertDialog.show();
                });
                mAlertDialog.setTitle(null);
                mAlertDialog.show();
                break;
        }
    }

    /**
     * Must run after setContentView; otherwise every lookup returns null and later calls on these
     * fields fail.
     */
    private void findView() {
        mQuPage = findViewById(R.id.post_it_question_page);
        mQrCodePage = findViewById(R.id.post_it_qr_code_page);

        mScreen1 = findViewById(R.id.post_it_screen_1);
        mScreen2 = findViewById(R.id.post_it_screen_2);
        mScreen3 = findViewById(R.id.post_it_screen_3);
        mQuScreen = findViewById(R.id.question_post_it_screen);

        mQrCode1 = findViewById(R.id.post_it_qr_code_1);
        mQrCode2 = findViewById(R.id.post_it_qr_code_2);
        mQrCode3 = findViewById(R.id.post_it_qr_code_3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FA.setCurrentScreen(this, TAG);

        // Integer division by the scale, for example 3840 x 2160 with scale 2, gives a 1920 x 1080
        // ARGB_8888 bitmap of 8,294,400 bytes. Nothing drawn on the previous canvas is carried
        // over.
        mSourceBitmap = Bitmap.createBitmap(ScreenUtil.get().width() / ScreenUtil.get().scale(),
                ScreenUtil.get().height() / ScreenUtil.get().scale(), Bitmap.Config.ARGB_8888);
        sSourceCanvas = new Canvas(mSourceBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIsAlive = false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the question pad (which clears its drawing), then
        // the QR code page, and only then the exit dialog.
        if (mQuPage.getVisibility() == View.VISIBLE)
            setQuestion(false);
        else if (mQrCodePage.getVisibility() == View.VISIBLE)
            new PostItDialog(this).closeQrCode(mQrCodePage);
        else {
            new PostItDialog(this).exit(mScreen1, mScreen2, mScreen3);
        }
    }

    public void onPostItMenuClick(View view) {
        switch (view.getId()) {
            case R.id.post_it_clear:
                // The shared canvas is wiped at click time, before the dialog is handled.
                sSourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                new PostItDialog(this).clear(mStateHolder1, mStateHolder2, mStateHolder3);
                break;
            case R.id.post_it_save:
                new PostItDialog(this).save(mScreen1, mScreen2, mScreen3);
                break;
            case R.id.post_it_share:
                // Old QR images are cleared first. The screen snapshots and the QR views are both
                // built in screen order 1, 2, 3, so index i of one list matches index i of the
                // other.
                initialQrCode(mQrCode1, mQrCode2, mQrCode3);
                ArrayList<Bitmap> bitmapList = getScreenBitmap(mScreen1, mScreen2, mScreen3);
                ArrayList<ImageView> qrCodeList = getQrCodeView(mQrCode1, mQrCode2, mQrCode3);
                StoreCenter storeCenter = new StoreCenter(this, bitmapList, qrCodeList, mQrCodePage);
                storeCenter.sharePost();
                break;
            case R.id.post_it_exit:
                // Exit follows exactly the same path as the back key.
                onBackPressed();
                break;
            case R.id.post_it_question:
                setQuestion(true);
                break;
        }
    }

    /**
     * Removes the images left from an earlier share, so they are not shown while new ones are
     * produced.
     */
    private void initialQrCode(ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Returns one snapshot per layout, in argument order.
     */
    private ArrayList<Bitmap> getScreenBitmap(FrameLayout... layouts) {
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        for (FrameLayout layout : layouts) {
            bitmapList.add(BitmapUtil.view2Bitmap(layout, false));
        }
        return bitmapList;
    }

    /**
     * Keeps the argument order, which getScreenBitmap also uses.
     */
    private ArrayList<ImageView> getQrCodeView(ImageView... imageViews) {
        ArrayList<ImageView> imageViewList = new ArrayList<>();
        for (ImageView imageView : imageViews) {
            imageViewList.add(imageView);
        }
        return imageViewList;
    }

    /**
     * Every toggle wipes the shared canvas. Opening adds the draw view only once and reuses it.
     * Closing needs mQuStateHolder and mQuDrawView, so calling it before the question pad has been
     * opened once throws.
     */
    private void setQuestion(boolean isOn) {
        sSourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (isOn) {
            mQuPage.setVisibility(View.VISIBLE);
            // Visibility is set before posting, so the runnable runs after the pad has been laid
            // out with a real size.
            mQuScreen.post(() -> {
                if (mQuDrawView != null) return;
                mQuDrawView = new PostItDrawView(PostItActivity.this);
                mQuDrawView.setClearPanel(mQuClearPanel);
                mQuScreen.addView(mQuDrawView);

                mQuStateHolder = new PostItStateHolder(mQuDrawView, mQuPenPanel, mQuClearPanel);
                mQuStateHolder.onCreate(mQuScreen.getMeasuredWidth(), mQuScreen.getMeasuredHeight());
            });
        } else {
            mQuPage.setVisibility(View.GONE);
            // Closing throws away the pad's drawing and resets it to pen mode with black selected,
            // so the next opening starts fresh.
            clearPost(mQuStateHolder);
            changeToPenMode(mQuDrawView, mQuPenPanel, mQuClearPanel);
            changeColor(mQuDrawView, mQuPenPanel, R.id.question_pen_color_black, mQuClearPanel);
        }
    }

    /**
     * Each group of ids works on its own screen's draw view and panels. The question_* ids use the
     * mQu fields, which are null until the pad has been opened once.
     */
    public void onPostItPanelClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.toolbar_clear_1:
                changeToEraserMode(mDrawView1, mPenPanel1, mClearPanel1);
                break;
            case R.id.toolbar_pen_1:
                changeToPenMode(mDrawView1, mPenPanel1, mClearPanel1);
                break;
            case R.id.pen_color_black_1:
            case R.id.pen_color_red_1:
            case R.id.pen_color_darkgreen_1:
            case R.id.pen_color_darkblue_1:
                changeColor(mDrawView1, mPenPanel1, id, mClearPanel1);
                break;
            // After clear-all the screen always returns to pen mode, closing the clear panel.
            case R.id.clear_all_1:
                clearPost(mStateHolder1);
                changeToPenMode(mDrawView1, mPenPanel1, mClearPanel1);
                break;
            case R.id.toolbar_clear_2:
                changeToEraserMode(mDrawView2, mPenPanel2, mClearPanel2);
                break;
            case R.id.toolbar_pen_2:
                changeToPenMode(mDrawView2, mPenPanel2, mClearPanel2);
                break;
            case R.id.pen_color_black_2:
            case R.id.pen_color_red_2:
            case R.id.pen_color_darkgreen_2:
            case R.id.pen_color_darkblue_2:
                changeColor(mDrawView2, mPenPanel2, id, mClearPanel2);
                break;
            case R.id.clear_all_2:
                clearPost(mStateHolder2);
                changeToPenMode(mDrawView2, mPenPanel2, mClearPanel2);
                break;
            case R.id.toolbar_clear_3:
                changeToEraserMode(mDrawView3, mPenPanel3, mClearPanel3);
                break;
            case R.id.toolbar_pen_3:
                changeToPenMode(mDrawView3, mPenPanel3, mClearPanel3);
                break;
            case R.id.pen_color_black_3:
            case R.id.pen_color_red_3:
            case R.id.pen_color_darkgreen_3:
            case R.id.pen_color_darkblue_3:
                changeColor(mDrawView3, mPenPanel3, id, mClearPanel3);
                break;
            case R.id.clear_all_3:
                clearPost(mStateHolder3);
                changeToPenMode(mDrawView3, mPenPanel3, mClearPanel3);
                break;
            case R.id.question_toolbar_pen:
                changeToPenMode(mQuDrawView, mQuPenPanel, mQuClearPanel);
                break;
            case R.id.question_pen_color_black:
            case R.id.question_pen_color_red:
            case R.id.question_pen_color_darkgreen:
            case R.id.question_pen_color_darkblue:
                changeColor(mQuDrawView, mQuPenPanel, id, mQuClearPanel);
                break;
            case R.id.question_toolbar_clear:
                changeToEraserMode(mQuDrawView, mQuPenPanel, mQuClearPanel);
                break;
            case R.id.question_clear_all:
                clearPost(mQuStateHolder);
                changeToPenMode(mQuDrawView, mQuPenPanel, mQuClearPanel);
                break;
            // The order matters: the clones are taken before setQuestion(false) clears the pad's
            // holder, and the redraw then wipes the canvas and repaints all four holders.
            case R.id.question_paste_to_all:
                setQuestionToPost(mStateHolder1, mStateHolder2, mStateHolder3);
                setQuestion(false);
                redrawPostIt();
                break;
            case R.id.question_cancel:
                setQuestion(false);
                break;
            case R.id.post_it_qr_code_background:
                new PostItDialog(this).closeQrCode(mQrCodePage);
                break;
        }
    }

    /**
     * Each screen gets its own clone() result rather than a shared object. If cloning fails, that
     * holder keeps its current content and the loop moves on.
     */
    private void setQuestionToPost(PostItStateHolder... stateHolders) {
        for (PostItStateHolder stateHolder : stateHolders) {
            try {
                stateHolder.setContentCenter((ContentCenter) mQuStateHolder.getContentCenter().clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The canvas is wiped before the holder clears its own state.
     */
    private void clearPost(PostItStateHolder stateHolder) {
        sSourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        stateHolder.clearAll();
    }

    /**
     * Selects the pen on the panel and closes the clear panel, so only one tool panel stays open.
     */
    private void changeToPenMode(PostItDrawView drawView, PostItPenPanel penPanel, PostItClearPanel clearPanel) {
        // mode 0: pen
        drawView.setMode(0);
        penPanel.onClick();
        clearPanel.closeAll();
    }

    /**
     * Choosing a colour also forces pen mode, so picking a colour while erasing switches back to
     * drawing.
     */
    private void changeColor(PostItDrawView drawView, PostItPenPanel penPanel, int id, PostItClearPanel clearPanel) {
        drawView.setMode(0);
        penPanel.selectPenColor(id);
        clearPanel.closeAll();
    }

    /**
     * The mirror of changeToPenMode: the pen panel closes and the clear panel is activated.
     */
    private void changeToEraserMode(PostItDrawView drawView, PostItPenPanel penPanel, PostItClearPanel clearPanel) {
        // mode 1: eraser
        drawView.setMode(1);
        penPanel.closeAll();
        clearPanel.onClick();
    }

    /**
     * Returns null if no onResume has run yet in this process.
     */
    public static Canvas getCanvas() {
        return  sSourceCanvas;
    }

    /**
     * Depends on mQuStateHolder being set, which holds on the paste path because the pad must have
     * been open to click paste.
     */
    private void redrawPostIt() {
        sSourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mStateHolder1.redraw();
        mStateHolder2.redraw();
        mStateHolder3.redraw();
        mQuStateHolder.redraw();
    }
}
