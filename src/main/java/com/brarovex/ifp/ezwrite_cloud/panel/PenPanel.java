/*
 * Runs the pen tool panel: choosing the pen style, a 24-swatch color palette and a stroke-width
 * seek bar with a preview circle, with every choice written into a shared BrushState. A touch on a
 * swatch goes through mColorListener to decideColor. decideColor maps the view id to a color, logs
 * it and picks the color slot (single, first dual or second dual), then calls selectPenColor.
 * selectPenColor highlights the swatch through setPenColorRes, repaints the toolbar pen icon and
 * stores the color. changePenStyle repaints that icon, selected or normal, from the stored color,
 * and changeActivePenColor steps through the same palette in order. BrushState must be attached
 * with add before any style, color, width or toggle call.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.Group;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.service.ActivePenService;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.PenUtil;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PenPanel extends MainScreenToolPanel {
    private static final String TAG = "PenPanel";

    /**
     * Shared drawing state, null until add is called. selectPenStyle, getPenStyle, selectPenColor,
     * decideColor, changePenStyle, changeActivePenColor and the seek bar callback all dereference
     * it.
     */
    private BrushState mBrushState;

    private AppCompatImageButton mNormalPen;
    private AppCompatImageButton mDualPen;
    private AppCompatImageButton mBrushPen;

    /**
     * Swatch currently highlighted for single-color use, plus its drawable. setPenColor re-applies
     * them when the panel switches back from dual style, and null means no single color has been
     * chosen yet.
     */
    private AppCompatImageButton mPenColorButton;
    private int mPenColorResId;
    /**
     * Swatches and drawables for the two dual-pen slots. Slot 2 always gets the "thick" drawable
     * variant, so both slots can point at the same button with different backgrounds.
     */
    private AppCompatImageButton mDualColor1Button;
    private int mDualColor1ResId;
    private AppCompatImageButton mDualColor2Button;
    private int mDualColor2ResId;

    private AppCompatSeekBar mSeekBar;
    private View mPreview;

    private AppCompatImageButton mColorBlack;
    private AppCompatImageButton mColorWhite;
    private AppCompatImageButton mColorDarkBlue;
    private AppCompatImageButton mColorDarkGreen;
    private AppCompatImageButton mColorDarkOrange;
    private AppCompatImageButton mColorRed;
    private AppCompatImageButton mColorGray;
    private AppCompatImageButton mColorPurple;
    private AppCompatImageButton mColorLightBlue;
    private AppCompatImageButton mColorLightGreen;
    private AppCompatImageButton mColorYellow;
    private AppCompatImageButton mColorPink;
    private AppCompatImageButton mColorLightGray;
    private AppCompatImageButton mColorDarkPurple;
    private AppCompatImageButton mColorOrient;
    private AppCompatImageButton mColorGreen;
    private AppCompatImageButton mColorBrown;
    private AppCompatImageButton mColorDarkRed;
    private AppCompatImageButton mColorCoffee;
    private AppCompatImageButton mColorBlue;
    private AppCompatImageButton mColorLakeGreen;
    private AppCompatImageButton mColorOlivine;
    private AppCompatImageButton mColorOrange;
    private AppCompatImageButton mColorArmyGreen;

    /**
     * Last color put into either dual slot. When the style is 904, changePenStyle reads this value
     * instead of a BrushState slot to pick the toolbar icon.
     */
    private int mDualColor;

    /**
     * Stroke-width controls. selectPenStyle shows them only for the normal pen.
     */
    private Group mPenStrokeGroup;

    /**
     * Toolbar pen button. Its background is swapped between the "selected" and "normal" drawable
     * of the current color.
     */
    private ImageButton mPen;

    /**
     * The views are used right after super returns, so they must already be bound by then. None of
     * these four calls reads mBrushState, which is still null here. The panel starts with the
     * normal pen selected and the black swatch highlighted.
     */
    public PenPanel(MainScreenActivity activity) {
        super(activity);

        setPenState(R.id.pen_normal);
        setPenColor();
        initSeekBarAndPreview();
        setColorListener();
    }

    /**
     * Binds every view the panel uses by id. The color fields must be non-null before
     * setColorListener and selectPenColor run, because both call methods on them without checks.
     */
    @Override
    protected void findView() {
        mPen = mActivity.findViewById(R.id.toolbar_pen);
        findMainView(R.id.pen_panel);
        mNormalPen = mActivity.findViewById(R.id.pen_normal);
        mDualPen = mActivity.findViewById(R.id.pen_dual);
        mBrushPen = mActivity.findViewById(R.id.pen_brush);
        mColorBlack = mActivity.findViewById(R.id.pen_color_black);
        mColorWhite = mActivity.findViewById(R.id.pen_color_white);
        mColorDarkBlue = mActivity.findViewById(R.id.pen_color_darkblue);
        mColorDarkGreen = mActivity.findViewById(R.id.pen_color_darkgreen);
        mColorDarkOrange = mActivity.findViewById(R.id.pen_color_darkorange);
        mColorRed = mActivity.findViewById(R.id.pen_color_red);
        mColorGray = mActivity.findViewById(R.id.pen_color_gray);
        mColorPurple = mActivity.findViewById(R.id.pen_color_purple);
        mColorLightBlue = mActivity.findViewById(R.id.pen_color_lightblue);
        mColorLightGreen = mActivity.findViewById(R.id.pen_color_lightgreen);
        mColorYellow = mActivity.findViewById(R.id.pen_color_yellow);
        mColorPink = mActivity.findViewById(R.id.pen_color_pink);
        mColorLightGray = mActivity.findViewById(R.id.pen_color_lightgray);
        mColorDarkPurple = mActivity.findViewById(R.id.pen_color_darkpurple);
        mColorOrient = mActivity.findViewById(R.id.pen_color_orient);
        mColorGreen = mActivity.findViewById(R.id.pen_color_green);
        mColorBrown = mActivity.findViewById(R.id.pen_color_brown);
        mColorDarkRed = mActivity.findViewById(R.id.pen_color_darkred);
        mColorCoffee = mActivity.findViewById(R.id.pen_color_coffee);
        mColorBlue = mActivity.findViewById(R.id.pen_color_blue);
        mColorLakeGreen = mActivity.findViewById(R.id.pen_color_lakegreen);
        mColorOlivine = mActivity.findViewById(R.id.pen_color_olivine);
        mColorOrange = mActivity.findViewById(R.id.pen_color_orange);
        mColorArmyGreen = mActivity.findViewById(R.id.pen_color_armygreen);
        mPenStrokeGroup = mActivity.findViewById(R.id.pen_stroke_group);
        mSeekBar = mActivity.findViewById(R.id.pen_seekbar);
        mPreview = mActivity.findViewById(R.id.pen_preview);
    }

    /**
     * Hides the panel at once, with no animation, unlike the fade-out in onClick.
     */
    @Override
    public void closePanel() {
        mMainView.setVisibility(View.GONE);
    }

    /**
     * Repaints the toolbar icon in its unselected form before hiding, so the pen no longer looks
     * active.
     */
    @Override
    public void closeAll() {
        changePenStyle(false);
        closePanel();
    }

    /**
     * Toolbar pen tap. It switches the activity mode, then either marks the pen active or also
     * toggles the panel open or closed with an animation. In both branches the toolbar icon ends
     * up in its selected form.
     */
    @Override
    public void onClick() {
        mActivity.setMode(0);
        // Hidden on every tap, so only the normal pen button remains visible inside the panel.
        mDualPen.setVisibility(View.GONE);
        mBrushPen.setVisibility(View.GONE);
        // In client mode without co-creation, the panel is never opened. The pen icon is only
        // highlighted.
        if (DrawEventClient.getInstance().isClientMode() && !Config.DRAWING_CO_CREATION) {
            changePenStyle(true);
            return;
        }

        if (mMainView.getVisibility() == View.GONE) {
            Animation.fadeIn(mMainView);
            Animation.fadeInUp(mPen);
        } else {
            Animation.fadeOutDown(mMainView);
        }
        changePenStyle(true);
    }

    /**
     * Attaches the shared state. It must run before any other call that reads the pen style, color
     * or width.
     */
    public void add(BrushState brushState) {
        this.mBrushState = brushState;
    }

    // Pen styles: 903 normal, 904 dual, 905 brush
    public void selectPenStyle(int selectedPenStyle, boolean changePenStyle) {
        // Highlights the chosen style button first, then restores the colors that belong to that
        // style and records the style code. An unrecognized id changes neither the highlight nor
        // BrushState, but still repaints the icon if changePenStyle is true. Example:
        // selectPenStyle(R.id.pen_dual, true) highlights the dual swatches, hides the stroke
        // controls, stores 904, and then paints the icon from mDualColor.
        setPenState(selectedPenStyle);

        switch (selectedPenStyle) {
            case R.id.pen_normal:
                setPenColor();
                mPenStrokeGroup.setVisibility(View.VISIBLE);
                mBrushState.setPenStyle(903);
                break;
            case R.id.pen_dual:
                setDualColor();
                mPenStrokeGroup.setVisibility(View.GONE);
                mBrushState.setPenStyle(904);
                break;
            // The brush shares the single-color slot with the normal pen, but its width controls
            // stay hidden.
            case R.id.pen_brush:
                setPenColor();
                mPenStrokeGroup.setVisibility(View.GONE);
                mBrushState.setPenStyle(905);
                break;
            default:
                break;
        }

        if (changePenStyle) {
            changePenStyle(true);
        }
    }

    /**
     * Returns the stored style code (903, 904 or 905), or whatever value BrushState currently
     * holds.
     */
    public int getPenStyle() {
        return mBrushState.getPenStyle();
    }

    /**
     * Makes exactly one of the three style buttons selected. Any other id leaves all three as they
     * were.
     */
    private void setPenState(int penId) {
        switch (penId) {
            case R.id.pen_normal:
                mNormalPen.setSelected(true);
                mDualPen.setSelected(false);
                mBrushPen.setSelected(false);
                break;
            case R.id.pen_dual:
                mNormalPen.setSelected(false);
                mDualPen.setSelected(true);
                mBrushPen.setSelected(false);
                break;
            case R.id.pen_brush:
                mNormalPen.setSelected(false);
                mDualPen.setSelected(false);
                mBrushPen.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Clears both dual highlights, then restores the single-color highlight. On the first call no
     * single swatch exists yet, so black is highlighted through setPenColorRes. That path does not
     * write BrushState, so the stored color is left as it is.
     */
    private void setPenColor() {

        if (mDualColor1Button != null) {
            mDualColor1Button.setSelected(false);
        }
        if (mDualColor2Button != null) {
            mDualColor2Button.setSelected(false);
        }

        if (mPenColorButton == null) {
            setPenColorRes(mColorBlack, R.drawable.btn_color_black, 0);
        } else {
            mPenColorButton.setBackgroundResource(mPenColorResId);
            mPenColorButton.setSelected(true);
        }
    }

    /**
     * Clears the single-color highlight, then shows the two dual swatches. The first time, black
     * is shown for slot 1 and thick red for slot 2. Those defaults change only the buttons, and
     * mDualColor is then taken from BrushState slot 1 rather than from the swatch just shown.
     */
    private void setDualColor() {
        if (mPenColorButton != null) {
            mPenColorButton.setSelected(false);
        }

        if (mDualColor1Button == null || mDualColor2Button == null) {
            setPenColorRes(mColorBlack, R.drawable.btn_color_black, 1);
            setPenColorRes(mColorRed, R.drawable.btn_color_red_thick, 2);
            mDualColor = mBrushState.getPenColor(1);
        } else {
            mDualColor1Button.setBackgroundResource(mDualColor1ResId);
            mDualColor1Button.setSelected(true);
            mDualColor2Button.setBackgroundResource(mDualColor2ResId);
            mDualColor2Button.setSelected(true);
        }
    }

    // Pen color types: 0 single pen, 1 first dual color, 2 second dual color (thick)
    public void selectPenColor(int penColor, int penColorType) {
        // Each palette value selects its swatch and drawable, and penColorType 2 switches to the
        // thick drawable. The toolbar icon always gets the "selected" drawable for that color.
        switch (penColor) {
            case Color.BLACK:
                setPenColorRes(mColorBlack,
                        (penColorType == 2) ? R.drawable.btn_color_black_thick : R.drawable.btn_color_black, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_black_selected);
                break;
            case Color.WHITE:
                setPenColorRes(mColorWhite, (penColorType == 2) ? R.drawable.btn_color_white_thick : R.drawable.btn_color_white, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_white_selected);
                break;
            case -16483587:
                setPenColorRes(mColorDarkBlue, (penColorType == 2) ? R.drawable.btn_color_dark_blue_thick : R.drawable.btn_color_dark_blue, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_darkblue_selected);
                break;
            case -16671414:
                setPenColorRes(mColorDarkGreen, (penColorType == 2) ? R.drawable.btn_color_dark_green_thick : R.drawable.btn_color_dark_green, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_darkgreen_selected);
                break;
            case -959964:
                setPenColorRes(mColorDarkOrange, (penColorType == 2) ? R.drawable.btn_color_dark_orange_thick : R.drawable.btn_color_dark_orange, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_darkorange_selected);
                break;
            case -184774:
                setPenColorRes(mColorRed, (penColorType == 2) ? R.drawable.btn_color_red_thick : R.drawable.btn_color_red, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_red_selected);
                break;
            case -11711155:
                setPenColorRes(mColorGray, (penColorType == 2) ? R.drawable.btn_color_gray_thick : R.drawable.btn_color_gray, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_gray_selected);
                break;
            case -10604056:
                setPenColorRes(mColorPurple, (penColorType == 2) ? R.drawable.btn_color_purple_thick : R.drawable.btn_color_purple, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_purple_selected);
                break;
            case -9445377:
                setPenColorRes(mColorLightBlue, (penColorType == 2) ? R.drawable.btn_color_light_blue_thick : R.drawable.btn_color_light_blue, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_lightblue_selected);
                break;
            case -11806720:
                setPenColorRes(mColorLightGreen, (penColorType == 2) ? R.drawable.btn_color_light_green_thick : R.drawable.btn_color_light_green, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_lightgreen_selected);
                break;
            case -6912:
                setPenColorRes(mColorYellow, (penColorType == 2) ? R.drawable.btn_color_yellow_thick : R.drawable.btn_color_yellow, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_yellow_selected);
                break;
            case -690179:
                setPenColorRes(mColorPink, (penColorType == 2) ? R.drawable.btn_color_pink_thick : R.drawable.btn_color_pink, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_pink_selected);
                break;
            case -5000269:
                setPenColorRes(mColorLightGray, (penColorType == 2) ? R.drawable.btn_color_light_gray_thick : R.drawable.btn_color_light_gray, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_lightgray_selected);
                break;
            case -15002524:
                setPenColorRes(mColorDarkPurple, (penColorType == 2) ? R.drawable.btn_color_dark_purple_thick : R.drawable.btn_color_dark_purple, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_darkpurple_selected);
                break;
            case -16557444:
                setPenColorRes(mColorOrient, (penColorType == 2) ? R.drawable.btn_color_orient_thick : R.drawable.btn_color_orient, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_orient_selected);
                break;
            case -14260224:
                setPenColorRes(mColorGreen, (penColorType == 2) ? R.drawable.btn_color_green_thick : R.drawable.btn_color_green, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_green_selected);
                break;
            case -6663680:
                setPenColorRes(mColorBrown, (penColorType == 2) ? R.drawable.btn_color_brown_thick : R.drawable.btn_color_brown, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_brown_selected);
                break;
            case -6421228:
                setPenColorRes(mColorDarkRed, (penColorType == 2) ? R.drawable.btn_color_dark_red_thick : R.drawable.btn_color_dark_red, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_darkred_selected);
                break;
            case -11319487:
                setPenColorRes(mColorCoffee, (penColorType == 2) ? R.drawable.btn_color_coffee_thick : R.drawable.btn_color_coffee, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_coffee_selected);
                break;
            case -16744270:
                setPenColorRes(mColorBlue, (penColorType == 2) ? R.drawable.btn_color_blue_thick : R.drawable.btn_color_blue, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_blue_selected);
                break;
            case -16474440:
                setPenColorRes(mColorLakeGreen, (penColorType == 2) ? R.drawable.btn_color_lake_green_thick : R.drawable.btn_color_lake_green, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_lakegreen_selected);
                break;
            case -2498527:
                setPenColorRes(mColorOlivine, (penColorType == 2) ? R.drawable.btn_color_olivine_thick : R.drawable.btn_color_olivine, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_olivine_selected);
                break;
            case -158720:
                setPenColorRes(mColorOrange, (penColorType == 2) ? R.drawable.btn_color_orange_thick : R.drawable.btn_color_orange, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_orange_selected);
                break;
            case -16629989:
                setPenColorRes(mColorArmyGreen, (penColorType == 2) ? R.drawable.btn_color_army_green_thick : R.drawable.btn_color_army_green, penColorType);
                mPen.setBackgroundResource(R.drawable.pen_r_armygreen_selected);
                break;
            // For a value not in the palette, only the icon is reset to black. The method returns
            // before BrushState, mDualColor or any swatch highlight change.
            default:
                mPen.setBackgroundResource(R.drawable.pen_r_black_selected);
                return;
        }

        // Reached only for palette colors, so BrushState never stores a color that changePenStyle
        // cannot map to an icon.
        mBrushState.setPenColor(penColor, penColorType);

        // Both dual slots feed mDualColor, so the toolbar shows whichever dual color was picked
        // last. Example: red picked for slot 2 makes mDualColor the red value even if slot 1 holds
        // black.
        if (penColorType == 1 || penColorType == 2) {
            mDualColor = penColor;
        }
    }

    /**
     * Moves a slot's highlight to a new swatch. The slot's previous button is un-highlighted
     * before the field is overwritten, because afterwards the old reference is lost and it would
     * stay selected. Picking the same swatch again clears and then re-sets its selection, so it
     * ends selected. For a type other than 0 to 2 the button is still highlighted, but no slot
     * records it.
     */
    private void setPenColorRes(AppCompatImageButton imageButton, int drawableResId, int penColorType) {

        switch (penColorType) {
            case 0:
                if (mPenColorButton != null) {
                    mPenColorButton.setSelected(false);
                }
                mPenColorResId = drawableResId;
                mPenColorButton = imageButton;
                break;
            case 1:
                if (mDualColor1Button != null) {
                    mDualColor1Button.setSelected(false);
                }
                mDualColor1ResId = drawableResId;
                mDualColor1Button = imageButton;
                break;
            case 2:
                if (mDualColor2Button != null) {
                    mDualColor2Button.setSelected(false);
                }
                mDualColor2ResId = drawableResId;
                mDualColor2Button = imageButton;
                break;
            default:
                break;
        }

        imageButton.setBackgroundResource(drawableResId);
        imageButton.setSelected(true);
    }

    /**
     * A touch listener is used instead of a click listener so decideColor gets the MotionEvent,
     * which it needs for touch size and the active pen id.
     */
    private void setColorListener() {
        mColorBlack.setOnTouchListener(mColorListener);
        mColorWhite.setOnTouchListener(mColorListener);
        mColorDarkBlue.setOnTouchListener(mColorListener);
        mColorDarkGreen.setOnTouchListener(mColorListener);
        mColorDarkOrange.setOnTouchListener(mColorListener);
        mColorRed.setOnTouchListener(mColorListener);
        mColorGray.setOnTouchListener(mColorListener);
        mColorPurple.setOnTouchListener(mColorListener);
        mColorLightBlue.setOnTouchListener(mColorListener);
        mColorLightGreen.setOnTouchListener(mColorListener);
        mColorYellow.setOnTouchListener(mColorListener);
        mColorPink.setOnTouchListener(mColorListener);
        mColorLightGray.setOnTouchListener(mColorListener);
        mColorDarkPurple.setOnTouchListener(mColorListener);
        mColorOrient.setOnTouchListener(mColorListener);
        mColorGreen.setOnTouchListener(mColorListener);
        mColorBrown.setOnTouchListener(mColorListener);
        mColorDarkRed.setOnTouchListener(mColorListener);
        mColorCoffee.setOnTouchListener(mColorListener);
        mColorBlue.setOnTouchListener(mColorListener);
        mColorLakeGreen.setOnTouchListener(mColorListener);
        mColorOlivine.setOnTouchListener(mColorListener);
        mColorOrange.setOnTouchListener(mColorListener);
        mColorArmyGreen.setOnTouchListener(mColorListener);
    }

    /**
     * Acts only on ACTION_DOWN, so one touch picks a color once. Returning false leaves the event
     * unconsumed, so the button's own press handling still runs.
     */
    private View.OnTouchListener mColorListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                decideColor(event, view.getId());
            }
            return false;
        }
    };

    /**
     * Turns a swatch id into its palette color and an analytics name, logs the name, then picks
     * the slot and applies the color. An unknown id falls back to black, logged as "unknown".
     */
    private void decideColor(MotionEvent event, int viewId) {
        int color;
        String colorName;
        Bundle bundle = new Bundle();

        switch (viewId) {
            case R.id.pen_color_black:
                color = Color.BLACK;
                colorName = "black";
                break;
            case R.id.pen_color_white:
                color = Color.WHITE;
                colorName = "white";
                break;
            case R.id.pen_color_darkblue:
                color = -16483587;
                colorName = "dark_blue";
                break;
            case R.id.pen_color_darkgreen:
                color = -16671414;
                colorName = "dark_green";
                break;
            case R.id.pen_color_darkorange:
                color = -959964;
                colorName = "dark_orange";
                break;
            case R.id.pen_color_red:
                color = -184774;
                colorName = "red";
                break;
            case R.id.pen_color_gray:
                color = -11711155;
                colorName = "gray";
                break;
            case R.id.pen_color_purple:
                color = -10604056;
                colorName = "purple";
                break;
            case R.id.pen_color_lightblue:
                color = -9445377;
                colorName = "light_blue";
                break;
            case R.id.pen_color_lightgreen:
                color = -11806720;
                colorName = "light_green";
                break;
            case R.id.pen_color_yellow:
                color = -6912;
                colorName = "yellow";
                break;
            case R.id.pen_color_pink:
                color = -690179;
                colorName = "pink";
                break;
            case R.id.pen_color_lightgray:
                color = -5000269;
                colorName = "light_gray";
                break;
            case R.id.pen_color_darkpurple:
                color = -15002524;
                colorName = "dark_purple";
                break;
            case R.id.pen_color_orient:
                color = -16557444;
                colorName = "orient";
                break;
            case R.id.pen_color_green:
                color = -14260224;
                colorName = "green";
                break;
            case R.id.pen_color_brown:
                color = -6663680;
                colorName = "brown";
                break;
            case R.id.pen_color_darkred:
                color = -6421228;
                colorName = "dark_red";
                break;
            case R.id.pen_color_coffee:
                color = -11319487;
                colorName = "coffee";
                break;
            case R.id.pen_color_blue:
                color = -16744270;
                colorName = "blue";
                break;
            case R.id.pen_color_lakegreen:
                color = -16474440;
                colorName = "lake_green";
                break;
            case R.id.pen_color_olivine:
                color = -2498527;
                colorName = "olivine";
                break;
            case R.id.pen_color_orange:
                color = -158720;
                colorName = "orange";
                break;
            case R.id.pen_color_armygreen:
                color = -16629989;
                colorName = "army_green";
                break;
            default:
                color = Color.BLACK;
                colorName = "unknown";
                break;
        }

        bundle.putString("color", colorName);
        FA.logEvent("pen", bundle);

        // Slot 0 (single color) applies to every style except dual.
        int penColor = 0;

        // Dual style splits input between the two slots. With an active pen, the pen id read from
        // the event decides. Otherwise the contact size decides: a touch smaller than the device
        // threshold goes to slot 1, and an equal or larger one goes to slot 2. Example: threshold
        // 20 and touchMajor 12 choose slot 1, while touchMajor 25 chooses slot 2.
        if (mBrushState.getPenStyle() == 904) {
            if (Utility.hasActivePen()) {
                int penColorId = ActivePenService.getActivePenColorId(event);
                penColor = ActivePenService.isFirstActivePen(penColorId) ? 1 : 2;
            } else {
                penColor = (event.getTouchMajor() < DeviceUtil.getInstance().getDualPenThreshold()) ? 1 : 2;
            }
        }
        selectPenColor(color, penColor);
    }

    /* SeekBar */

    private void initSeekBarAndPreview() {
        // Range and starting position both come from PenUtil's width and progress conversions, and
        // the preview starts at the default width. The listener is attached after setProgress, so
        // this initial value never reaches onProgressChanged, which would otherwise dereference a
        // still-null mBrushState.
        mSeekBar.setMax(PenUtil.get().seekBarProgressMax());
        int penWidth = PenUtil.get().defaultWidth();
        mSeekBar.setProgress(PenUtil.get().progressByPenWidth(penWidth));
        setPenPreviewDiameter(penWidth);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Runs for user and programmatic changes alike, since fromUser is ignored. Each
                // step converts progress to a width, stores it and resizes the preview.
                int penWidth = PenUtil.get().penWidthByProgress(value);
                mBrushState.setPenWidth(penWidth);
                setPenPreviewDiameter(penWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Logs the preview's layout width, which equals the last width passed to
                // setPenPreviewDiameter. That makes it the final pen width of the drag.
                Bundle bundle = new Bundle();
                bundle.putInt("stroke_width", mPreview.getLayoutParams().width);
                FA.logEvent("pen", bundle);
            }
        });
    }

    /**
     * Width and height are set to the same value, so the preview stays a circle of the pen's
     * diameter. setLayoutParams is what requests the new layout, so changing the params object
     * alone would not show on screen.
     */
    private void setPenPreviewDiameter(int diameter) {
        ViewGroup.LayoutParams params = mPreview.getLayoutParams();
        params.width = params.height = diameter;
        mPreview.setLayoutParams(params);
    }

    /**
     * Repaints the toolbar icon from the active color: mDualColor in dual style, and slot 0 for
     * the normal and brush pens. A color outside the palette is only logged, and the icon keeps
     * its previous drawable.
     */
    private void changePenStyle(boolean isSelected) {
        int penColor = (mBrushState.getPenStyle() == 904) ?
                mDualColor : mBrushState.getPenColor(0);

        switch (penColor) {
            case Color.BLACK:
                changePenStyleRes(isSelected, R.drawable.pen_r_black_selected, R.drawable.pen_r_black_normal);
                break;
            case Color.WHITE:
                changePenStyleRes(isSelected, R.drawable.pen_r_white_selected, R.drawable.pen_r_white_normal);
                break;
            case -16483587:
                changePenStyleRes(isSelected, R.drawable.pen_r_darkblue_selected, R.drawable.pen_r_darkblue_normal);
                break;
            case -16671414:
                changePenStyleRes(isSelected, R.drawable.pen_r_darkgreen_selected, R.drawable.pen_r_darkgreen_normal);
                break;
            case -959964:
                changePenStyleRes(isSelected, R.drawable.pen_r_darkorange_selected, R.drawable.pen_r_darkorange_normal);
                break;
            case -184774:
                changePenStyleRes(isSelected, R.drawable.pen_r_red_selected, R.drawable.pen_r_red_normal);
                break;
            case -11711155:
                changePenStyleRes(isSelected, R.drawable.pen_r_gray_selected, R.drawable.pen_r_gray_normal);
                break;
            case -10604056:
                changePenStyleRes(isSelected, R.drawable.pen_r_purple_selected, R.drawable.pen_r_purple_normal);
                break;
            case -9445377:
                changePenStyleRes(isSelected, R.drawable.pen_r_lightblue_selected, R.drawable.pen_r_lightblue_normal);
                break;
            case -11806720:
                changePenStyleRes(isSelected, R.drawable.pen_r_lightgreen_selected, R.drawable.pen_r_lightgreen_normal);
                break;
            case -6912:
                changePenStyleRes(isSelected, R.drawable.pen_r_yellow_selected, R.drawable.pen_r_yellow_normal);
                break;
            case -690179:
                changePenStyleRes(isSelected, R.drawable.pen_r_pink_selected, R.drawable.pen_r_pink_normal);
                break;
            case -5000269:
                changePenStyleRes(isSelected, R.drawable.pen_r_lightgray_selected, R.drawable.pen_r_lightgray_normal);
                break;
            case -15002524:
                changePenStyleRes(isSelected, R.drawable.pen_r_darkpurple_selected, R.drawable.pen_r_darkpurple_normal);
                break;
            case -16557444:
                changePenStyleRes(isSelected, R.drawable.pen_r_orient_selected, R.drawable.pen_r_orient_normal);
                break;
            case -14260224:
                changePenStyleRes(isSelected, R.drawable.pen_r_green_selected, R.drawable.pen_r_green_normal);
                break;
            case -6663680:
                changePenStyleRes(isSelected, R.drawable.pen_r_brown_selected, R.drawable.pen_r_brown_normal);
                break;
            case -6421228:
                changePenStyleRes(isSelected, R.drawable.pen_r_darkred_selected, R.drawable.pen_r_darkred_normal);
                break;
            case -11319487:
                changePenStyleRes(isSelected, R.drawable.pen_r_coffee_selected, R.drawable.pen_r_coffee_normal);
                break;
            case -16744270:
                changePenStyleRes(isSelected, R.drawable.pen_r_blue_selected, R.drawable.pen_r_blue_normal);
                break;
            case -16474440:
                changePenStyleRes(isSelected, R.drawable.pen_r_lakegreen_selected, R.drawable.pen_r_lakegreen_normal);
                break;
            case -2498527:
                changePenStyleRes(isSelected, R.drawable.pen_r_olivine_selected, R.drawable.pen_r_olivine_normal);
                break;
            case -158720:
                changePenStyleRes(isSelected, R.drawable.pen_r_orange_selected, R.drawable.pen_r_orange_normal);
                break;
            case -16629989:
                changePenStyleRes(isSelected, R.drawable.pen_r_armygreen_selected, R.drawable.pen_r_armygreen_normal);
                break;
            default:
                EzLog.d(TAG, "change pen style error");
                break;
        }
    }

    /**
     * isSelected picks between the two drawables, and the result always replaces the toolbar pen's
     * background.
     */
    private void changePenStyleRes(boolean isSelected, int selectedResId, int normalResId) {
        if (isSelected) {
            mPen.setBackgroundResource(selectedResId);
        } else {
            mPen.setBackgroundResource(normalResId);
        }
    }

    /**
     * Moves the active slot to the next palette color, for example when an active pen requests a
     * color change. The list holds the 24 palette values in swatch order.
     */
    public void changeActivePenColor(int penColorId) {
        List<Integer> colorList = new ArrayList<>(
           Arrays.asList(
               Color.BLACK,
               Color.WHITE,
               -16483587,
               -16671414,
               -959964,
               -184774,
               -11711155,
               -10604056,
               -9445377,
               -11806720,
               -6912,
               -690179,
               -5000269,
               -15002524,
               -16557444,
               -14260224,
               -6663680,
               -6421228,
               -11319487,
               -16744270,
               -16474440,
               -2498527,
               -158720,
               -16629989
           )
        );
        int penColor;
        int penStyle = mBrushState.getPenStyle();
        // Normal style cycles slot 0, and dual style cycles the slot that belongs to the given pen
        // id. Brush and any other style return without a change.
        switch (penStyle) {
            case 903:
                penColor = 0;
                break;
            case 904:
                penColor = ActivePenService.isFirstActivePen(penColorId) ?
                        1 : 2;
                break;
            default:
                return;
        }
        // Finds where the stored color sits in the palette. A color not in the list, such as a
        // BrushState default outside the palette, is logged and ignored.
        int currentIndex = colorList.indexOf(mBrushState.getPenColor(penColor));
        if (currentIndex == -1) {
            EzLog.d(TAG, "change pen style error");
            return;
        }
        // Wraps from the last entry back to the first. Example: index 23 (the last) becomes 0, so
        // black comes next. Because the value comes from the palette, selectPenColor always
        // recognizes it and stores it.
        int nextIndex = (currentIndex == colorList.size() - 1) ? 0 : currentIndex + 1;
        selectPenColor(colorList.get(nextIndex), penColor);
    }
}
