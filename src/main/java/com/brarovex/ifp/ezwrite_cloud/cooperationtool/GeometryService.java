/*
 * Runs a floating overlay window that holds a handwriting editor in diagram mode, so strokes turn
 * into shapes as they are drawn, and can send the result to the main drawing screen as an image.
 * onCreate reads the minimum window size, binds the buttons from mBaseLayout, then initial() wires
 * up the engine, an editor listener and a new content package and part. The buttons clear the
 * editor, stop the service or export. Dragging the scale button resizes the window by changing the
 * shared mLayoutParams. onDestroy closes the editor view, part and package that initial() created.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.EditorView;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.ImageDrawer;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.evtatec.iink.Configuration;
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
 * @apiNote simple MyScript Geometry window
 */

public class GeometryService extends BaseService {

    private static final String TAG = "GeometryService";
    private boolean mIsEditing = false;
    private Button mClear;
    private Engine mEngine;
    private EditorView mEditorView;
    private ImageView mDelete;
    private Button mExport;
    private ImageView mScale;
    /**
     * Raw screen position of the last touch on the scale button; each move event measures its
     * delta from here and then overwrites it.
     */
    float mLastTouchX;
    float mLastTouchY;
    /**
     * Smallest size the resize drag allows; these come from the same dimensions that set the
     * initial window size, so the window starts at its minimum and can only grow.
     */
    private int mMinWidth;
    private int mMinHeight;
    private Handler mMainHandler;
    /**
     * Package and part are created in initial() and closed in onDestroy(); the part is what the
     * editor displays.
     */
    private ContentPackage mContentPackage;
    private ContentPart mContentPart;

    @Override
    public void onCreate() {
        // findView() reads views from mBaseLayout, so that layout must already be set by the time
        // super.onCreate() returns.
        super.onCreate();
        mMinWidth = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_width);
        mMinHeight = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_height);
        findView();
        setOnClickListener();
        initial();
        mExport.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Teardown runs from the view inward: first touch handling and the editor view, then the
        // part, then the package that created it. Each is set to null, so a second pass skips it.
        mEditorView.setOnTouchListener(null);
        mEditorView.close();

        if (mContentPart != null) {
            mContentPart.close();
            mContentPart = null;
        }
        if (mContentPackage != null) {
            mContentPackage.close();
            mContentPackage = null;
        }
        mEngine = null;

        super.onDestroy();
    }

    @Override
    protected void setupLayoutParams() {
        // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;

        // The window never takes key focus and lets touches outside its bounds reach the windows
        // behind, while still being told of them; NO_LIMITS lets it extend past the screen edges.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // With CENTER gravity, the x and y in these params are offsets of the window centre from
        // the screen centre, which the resize listener depends on.
        mLayoutParams.gravity = Gravity.CENTER;

        mLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_width);
        mLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.toolset_myscript_window_height);
    }

    @Override
    protected void setupFloatingWindow() {
        mFloatingWindow = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.myscript_geometry_window, null);
    }

    @Override
    protected void setupBaseLayout() {
        mBaseLayout = mFloatingWindow.findViewById(R.id.geometry_layout);
    }

    private void findView() {
        mDelete = mBaseLayout.findViewById(R.id.btn_delete);
        mClear = mBaseLayout.findViewById(R.id.btn_clear);
        mExport = mBaseLayout.findViewById(R.id.btn_export);
        mScale = mBaseLayout.findViewById(R.id.btn_scale);
        mEditorView = mBaseLayout.findViewById(R.id.editor_view);
    }

    private void setOnClickListener() {
        mDelete.setOnClickListener(mBtnListener);
        mClear.setOnClickListener(mBtnListener);
        mExport.setOnClickListener(mBtnListener);
        mScale.setOnClickListener(mBtnListener);
        mScale.setOnTouchListener(mOnTouchListener);
    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_clear:
                    EzLog.d(TAG, "clear");
                    mEditorView.getEditor().clear();
                    break;
                case R.id.btn_delete:
                    EzLog.d(TAG, "exit");
                    // Stopping the service leads to onDestroy, which closes the editor, part and
                    // package.
                    stopSelf();
                    break;
                case R.id.btn_export:
                    EzLog.d(TAG, "export");
                    final Editor editor = mEditorView.getEditor();
                    if (!editor.isEmpty(null)) {                      //  export to EZWrite only when there is content
                        exportToEZWrite();
                    }
                    break;
            }
        }
    };

    private void initial() {
        mEngine = Utility.getEngine();
        Utility.setupMyscriptLanguage(this, mEngine, SharedPreferencesHelper.getMyscriptLanguage());
        mEditorView.setEngine(mEngine);
        final Editor editor = mEditorView.getEditor();

        final Configuration configuration = editor.getConfiguration();
        // keep handwritten text inside the diagram unconverted
        configuration.setBoolean("diagram.convert.text", false);
        editor.addListener(new IEditorListener() {
            @Override
            public void partChanging(Editor editor, ContentPart contentPart, ContentPart contentPart1) {
            }

            @Override
            public void partChanged(Editor editor) {
            }

            @Override
            public void contentChanged(Editor editor, String[] strings) {
                //當編輯有所改動時，進行轉換convert，經過此步驟才會有圖形辨識
                ConversionState[] conversionStates = editor.getSupportedTargetConversionStates(null);
                // Only the first supported target state is used; if none is reported, nothing is
                // converted for this change.
                if (conversionStates.length > 0) {
                    editor.convert(null, conversionStates[0]);
                }
            }

            @Override
            public void onError(Editor editor, String blockId, String message) {
                EzLog.d(TAG, "onError(): blockId = " + blockId + ", message = " + message);
            }
        });

        mEditorView.setInputMode(0);
        // The package sits in the app's private files directory under a fixed name, and a new
        // package is created at that path.
        File packageFile = new File(getFilesDir(), "geometry.iink");
        try {
            mContentPackage = mEngine.createPackage(packageFile);
            mContentPart = mContentPackage.createPart("Diagram");
        } catch (IOException | IllegalArgumentException e) {
            EzLog.e(TAG, "Failed to open package \"" + "geometry.iink" + "\"", e);
        }

        // Posting defers this step until the main thread runs it after onCreate returns. The
        // renderer is reset to no offset and scale 1 before the view is shown and the part is
        // attached.
        mEditorView.post(new Runnable() {
            @Override
            public void run() {
                mEditorView.getRenderer().setViewOffset(0, 0);
                mEditorView.getRenderer().setViewScale(1);
                mEditorView.setVisibility(View.VISIBLE);
                editor.setPart(mContentPart);
            }
        });
        mMainHandler = new Handler(getMainLooper());
    }

    /**
     * Exports the whole diagram as a transparent PNG in the cache directory and opens the main
     * screen with its path. The check at the end brings the main screen forward if it is still not
     * on top, even when nothing was exported.
     */
    private void exportToEZWrite() {

        final Editor editor = mEditorView.getEditor();
        if (!editor.isEmpty(null)) {
            // The current time in milliseconds gives each export its own file name.
            String fileName = Utility.getCachePath(this) + File.separator + System.currentTimeMillis() + ".png";
            try {
                ImageDrawer imageDrawer = new ImageDrawer();
                imageDrawer.setBackgroundColor(0);      //  透明
                imageDrawer.setImageLoader(mEditorView.getImageLoader());
                // Waiting for idle lets pending recognition and conversion finish, so the exported
                // image includes the converted shapes.
                editor.waitForIdle();
                editor.export_(editor.getRootBlock(), fileName, imageDrawer);
                Intent i = new Intent();
                // NEW_TASK is needed to start an activity from a service context; TASK_ON_HOME
                // places the home screen behind the new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                i.putExtra("screen-capture", fileName);
                i.setClass(this, MainScreenActivity.class);
                this.startActivity(i);
            } catch (Exception e) {
                EzLog.e(TAG, "export geometry as image error", e);
                Utility.showToast(this, R.string.toast_unknown_error);
            }
        }

        //  bring EZWrite back to front
        String ezWriteName = getPackageName() + ".MainScreenActivity";
        String topActivityName = Utility.getTopActivityName(this);
        // The name is compared with the fully qualified main screen class. A null name counts as
        // not on top and also leads to startEZWrite.
        if (!Objects.equals(topActivityName, ezWriteName)) {
            Utility.startEZWrite(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service after killing it; the intent is not read.
        return START_NOT_STICKY;
    }

    /**
     * Resizes the window while the scale button is dragged, growing width and height
     * independently.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Deltas are taken from the previous event rather than the drag start, so each
                // move adds only the movement since the last one.
                float dx = event.getRawX() - mLastTouchX;
                float dy = event.getRawY() - mLastTouchY;
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                // Each axis is clamped separately. For example, width 800 and dx 20 give width 820
                // and x += 10; with centred gravity the left edge stays put while the right edge
                // follows the finger. At or below mMinWidth the width snaps to the minimum and x
                // is left unchanged.
                int width = mLayoutParams.width + (int) dx;
                int height = mLayoutParams.height + (int) dy;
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

            // Returning false leaves the event to the button's own handling, so a tap on it still
            // reaches mBtnListener.
            return false;
        }
    };
}
