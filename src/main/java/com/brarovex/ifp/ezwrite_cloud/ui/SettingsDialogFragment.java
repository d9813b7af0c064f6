/*
 * Hosts the settings screen in a titled dialog built from fragment_settings_dialog. show declines
 * to open a second dialog when a fragment with id settings_fragment already exists in the
 * activity's fragment manager, and returns null in that case. When this dialog's view is
 * destroyed, onDestroyView removes that settings_fragment from the activity's manager before
 * calling super. After that, a later show call finds no such fragment and can open the dialog
 * again.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;

public class SettingsDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = SettingsDialogFragment.class.getSimpleName();

    public static SettingsDialogFragment show(AppCompatActivity activity) {
        // The nested fragment with id settings_fragment, not this dialog's tag, marks an open
        // dialog; a null return means nothing was shown.
        if(activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment) != null)
            return null;
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The normal style keeps a title bar, which onCreateView sets to the settings title.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setTitle(R.string.dialog_title_setting);
        View view = inflater.inflate(R.layout.fragment_settings_dialog, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        EzLog.d(TAG, "onDestroyView()");
        // Looks in the activity's manager, the same one show checks, so removing the fragment here
        // lets the next show succeed.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.settings_fragment);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        super.onDestroyView();
    }

}
