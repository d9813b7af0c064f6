// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import android.graphics.Color;
import android.graphics.RectF;

import com.evtatec.iink.text.IFontMetricsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits a part: pen input becomes ink strokes (one block each), kept with undo/redo. Conversion
 * marks the ink converted and leaves it as drawn. With gestures on, a tap on a stroke selects
 * its block and a tap elsewhere clears the selection.
 */
public class Editor {
    /**
     * Keeps each part's ink as lists of strokes and swaps in a whole new list on every change, so
     * undo and redo restore snapshots. Unlike iink, nothing is recognized, and pen input,
     * selection and listener calls all run on the caller's thread.
     */
    private static final Pattern COLOR = Pattern.compile("color\\s*:\\s*#([0-9a-fA-F]{8}|[0-9a-fA-F]{6})");
    private static final Pattern PEN_WIDTH = Pattern.compile("-myscript-pen-width\\s*:\\s*([0-9.]+)");
    private static final float DEFAULT_PEN_WIDTH_MM = 0.65f;
    private static final float MM_PER_INCH = 25.4f;
    private final Renderer mRenderer;
    private final Configuration mConfiguration;
    private final List<IEditorListener> mListeners = new CopyOnWriteArrayList<>();
    private ContentPart mPart;
    private IFontMetricsProvider mFontMetricsProvider;
    private String mTheme = "";
    private int mPenColor = Color.BLACK;
    private float mPenWidthMm = DEFAULT_PEN_WIDTH_MM;
    private int mViewWidth;
    private int mViewHeight;
    private ContentPart.Stroke mCapture;
    private String[] mSelection = new String[0];

    Editor(Renderer renderer, Configuration configuration) {
        mRenderer = renderer;
        mConfiguration = configuration;
        renderer.mEditor = this;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public void addListener(IEditorListener listener) {
        mListeners.add(listener);
    }

    public void setFontMetricsProvider(IFontMetricsProvider provider) {
        mFontMetricsProvider = provider;
    }

    /** Kept as given: the stand-in typesets nothing, so the style sheet changes no drawing. */
    public void setTheme(String theme) {
        mTheme = theme;
    }

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        invalidate();
    }

    /** Reads "color: #rrggbb[aa]" and "-myscript-pen-width: <mm>" for the strokes that follow. */
    public void setPenStyle(String style) {
        // Only the color and the pen width are read here; iink applies further style properties,
        // such as -myscript-pen-brush, which this stub ignores. Example: #ff000080 gives alpha
        // 0x80 over red, the color 0x80FF0000.
        Matcher c = COLOR.matcher(style);
        if (c.find()) {
            String hex = c.group(1);
            int rgb = Integer.parseInt(hex.substring(0, 6), 16);
            int alpha = hex.length() == 8 ? Integer.parseInt(hex.substring(6), 16) : 0xFF;
            mPenColor = (alpha << 24) | rgb;
        }
        Matcher w = PEN_WIDTH.matcher(style);
        if (w.find()) mPenWidthMm = Float.parseFloat(w.group(1));
    }

    public void setPart(ContentPart part) {
        ContentPart old = mPart;
        for (IEditorListener l : mListeners) l.partChanging(this, old, part);
        mPart = part;
        mCapture = null;
        mSelection = new String[0];
        for (IEditorListener l : mListeners) l.partChanged(this);
        invalidate();
    }

    public ContentBlock getRootBlock() {
        return mPart == null ? null : new ContentBlock(ContentPart.ROOT_ID);
    }

    public ContentBlock getBlockById(String id) {
        if (mPart == null) return null;
        if (ContentPart.ROOT_ID.equals(id)) return getRootBlock();
        for (ContentPart.Stroke s : mPart.mStrokes) {
            if (s.id.equals(id)) return new ContentBlock(id);
        }
        return null;
    }

    /** Null means the whole part. */
    public boolean isEmpty(ContentBlock block) {
        return scope(block).isEmpty();
    }

    /** DIGITAL_EDIT while the block holds ink not yet converted, otherwise none. */
    public ConversionState[] getSupportedTargetConversionStates(ContentBlock block) {
        for (ContentPart.Stroke s : scope(block)) {
            if (!s.converted) return new ConversionState[]{ConversionState.DIGITAL_EDIT};
        }
        return new ConversionState[0];
    }

    public void convert(ContentBlock block, ConversionState target) {
        if (!Arrays.asList(getSupportedTargetConversionStates(block)).contains(target)) {
            throw new IllegalArgumentException("conversion to " + target + " not supported");
        }
        List<ContentPart.Stroke> in = scope(block);
        List<ContentPart.Stroke> next = new ArrayList<>();
        for (ContentPart.Stroke s : mPart.mStrokes) next.add(in.contains(s) ? s.asConverted() : s);
        commit(next);
    }

    /** Work is done synchronously, so the editor is always idle. */
    public void waitForIdle() {
    }

    public boolean canUndo() {
        return mPart != null && !mPart.mUndo.isEmpty();
    }

    public boolean canRedo() {
        return mPart != null && !mPart.mRedo.isEmpty();
    }

    public void undo() {
        if (!canUndo()) return;
        mPart.mRedo.push(mPart.mStrokes);
        mPart.mStrokes = mPart.mUndo.pop();
        changed();
    }

    public void redo() {
        if (!canRedo()) return;
        mPart.mUndo.push(mPart.mStrokes);
        mPart.mStrokes = mPart.mRedo.pop();
        changed();
    }

    /** Removes all ink (undoable). */
    public void clear() {
        if (mPart != null && !mPart.mStrokes.isEmpty()) commit(new ArrayList<>());
    }

    public void pointerEvents(PointerEvent[] events, boolean processGestures) {
        for (PointerEvent e : events) {
            switch (e.eventType) {
                case DOWN: down(e.x, e.y); break;
                case MOVE: addPoint(e.x, e.y); break;
                case UP: up(e.x, e.y, processGestures); break;
                default: mCapture = null; break;
            }
        }
    }

    /**
     * Time, pressure, pointer type and pointer id are ignored, though iink records time and
     * pressure with each point. A single stroke is held in capture, so a down from a second
     * pointer drops the first pointer's unfinished stroke.
     */
    public void pointerDown(float x, float y, long t, float f, PointerType pointerType, int pointerId) {
        down(x, y);
    }

    public void pointerMove(float x, float y, long t, float f, PointerType pointerType, int pointerId) {
        addPoint(x, y);
    }

    public void pointerUp(float x, float y, long t, float f, PointerType pointerType, int pointerId) {
        up(x, y, true);
    }

    public void pointerCancel(int pointerId) {
        mCapture = null;
        invalidate();
    }

    /**
     * Writes the block's ink (null: the whole part) as an image the size of the ink's bounds:
     * imageDrawer.prepareImage, then imageDrawer.invalidate with a renderer placed on those
     * bounds, then imageDrawer.saveImage(path).
     */
    public void export_(ContentBlock block, String path, IImageDrawer imageDrawer) throws IOException {
        // This stub always renders an image through the drawer, whatever the path's extension;
        // iink picks the export format from the extension and needs no drawer for text formats
        // such as JIIX.
        if (imageDrawer == null) throw new IllegalArgumentException("an image drawer is needed");
        List<ContentPart.Stroke> strokes = scope(block);
        if (strokes.isEmpty()) throw new IllegalStateException("nothing to export");
        RectF box = strokes.get(0).bounds(1);
        for (ContentPart.Stroke s : strokes) box.union(s.bounds(1));
        Renderer r = new Renderer(mRenderer.mDpiX, mRenderer.mDpiY, imageDrawer);
        r.mEditor = this;
        r.mExportBlock = block == null ? getRootBlock() : block;
        r.mOffsetX = (float) Math.floor(box.left);
        r.mOffsetY = (float) Math.floor(box.top);
        int width = (int) Math.ceil(box.right - r.mOffsetX);
        int height = (int) Math.ceil(box.bottom - r.mOffsetY);
        imageDrawer.prepareImage(width, height);
        imageDrawer.invalidate(r, 0, 0, width, height);
        imageDrawer.saveImage(path);
    }

    public void close() {
        mListeners.clear();
        mPart = null;
        mCapture = null;
        mRenderer.close();
    }

    private void down(float x, float y) {
        if (mPart == null) return;
        // an unfinished stroke (down without up) is dropped
        float widthPx = mPenWidthMm * mRenderer.mDpiX / MM_PER_INCH;
        mCapture = new ContentPart.Stroke("stroke-" + (++mPart.mNextId), mPenColor, widthPx, false);
        addPoint(x, y);
    }

    private void addPoint(float x, float y) {
        if (mCapture == null) return;
        mCapture.add(mRenderer.toModelX(x), mRenderer.toModelY(y));
        invalidate();
    }

    private void up(float x, float y, boolean gestures) {
        if (mCapture == null) return;
        addPoint(x, y);
        ContentPart.Stroke stroke = mCapture;
        mCapture = null;
        // a stroke within 1 mm is a tap
        float slop = mRenderer.mDpiX / MM_PER_INCH;
        RectF b = stroke.bounds(-stroke.width / 2);
        if (gestures && b.width() <= slop && b.height() <= slop && tap(b.centerX(), b.centerY(), slop)) {
            return;
        }
        List<ContentPart.Stroke> next = new ArrayList<>(mPart.mStrokes);
        next.add(stroke);
        commit(next);
    }

    /** Selects the top stroke under the tap, or clears a selection; false when it did neither. */
    private boolean tap(float x, float y, float slop) {
        for (int i = mPart.mStrokes.size() - 1; i >= 0; i--) {
            ContentPart.Stroke s = mPart.mStrokes.get(i);
            if (s.bounds(slop).contains(x, y)) {
                select(new String[]{s.id});
                return true;
            }
        }
        if (mSelection.length == 0) return false;
        select(new String[0]);
        return true;
    }

    private void select(String[] ids) {
        mSelection = ids;
        for (IEditorListener l : mListeners) {
            if (l instanceof IEditorListener2) {
                ((IEditorListener2) l).selectionChanged(this, ids);
                ((IEditorListener2) l).activeBlockChanged(this, ids.length > 0 ? ids[0] : ContentPart.ROOT_ID);
            }
        }
        invalidate();
    }

    private void commit(List<ContentPart.Stroke> next) {
        mPart.mUndo.push(mPart.mStrokes);
        mPart.mRedo.clear();
        mPart.mStrokes = next;
        changed();
    }

    private void changed() {
        // blocks that are gone leave the selection
        List<String> kept = new ArrayList<>();
        for (ContentPart.Stroke s : selectedStrokes()) kept.add(s.id);
        if (kept.size() != mSelection.length) select(kept.toArray(new String[0]));
        for (IEditorListener l : mListeners) l.contentChanged(this, new String[]{ContentPart.ROOT_ID});
        invalidate();
    }

    void invalidate() {
        mRenderer.invalidate(mViewWidth, mViewHeight);
    }

    private List<ContentPart.Stroke> scope(ContentBlock block) {
        if (mPart == null) return Collections.emptyList();
        if (block == null || ContentPart.ROOT_ID.equals(block.getId())) return mPart.mStrokes;
        List<ContentPart.Stroke> out = new ArrayList<>();
        for (ContentPart.Stroke s : mPart.mStrokes) if (s.id.equals(block.getId())) out.add(s);
        return out;
    }

    List<ContentPart.Stroke> strokesToDraw(ContentBlock exportBlock) {
        if (exportBlock != null) return scope(exportBlock);
        List<ContentPart.Stroke> out = new ArrayList<>(scope(null));
        if (mCapture != null) out.add(mCapture);
        return out;
    }

    List<ContentPart.Stroke> selectedStrokes() {
        List<String> ids = Arrays.asList(mSelection);
        List<ContentPart.Stroke> out = new ArrayList<>();
        for (ContentPart.Stroke s : scope(null)) if (ids.contains(s.id)) out.add(s);
        return out;
    }
}
