/*
 * Feeds a RecyclerView with one item per color in a list of color ints, painting each item's view
 * with that color and reporting taps through an ICallBack. The list comes from the caller or from
 * getDefaultColors, which resolves six color resources for the given context. Each ViewHolder
 * looks up the color at its current adapter position when clicked, so the callback receives the
 * color value itself rather than an index. The constructor stores the given list without copying
 * it, so the caller's list and the adapter share one list.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.ifp.ezwrite_cloud.ICallBack;
import com.brarovex.ifp.ezwrite_cloud.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder>{
    private Context mContext;
    private List<Integer> mColorPickerColors;
    private LayoutInflater mInflater;

    /**
     * Null until setOnColorPickerClickListener is called; taps are ignored while it is null.
     */
    private ICallBack<Integer> mOnColorPickerClickListener;

    ColorPickerAdapter(Context context, List<Integer> colors) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mColorPickerColors = colors;
    }

    ColorPickerAdapter(Context context) {
        // getDefaultColors is static, so it can be evaluated as the argument of this(...) before
        // the instance exists.
        this(context, getDefaultColors(context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position){
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        final View view = mInflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        // Sets a flat background color; position indexes straight into mColorPickerColors.
        holder.mColorPickerView.setBackgroundColor(mColorPickerColors.get(position));
    }

    @Override
    public int getItemCount(){
        // The count is the list size, so an empty list shows no items.
        return mColorPickerColors.size();
    }

    // inner class to hold the views which will used
    class ViewHolder extends RecyclerView.ViewHolder {
        // Class variables for the color picker view
        View mColorPickerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The color view is looked up once per holder and reused on every bind.
            mColorPickerView = itemView.findViewById(R.id.color_picker_view);

            // Add click listener
            itemView.setOnClickListener(view -> {
                if (mOnColorPickerClickListener != null) {
                    // The position is read at click time, so the reported color matches the item
                    // the holder currently shows.
                    mOnColorPickerClickListener.doCallBack(mColorPickerColors.get(getAdapterPosition()));
                }
            });
        }
    }

    // method to build background of color picker
    private void buildColorPickerView(View v, int colorCode) {
        final ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(colorCode);
        v.setBackground(shapeDrawable);
    }

    /**
     * May be set or replaced at any time, even after items are bound, because the click handler
     * reads the field on each tap.
     */
    public void setOnColorPickerClickListener(ICallBack<Integer> onColorPickerClickListener) {
        mOnColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    public static List<Integer> getDefaultColors(Context context) {
        final List<Integer> colorPickerColors = new ArrayList<>();
        // Insertion order is display order: yellow, orange, green, blue, pink, purple.
        colorPickerColors.add(ContextCompat.getColor(context, R.color.yellow_sticky));
        colorPickerColors.add(ContextCompat.getColor(context, R.color.orange_sticky));
        colorPickerColors.add(ContextCompat.getColor(context, R.color.green_sticky));
        colorPickerColors.add(ContextCompat.getColor(context, R.color.blue_sticky));
        colorPickerColors.add(ContextCompat.getColor(context, R.color.pink_sticky));
        colorPickerColors.add(ContextCompat.getColor(context, R.color.purple_sticky));

        return colorPickerColors;
    }
}
