package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.brarovex.ifp.ezwrite_cloud.IDrawView;
import com.brarovex.ifp.ezwrite_cloud.StateHolder;

/**
 * Shows the state holder's full-screen bitmap: the page's strokes, with a stroke in progress and
 * the eraser drawn into it as they happen. It is transparent elsewhere, so the wallpaper view and
 * the page's items beneath it stay visible. It takes no touches: they reach the activity, which
 * hands them to the state holder.
 */
public class DrawView extends View implements IDrawView {
    /**
     * This is null until set, and the view then draws nothing and stays transparent.
     */
    private StateHolder mStateHolder;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setStateHolder(StateHolder stateHolder) {
        mStateHolder = stateHolder;
        // The view is redrawn at once so the new holder's bitmap shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStateHolder != null) {
            mStateHolder.drawFullScreenBitmap(canvas);
        }
    }
}
