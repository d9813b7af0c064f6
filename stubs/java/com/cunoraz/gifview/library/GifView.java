// Stand-in for cunoraz GifView (library, not served): only the members this project calls.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a gif resource in a loop, scaled to fit the view and centred. A resource that does not
 * decode as a gif is drawn as a plain drawable.
 */
public class GifView extends View {
    /**
     * Decodes the gif with Movie and picks each frame from the uptime elapsed since
     * setGifResource, looping over the gif's duration.
     */
    private static final int DEFAULT_DURATION = 1000;
    private Movie mMovie;
    private Drawable mStill;
    private long mStart;

    /**
     * The attributes reach only View: this stub reads no gif resource or paused flag from XML,
     * unlike the library's constructor, so nothing shows until setGifResource is called.
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            mMovie = Movie.decodeStream(in);
        } catch (IOException e) {
            mMovie = null;
        }
        mStill = mMovie == null ? getContext().getDrawable(resId) : null;
        mStart = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mMovie != null ? mMovie.width() : mStill != null ? mStill.getIntrinsicWidth() : 0;
        int h = mMovie != null ? mMovie.height() : mStill != null ? mStill.getIntrinsicHeight() : 0;
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mStill != null) {
            mStill.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
            mStill.draw(canvas);
        }
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) return;
        int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
        mMovie.setTime((int) ((SystemClock.uptimeMillis() - mStart) % duration));
        float scale = Math.min(w / (float) mMovie.width(), h / (float) mMovie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (w - mMovie.width() * scale) / 2,
                getPaddingTop() + (h - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (isShown()) postInvalidateOnAnimation();
    }
}
