package com.brarovex.ifp.ezwrite_cloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.duomode.DataSender;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter;
import com.brarovex.ifp.ezwrite_cloud.ui.StickyDialogFragment;
import com.brarovex.ifp.ezwrite_cloud.util.StickyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sticky note on a page: its text on its colour, StickyUtil's sticky size. The user moves it,
 * edits it in the sticky dialog (corner handle) and deletes it.
 */
public class StickyView extends DrawItemView {
    private final TextView mTextView;
    private String mText = "";
    private int mColor;

    /** A new note with its top left corner at (x, y). */
    public StickyView(Context context, FrameLayout mainScreen, int x, int y, String text, int color) {
        // The private constructor has already set the sticky size, so only the margins are changed
        // here.
        this(context);
        FrameLayout.LayoutParams lp = getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        mView.setLayoutParams(lp);
        setContent(text, color);
    }

    /** A note the room or the duo-mode peer created: id, page, text, colour ("#rrggbb") and position. */
    public StickyView(Context context, FrameLayout mainScreen, JSONObject json) throws JSONException {
        this(context);
        // A message without "id" throws JSONException and no note is made.
        mId = json.getString("id");
        // Without "page", the note keeps the current page set by the private constructor.
        mPageNumber = json.optInt("page", mPageNumber);
        // The note starts yellow, because update() keeps the present colour when the message has
        // none.
        setContent("", ContextCompat.getColor(context, R.color.yellow_sticky));
        update(json);
    }

    private StickyView(Context context) {
        super(context, HANDLE_DELETE, HANDLE_EDIT);
        // By default a note belongs to the page shown when it is created.
        mPageNumber = MainScreenActivity.getCurrentPage().getPageNumber();
        FrameLayout.LayoutParams lp = getLayoutParams();
        lp.width = StickyUtil.get().stickyViewWidth();
        lp.height = StickyUtil.get().stickyViewHeight();
        mView.setLayoutParams(lp);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.BLACK);
        // The padding is a tenth of the width on each side. A 200 px wide note gets 20 px.
        int padding = lp.width / 10;
        mTextView.setPadding(padding, padding, padding, padding);
        // The text shrinks or grows in 1 sp steps between 8 and 96 sp to fill the note.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTextView, 8, 96, 1, TypedValue.COMPLEX_UNIT_SP);
        mView.addView(mTextView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public String getStickyText() {
        return mText;
    }

    public int getStickyColor() {
        return mColor;
    }

    /** Sends the note (text, colour, position as fractions of the screen size) to the room. */
    public void sendStickyDrawingEvent(String action) {
        FrameLayout.LayoutParams lp = getLayoutParams();
        // The margins go out through relX/relY, so the position is sent relative to the screen
        // size, not in pixels.
        DrawEventClient.getInstance().sendDrawingObject(DrawEventFormatter.generateSticky(
                mId, relX(lp.leftMargin), relY(lp.topMargin), mText, mColor, action));
    }

    /** Position, and text and colour where the message has them (the duo-mode peer sends them empty). */
    @Override
    public void update(JSONObject json) throws JSONException {
        placeFrom(json);
        // An empty or missing text keeps the current text. A note's text therefore never becomes
        // empty through update().
        String text = json.optString("text", "");
        String color = json.optString("color", "");
        int colorValue = mColor;
        try {
            // Color.parseColor throws IllegalArgumentException for a string it can't read. That
            // case is caught below, and the colour stays.
            if (!color.isEmpty()) colorValue = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            // not a colour: the note keeps its colour
        }
        setContent(text.isEmpty() ? mText : text, colorValue);
    }

    @Override
    protected void sendUpdate() {
        sendStickyDrawingEvent("update");
        // Each change goes both to the room and to the duo-mode peer.
        sendSelectToPeer("update");
    }

    @Override
    protected void sendSelectToPeer(String action) {
        FrameLayout.LayoutParams lp = getLayoutParams();
        // The x fraction also passes through peerX; y is sent as the plain fraction.
        DataSender.getInstance().sendStickySelect(mId, action, peerX(relX(lp.leftMargin)), relY(lp.topMargin));
    }

    @Override
    protected void onTouchUp(int handle, boolean moved, boolean onHandle) {
        // The editor opens only when the edit handle is released on the handle, and only from an
        // activity context. Any other release goes to the base class.
        if (handle == HANDLE_EDIT && onHandle && mContext instanceof AppCompatActivity) {
            StickyDialogFragment.show((AppCompatActivity) mContext, mText, mColor)
                    .setOnTextEditorListener((text, color) -> {
                        // An edit that changes nothing sends nothing and doesn't count as a
                        // change.
                        if (text.equals(mText) && color == mColor) return;
                        setContent(text, color);
                        sendUpdate();
                        afterChange();
                    });
        } else {
            super.onTouchUp(handle, moved, onHandle);
        }
    }

    private void setContent(String text, int color) {
        // A null text is stored as "" so that getStickyText() never returns null.
        mText = text == null ? "" : text;
        mColor = color;
        mTextView.setText(mText);
        mView.setBackgroundColor(color);
    }
}
