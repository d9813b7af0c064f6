/*
 * Provides a draggable floating tool panel that sits over the screen, with a ring of action
 * buttons around a center button and four color swatches. The constructor inflates panel_float,
 * wires the listeners and launches FloatScreenActivity, which later hands itself back through
 * attachActivity. Most actions forward to that activity when it is attached and otherwise do
 * little or nothing. Each swatch marks whether it is pen 1's or pen 2's color and pushes the
 * resolved color to the activity. A long press on the center button lets the user drag the window
 * by rewriting the WindowManager params given through setParams.
 */
package com.brarovex.ifp.ezwrite_cloud.floating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

/**
 * A ConstraintLayout that holds the inflated panel and keeps the pen-color selection,
 * drag-tracking state and the recording-button state for the floating tool.
 */
public class FloatToolPanel extends ConstraintLayout {
    private final static String TAG = "FloatToolPanel";

    private final LocalBroadcastManager mBroadcastManager;
    /**
     * Null until FloatScreenActivity calls attachActivity, and every forwarding call checks it
     * first.
     */
    private FloatScreenActivity mAttachActivity = null;
    private Context mContext;
    /**
     * Window params shared with whoever added this view; setParams must supply them before a drag
     * can move the panel.
     */
    private WindowManager.LayoutParams mParams = null; // current float panel params
    private View.OnTouchListener mButtonTouchListener;
    /**
     * Pixel sizes read once from dimension resources. They turn a touch inside the center button
     * into an offset inside the whole panel, and the color strip height into a vertical shift.
     */
    private int mButtonPanelWidth;
    private int mButtonPanelHeight;
    private int mButtonWidth;
    private int mButtonHeight;
    private int mColorPanelHeight;
    View fullPanelView;
    View layoutPanel = null;
    ImageButton colorRed, colorDarkBlue, colorBlack, colorDarkGreen, btnCenter, btnLeftDown, btnLeftTop, btnTop, btnRightTop, btnRightDown, btnDown;
    TextView textRecordMin;
    /**
     * Set to true only by clickLeftDown when a screenshot starts; while it is true a tap on the
     * center button does not close the panel.
     */
    boolean lock = false;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, with Y already reduced by the status bar
     * height.
     */
    private float mTouchDownX, mTouchDownY;
    /**
     * The *inView pair is the finger's offset inside the panel at touch-down. The *inScreen pair
     * is the target window position computed while dragging.
     */
    private float mXinView, mYinView, mXinScreen, mYinScreen;
    /**
     * mSelectionMode turns true once a press has lasted the long-press delay, and only then is
     * ACTION_MOVE handled. mOutRange turns true once the finger has moved more than 60 px on
     * either axis.
     */
    private boolean mSelectionMode,mOutRange;
    /**
     * True once a drag has moved the window. The center click handler reads it so that ending a
     * drag does not also close the panel.
     */
    private boolean mIsMove = false;
    /**
     * The swatch buttons currently marked as pen 1 (selected_min drawable) and pen 2 (selected_max
     * drawable).
     */
    private ImageButton mDualColor1;
    private ImageButton mDualColor2;

    /**
     * The order matters here. mButtonTouchListener must exist before initLayout attaches it to the
     * buttons, and the field-initialised mColorListener and mBtnClickListener already exist by the
     * time the constructor body runs.
     */
    public FloatToolPanel(final Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.panel_float, this);

        Resources res = context.getResources();
        mButtonPanelWidth = res.getDimensionPixelSize(R.dimen.floating_tool_button_panel_width);
        mButtonPanelHeight = res.getDimensionPixelSize(R.dimen.floating_tool_button_panel_height);
        mButtonWidth = res.getDimensionPixelSize(R.dimen.floating_tool_button_width);
        mButtonHeight = res.getDimensionPixelSize(R.dimen.floating_tool_button_height);
        mColorPanelHeight = res.getDimensionPixelSize(R.dimen.floating_tool_color_panel_height);
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mButtonTouchListener = getButtonTouchListener();
        initLayout();
        startFloatScreen(); // launch with floating screen
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
     * CLEAR_TASK makes FloatScreenActivity start in a fresh task instead of resuming an old one.
     */
    private void startFloatScreen() {
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setClass(mContext, FloatScreenActivity.class);
        mContext.startActivity(i);
    }

    /**
     * Each of the seven action buttons gets both a click listener and the shared drag/long-press
     * touch listener. The touch listener returns false, so the click still fires. The swatches
     * only get a touch listener, because choosing the pen needs the MotionEvent.
     */
    private void initLayout() {
        fullPanelView = findViewById(R.id.layout_full_panel);
        layoutPanel = findViewById(R.id.layout_float_panel);
        colorBlack = (ImageButton) findViewById(R.id.float_color_black);
        colorDarkBlue = (ImageButton) findViewById(R.id.float_color_darkblue);
        colorRed = (ImageButton) findViewById(R.id.float_color_red);
        colorDarkGreen = (ImageButton) findViewById(R.id.float_color_darkgreen);
        btnCenter = (ImageButton) findViewById(R.id.btn_center);
        btnLeftDown = (ImageButton) findViewById(R.id.btn_leftdown);
        btnLeftTop = (ImageButton) findViewById(R.id.btn_lefttop);
        btnTop = (ImageButton) findViewById(R.id.btn_top);
        btnRightTop = (ImageButton) findViewById(R.id.btn_righttop);
        btnRightDown = (ImageButton) findViewById(R.id.btn_rightdown);
        btnDown = (ImageButton) findViewById(R.id.btn_down);
        textRecordMin = (TextView) findViewById(R.id.text_record);
        colorBlack.setOnTouchListener(mColorListener);
        colorDarkBlue.setOnTouchListener(mColorListener);
        colorRed.setOnTouchListener(mColorListener);
        colorDarkGreen.setOnTouchListener(mColorListener);
        btnCenter.setOnClickListener(mBtnClickListener);
        btnLeftDown.setOnClickListener(mBtnClickListener);
        btnLeftTop.setOnClickListener(mBtnClickListener);
        btnTop.setOnClickListener(mBtnClickListener);
        btnRightTop.setOnClickListener(mBtnClickListener);
        btnRightDown.setOnClickListener(mBtnClickListener);
        btnDown.setOnClickListener(mBtnClickListener);
        btnCenter.setOnTouchListener(mButtonTouchListener);
        btnLeftDown.setOnTouchListener(mButtonTouchListener);
        btnLeftTop.setOnTouchListener(mButtonTouchListener);
        btnTop.setOnTouchListener(mButtonTouchListener);
        btnRightTop.setOnTouchListener(mButtonTouchListener);
        btnRightDown.setOnTouchListener(mButtonTouchListener);
        btnDown.setOnTouchListener(mButtonTouchListener);
        textRecordMin.setOnClickListener(mBtnClickListener);

        // Restores the record button icon from whether RecorderService is already running when the
        // panel is built.
        if (Utility.isServiceRunning(mContext, RecorderService.class)) {
            btnLeftTop.setImageResource(R.drawable.ic_recorder_stop);
        } else {
            btnLeftTop.setImageResource(R.drawable.ic_recorder_start);
        }
        // Pen 2 is applied second, so if both stored colors fall on the same swatch, its
        // selected_max drawable is the one shown. The top-button tint comes from pen 1 only.
        setDualColor1();
        setDualColor2();
    }

    public void attachActivity(FloatScreenActivity activity) {
        mAttachActivity = activity;
    }

    /**
     * Maps the stored pen-1 color onto its swatch, using the same four values that setPenColor
     * labels. An unmatched value leaves mDualColor1 unchanged, which is null on first layout.
     */
    private void setDualColor1() {
        int pen1 = SharedPreferencesHelper.getPen1Color();
        switch (pen1) {
            case -16777216:
                colorBlack.setImageResource(R.drawable.ic_color_black_selected_min);
                mDualColor1 = colorBlack;
                setPenTintColor(R.color.pen_black);
                break;
            case -184774:
                colorRed.setImageResource(R.drawable.ic_color_black_selected_min);
                mDualColor1 = colorRed;
                setPenTintColor(R.color.pen_red);
                break;
            case -16483587:
                colorDarkBlue.setImageResource(R.drawable.ic_color_black_selected_min);
                mDualColor1 = colorDarkBlue;
                setPenTintColor(R.color.pen_dark_blue);
                break;
            case -16671414:
                colorDarkGreen.setImageResource(R.drawable.ic_color_black_selected_min);
                mDualColor1 = colorDarkGreen;
                setPenTintColor(R.color.pen_dark_green);
                break;
        }
    }

    /**
     * Same mapping for pen 2, but it does not touch the top-button tint.
     */
    private void setDualColor2() {
        int pen2 = SharedPreferencesHelper.getPen2Color();
        switch (pen2) {
            case -16777216:
                colorBlack.setImageResource(R.drawable.ic_color_black_selected_max);
                mDualColor2 = colorBlack;
                break;
            case -184774:
                colorRed.setImageResource(R.drawable.ic_color_black_selected_max);
                mDualColor2 = colorRed;
                break;
            case -16483587:
                colorDarkBlue.setImageResource(R.drawable.ic_color_black_selected_max);
                mDualColor2 = colorDarkBlue;
                break;
            case -16671414:
                colorDarkGreen.setImageResource(R.drawable.ic_color_black_selected_max);
                mDualColor2 = colorDarkGreen;
                break;
        }
    }
    /**
     * Advances the given pen to the next color in the cycle black → dark blue → red → dark green →
     * black. For example, a first-pen id while mDualColor1 is colorRed moves pen 1 to dark green.
     * Any swatch not in the first three branches, including dark green, wraps to black. All
     * markers are cleared first, and setDualColor1/2 then redraws both pens' markers.
     */
    public void changeActivePenColor(int penId) {
        setAllColorResToSelector();
        if (ActivePenService.isFirstActivePen(penId)) {
            // first pen
            if (mDualColor1 == colorBlack) {
                setDualColor1(colorDarkBlue, R.color.pen_dark_blue);
                setPenTintColor(R.color.pen_dark_blue);
            } else if (mDualColor1 == colorDarkBlue) {
                setDualColor1(colorRed, R.color.pen_red);
                setPenTintColor(R.color.pen_red);
            } else if (mDualColor1 == colorRed) {
                setDualColor1(colorDarkGreen, R.color.pen_dark_green);
                setPenTintColor(R.color.pen_dark_green);
            } else {
                setDualColor1(colorBlack, R.color.pen_black);
                setPenTintColor(R.color.pen_black);
            }
        } else {
            // second pen
            if (mDualColor2 == colorBlack) {
                setDualColor2(colorDarkBlue, R.color.pen_dark_blue);
                setPenTintColor(R.color.pen_dark_blue);
            } else if (mDualColor2 == colorDarkBlue) {
                setDualColor2(colorRed, R.color.pen_red);
                setPenTintColor(R.color.pen_red);
            } else if (mDualColor2 == colorRed) {
                setDualColor2(colorDarkGreen, R.color.pen_dark_green);
                setPenTintColor(R.color.pen_dark_green);
            } else {
                setDualColor2(colorBlack, R.color.pen_black);
                setPenTintColor(R.color.pen_black);
            }
        }
    }
    /**
     * Acts on ACTION_DOWN only and returns false so the event is not consumed. With an active pen,
     * the pen id read from the event picks pen 1 or pen 2. Without one, the contact size decides:
     * touchMajor below the device's dual-pen threshold selects pen 1, otherwise pen 2. For
     * example, with a threshold of 10, a touchMajor of 6 selects pen 1.
     */
    private View.OnTouchListener mColorListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                setAllColorResToSelector();
                if (Utility.hasActivePen()) {
                    int pen_id = ActivePenService.getActivePenColorId(e);
                    switch (v.getId()) {
                        case R.id.float_color_black:
                            if (ActivePenService.isFirstActivePen(pen_id)) {
                                setDualColor1(colorBlack, R.color.pen_black);
                            } else {
                                setDualColor2(colorBlack, R.color.pen_black);
                            }
                            setPenTintColor(R.color.pen_black);
                            break;
                        case R.id.float_color_darkblue:
                            if (ActivePenService.isFirstActivePen(pen_id)) {
                                setDualColor1(colorDarkBlue, R.color.pen_dark_blue);
                            } else {
                                setDualColor2(colorDarkBlue, R.color.pen_dark_blue);
                            }
                            setPenTintColor(R.color.pen_dark_blue);
                            break;
                        case R.id.float_color_red:
                            if (ActivePenService.isFirstActivePen(pen_id)) {
                                setDualColor1(colorRed, R.color.pen_red);
                            } else {
                                setDualColor2(colorRed, R.color.pen_red);
                            }
                            setPenTintColor(R.color.pen_red);
                            break;
                        case R.id.float_color_darkgreen:
                            if (ActivePenService.isFirstActivePen(pen_id)) {
                                setDualColor1(colorDarkGreen, R.color.pen_dark_green);
                            } else {
                                setDualColor2(colorDarkGreen, R.color.pen_dark_green);
                            }
                            setPenTintColor(R.color.pen_dark_green);
                            break;
                    }
                } else {
                    float maxTouch = DeviceUtil.getInstance().getDualPenThreshold();
                    switch (v.getId()) {
                        case R.id.float_color_black:
                            if (e.getTouchMajor() < maxTouch) {
                                setDualColor1(colorBlack, R.color.pen_black);
                            } else {
                                setDualColor2(colorBlack, R.color.pen_black);
                            }
                            setPenTintColor(R.color.pen_black);
                            break;
                        case R.id.float_color_darkblue:
                            if (e.getTouchMajor() < maxTouch) {
                                setDualColor1(colorDarkBlue, R.color.pen_dark_blue);
                            } else {
                                setDualColor2(colorDarkBlue, R.color.pen_dark_blue);
                            }
                            setPenTintColor(R.color.pen_dark_blue);
                            break;
                        case R.id.float_color_red:
                            if (e.getTouchMajor() < maxTouch) {
                                setDualColor1(colorRed, R.color.pen_red);
                            } else {
                                setDualColor2(colorRed, R.color.pen_red);
                            }
                            setPenTintColor(R.color.pen_red);
                            break;
                        case R.id.float_color_darkgreen:
                            if (e.getTouchMajor() < maxTouch) {
                                setDualColor1(colorDarkGreen, R.color.pen_dark_green);
                            } else {
                                setDualColor2(colorDarkGreen, R.color.pen_dark_green);
                            }
                            setPenTintColor(R.color.pen_dark_green);
                            break;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Resets all four swatches to the unmarked drawable. Callers then re-mark both pens through
     * setDualColor1/2.
     */
    private void setAllColorResToSelector() {
        colorBlack.setImageResource(R.drawable.ic_color_black_normal);
        colorDarkBlue.setImageResource(R.drawable.ic_color_black_normal);
        colorRed.setImageResource(R.drawable.ic_color_black_normal);
        colorDarkGreen.setImageResource(R.drawable.ic_color_black_normal);
    }

    /**
     * Repaints pen 2's marker before moving pen 1, because setAllColorResToSelector has just
     * cleared it. If btn is also pen 2's swatch, pen 1's selected_min drawable wins because it is
     * set last. The color resource is resolved to an ARGB int before it is handed to the activity.
     */
    private void setDualColor1(ImageButton btn, int color_src_id) {
        mDualColor2.setImageResource(R.drawable.ic_color_black_selected_max);
        mDualColor1 = btn;
        btn.setImageResource(R.drawable.ic_color_black_selected_min);

        if (mAttachActivity != null) {
            mAttachActivity.setDualColor1(ContextCompat.getColor(mContext, color_src_id));
        }
    }

    /**
     * Mirror of the pen-1 setter: it restores pen 1's marker, then marks btn as pen 2 and sends
     * the resolved color to the activity.
     */
    private void setDualColor2(ImageButton btn, int color_src_id) {
        mDualColor1.setImageResource(R.drawable.ic_color_black_selected_min);
        mDualColor2 = btn;
        btn.setImageResource(R.drawable.ic_color_black_selected_max);

        if (mAttachActivity != null) {
            mAttachActivity.setDualColor2(ContextCompat.getColor(mContext, color_src_id));
        }
    }

    /**
     * With an attached activity, closing is delegated to it. Otherwise the panel stops
     * FloatWindowService directly.
     */
    public void close() {
        if (mAttachActivity != null) {
            mAttachActivity.close();
        } else {
            final Intent service = new Intent(mContext, FloatWindowService.class);
            mContext.stopService(service);
        }
    }

    private void clickTop() {

    }

    private void clickRightTop() {
        backToEZWrite();
    }

    /**
     * Does nothing unless an activity is attached and has something drawn. Annotations are cleared
     * and the "clear_all" event is logged only when the dialog's confirm button is pressed.
     */
    private void clickRightDown() {
        if (mAttachActivity != null && !mAttachActivity.isClean()) {
            // show dialog
            new MainDialog(mAttachActivity).floatingToolClearAll(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remove all annotation
                    mAttachActivity.clearAll();

                    final Bundle bundle = new Bundle();
                    bundle.putString("clear_all", "ok");
                    FA.logEvent("floating", bundle);
                }
            });
        }
    }

    private void clickDown() {
        openFileBrowser();
    }

    /**
     * A screenshot is refused while recording. Otherwise the panel hides itself so it is not
     * captured, sets lock, and switches the activity to mode 3.
     */
    private void clickLeftDown() {
        if (Utility.isServiceRunning(mContext, RecorderService.class)) {
            Utility.showCenterToast(mContext, R.string.toast_stop_recording_first_to_do_screenshot);
        } else {
            lock = true;
            setVisibility(View.INVISIBLE);
            if (mAttachActivity != null) {
                mAttachActivity.setMode(3);
            }
        }
    }

    /**
     * Sends the opposite of the current recording state as a local broadcast. The button stays
     * disabled until changeIconOfRecordingButton is called with enable true, which blocks repeated
     * taps while the recorder changes state.
     */
    private void clickLeftTop() {
        boolean recording = Utility.isServiceRunning(mContext, RecorderService.class);

        Intent intent = new Intent();
        intent.setAction(recording ? "action_stop_recording" : "action_start_recording");
        mBroadcastManager.sendBroadcast(intent);

        btnLeftTop.setEnabled(false);
    }

    /**
     * The panel is hidden even when no activity is attached to open the browser.
     */
    private void openFileBrowser() {
        // invisible
        setVisibility(View.INVISIBLE);
        if (mAttachActivity != null) {
            mAttachActivity.openFileBrowser();
        }
    }

    /**
     * Closes the floating tool before launching through Utility.startEZWrite.
     */
    public void backToEZWrite() {
        close();
        Utility.startEZWrite(mContext);
    }

    /**
     * One listener instance is shared by all seven action buttons, so isLongPress and the drag
     * fields are shared across them. statusBarHeight is read once, when the listener is created.
     */
    private View.OnTouchListener getButtonTouchListener() {
        return new View.OnTouchListener() {
            private boolean isLongPress = false;
            private int longClickDuration = 200;

            private final int statusBarHeight = Utility.getStatusBarHeight(mContext);

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    isLongPress = true;
                    // A press counts as long if ACTION_UP has not cleared isLongPress within 200
                    // ms; the delayed runnable then sets mSelectionMode, which enables move
                    // handling. The Handler is bound to the looper of the thread delivering touch
                    // events.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isLongPress) {//longpress
                                mSelectionMode = true;
                            }
                        }
                    }, longClickDuration);
                    mOutRange = false;
                    mTouchDownX = e.getRawX();
                    mTouchDownY = e.getRawY() - statusBarHeight;
                    switch (v.getId()) {

                        case R.id.btn_center:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_p);
                            // Converts the touch point inside the center button into an offset
                            // inside the whole button panel, assuming the center button sits in
                            // the middle. For example, with a panel width of 300, a button width
                            // of 100 and e.getX() of 40, the offset is 40 + 100 = 140. The
                            // half-difference is integer division.
                            mXinView = e.getX() + ((mButtonPanelWidth - mButtonWidth) / 2);
                            mYinView = e.getY() + ((mButtonPanelHeight - mButtonHeight) / 2);
                            mIsMove = false;
                            break;
                        case R.id.btn_righttop:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_1_p);
                            break;
                        case R.id.btn_rightdown:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_2_p);
                            break;
                        case R.id.btn_down:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_3_p);
                            break;
                        case R.id.btn_leftdown:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_4_p);
                            break;
                        case R.id.btn_lefttop:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_5_p);
                            break;
                        case R.id.btn_top:
                            layoutPanel.setBackgroundResource(R.drawable.float_bg_6_p);
                            break;

                    }
                }
                if (e.getAction() == MotionEvent.ACTION_MOVE && mSelectionMode) {
                    float dx = Math.abs(mTouchDownX) - Math.abs(e.getRawX());
                    // A movement over 60 px vertically or horizontally from the touch-down point
                    // marks the gesture as out of range.
                    if ((Math.abs(Math.abs(mTouchDownY) - Math.abs(e.getRawY() - statusBarHeight)) > 60) || (Math.abs(dx) > 60)) {
                        mOutRange = true;
                    }
                    switch (v.getId()) {
                        case R.id.btn_center:
                            // The new window origin is the finger's raw position minus its offset
                            // in the panel, shifted up by the status bar and color strip heights.
                            // For example, rawX 500 with mXinView 140 gives x = 360.
                            mXinScreen = e.getRawX() - mXinView;
                            mYinScreen = e.getRawY() - mYinView - statusBarHeight - mColorPanelHeight;
                            updateViewPosition();
                            mIsMove = true;
                            break;
                        default:
                            // A non-center button dragged out of range drops its pressed
                            // background by switching to float_bg_6_p, the same drawable ACTION_UP
                            // restores.
                            if (mOutRange) {
                                layoutPanel.setBackgroundResource(R.drawable.float_bg_6_p);
                            }
                            break;
                    }
                }
                // mIsMove is deliberately not reset here. The click that follows this ACTION_UP
                // still sees it and skips closing, and it is only reset on the next center
                // ACTION_DOWN.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (v.getId() == R.id.btn_center) {
                        mXinScreen = e.getRawX();
                        mYinScreen = e.getRawY() - statusBarHeight - mColorPanelHeight;
                        if (mIsMove) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("action", "move");
                            FA.logEvent("floating", bundle);
                        }
                    }
                    layoutPanel.setBackgroundResource(R.drawable.float_bg_6_p);
                    mSelectionMode = false;
                    isLongPress = false;
                }
                // Returns false so the button's own click handling still runs after this listener.
                return false;
            }
        };
    }

    /**
     * Stores the reference to the window params that updateViewPosition mutates in place.
     */
    public void setParams(WindowManager.LayoutParams params_layout) {
        mParams = params_layout;
    }

    /**
     * Without storage and audio permission, only the record and screenshot buttons are refused;
     * the other buttons proceed. The center button returns before logging. Top and right-down
     * leave the bundle empty, so nothing is logged here; right-down logs from its dialog instead.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // storage permission
            if (!Utility.hasStorageAndAudioPermission(mContext)) {
                switch (v.getId()) {
                    case R.id.btn_lefttop:
                    case R.id.btn_leftdown:
                        Utility.showCenterToast(mContext, "No permission to access external storage");
                        return;
                }
            }

            final Bundle bundle = new Bundle();

            switch (v.getId()) {
                case R.id.btn_center:
                    // A center tap closes the panel only if it did not end a drag and no
                    // screenshot has locked the panel.
                    if (!mIsMove && !lock) {
                        close();
                    }
                    return;
                case R.id.btn_leftdown:
                    clickLeftDown();
                    bundle.putString("action", "screen_capture");
                    break;
                case R.id.btn_lefttop:
                    clickLeftTop();
                    bundle.putString("action", "screen_recording");
                    break;
                case R.id.btn_top:
                    clickTop();
                    break;
                case R.id.btn_righttop:
                    clickRightTop();
                    bundle.putString("action", "start_ezwrite");
                    break;
                case R.id.btn_rightdown:
                    clickRightDown();
                    break;
                case R.id.btn_down:
                    clickDown();
                    bundle.putString("action", "file_browser");
                    break;
            }
            if (!bundle.isEmpty()) {
                FA.logEvent("floating", bundle);
            }
        }
    };

    /**
     * Truncates the float target position to whole pixels.
     */
    private void updateViewPosition() {
        updateViewPosition((int) mXinScreen, (int) mYinScreen);
    }

    /**
     * Returns without doing anything while the view has no window token, for example before it is
     * added or after it is removed. Otherwise it writes the shared params and asks WindowManager
     * to relayout this view.
     */
    public void updateViewPosition(int xx, int yy) {
        if (getWindowToken() == null) {
            return;
        }

        mParams.x = xx;
        mParams.y = yy;

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Tints the top button for one of the four known pen colors. Any other value leaves the tint
     * unchanged.
     */
    public void setPenColor(int color) {
        switch (color) {
            case -16777216: // black
                setPenTintColor(R.color.pen_black);
                break;
            case -184774: // red
                setPenTintColor(R.color.pen_red);
                break;
            case -16483587: // dark blue
                setPenTintColor(R.color.pen_dark_blue);
                break;
            case -16671414: // dark green
                setPenTintColor(R.color.pen_dark_green);
                break;
        }
    }

    /**
     * Builds a single-entry ColorStateList so the pen color applies to btnTop in every state. Only
     * btnTop is tinted.
     */
    private void setPenTintColor(int id) {
        int pen = ContextCompat.getColor(mContext, id);

        final int[] colors = new int[]{pen};
        final int[][] enableState = new int[][]{new int[0]}; // this should be empty to make default color as we want
        final ColorStateList myColorStateList = new ColorStateList(enableState, colors);
        btnTop.setImageTintList(myColorStateList);
    }

    /**
     * Sets the record button's icon and enabled state together; this is the only shown place that
     * re-enables it after clickLeftTop.
     */
    public void changeIconOfRecordingButton(int drawableId, boolean enable) {
        btnLeftTop.setImageResource(drawableId);
        btnLeftTop.setEnabled(enable);
    }
}
