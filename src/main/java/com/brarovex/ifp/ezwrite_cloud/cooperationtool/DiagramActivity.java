/*
 * Shows a full-screen handwriting canvas over a blurred snapshot of the main screen. There the
 * user draws diagrams that the ink engine can recognise, recolour, undo, clear and export as a PNG
 * back to MainScreenActivity. onCreate prepares the engine and editor, creates the diagram part in
 * a package file, and attaches that part only after the editor view has been laid out. The editor
 * listener records the current selection, which drives the Clear button, conversion and export.
 * Every way out passes through onBackPressed or finishDiagramTool: an empty canvas closes at once,
 * while any content first raises a dialog to export, discard or cancel. A collaborate_disconnect
 * bus event takes the same path.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.EditorView;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.FontUtils;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.myscript.ImageDrawer;
import com.brarovex.ifp.ezwrite_cloud.eventbus.CollaborateEvent;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.BitmapUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.IinkUtil;
import com.brarovex.ifp.ezwrite_cloud.util.RxBus;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evtatec.iink.ContentBlock;
import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ConversionState;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.IEditorListener2;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

public class DiagramActivity extends AppCompatActivity {
    private static final String TAG = DiagramActivity.class.getSimpleName();
    /**
     * Set in onStart and cleared only in finishDiagramTool, so other classes can check it while
     * the tool is open.
     */
    public static boolean sIsAlive = false;
    private ImageView mBackground;
    private ImageButton mColorRed, mColorYellow, mColorDarkBlue, mColorDarkGreen, mColorBlack, mColorGray, mClear;
    private EditorView mEditorView;
    private Engine mEngine;
    private ContentPackage mContentPackage;
    private ContentPart mContentPart;
    private String mEditorActiveBlockId;
    /**
     * Latest selection reported by the editor listener; null or an empty array means nothing is
     * selected.
     */
    private String[] mEditorSelectedBlockIds;
    /**
     * Snapshot of the main screen used for the blurred background; it is recycled in onDestroy.
     */
    private Bitmap mBitmap;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent();
        intent.setClass(packageContext, DiagramActivity.class);

        return intent;
    }

    /**
     * Delivered on the main thread only for the collaborate_disconnect tag, and only while this
     * activity is registered with the bus (from onCreate to onDestroy).
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("collaborate_disconnect")
            }
    )
    public void getCollaborateEvent(CollaborateEvent event) {
        EzLog.d(TAG, "Received RxBus CollaborateEventBus");
        boolean isDisconnect = event.isDisconnect();
        // Closing goes through onBackPressed, so a canvas with content still shows the exit dialog
        // instead of closing silently.
        if (isDisconnect) {
            EzLog.d(TAG, "Let`s close DiagramActivity isDisconnect : " + isDisconnect);
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagram);

        // Engine
        mEngine = Utility.getEngine();
        // The same stored language setting also decides below whether the German diagram font is
        // applied.
        Utility.setupMyscriptLanguage(this, mEngine, SharedPreferencesHelper.getMyscriptLanguage());
        // Registered early so disconnect events are received for the whole life of the activity;
        // onDestroy unregisters.
        RxBus.getInstance().register(this);

        // Typefaces
        Map<String, Typeface> typefaces = FontUtils.loadFontsFromAssets(getAssets());

        // Views
        mEditorView = findViewById(R.id.editor_view);
        mEditorView.setTypefaces(typefaces);
        mEditorView.setEngine(mEngine);
        mEditorView.enableSmartGuideView();

        // Editor
        Editor editor = mEditorView.getEditor();
        // Locale.GERMANY.getLanguage() is the bare language code, so only a stored value of "de"
        // matches.
        if (SharedPreferencesHelper.getMyscriptLanguage().equals(Locale.GERMANY.getLanguage())) {
            // when germany language, set Jann Script font
            IinkUtil.setDiagramFontFamily(editor, "Jann Script");
        }

        // Add editor listener
        editor.addListener(new IEditorListener2() {
            @Override
            public void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart) {
            }

            @Override
            public void partChanged(Editor editor) {
            }

            @Override
            public void contentChanged(Editor editor, String[] blockIds) {
            }

            @Override
            public void selectionChanged(Editor editor, String[] blockIds) {
                mEditorSelectedBlockIds = blockIds;
                // The Clear button is enabled only while at least one block is selected.
                if (hasSelection()) {
                    setClearBtnClickable(true, R.drawable.btn_rectangle);
                } else {
                    setClearBtnClickable(false, R.drawable.btn_rectangle_disable);
                }
            }

            @Override
            public void activeBlockChanged(Editor editor, String blockId) {
                mEditorActiveBlockId = blockId;
            }

            @Override
            public void onError(Editor editor, String blockId, String message) {
                EzLog.d(TAG, "onError(): blockId = " + blockId + ", message = " + message);
            }
        });
        mEditorView.setInputMode(0);

        // Create package and diagram part
        File file = new File(getFilesDir(), "diagram.iink");
        try {
            mContentPackage = mEngine.createPackage(file);
            mContentPart = mContentPackage.createPart("Diagram");
        } catch (IOException e) {
            EzLog.e(TAG, "Failed to open package \"" + "diagram.iink" + "\"", e);
        } catch (IllegalArgumentException e) {
            EzLog.e(TAG, "Failed to open package \"" + "diagram.iink" + "\"", e);
        }

        // Posted so that it runs after the editor view has been laid out. The renderer's offset
        // and scale are reset before the part is attached.
        mEditorView.post(new Runnable() {
            @Override
            public void run() {
                // set initial center view point
                mEditorView.getRenderer().setViewOffset(0, 0);
                mEditorView.getRenderer().setViewScale(1.0f);
                mEditorView.setVisibility(View.VISIBLE);
                editor.setPart(mContentPart);
            }
        });

        findView();
        // Clear starts disabled because nothing can be selected yet.
        setClearBtnClickable(false, R.drawable.btn_rectangle_disable);

        mBitmap = BitmapUtil.view2Bitmap(MainScreenActivity.getMainScreen(), false);

        // findView has already set mBackground. A radius of 10 with sampling 1 blurs the snapshot
        // at full resolution.
        Blurry.with(this)
                .radius(10)
                .sampling(1)
                .from(mBitmap)
                .into(mBackground);

    }

    private void findView() {
        mBackground = findViewById(R.id.diagram_bg);
        mColorRed = findViewById(R.id.diagram_color_red);
        mColorYellow = findViewById(R.id.diagram_color_yellow);
        mColorDarkBlue = findViewById(R.id.diagram_color_darkblue);
        mColorDarkGreen = findViewById(R.id.diagram_color_darkgreen);
        mColorBlack = findViewById(R.id.diagram_color_black);
        mColorGray = findViewById(R.id.diagram_color_gray);
        mClear = findViewById(R.id.diagram_clear);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sIsAlive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FA.setCurrentScreen(this, TAG);
    }

    @Override
    protected void onDestroy() {
        // Resources are released in order: the view, then the part, then the package that holds
        // it. The engine reference is dropped and the bus is unregistered before the superclass
        // call.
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
        RxBus.getInstance().unRegister(this);
        super.onDestroy();

        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen locale, because a configuration change can reset the resources to
        // the system locale.
        UtilityKt.updateLocaleResource(this.getResources());
    }

    @Override
    public void onBackPressed() {
        // If the editor view or editor is not available, the tool closes directly without asking.
        if (mEditorView == null || mEditorView.getEditor() == null) {
            finishDiagramTool();
            return;
        }
        // Null is passed as the block here and in exportToWhiteboard, so both use the same
        // emptiness check; an empty canvas closes with no dialog.
        if (mEditorView.getEditor().isEmpty(null)) {
            finishDiagramTool();
        } else {
            exitDialog();
        }
    }

    /**
     * Dispatches on the clicked view's id. Each handled action logs a "diagram" analytics event
     * whose key names the action.
     */
    public void onClick(View v) {
        Editor editor = mEditorView.getEditor();
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.diagram_undo:
                // Undo and redo are logged only when the editor reports that the step was
                // possible.
                if (editor.canUndo()) {
                    editor.undo();
                    bundle.putString("undo", "");
                    FA.logEvent("diagram", bundle);
                }
                break;
            case R.id.diagram_redo:
                if (editor.canRedo()) {
                    editor.redo();
                    bundle.putString("redo", "");
                    FA.logEvent("diagram", bundle);
                }
                break;
            case R.id.diagram_clear:
                // Clears the whole editor, not just the selection, although the button is only
                // enabled while something is selected.
                editor.clear();
                bundle.putString("clear", "");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_identify:
                // Converts the first selected block, or passes a null block when nothing is
                // selected. The first supported target state is used; if there is none, nothing
                // converts but the event is still logged.
                ContentBlock block = null;
                if (hasSelection()) {
                    block = editor.getBlockById(mEditorSelectedBlockIds[0]);
                }

                ConversionState[] supportedTargetConversionStates = editor.getSupportedTargetConversionStates(block);
                if (supportedTargetConversionStates.length > 0) {
                    editor.convert(block, supportedTargetConversionStates[0]);
                }
                bundle.putString("identify", "");
                FA.logEvent("diagram", bundle);

                break;
            case R.id.diagram_export:
                exportToWhiteboard();
                break;
            case R.id.diagram_exit:
                onBackPressed();
                break;
            case R.id.diagram_color_red:
                // The ARGB value passed here must match one of the cases in selectColor, otherwise
                // only the swatches are reset. Example: 0xFFFD2E3A becomes the pen colour
                // #fd2e3aff, with alpha moved to the end.
                selectColor(v, 0xFFFD2E3A);
                bundle.putString("color", "red");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_color_yellow:
                selectColor(v, 0xFFFFE500);
                bundle.putString("color", "yellow");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_color_darkblue:
                selectColor(v, 0xFF047AFD);
                bundle.putString("color", "dark_blue");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_color_darkgreen:
                selectColor(v, 0xFF019D4A);
                bundle.putString("color", "dark_green");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_color_black:
                selectColor(v, Color.BLACK);
                bundle.putString("color", "black");
                FA.logEvent("diagram", bundle);
                break;
            case R.id.diagram_color_gray:
                selectColor(v, 0xFF4D4D4D);
                bundle.putString("color", "gray");
                FA.logEvent("diagram", bundle);
                break;
            default:
                break;
        }
    }

    private boolean hasSelection() {
        return (mEditorSelectedBlockIds != null && mEditorSelectedBlockIds.length > 0);
    }

    /**
     * With a selection, export is refused with a toast and the activity stays open. Otherwise it
     * exports if there is content, logs success, failure or empty, and always closes the tool.
     */
    private void exportToWhiteboard() {
        Editor editor = mEditorView.getEditor();
        Bundle bundle = new Bundle();
        String exportResult = "";
        if (hasSelection()) {
            Utility.showToast(this, R.string.toast_unselect_items);
            exportResult = "can_not_export_with_item_selected";
            bundle.putString("export", exportResult);
            FA.logEvent("diagram", bundle);
        } else {
            if (!editor.isEmpty(null)) {
                // The file is named after the current time in milliseconds, so each export gets a
                // new name in the cache directory.
                String exportPath = Utility.getCachePath(this) + File.separator + System.currentTimeMillis() + ".png";

                try {
                    ImageDrawer imageDrawer = new ImageDrawer();
                    imageDrawer.setBackgroundColor(Color.TRANSPARENT);
                    imageDrawer.setImageLoader(mEditorView.getImageLoader());
                    // Waits for pending editor work to finish, so the exported image includes all
                    // recognised content.
                    editor.waitForIdle();
                    editor.export_(editor.getRootBlock(), exportPath, imageDrawer);
                    exportResult = "success";

                    // Hands the PNG path to MainScreenActivity under "screen-capture"; NEW_TASK is
                    // needed because the start request carries task flags.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("screen-capture", exportPath);
                    intent.setClass(this, MainScreenActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    EzLog.e(TAG, "export diagram as image error", e);
                    Utility.showToast(this, R.string.toast_unknown_error);
                    exportResult = "failure";
                }
            } else {
                exportResult = "empty";
            }
            bundle.putString("export", exportResult);
            FA.logEvent("diagram", bundle);
            finishDiagramTool();
        }
    }

    /**
     * colorId is the ARGB colour of the swatch. Every swatch is first reset to unselected, then
     * the matching one is marked and the pen colour is set; the width of 1.5 is the same for all
     * colours.
     */
    private void selectColor(View view, int colorId) {
        setColorResourceToSelector();

        Editor editor = mEditorView.getEditor();
        switch (colorId) {
            case 0xFFFD2E3A:
                mColorRed.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #fd2e3aff; -myscript-pen-width: 1.5");
                break;
            case 0xFFFFE500:
                mColorYellow.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #ffe500ff; -myscript-pen-width: 1.5");
                break;
            case 0xFF047AFD:
                mColorDarkBlue.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #047afdff; -myscript-pen-width: 1.5");
                break;
            case 0xFF019D4A:
                mColorDarkGreen.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #019d4aff; -myscript-pen-width: 1.5");
                break;
            case Color.BLACK:
                mColorBlack.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #000000ff; -myscript-pen-width: 1.5");
                break;
            case 0xFF4D4D4D:
                mColorGray.setImageResource(R.drawable.ic_color_black_selected_min);
                editor.setPenStyle("color: #4d4d4dff; -myscript-pen-width: 1.5");
                break;
            default:
                break;
        }

        // The bounce plays on the tapped view even when no colour case matched.
        Animation.bounceIn(view);
    }

    private void setColorResourceToSelector() {
        mColorRed.setImageResource(R.drawable.ic_color_black_normal);
        mColorYellow.setImageResource(R.drawable.ic_color_black_normal);
        mColorDarkBlue.setImageResource(R.drawable.ic_color_black_normal);
        mColorDarkGreen.setImageResource(R.drawable.ic_color_black_normal);
        mColorBlack.setImageResource(R.drawable.ic_color_black_normal);
        mColorGray.setImageResource(R.drawable.ic_color_black_normal);
    }

    /**
     * Clickable and enabled are toggled together, and the background is swapped so the button
     * looks disabled.
     */
    private void setClearBtnClickable(boolean clickable, int drawableRes) {
        mClear.setClickable(clickable);
        mClear.setEnabled(clickable);
        mClear.setBackgroundResource(drawableRes);
    }

    private void exitDialog() {
        // Offers three choices: export and close, close without exporting, or cancel and stay.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title, null);
        TextView title = titleView.findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_title_diagram_close);
        dialog.setCustomTitle(titleView);
        dialog.setPositiveButton(R.string.dialog_btn_export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The export itself logs its own event before this exit event. If blocks are
                // selected, export is refused and the activity stays open.
                exportToWhiteboard();
                Bundle bundle = new Bundle();
                bundle.putString("exit", "export");
                FA.logEvent("diagram", bundle);
            }
        });
        dialog.setNeutralButton(R.string.dialog_btn_dont_export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishDiagramTool();
                Bundle bundle = new Bundle();
                bundle.putString("exit", "don't_export");
                FA.logEvent("diagram", bundle);
            }
        });
        dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only logs the choice; the dialog dismisses itself and the canvas stays as
                // it is.
                Bundle bundle = new Bundle();
                bundle.putString("exit", "cancel");
                FA.logEvent("diagram", bundle);
            }
        });

        AlertDialog overrideDialog = dialog.create();
        overrideDialog.show();
    }

    private void finishDiagramTool() {
        // The only place the alive flag is cleared, so every normal close has to come through
        // here.
        sIsAlive = false;
        Bundle bundle = new Bundle();
        bundle.putString("action", "close");
        FA.logEvent("diagram", bundle);
        finish();
    }
}
