/*
 * Turns a batch of handwriting pointer events into a transparent PNG of the recognized diagram and
 * hands the file path to MainScreenActivity. Each recognize call builds a fresh renderer, editor,
 * content package and "Diagram" part from the shared engine in initEditor. It then feeds in the
 * events, converts them to the first supported target state and exports the root block as an
 * image. closeEditor releases all four objects afterwards. The only state carried from one call to
 * the next is the pen style set through setWritingStyle.
 */
package com.brarovex.ifp.ezwrite_cloud;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.FontMetricsProvider;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.FontUtils;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.ImageDrawer;
import com.brarovex.ifp.ezwrite_cloud.util.IinkUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ConversionState;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.PointerEvent;
import com.evtatec.iink.Renderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * A class to handle the recognition of the content.
 */
public class DiagramWidget {

    private static final String TAG = "DiagramWidget";

    /**
     * Parent activity.
     */
    private MainScreenActivity mActivity;

    /**
     * Iink package.
     */
    private ContentPackage mContentPackage = null;

    /**
     * Iink content part.
     */
    private ContentPart mContentPart;

    /**
     * Iink editor.
     */
    private Editor mEditor;

    /**
     * Iink renderer.
     */
    private Renderer mRenderer;

    /**
     * Pen style for handwriting. This controls color of the text if recognized.
     */
    private String mPenStyle = "color: #000000ff";


    /**
     * No recognition objects are created here; they exist only for the duration of each recognize
     * call.
     */
    public DiagramWidget(MainScreenActivity activity) {
        this.mActivity = activity;

    }

    /**
     * Recognizes the given pointer events and passes the exported image path to the activity.
     */
    public void recognize(ArrayList<PointerEvent> events) {


        // initEditor reassigns all four iink fields, so a call is expected to follow a completed
        // closeEditor from the previous run.
        initEditor();
        // The style is applied before the events are fed in, so strokes and their converted result
        // take this color.
        mEditor.setPenStyle(mPenStyle);
        mEditor.pointerEvents(events.toArray(new PointerEvent[0]), false);

        // Only the first supported conversion state is used. When the array is empty, no
        // conversion happens, and the raw ink may still be exported below.
        ConversionState[] state = mEditor.getSupportedTargetConversionStates(null);
        if (state.length > 0) {
            mEditor.convert(null, state[0]);
        }

        // When nothing was recognized, no file is written and onRecognize is not called, but the
        // editor is still closed.
        if (!mEditor.isEmpty(null)) {

            // The file name is the current time in milliseconds, so two calls within the same
            // millisecond produce the same path, and the later export writes over the earlier one.
            String path = Utility.getCachePath(mActivity) + File.separator + System.currentTimeMillis() + ".png";
            Map<String, Typeface> typefaceMap = FontUtils.loadFontsFromAssets(mActivity.getAssets());
            try {
                ImageDrawer imageDrawer = new ImageDrawer();
                imageDrawer.setTypefaceMap(typefaceMap);
                imageDrawer.setBackgroundColor(Color.TRANSPARENT);

                // Waiting for idle ensures the conversion requested above has finished before the
                // root block is exported.
                mEditor.waitForIdle();
                mEditor.export_(mEditor.getRootBlock(), path, imageDrawer);
                mActivity.onRecognize(path);
            } catch (Exception e) {
                EzLog.e(TAG, "text recognize as image error", e);
            }

        }
        closeEditor();

    }

    /**
     * Set the style of the pen. The mPenStyle controls the color of
     * the recognized text.
     */
    public void setWritingStyle(String penStyle) {
        mPenStyle = penStyle;
    }

    /**
     * Language and font come from the shared preferences on every call, so a language change takes
     * effect on the next recognition. The renderer uses the display's real x and y dpi, while the
     * view size is fixed at 640 by 480. The part is attached last, after every editor setting is
     * in place.
     */
    private void initEditor() {
        Engine engine = Utility.getEngine();
        Utility.setupMyscriptLanguage(mActivity, engine, SharedPreferencesHelper.getMyscriptLanguage());
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        mRenderer = engine.createRenderer(metrics.xdpi, metrics.ydpi, null);
        mEditor = engine.createEditor(mRenderer);
        Map<String, Typeface> typefaceMap = FontUtils.loadFontsFromAssets(mActivity.getApplicationContext().getAssets());
        mEditor.setFontMetricsProvider(new FontMetricsProvider(metrics, typefaceMap));
        mEditor.setViewSize(640, 480);
        // Only the German language setting switches the diagram font family to Jann Script.
        if (SharedPreferencesHelper.getMyscriptLanguage().equals(Locale.GERMANY.getLanguage())) {
            IinkUtil.setDiagramFontFamily(mEditor, Config.JANN_SCRIPT_FONT_FAMILY_NAME);
        }

        try {
            mContentPackage = engine.createPackage("diagram-widget.iink");
        } catch (IOException e) {
            EzLog.e(TAG, "Fail to create content package", e);
        }
        mContentPart = mContentPackage.createPart("Diagram");
        mEditor.setPart(mContentPart);
    }

    /**
     * The part and font provider are detached before the editor is closed, and objects are
     * released in the order editor, renderer, part, package. Each field is nulled after closing,
     * so a second call does nothing.
     */
    private void closeEditor() {
        if (mEditor != null) {
            mEditor.setPart(null);
            mEditor.setFontMetricsProvider(null);
            mEditor.close();
            mEditor = null;
        }

        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }

        if (mContentPart != null) {
            mContentPart.close();
            mContentPart = null;
        }

        if (mContentPackage != null) {
            mContentPackage.close();
            mContentPackage = null;
        }
    }
}
