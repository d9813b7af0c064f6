/*
 * Drives the pen button and four color swatches of the post-it toolbar, keeping their images in
 * step with the pen color held in a PostItBrushState. The constructor looks up all five buttons by
 * the ids it is given. add must supply the brush state before selectColor, onClick or closeAll
 * run, since each of them reads or writes it. A swatch id goes through selectPenColor to
 * selectColor, which resets every swatch, marks the chosen one, restyles the pen and stores the
 * color; onClick and closeAll only restyle the pen from the stored color.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.graphics.Color;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.state.PostItBrushState;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;

public class PostItPenPanel extends ToolbarPanel {

	private final String TAG = PostItPenPanel.class.getSimpleName();

	/**
	 * Resource ids are kept so selectPenColor can match a clicked view id against each swatch.
	 */
	private int mToolbarPenResId, mColorBlackResId, mColorDarkGreenResId, mColorRedResId, mColorDarkBlueResId;
	protected AppCompatActivity mActivity;
	private PostItBrushState mBrushState;
	private ImageButton mPen, mColorBlack, mColorDarkGreen, mColorRed, mColorDarkBlue;

	public PostItPenPanel(AppCompatActivity activity, int mainViewResId, int colorBlackResId, int colorDarkGreenResId,
			int colorRedResId, int colorDarkBlueResId) {
		mActivity = activity;
		mToolbarPenResId = mainViewResId;
		mColorBlackResId = colorBlackResId;
		mColorDarkGreenResId = colorDarkGreenResId;
		mColorRedResId = colorRedResId;
		mColorDarkBlueResId = colorDarkBlueResId;
		// The five-argument lookup is where the buttons get bound, since the no-argument findView
		// required by ToolbarPanel is left empty; mActivity must already be set because every
		// lookup goes through it.
		findView(mToolbarPenResId, mColorBlackResId, mColorDarkGreenResId, mColorRedResId, mColorDarkBlueResId);
	}

	@Override
	protected void findView() {

	}

	protected void findView(int mainViewResId, int colorBlackResId, int colorDarkGreenResId, int colorRedResId,
			int colorDarkBlueResId) {
		mPen = (ImageButton) mActivity.findViewById(mainViewResId);
		mColorBlack = (ImageButton) mActivity.findViewById(colorBlackResId);
		mColorDarkGreen = (ImageButton) mActivity.findViewById(colorDarkGreenResId);
		mColorRed = (ImageButton) mActivity.findViewById(colorRedResId);
		mColorDarkBlue = (ImageButton) mActivity.findViewById(colorDarkBlueResId);
	}

	@Override
	public void closeAll() {
		// closePanel does nothing here, so closing only returns the pen to its unselected image
		// for the current color.
		closePanel();
		changePenStyleToUnselect();
	}

	@Override
	public void closePanel() {
		
	}

	@Override
	public void onClick() {
		Animation.fadeInUp(mPen);
		changePenStyleToSelect();
	}
	
	/**
	 * Must be called before any color or pen-style method, because each of them dereferences
	 * mBrushState.
	 */
	public void add(PostItBrushState brushState) {
		mBrushState = brushState;
	}

	/**
	 * Maps a clicked swatch id to its ARGB color and bounces that swatch; for example,
	 * mColorRedResId gives 0xFFFD2E3A. An id matching no swatch changes nothing.
	 */
	public void selectPenColor(int id) {
		if (id == mColorBlackResId) {
			selectColor(0xFF000000);
			Animation.bounceIn(mColorBlack);
		} else if (id == mColorDarkGreenResId) {
			selectColor(0xFF019D4A);
			Animation.bounceIn(mColorDarkGreen);
		} else if (id == mColorRedResId) {
			selectColor(0xFFFD2E3A);
			Animation.bounceIn(mColorRed);
		} else if (id == mColorDarkBlueResId) {
			selectColor(0xFF047AFD);
			Animation.bounceIn(mColorDarkBlue);
		}

	}

	/**
	 * Color.BLACK equals 0xFF000000, so the black swatch lands on the first case. Any value
	 * outside the four cases only clears the swatch marks and leaves the pen and the brush state
	 * as they were.
	 */
	public void selectColor(int color) {
		// Clearing all four swatches first leaves at most one of them marked after the switch.
		setColorResourceToSelector();
		switch (color) {
			case Color.BLACK: mColorBlack.setImageResource(R.drawable.ic_color_black_selected_min);	mPen.setBackgroundResource(R.drawable.pen_r_black_selected);	mBrushState.setPenColor(Color.BLACK);	break;
			case 0xFF019D4A: mColorDarkGreen.setImageResource(R.drawable.ic_color_black_selected_min);	mPen.setBackgroundResource(R.drawable.pen_r_darkgreen_selected);	mBrushState.setPenColor(0xFF019D4A);	break;
			case 0xFFFD2E3A: mColorRed.setImageResource(R.drawable.ic_color_black_selected_min);	mPen.setBackgroundResource(R.drawable.pen_r_red_selected);	mBrushState.setPenColor(0xFFFD2E3A);	break;
			case 0xFF047AFD: mColorDarkBlue.setImageResource(R.drawable.ic_color_black_selected_min);	mPen.setBackgroundResource(R.drawable.pen_r_darkblue_selected);	mBrushState.setPenColor(0xFF047AFD);	break;
		}
	}
	
	private void setColorResourceToSelector() {
		mColorBlack.setImageResource(R.drawable.ic_color_black_normal);
		mColorDarkGreen.setImageResource(R.drawable.ic_color_black_normal);
		mColorRed.setImageResource(R.drawable.ic_color_black_normal);
		mColorDarkBlue.setImageResource(R.drawable.ic_color_black_normal);
	}
	
	/**
	 * Picks the selected pen background for the stored color; a color outside the four cases
	 * leaves the background unchanged.
	 */
	private void changePenStyleToSelect() {
		switch (mBrushState.getPenColor()) {
			case Color.BLACK: mPen.setBackgroundResource(R.drawable.pen_r_black_selected);	break;
			case 0xFF019D4A: mPen.setBackgroundResource(R.drawable.pen_r_darkgreen_selected);	break;
			case 0xFFFD2E3A: mPen.setBackgroundResource(R.drawable.pen_r_red_selected);	break;
			case 0xFF047AFD: mPen.setBackgroundResource(R.drawable.pen_r_darkblue_selected);	break;
		}
	}
	
	/**
	 * Mirrors changePenStyleToSelect with the normal images, and it has the same no-change result
	 * for unknown colors.
	 */
	private void changePenStyleToUnselect() {
		switch (mBrushState.getPenColor()) {
			case Color.BLACK: mPen.setBackgroundResource(R.drawable.pen_r_black_normal);	break;
			case 0xFF019D4A: mPen.setBackgroundResource(R.drawable.pen_r_darkgreen_normal);	break;
			case 0xFFFD2E3A: mPen.setBackgroundResource(R.drawable.pen_r_red_normal);	break;
			case 0xFF047AFD: mPen.setBackgroundResource(R.drawable.pen_r_darkblue_normal);	break;
		}
	}

	/**
	 * Returns false unconditionally, whatever the buttons currently show.
	 */
	@Override
	public boolean isVisible() {
		return false;
	}
}
