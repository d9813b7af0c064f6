/*
 * Supplies the formula category names from SOLib to a list view, one text cell per category.
 * getItem returns the category name itself, which can be passed to ChooseFormulaAdapter to list
 * that category's formulae.
 */
package com.artifex.sonui.editor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.artifex.solib.SOLib;

public class ChooseFormulaCategoryAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final String mCategories[];

        public ChooseFormulaCategoryAdapter(Activity activity)
        {
            mContext = activity.getBaseContext();
            SOLib lib = SOLib.getLib(activity);
            // The categories are fetched once, so the list reflects the library's state when the
            // adapter was built.
            mCategories = lib.getFormulaeCategories();
        }

        public int getCount()
        {
            return mCategories.length;
        }

        public String getItem(int position)
        {
            return mCategories[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        // create a view for the cell that just contains the category name
        public View getView(int position, View convertView, ViewGroup parent)
        {
            String category = mCategories[position];

            // A new cell is inflated only when there is no recycled view to reuse.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sodk_editor_formula_category_view, null);
            }

            TextView tv = ((SOTextView) convertView.findViewById(R.id.name));
            tv.setText(category);

            return convertView;
        }
    }
