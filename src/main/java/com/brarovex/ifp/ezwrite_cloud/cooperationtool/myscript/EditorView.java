package com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.IRenderTarget;
import com.evtatec.iink.PointerType;
import com.evtatec.iink.Renderer;

import java.util.HashMap;
import java.util.Map;

/**
 * A view that writes into a handwriting editor: setEngine makes its renderer and editor, touches
 * go to the editor as pointer events, and the editor's ink is drawn here.
 * Input mode 0 takes every pointer as a pen; any other mode takes fingers as touch.
 */
public class EditorView extends View implements IRenderTarget {
    public static final int INPUT_MODE_FORCE_PEN = 0;

    /**
     * Gives the engine the images a part refers to. The parts here hold ink only, so nothing is
     * asked of it yet.
     */
    public static final class ImageLoader {
    }

    private final ImageLoader mImageLoader = new ImageLoader();
    private Map<String, Typeface> mTypefaces = new HashMap<>();
    private Renderer mRenderer;
    private Editor mEditor;
    private int mInputMode = INPUT_MODE_FORCE_PEN;
    private boolean mSmartGuideEnabled;
    // converts MotionEvent times (uptime) to the wall-clock ms the engine takes
    private final long mTimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Affects only editors made by a later setEngine call, because the map goes to the font
     * provider there. Null gives an empty map.
     */
    public void setTypefaces(Map<String, Typeface> typefaces) {
        mTypefaces = typefaces == null ? new HashMap<>() : typefaces;
    }

    /**
     * Each call makes a new renderer and editor from engine. Call it before touches or getEditor.
     */
    public void setEngine(Engine engine) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mRenderer = engine.createRenderer(metrics.xdpi, metrics.ydpi, this);
        mEditor = engine.createEditor(mRenderer);
        mEditor.setFontMetricsProvider(new FontMetricsProvider(metrics, mTypefaces));
        // If the view is already laid out, the editor gets its size now; otherwise onSizeChanged
        // sets it later.
        if (getWidth() > 0 && getHeight() > 0) mEditor.setViewSize(getWidth(), getHeight());
    }

    /**
     * Turns on the guide that shows a text block's recognized words. The engine in use recognizes
     * no words, so the guide stays empty.
     */
    public void enableSmartGuideView() {
        mSmartGuideEnabled = true;
    }

    public void setInputMode(int inputMode) {
        mInputMode = inputMode;
    }

    public Editor getEditor() {
        return mEditor;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /** Closes the editor and renderer; getEditor and getRenderer give null afterwards. */
    public void close() {
        // The editor is closed before the renderer it was created from.
        if (mEditor != null) mEditor.close();
        if (mRenderer != null) mRenderer.close();
        mEditor = null;
        mRenderer = null;
    }

    @Override
    public void invalidate(Renderer renderer, int x, int y, int width, int height) {
        // the engine may call from any thread
        postInvalidate(x, y, x + width, y + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEditor != null) mEditor.setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the whole view every time. The rectangle from invalidate only limits what Android
        // repaints.
        if (mRenderer != null) mRenderer.drawModel(0, 0, getWidth(), getHeight(), canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setEngine or after close, touches are not consumed.
        if (mEditor == null) return false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the pointer that went down is reported, found by the action index.
                int i = event.getActionIndex();
                mEditor.pointerDown(event.getX(i), event.getY(i), time(event.getEventTime()),
                        event.getPressure(i), pointerType(event, i), event.getPointerId(i));
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Batched samples since the last event are sent oldest first, before the
                    // current one, so every stroke point arrives in time order.
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        mEditor.pointerMove(event.getHistoricalX(i, h), event.getHistoricalY(i, h),
                                time(event.getHistoricalEventTime(h)), event.getHistoricalPressure(i, h),
                                pointerType(event, i), event.getPointerId(i));
                    }
                    mEditor.pointerMove(event.getX(i), event.getY(i), time(event.getEventTime()),
                            event.getPressure(i), pointerType(event, i), event.getPointerId(i));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int i = event.getActionIndex();
                mEditor.pointerUp(event.getX(i), event.getY(i), time(event.getEventTime()),
                        event.getPressure(i), pointerType(event, i), event.getPointerId(i));
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // Each pointer in the event gets a cancel.
                for (int i = 0; i < event.getPointerCount(); i++) mEditor.pointerCancel(event.getPointerId(i));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private long time(long eventTime) {
        // Example: an offset of 1,000,000 and an event time of 5,000 give 1,005,000 ms.
        return mTimeOffset + eventTime;
    }

    private PointerType pointerType(MotionEvent event, int index) {
        // In mode 0 a finger is a pen too, so it writes ink.
        if (mInputMode == INPUT_MODE_FORCE_PEN) return PointerType.PEN;
        // Otherwise a finger is touch, and every other tool (stylus, mouse, eraser) is a pen.
        return event.getToolType(index) == MotionEvent.TOOL_TYPE_FINGER ? PointerType.TOUCH : PointerType.PEN;
    }
}
