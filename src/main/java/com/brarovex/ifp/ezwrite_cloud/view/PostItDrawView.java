package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.IDrawView;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;
import com.brarovex.ifp.ezwrite_cloud.panel.PostItClearPanel;
import com.brarovex.ifp.ezwrite_cloud.state.AbstractState;
import com.brarovex.ifp.ezwrite_cloud.state.PostItBrushState;
import com.brarovex.ifp.ezwrite_cloud.state.PostItClearState;
import com.brarovex.ifp.ezwrite_cloud.util.ScreenUtil;

/**
 * One post-it drawing area: shows its state holder's bitmap and passes its touches to the brush
 * (mode 0) or the clear state (mode 1). Each touch first tells both states where the area lies on
 * the screen, so they can copy what they draw into the post-it screen's shared canvas, which is
 * the screen divided by its scale.
 */
public class PostItDrawView extends View implements IDrawView {
    private StateHolder mStateHolder;
    private PostItBrushState mBrushState;
    private PostItClearState mClearState;
    private PostItClearPanel mClearPanel;
    private int mMode;

    public PostItDrawView(Context context) {
        this(context, null);
    }

    public PostItDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setStateHolder(StateHolder stateHolder) {
        mStateHolder = stateHolder;
    }

    public void init(PostItBrushState brushState, PostItClearState clearState) {
        mBrushState = brushState;
        mClearState = clearState;
    }

    public void setClearPanel(PostItClearPanel clearPanel) {
        mClearPanel = clearPanel;
    }

    /** 0: pen, 1: eraser. */
    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStateHolder != null) {
            mStateHolder.drawFullScreenBitmap(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Mode 1 selects the clear state; any other value, 0 included, selects the brush.
        AbstractState state = mMode == 1 ? mClearState : mBrushState;
        // Before init() there is no state, so the touch is left unconsumed and no later events of
        // the gesture arrive.
        if (state == null) return false;
        // The geometry is taken only at the start of a gesture, so every later event of the stroke
        // uses the position the view had on ACTION_DOWN.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mClearPanel != null) mClearPanel.closePanel();
            int[] location = new int[2];
            getLocationOnScreen(location);
            RectF viewArea = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
            Matrix matrix = new Matrix();
            matrix.setTranslate(location[0], location[1]);
            // A scale below 1 counts as 1, so the shared canvas is never larger than the screen.
            float scale = 1f / Math.max(1, ScreenUtil.get().scale());
            // The translation runs first and the scale second. With the view at (100, 200) and
            // scale 2, view point (10, 10) maps to ((10+100)/2, (10+200)/2) = (55, 105).
            matrix.postScale(scale, scale);
            // Both states get the same geometry, so the next gesture is mapped correctly whichever
            // mode it uses.
            mBrushState.setMatrix(matrix);
            mBrushState.setViewArea(viewArea);
            mClearState.setMatrix(matrix);
            mClearState.setViewArea(viewArea);
        }
        state.onTouchEvent(event);
        // The bitmap is redrawn after every event so the stroke shows as it is drawn.
        invalidate();
        return true;
    }
}
