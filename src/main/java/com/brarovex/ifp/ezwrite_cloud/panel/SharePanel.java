/*
 * Shows and hides the share panel and routes a share choice to a dialog for email, print or QR
 * code; the email and print buttons are hidden when the views are bound. selectShare checks for an
 * internet connection first. With a connection, it hands the activity's page list and the
 * thumbnail observer to a MainDialog; without one, it opens the internet-check dialog.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.util.ThumbnailObserver;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.util.ArrayList;

public class SharePanel extends MainScreenToolPanel {

	private static final String TAG = "SharePanel";
	private AppCompatButton mShareEmail, mSharePrint;
	private ThumbnailObserver mThumbnailObserver;

	public SharePanel(MainScreenActivity activity, ThumbnailObserver thumbnailObserver) {
		super(activity);
		mThumbnailObserver = thumbnailObserver;
	}

	@Override
	protected void findView() {
		findMainView(R.id.panel_share);
		mShareEmail = (AppCompatButton) mMainView.findViewById(R.id.share_email);
		mSharePrint = (AppCompatButton) mMainView.findViewById(R.id.share_print);
		mShareEmail.setVisibility(View.GONE);
		mSharePrint.setVisibility(View.GONE);
	}

	@Override
	public void closePanel() {
		mMainView.setVisibility(View.GONE);
	}

	@Override
	public void closeAll() {
		closePanel();
	}

	@Override
	public void onClick() {
		mMainView.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the clicked button's view id. The panel closes after every call, including ids outside
	 * the three cases.
	 */
	public void selectShare(int select) {
		ArrayList<Page> pageList = mActivity.getPageList();

		switch (select) {
			case R.id.share_email:
				if (Utility.isConnectToInternet(mActivity)) {	new MainDialog(mActivity, mThumbnailObserver).saveViaEmail(pageList);
				}	else {	new MainDialog(mActivity).checkInternet();	}
				break;
			case R.id.share_print:
				if (Utility.isConnectToInternet(mActivity)) {	new MainDialog(mActivity, mThumbnailObserver).saveViaPrint(pageList);
				}	else {	new MainDialog(mActivity).checkInternet();	}
				break;
			case R.id.share_qr_code:
				if (Utility.isConnectToInternet(mActivity)) {	new MainDialog(mActivity, mThumbnailObserver).saveViaQrCode(pageList);	}	else {	new MainDialog(mActivity).checkInternet();	}
				break;
		}
		closePanel();
	}
}
