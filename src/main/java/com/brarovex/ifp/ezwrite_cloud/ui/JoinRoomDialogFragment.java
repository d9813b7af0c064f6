/*
 * Shows a dialog that collects a user name and a room id and, when the join button is pressed,
 * starts a client session for that room. The static show method creates the fragment, stores the
 * caller's DrawEventClientListener in a field and adds the fragment to the activity's fragment
 * manager. onCreateView inflates the layout, and onViewCreated binds the two text fields and the
 * button. On a click with a connection and both fields filled, the socket client is initialised,
 * DrawEventClient enters client mode with the stored listener, and a wait dialog appears. Without
 * a connection, a MainDialog reports it instead, and in both paths the fragment then removes
 * itself.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.dialog.MainDialog;
import com.brarovex.ifp.ezwrite_cloud.dialog.WaitDialog;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClient;
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventClientListener;
import com.brarovex.ifp.ezwrite_cloud.util.SocketIoClient;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

public class JoinRoomDialogFragment extends DialogFragment {
    private static final String TAG = JoinRoomDialogFragment.class.getSimpleName();
    /**
     * Set only through show before the dialog appears, and handed unchanged to DrawEventClient
     * when the user joins.
     */
    private DrawEventClientListener mDrawEventClientListener;
    EditText mUserNameText;
    EditText mRoomIdText;
    AppCompatButton mJoinButton;

    /**
     * Returns the fragment right after asking the manager to show it under TAG; the listener
     * passed here is the one later given to DrawEventClient.
     */
    public static JoinRoomDialogFragment show(AppCompatActivity activity, DrawEventClientListener listener) {
        JoinRoomDialogFragment fragment = new JoinRoomDialogFragment();
        // The listener is held only in a field, not in arguments, so the fragment instance is
        // retained to keep the listener across a configuration change.
        fragment.setDrawEventClientListener(listener);
        fragment.setRetainInstance(true);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The normal style with the Holo light dialog theme keeps a title bar, which onCreateView
        // fills with the join room title.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // getDialog() is dereferenced here, so the fragment must be shown as a dialog, as show
        // does, and not embedded as a plain fragment.
        getDialog().setTitle(R.string.dialog_join_room_title);
        View view = inflater.inflate(R.layout.fragment_join_room_dialog, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserNameText = view.findViewById(R.id.field_user_name);
        mRoomIdText = view.findViewById(R.id.field_room_id);
        mJoinButton = view.findViewById(R.id.btn_join_room);
        mJoinButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // The click can arrive after the fragment is detached; with no activity, nothing is
            // started and the fragment is not removed.
            if (activity == null) {
                return;
            }

            if (Utility.isConnectToInternet(activity)) {
                String userName = mUserNameText.getText().toString();
                String roomId = mRoomIdText.getText().toString();
                // Either field being empty only shows a toast and returns early, so the dialog
                // stays open for the user to correct it.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(roomId)) {
                    Utility.showToast(activity, R.string.toast_username_or_roomid_is_empty);
                    return;
                }
                // SocketIoClient is initialised with the activity before DrawEventClient is asked
                // to join the room with the entered id and name.
                SocketIoClient.init(activity);
                DrawEventClient.getInstance().initClientMode(roomId, userName, mDrawEventClientListener);
                WaitDialog.show(activity);
            } else {
                // Offline, no join is attempted; MainDialog.checkInternet is shown and the dialog
                // is still removed below.
                MainDialog dialog = new MainDialog(activity);
                dialog.checkInternet();
            }
            // close the dialog
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

        });
    }

    /**
     * Private, so the listener can only be supplied through show.
     */
    private void setDrawEventClientListener(DrawEventClientListener listener) {
        mDrawEventClientListener = listener;
    }

}
