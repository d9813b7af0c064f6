/*
 * Runs a floating overlay window in which the user writes math with the pen into a handwriting
 * editor. onCreate wires the buttons and the resize handle, then initial sets up the engine, an
 * editor listener and a Math part in math.iink under the files directory; each content change
 * converts the ink at once. Export draws the root block into a PNG in the cache and opens
 * MainScreenActivity with its path. Delete stops the service, and onDestroy then closes the
 * editor, part and package.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.EditorView;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.ImageDrawer;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ConversionState;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.IEditorListener;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Floating handwriting pad for math: the geometry pad's window over a "Math" part. Ink is
 * converted as it changes; export sends it to the whiteboard as a transparent PNG, and the resize
 * handle grows the window from its top-left corner.
 */
public class MathService extends BaseService {
    private static final String TAG = "MathService";
    private Engine mEngine;
    private EditorView mEditorView;
    private ContentPackage mContentPackage;
    private ContentPart mContentPart;
    /**
     * Smallest size the resize handle allows, in pixels. It reads the same dimensions as the
     * starting window size, so the window can grow but never shrinks below where it began.
     */
    private int mMinWidth;
    private int mMinHeight;
    /**
     * Raw screen position of the last resize event, so each move applies only the step since the
     * previous one.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    @Override
    public void onCreate() {
        super.onCreate();
        mMinWidth = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_width);
        mMinHeight = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_height);
        // mBaseLayout is read here, so it has to be set by the time super.onCreate returns.
        mEditorView = mBaseLayout.findViewById(R.id.editor_view);
        View.OnClickListener listener = this::onButtonClick;
        mBaseLayout.findViewById(R.id.btn_delete).setOnClickListener(listener);
        mBaseLayout.findViewById(R.id.btn_clear).setOnClickListener(listener);
        mBaseLayout.findViewById(R.id.btn_export).setOnClickListener(listener);
        mBaseLayout.findViewById(R.id.btn_scale).setOnTouchListener(this::onScaleTouch);
        // Runs after the views are found, because initial uses mEditorView.
        initial();
    }

    @Override
    public void onDestroy() {
        mEditorView.close();
        // Each close is skipped for a part or package that initial failed to create.
        if (mContentPart != null) mContentPart.close();
        if (mContentPackage != null) mContentPackage.close();
        mContentPart = null;
        mContentPackage = null;
        mEngine = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, and the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    protected void setupLayoutParams() {
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL sends touches outside the pad to the windows behind it, and
        // NOT_FOCUSABLE keeps key input with the app underneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.myscript_geometry_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.geometry_layout);
    }

    private void initial() {
        mEngine = Utility.getEngine();
        Utility.setupMyscriptLanguage(this, mEngine, SharedPreferencesHelper.getMyscriptLanguage());
        mEditorView.setEngine(mEngine);
        Editor editor = mEditorView.getEditor();
        editor.addListener(new IEditorListener() {
            @Override
            public void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart) {
            }

            @Override
            public void partChanged(Editor editor) {
            }

            @Override
            public void contentChanged(Editor editor, String[] blockIds) {
                // Converts to the first target the editor offers for the whole part; when it
                // offers none, the ink stays as written.
                ConversionState[] states = editor.getSupportedTargetConversionStates(null);
                if (states.length > 0) editor.convert(null, states[0]);
            }

            @Override
            public void onError(Editor editor, String blockId, String message) {
                EzLog.d(TAG, "onError(): blockId = " + blockId + ", message = " + message);
            }
        });
        mEditorView.setInputMode(EditorView.INPUT_MODE_FORCE_PEN);
        try {
            // Creating the package or part may throw; the error is then logged and mContentPart
            // stays null.
            mContentPackage = mEngine.createPackage(new File(getFilesDir(), "math.iink"));
            mContentPart = mContentPackage.createPart("Math");
        } catch (IOException | IllegalArgumentException e) {
            EzLog.e(TAG, "Failed to open package \"math.iink\"", e);
        }
        // Posted so that it runs on the UI thread after pending layout: the renderer is reset to
        // no offset and scale 1 before the part is attached.
        mEditorView.post(() -> {
            mEditorView.getRenderer().setViewOffset(0, 0);
            mEditorView.getRenderer().setViewScale(1);
            mEditorView.setVisibility(View.VISIBLE);
            editor.setPart(mContentPart);
        });
    }

    private void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_delete) {
            stopSelf();
        } else if (id == R.id.btn_clear) {
            mEditorView.getEditor().clear();
        } else if (id == R.id.btn_export && !mEditorView.getEditor().isEmpty(null)) {
            exportToEZWrite();
        }
    }

    private void exportToEZWrite() {
        Editor editor = mEditorView.getEditor();
        // Named by the current time in ms, so each export gets a new file in the cache folder.
        String fileName = Utility.getCachePath(this) + File.separator + System.currentTimeMillis() + ".png";
        try {
            ImageDrawer imageDrawer = new ImageDrawer();
            // Colour 0 is fully transparent, so only the ink shows when the image is laid over the
            // whiteboard.
            imageDrawer.setBackgroundColor(0);
            imageDrawer.setImageLoader(mEditorView.getImageLoader());
            // Waits for pending recognition and conversion to finish, so the export holds the
            // latest ink.
            editor.waitForIdle();
            editor.export_(editor.getRootBlock(), fileName, imageDrawer);
            Intent i = new Intent(this, MainScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            i.putExtra("screen-capture", fileName);
            startActivity(i);
        } catch (Exception e) {
            EzLog.e(TAG, "export math as image error", e);
            Utility.showToast(this, R.string.toast_unknown_error);
        }
        // Runs whether or not the export succeeded: if MainScreenActivity is not on top, EZWrite
        // is brought forward.
        if (!Objects.equals(Utility.getTopActivityName(this), getPackageName() + ".MainScreenActivity")) {
            Utility.startEZWrite(this);
        }
    }

    private boolean onScaleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTouchX = event.getRawX();
            mLastTouchY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getRawX() - mLastTouchX;
            float dy = event.getRawY() - mLastTouchY;
            mLastTouchX = event.getRawX();
            mLastTouchY = event.getRawY();
            // with CENTER gravity, moving the centre by half the growth keeps the top-left still
            int width = mLayoutParams.width + (int) dx;
            int height = mLayoutParams.height + (int) dy;
            // Example: width 400, minimum 300 and dx 20 give width 420 and x += 10. The centre
            // moves 10 right, so the left edge stays at the old centre minus 200. Below the
            // minimum, the size is clamped and x is not moved.
            if (width <= mMinWidth) {
                mLayoutParams.width = mMinWidth;
            } else {
                mLayoutParams.width = width;
                mLayoutParams.x += (int) (dx / 2f);
            }
            if (height <= mMinHeight) {
                mLayoutParams.height = mMinHeight;
            } else {
                mLayoutParams.height = height;
                mLayoutParams.y += (int) (dy / 2f);
            }
            updateViewLayout();
        }
        // Returns false so the handle's own touch handling still runs.
        return false;
    }
}
