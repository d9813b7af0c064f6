/*
 * An ImageView that, when given a Path, restricts its drawing to that shape. With no path set it
 * draws like a plain ImageView.
 */
package com.artifex.sonui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClippedImageView extends ImageView {

    Path clipPath = null;

    public ClippedImageView(Context context) {
        this(context, null);
    }

    public ClippedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag so the view's onDraw is called and the clip is applied.
        setWillNotDraw(false);
    }

    public void setClipPath(Path path)
    {
        // Nothing is invalidated here, so the new path takes effect on the next redraw. Passing
        // null removes clipping.
        clipPath = path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (clipPath != null)
            canvas.save();
        if (clipPath != null)
            canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (clipPath != null)
            canvas.restore();
    }
}
