/*
 * Feeds a grid with one cell per Page, showing its thumbnail and a checked or unchecked mark.
 * Thumbnails load through Glide with a spinning placeholder. Selection lives on the Page objects
 * themselves, so the dialog toggles pages and then calls notifyDataSetChanged to redraw the marks.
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

public class SavePageAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    /**
     * Holds the caller's list reference, so selection changes made on its Page objects are seen by
     * both the adapter and the caller.
     */
    private ArrayList<Page> mPageList;

    private LayoutInflater mInflater;

    /**
     * pageList must not be null here, because the loop dereferences it even though getCount
     * tolerates null. Every page starts selected.
     */
    public SavePageAdapter(Context mContext, ArrayList<Page> pageList) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mPageList = pageList;
        for(Page page : mPageList){
            page.setIsSelect(true);
        }
    }

    @Override
    public int getCount() {
        return mPageList != null ? mPageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a page.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered; a reused cell keeps its old image
            // and mark until they are reset below.
            convertView = mInflater.inflate(R.layout.item_grid, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.bg);

        Page page = mPageList.get(position);
        File thumbnail = new File(page.getThumbnailPath());
        CircularProgressDrawable placeHolder = new CircularProgressDrawable(convertView.getContext());
        placeHolder.setStrokeWidth(5f);
        placeHolder.setCenterRadius(30f);
        placeHolder.start();
        Glide.with(imageView.getContext())
                .load(page.getThumbnailPath())
                .placeholder(placeHolder)
                .signature(new ObjectKey(thumbnail.getPath() + thumbnail.lastModified()))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(640)
                .into(imageView);

        ImageView select = (ImageView) convertView.findViewById(R.id.select);
        // Both branches set the mark, because a recycled cell would otherwise show the previous
        // page's state.
        if (page.getIsSelect()) {
            select.setBackgroundResource(R.drawable.ic_check_circle);
        } else {
            select.setBackgroundResource(R.drawable.ic_uncheck_circle);
        }
        return convertView;
    }

    /**
     * Counts by scanning every page on each call; an empty list gives 0.
     */
    public int getSelected() {
        int count = 0;
        for(Page page : mPageList) {
            if(page.getIsSelect()) count++;
        }
        return count;
    }
}
