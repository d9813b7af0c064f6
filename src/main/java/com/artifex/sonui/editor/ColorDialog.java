package com.artifex.sonui.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.SODoc;

/**
 * Popup colour picker that fills a fixed grid of buttons and can be dragged by touching its
 * content.
 */
public class ColorDialog implements View.OnTouchListener, PopupWindow.OnDismissListener
{
    // colors
    public static final int FG_COLORS = 1;
    /**
     * Any value other than BG_COLORS is handled as foreground.
     */
    public static final int BG_COLORS = 2;

    // these are in the order we want
    private final String[] mFgColors = new String[] {
        "#000000", "#FFFFFF", "#D8D8D8", "#808080", "#EEECE1", "#1F497D", "#0070C0", "#C0504D", "#9BBB59", "#8064A2",
        "#4BACC6", "#F79646", "#FF0000", "#FFFF00", "#DBE5F1", "#F2DCDB", "#EBF1DD", "#00B050"};

    private final int mDialogType;
    private final Context mContext;
    private final View mAnchor;
    private final ArDkDoc mDoc;
    private final ColorChangedListener mListener;
    private NUIPopupWindow popupWindow;
    private boolean mShowTitle = true;

    private final Point down = new Point();
    private int[] start;

    private static ColorDialog singleton;

    public ColorDialog(int dialogType, Context context, ArDkDoc doc, View anchor, ColorChangedListener listener)
    {
        mContext = context;
        mAnchor = anchor;
        mListener = listener;
        mDialogType = dialogType;
        mDoc = doc;
    }

    public void setShowTitle(boolean showTitle)
    {
        mShowTitle = showTitle;
    }

    public void show()
    {
        // Only the most recently shown dialog is kept in the static field; dismiss clears it.
        singleton = this;

        // inflate our layout inside of a Popup window
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View layout = inflater.inflate(R.layout.sodk_editor_colors, null);

        // set the Title
        SOTextView tv = (SOTextView) layout.findViewById(R.id.color_dialog_title);
        if (mShowTitle)
        {
            if (mDialogType == BG_COLORS)
                tv.setText(mContext.getString(R.string.sodk_editor_background));
            else
                tv.setText(mContext.getString(R.string.sodk_editor_color));
        }
        else
        {
            tv.setVisibility(View.GONE);
        }

        // set the colors
        String[] colorValues;
        // The background list comes from the document, so mDoc must be an SODoc for this type.
        if (mDialogType == BG_COLORS)
            colorValues = ((SODoc) mDoc).getBgColorList();
        else
            colorValues = mFgColors;

        LinearLayout[] rows = new LinearLayout[] {
            (LinearLayout) layout.findViewById(R.id.fontcolors_row1),
            (LinearLayout) layout.findViewById(R.id.fontcolors_row2),
            (LinearLayout) layout.findViewById(R.id.fontcolors_row3)};

        // The index is incremented before the bounds check, so it counts buttons seen; with 18
        // colours and 21 buttons, the last 3 are hidden.
        int colorIndex = 0;

        // go through the rows of the interface
        for (LinearLayout row : rows)
        {
            int nch = row.getChildCount();

            // go through the buttons in this row
            // and set them to show the right colors
            for (int k=0; k < nch; k++)
            {
                final Button b = (Button) row.getChildAt(k);

                // if we have color left, set the button
                // and connect the OnClick handler for it
                if (++colorIndex <= colorValues.length)
                {
                    b.setVisibility(View.VISIBLE);
                    // Each string must be in a format Color.parseColor accepts, or it throws
                    // IllegalArgumentException.
                    b.setBackgroundColor(Color.parseColor(colorValues[colorIndex-1]));
                    // The tag keeps the original colour string, which is what the listener
                    // receives.
                    b.setTag(colorValues[colorIndex-1]);
                    b.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mListener.onColorChanged((String)b.getTag());
                            onDismiss();
                        }
                    });
                }
                else
                {
                    // otherwise set the button to not be visible
                    b.setVisibility(View.GONE);
                }
            }
        }

        // there is also a transparent color choice
        Button b = (Button) layout.findViewById(R.id.transparent_color_button);
        if (mDialogType == BG_COLORS)
        {
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This button reports its own tag, which comes from the layout rather than
                    // from this code.
                    mListener.onColorChanged((String)v.getTag());
                    onDismiss();
                }
            });
        }
        else
        {
            b.setVisibility(View.GONE);
        }

        popupWindow = new NUIPopupWindow(mContext);

        popupWindow.setContentView(layout);
        // With clipping off, the popup can be dragged partly off screen.
        popupWindow.setClippingEnabled(false); // let dialog go off the screen

        // touches on the content drag the popup
        layout.setOnTouchListener(this);
        popupWindow.setOnDismissListener(this);
        popupWindow.setFocusable(true);

        // measure the content so the window can be sized to fit it
        layout.measure(0, 0);
        popupWindow.setWidth(layout.getMeasuredWidth());
        popupWindow.setHeight(layout.getMeasuredHeight());

        // show at a fixed position relative to the top left
        popupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.LEFT, 50, 50);
    }

    private void dismiss()
    {
        // Called from the popup's own dismiss listener as well, so this can run more than once.
        popupWindow.dismiss();
        singleton = null;
    }

    // the window was dismissed
    @Override
    public void onDismiss()
    {
        dismiss();
    }

    // window was touched
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // ACTION_DOWN records the window's screen position and the finger's start; ACTION_MOVE
        // shifts the window by the finger's movement since then.
        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            start = new int[2];
            popupWindow.getContentView().getLocationOnScreen(start);
            down.set((int) event.getRawX(), (int) event.getRawY());
            return true;
        case MotionEvent.ACTION_MOVE:
            int xOffset = down.x - (int) event.getRawX();
            int yOffset = down.y - (int) event.getRawY();
            // Finger moved from 100 to 130 with the window at 50 gives 50 - (100 - 130) = 80; -1
            // keeps the current size.
            popupWindow.update(start[0] - xOffset, start[1] - yOffset, -1, -1, true);
            return true;
        }
        // Every touch is consumed, including ones other than down and move.
        return true;
    }
}
