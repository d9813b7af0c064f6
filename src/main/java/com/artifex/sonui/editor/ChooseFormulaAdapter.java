/*
 * Lists the formulae of one category, as returned by SOLib, for a list view. Each entry is a
 * single string holding the formula and its description separated by a pipe. getView shows both
 * parts, while getItem returns only the formula, so a click handler receives just the text to
 * insert.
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

public class ChooseFormulaAdapter extends BaseAdapter
{
    /**
     * Each entry must contain a '|', because getView reads the part after it.
     */
    private final String[] mFormulas;
    private final Context mContext;

    public ChooseFormulaAdapter(Activity activity, String category)
    {
        mContext = activity.getBaseContext();
        SOLib lib = SOLib.getLib(activity);
        mFormulas = lib.getFormulae(category);
    }

    public int getCount()
    {
        return mFormulas.length;
    }

    // Return the first part of the formula/description pair.
    public String getItem(int position)
    {
        String formula = mFormulas[position];
        // split takes a regex, so the pipe is escaped; for example "SUM(a)|Adds" gives fd[0] =
        // "SUM(a)".
        String fd[] = formula.split("\\|");
        return fd[0];
    }

    public long getItemId(int position)
    {
        return position;
    }

    // create a view for a list item that shows
    // the formula over the description
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String[] fdLine = mFormulas[position].split("\\|");

        // A recycled row is reused as is and only its two texts are replaced.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sodk_editor_formula_view, null);
        }

        TextView tv = ((SOTextView) convertView.findViewById(R.id.formula));
        tv.setText(fdLine[0]);
        tv = ((SOTextView) convertView.findViewById(R.id.description));
        // An entry without a '|' splits into one element, so this index would be out of range.
        tv.setText(fdLine[1]);

        return convertView;
    }
}
