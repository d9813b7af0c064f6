// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Draws an editor's ink for a view: view = model * scale - offset. */
public class Renderer {
    final float mDpiX;
    final float mDpiY;
    private final IRenderTarget mTarget;
    Editor mEditor;
    /** Set on the renderers Editor.export_ makes: they draw only this block, without selection. */
    ContentBlock mExportBlock;
    float mOffsetX;
    float mOffsetY;
    float mScale = 1f;

    Renderer(float dpiX, float dpiY, IRenderTarget target) {
        mDpiX = dpiX;
        mDpiY = dpiY;
        mTarget = target;
    }

    public void setViewOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
        if (mEditor != null) mEditor.invalidate();
    }

    public void setViewScale(float scale) {
        mScale = scale;
        if (mEditor != null) mEditor.invalidate();
    }

    float toModelX(float viewX) {
        return (viewX + mOffsetX) / mScale;
    }

    float toModelY(float viewY) {
        return (viewY + mOffsetY) / mScale;
    }

    void invalidate(int width, int height) {
        if (mTarget != null) mTarget.invalidate(this, 0, 0, width, height);
    }

    /** Paints the ink that falls in the given view region onto the canvas. */
    public void drawModel(int x, int y, int width, int height, Canvas canvas) {
        if (mEditor == null) return;
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
        canvas.translate(-mOffsetX, -mOffsetY);
        canvas.scale(mScale, mScale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (ContentPart.Stroke s : mEditor.strokesToDraw(mExportBlock)) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            canvas.drawPath(s.path(), paint);
        }
        if (mExportBlock == null) {
            // selected blocks get a dashed frame
            paint.setColor(0xFF3A8DFF);
            paint.setStrokeWidth(1.5f / mScale);
            paint.setPathEffect(new DashPathEffect(new float[]{6 / mScale, 4 / mScale}, 0));
            for (ContentPart.Stroke s : mEditor.selectedStrokes()) {
                canvas.drawRect(s.bounds(4 / mScale), paint);
            }
        }
        canvas.restore();
    }

    public void close() {
        mEditor = null;
    }
}
