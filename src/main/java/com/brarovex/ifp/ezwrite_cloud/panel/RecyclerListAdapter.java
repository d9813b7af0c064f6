/*
 * Feeds page thumbnails to a RecyclerView and handles drag reordering and swipe removal of pages.
 * The list from updatePageList is held by reference, so it must be set before the view asks for
 * items, and removals and swaps here change the caller's list. mFocusPosition picks which row gets
 * the selected frame on bind. mPreHolder remembers the last highlighted holder so that a touch can
 * clear it. A move swaps page numbers and list slots, then reports the new position to the
 * activity and to the draw-event and data-sender channels.
 */
package com.brarovex.ifp.ezwrite_cloud.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataTransferFormatter;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.helper.ItemTouchHelperAdapter;
import com.brarovex.ifp.ezwrite_cloud.helper.ItemTouchHelperViewHolder;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
		implements ItemTouchHelperAdapter {

	private final static String TAG = RecyclerListAdapter.class.getSimpleName();
	private MainScreenActivity mActivity;
	private ArrayList<Page> mPageList;
	/**
	 * Row to draw with the selected frame; it is set by setFocus, by a move to its target, and by
	 * onItemSelected from the current page.
	 */
	private int mFocusPosition;
	private ItemViewHolder mPreHolder;

	public RecyclerListAdapter(MainScreenActivity activity) {
		EzLog.d(TAG, "RecyclerListAdapter");
		mActivity = activity;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int VT) {
		EzLog.d(TAG, "onCreateViewHolder");
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false);
		ItemViewHolder holder = new ItemViewHolder(layoutView);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, final int position) {
		EzLog.d(TAG, "onBindViewHolder position: " + position);
		Page page = mPageList.get(position);
		// Page numbers are zero-based, so page 0 shows as "1".
		String pageNumberText = String.valueOf(page.getPageNumber() + 1);
		holder.mPageNumber.setText(pageNumberText);

		File bgImage = new File(page.getThumbnailPath());

		// A spinning ring stands in the thumbnail until Glide finishes loading.
		CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(
				holder.mThumbnail.getContext());
		circularProgressDrawable.setStrokeWidth(5f);
		circularProgressDrawable.setCenterRadius(30f);
		circularProgressDrawable.start();

		// The signature adds the file's last-modified time to its path, so a thumbnail rewritten
		// on disk gets a new cache key and is loaded again instead of being served from Glide's
		// cache.
		Glide.with(holder.mThumbnail.getContext())
				.load(page.getThumbnailPath())
				.placeholder(circularProgressDrawable)
				.signature(new ObjectKey(bgImage.getPath() + bgImage.lastModified()))
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.override(640)
				.into(holder.mThumbnail);

		// Only the focused row gets the selected frame, and every other row has its background
		// removed, because holders are reused between rows.
		if (mFocusPosition == position) {
			holder.mFrame.setBackgroundResource(R.drawable.bg_page_selected);
			mPreHolder = holder;
		} else {
			holder.mFrame.setBackgroundResource(0);
		}

		// On finger down the previous highlight is cleared, this row is highlighted, and the
		// activity is told to select the page at the bound position. Returning false leaves the
		// event unconsumed, so it goes on to other handlers.
		holder.mThumbnail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPreHolder != null) {
						mPreHolder.mFrame.setBackgroundResource(0);
					}
					mPreHolder = holder;
					holder.mFrame.setBackgroundResource(R.drawable.bg_page_selected);
					mActivity.pageEvent("select", position);
				}
				return false;
			}
		});
	}

	@Override
	public void onItemDismiss(int position) {
		EzLog.d(TAG, "onItemDismiss");
		mPageList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		EzLog.d(TAG, "onItemMove fromPosition: " + fromPosition + ", toPosition: " + toPosition);
		mFocusPosition = toPosition;
		mPageList.get(fromPosition).setPageNumber(toPosition);
		mPageList.get(toPosition).setPageNumber(fromPosition);
		Collections.swap(mPageList, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		mActivity.setToolbarText(toPosition, mPageList.size());
		mActivity.setPreAndNextBtnVisibility(toPosition);
		DrawEventClient.getInstance().sendPageEvent(DrawEventFormatter.generatePageMove(toPosition));
		DataSender.getInstance().sendPageDrawingObject(1015, DataTransferFormatter.getInstance().generatePagePackage("move", toPosition, mPageList.size()));
		return true;
	}

	@Override
	public int getItemCount() {
		return mPageList.size();
	}

	public void updatePageList(ArrayList<Page> pageList) {
		mPageList = pageList;
	}

	/**
	 * Takes effect at the next bind; no notify call is made here.
	 */
	public void setFocus(int position) {
		mFocusPosition = position;
	}

	/**
	 * Being an inner class lets these callbacks change the adapter's focus and call
	 * notifyDataSetChanged.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		public View mFrame;
		public ImageView mThumbnail;
		public TextView mPageNumber;

		public ItemViewHolder(View itemView) {
			super(itemView);
			mFrame = itemView.findViewById(R.id.page);
			mThumbnail = itemView.findViewById(R.id.thumbnail);
			mPageNumber = itemView.findViewById(R.id.page_number);
		}

		@Override
		public void onItemSelected() {
			EzLog.d(TAG, "onItemSelected");
			mFocusPosition = MainScreenActivity.getCurrentPage().getPageNumber();
			itemView.setBackgroundResource(R.drawable.bg_page_selected);
			Bundle params = new Bundle();
			params.putString("action", "move");
			FA.logEvent("page", params);
		}

		@Override
		public void onItemClear() {
			EzLog.d(TAG, "onItemClear");
			itemView.setBackgroundResource(0);
			notifyDataSetChanged();
		}
	}
}
