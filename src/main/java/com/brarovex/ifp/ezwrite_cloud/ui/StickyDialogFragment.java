/*
 * Edits a sticky note's text and background color in a borderless dialog and returns both when the
 * dialog closes. show stores the initial text and color in the fragment arguments, and the shorter
 * overload uses empty text with the yellow_sticky color. onViewCreated fills the text field from
 * those arguments, puts the cursor at the end and paints the container. Picking a color in the
 * horizontal ColorPickerAdapter list updates both mColorCode and the container. onDismiss hands
 * the current text and mColorCode to the TextEditor, if one was set through
 * setOnTextEditorListener.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.autofit.et.lib.AutoFitEditText;
import com.brarovex.ifp.ezwrite_cloud.R;

public class StickyDialogFragment extends DialogFragment {
    public static final String TAG = StickyDialogFragment.class.getSimpleName();
    /**
     * Argument keys written by show and read back in onViewCreated.
     */
    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODE = "extra_color_code";

    private AutoFitEditText mStickyText;
    private TextEditor mTextEditor;
    /**
     * The color currently shown; it starts from the argument and is replaced by each pick.
     */
    private int mColorCode;

    /**
     * Receives the edited result on each dismissal: the text as typed and the color int last
     * applied.
     */
    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    public static StickyDialogFragment show(AppCompatActivity activity, String inputText, int colorCode) {
        // Arguments, unlike fields, are restored when the fragment is recreated, so the initial
        // text and color survive a configuration change.
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);

        StickyDialogFragment fragment = new StickyDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static StickyDialogFragment show(AppCompatActivity activity) {
        String inputText = "";
        // The default color is resolved from the activity's resources into a color int before
        // being stored.
        int colorCode = ContextCompat.getColor(activity, R.color.yellow_sticky);
        return show(activity, inputText, colorCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with no title and a transparent window background, so only the inflated
        // sticky layout is visible.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvColors = view.findViewById(R.id.rv_colors);
        View sticky_container = view.findViewById(R.id.sticky_container);
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false));
        rvColors.setHasFixedSize(true);

        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
        // Each pick overwrites mColorCode, so the last color chosen is the one returned on
        // dismiss.
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            mColorCode = colorCode;
            sticky_container.setBackgroundColor(colorCode);
        });
        rvColors.setAdapter(colorPickerAdapter);

        mStickyText = view.findViewById(R.id.sticky_text);

        // Relies on arguments from show; the text must be non-null because its length places the
        // cursor, so text abc puts it at index 3.
        String inputText = getArguments().getString(EXTRA_INPUT_TEXT);
        mStickyText.setText(inputText);
        mStickyText.setSelection(inputText.length());

        mColorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        sticky_container.setBackgroundColor(mColorCode);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for any dismissal, including cancel, so the current text is returned to any listener set.
        super.onDismiss(dialog);
        // Pass the text and color back when the dialog is dismissed
        if (mTextEditor != null) {
            mTextEditor.onDone(mStickyText.getText().toString(), mColorCode);
        }
    }

    /**
     * Held only in a field; with none set, a dismissal passes nothing back.
     */
    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }
}
