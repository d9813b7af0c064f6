/*
 * Shows a modal progress screen while ExportFileAsPng2 converts the document named in the launch
 * extras, passing along the page limit. The converter reports through an
 * ImportDocumentDialogDelegate whose callbacks may arrive off the main thread, so each one posts
 * its view updates with runOnUiThread. The page count from setProgressMax is kept in mTotalPages
 * and reused when the work finishes and when OK is pressed. Back is ignored, so the screen closes
 * through the OK button or a cancel report, and onDestroy stops the converter.
 */
package com.brarovex.ifp.ezwrite_cloud.document;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.artifex.solib.ClipboardHandler;
import com.artifex.solib.DataLeakHandlers;
import com.artifex.solib.FileUtils;
import com.artifex.solib.PersistentStorage;
import com.artifex.solib.SOLib;
import com.artifex.solib.SecureFS;
import com.artifex.sonui.editor.Utilities;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.ui.ImportDocumentDialogDelegate;
import com.brarovex.ifp.ezwrite_cloud.util.UtilityKt;

import java.util.Locale;

public class ExportPngActivity extends AppCompatActivity {
    private static final String TAG = "ExportPngActivity";
    /**
     * Static, so the handlers and FileUtils are set up once per process rather than once per
     * activity instance.
     */
    private static boolean isSetup = false;

    public static final String
            ACTION_ADD_PAGE_WITH_PHOTO = "add_page_with_photo",
            ACTION_SHOW_FIRST_PAGE_OF_IMPORT_DOC = "show_first_page",
            EXTRA_KEY_DOC_PATH = "doc_path",
            EXTRA_KEY_LIMIT_PAGE = "limit_page",
            EXTRA_KEY_PHOTO_PATH = "photo_path",
            EXTRA_KEY_SHOW_FIRST_PAGE = "show_first_page";

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private Button mOKButton;

    /**
     * Zero until setProgressMax runs, and OK sends no broadcast while it is zero.
     */
    private int mTotalPages;
    private ExportFileAsPng2 mExportPngTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupApplicationSpecifics(this);

        setContentView(R.layout.import_document_dialog);

        mProgressBar = findViewById(R.id.import_document_progress_bar);
        mProgressText = findViewById(R.id.import_document_progress_text);

        mOKButton = findViewById(R.id.import_document_progress_button);
        mOKButton.setOnClickListener(i -> {
            // The extra carries the last page index: with 5 pages the receiver gets 4.
            if (mTotalPages > 0) {
                Intent intent = new Intent(ACTION_SHOW_FIRST_PAGE_OF_IMPORT_DOC);
                intent.putExtra(EXTRA_KEY_SHOW_FIRST_PAGE, mTotalPages - 1);
                sendBroadcast(intent);
            }
            finish();
        });

        // init activity, convert each page to png and update progress bar
        ImportDocumentDialogDelegate delegate = new ImportDocumentDialogDelegate() {
            @Override
            public void setProgressMax(int max) {
                runOnUiThread(() -> {
                    mTotalPages = max;
                    mProgressBar.setMax(max);
                    updateProgressText();
                });
            }

            @Override
            public void setProgress(int progress) {
                runOnUiThread(() -> {
                    mProgressBar.setProgress(progress);
                    updateProgressText();
                });
            }

            @Override
            public void onFinished() {
                runOnUiThread(() -> {
                    // Fills the bar to the recorded total even if the last setProgress reported
                    // less, then enables OK so the user can leave.
                    mProgressBar.setProgress(mTotalPages);
                    mOKButton.setEnabled(true);
                });
            }

            @Override
            public void onCancelled() {
                // Cancellation closes the screen without sending the broadcast.
                runOnUiThread(() -> finish());
            }
        };

        Bundle extras = getIntent().getExtras();
        String docPath = extras.getString(EXTRA_KEY_DOC_PATH);
        // getInt returns 0 when the limit extra is absent.
        int limitPage = extras.getInt(EXTRA_KEY_LIMIT_PAGE);

        mExportPngTask = new ExportFileAsPng2();
        mExportPngTask.run(
                this,
                docPath,
                limitPage,
                delegate
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale to the resources after a configuration change.
        UtilityKt.updateLocaleResource(getResources());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExportPngTask != null) {
            // Stops the converter if the activity is destroyed before the conversion ends.
            mExportPngTask.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        // forbid back pressed
    }

    private void updateProgressText() {
        // Locale.US keeps the digits in ASCII whatever the device locale, giving text such as "3 /
        // 10".
        String progressString = String.format(Locale.US, "%d / %d",
                mProgressBar.getProgress(), mProgressBar.getMax());
        mProgressText.setText(progressString);
    }

    private void setupApplicationSpecifics(Context context) {
        // Check to see if initialisation has been done already.
        if (!isSetup) {
            // Set up our DataLeakHandlers.
            Utilities.setDataLeakHandlers(new DataLeakHandlers());

            // Set up a persistent storage instance
            Utilities.setPersistentStorage(new PersistentStorage());

            // Set up a clipboard handler
            SOLib.setClipboardHandler(new ClipboardHandler());

            // Set up a secure fs handler
            SOLib.setSecureFS(new SecureFS());

            // initialise FileUtils with the given context.
            FileUtils.init(context);
            isSetup = true;
        }
    }
}
