/*
 * An adapter that binds a caller-owned list of Page objects to grid cells, reusing recycled cells
 * and loading each thumbnail in the background with Glide behind a spinner. Selection is read from
 * and written to the Pages themselves, so the caller's list sees every change. Nothing here
 * redraws the grid after a change, so the caller must refresh the adapter before new check icons
 * appear.
 */
package com.brarovex.ifp.ezwrite_cloud.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of page thumbnails for the save and share dialog. The selection is kept in each Page's
 * selected flag, which the store reads when saving.
 */
public class GridAdapter extends BaseAdapter {
    private final ArrayList<Page> mPageList;
    private final LayoutInflater mInflater;

    public GridAdapter(Context context, ArrayList<Page> pageList) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied, so later additions or removals in the
        // caller's list show up at the next refresh.
        mPageList = pageList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the grid asks for no views or items.
        return mPageList != null ? mPageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list order rather than identifying a page.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a first-time cell is inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.bg);
        Page page = mPageList.get(position);
        File thumbnail = new File(page.getThumbnailPath());
        CircularProgressDrawable placeHolder = new CircularProgressDrawable(convertView.getContext());
        placeHolder.setStrokeWidth(5f);
        placeHolder.setCenterRadius(30f);
        // The spinner animates only after start(), and it shows until Glide delivers the image.
        placeHolder.start();
        // The key changes when the thumbnail file is rewritten, so a new thumbnail is not served
        // from the cache.
        Glide.with(imageView.getContext())
                .load(page.getThumbnailPath())
                .placeholder(placeHolder)
                .signature(new ObjectKey(thumbnail.getPath() + thumbnail.lastModified()))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(640)
                .into(imageView);

        ImageView select = convertView.findViewById(R.id.select);
        // The icon shows the flag as it was at bind time; setIsSelect and selectAll change only
        // the flag.
        select.setBackgroundResource(page.getIsSelect() ? R.drawable.ic_check_circle : R.drawable.ic_uncheck_circle);
        return convertView;
    }

    public boolean isSelect(int position) {
        return mPageList.get(position).getIsSelect();
    }

    public void setIsSelect(int position, boolean isSelect) {
        mPageList.get(position).setIsSelect(isSelect);
    }

    /**
     * Sets every page at once, for example to clear all choices when false is passed.
     */
    public void selectAll(boolean isSelect) {
        for (Page page : mPageList) {
            page.setIsSelect(isSelect);
        }
    }

    /**
     * Counts the selected pages by a full scan; with 3 of 5 pages selected it returns 3.
     */
    public int getSelected() {
        int count = 0;
        for (Page page : mPageList) {
            if (page.getIsSelect()) count++;
        }
        return count;
    }
}
