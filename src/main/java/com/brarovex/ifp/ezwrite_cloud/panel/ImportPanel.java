/*
 * Manages the import toolbar button and its panel, toggling the panel and the button's selected
 * drawable on each click. selectImport launches a picker for a picture or a document.
 * Config.AMS_FILE_BROWSER chooses which intent builder is used, and the panel closes after the
 * launch. Pictures use request code 1202 and documents 107, so the activity's result handling must
 * match those codes.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.View;
import android.widget.ImageButton;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.util.Animation;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class ImportPanel extends MainScreenToolPanel {
    private static final String TAG = ImportPanel.class.getSimpleName();

    private ImageButton mImport;
    private View mImportDocumentButton;

    public ImportPanel(MainScreenActivity activity) {
        super(activity);
    }

    @Override
    protected void findView() {
        mImport = mActivity.findViewById(R.id.toolbar_import);
        findMainView(R.id.import_panel);
        mImportDocumentButton = mActivity.findViewById(R.id.import_document);
    }

    @Override
    public void closePanel() {
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void closeAll() {
        closePanel();
        mImport.setBackgroundResource(R.drawable.ic_import_normal);
    }

    @Override
    public void onClick() {
        boolean isDisconnect = DrawEventClient.getInstance().isClientMode() ? !DrawEventClient.getInstance().isConnected() : false;
        // The document button is hidden on every click, whether the panel is opening or closing.
        mImportDocumentButton.setVisibility(View.GONE);
        if (mMainView.getVisibility() == View.GONE) {
            mImport.setBackgroundResource(R.drawable.ic_import_selected);
            Animation.fadeIn(mMainView);
            Animation.fadeInUp(mImport);
        }
        else {
            // Unlike the clear panels, closing from the button here also restores the normal icon.
            mImport.setBackgroundResource(R.drawable.ic_import_normal);
            Animation.fadeOutDown(mMainView);
        }
    }

    public void selectImport(int id) {
        switch(id) {
            case R.id.import_picture:
                // Both branches send the same request code; only the intent differs, so results
                // are handled the same way either way.
                if (Config.AMS_FILE_BROWSER) {
                    mActivity.startActivityForResult(Utility.getImageIntentWithAMS(), 1202);
                } else {
                    mActivity.startActivityForResult(Utility.getImageIntent(), 1202);
                }
                // closeAll runs right after the launch, hiding the panel and restoring the icon
                // while the picker is shown.
                closeAll();
                break;
            case R.id.import_document:
                if (Config.AMS_FILE_BROWSER) {
                    mActivity.startActivityForResult(Utility.getDocIntentWithAMS(), 107);
                } else {
                    mActivity.startActivityForResult(Utility.getDocIntent(), 107);
                }
                closeAll();
                break;
        }
    }
}
