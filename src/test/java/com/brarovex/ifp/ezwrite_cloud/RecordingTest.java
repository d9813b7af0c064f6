/*
 * Exercises screen recording from the main screen's record button under Robolectric. tapRecord
 * opens the screen-capture consent request, and startRecording feeds back a result from the
 * projection object. runService then plays the system's part by starting RecorderService with the
 * last intent the app sent it. The checks look at the projection's state, a display named
 * "ScreenRecording", the label view in the window manager, the toolbar icon and the saved-to
 * dialog. A recording is ended by closeSavedDialog, which answers the dialog, destroys the service
 * and empties the activity manager's running-service list.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.systemui.mediaprojection.MediaProjectionStandIn;
import com.brarovex.ifp.ezwrite_cloud.recorder.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class RecordingTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainScreenActivity mActivity;

    @Before
    public void setUp() {
        // Overlays are allowed, and labelShown looks for the recording label among the window
        // manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        mActivity = MainScreenTest.start();
    }

    private void idle() {
        // Moves the main looper's clock forward by one second, so tasks delayed within that second
        // run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the record button; returns the screen-capture consent request it opens, or null. */
    private ShadowActivity.IntentForResult tapRecord() {
        mActivity.findViewById(R.id.toolbar_record).performClick();
        idle();
        // Null when the tap started nothing for a result, as happens when stopping a recording
        // that is running.
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    /** The system's side: runs the service the activity started with the intent it sent. */
    private ServiceController<RecorderService> runService(ServiceController<RecorderService> service) {
        // Keeps the last recorder intent among the started services. It then clears that list, so
        // the next call sees only new intents; get() fails if no recorder intent was sent.
        Intent sent = shadowOf(mApp).getAllStartedServices().stream().filter(this::isRecorder).reduce((a, b) -> b).get();
        shadowOf(mApp).clearStartedServices();
        // Only the first call builds the service and lists it as running with the activity
        // manager; later calls deliver their intents to the same instance.
        if (service == null) {
            service = Robolectric.buildService(RecorderService.class, sent).create();
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(mApp, RecorderService.class);
            shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(info));
        }
        // Delivers the intent with flags 0 and start id 1, as the system's start call would.
        service.withIntent(sent).startCommand(0, 1);
        idle();
        return service;
    }

    private boolean isRecorder(Intent i) {
        return i.getComponent() != null && i.getComponent().getClassName().equals(RecorderService.class.getName());
    }

    private boolean labelShown() {
        String label = mApp.getString(R.string.recording_label);
        ShadowWindowManagerImpl wm = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            // getText returns a CharSequence, so contentEquals compares the text without
            // converting it to a String.
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
                return true;
            }
        }
        return false;
    }

    private boolean screenRecordingDisplay() {
        for (Display d : ((DisplayManager) mApp.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if ("ScreenRecording".equals(d.getName())) {
                return true;
            }
        }
        return false;
    }

    private String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ServiceController<RecorderService> startRecording(MediaProjectionStandIn projection) {
        ShadowActivity.IntentForResult consent = tapRecord();
        // The consent request must use request code 110, both here and again after a recording has
        // ended.
        assertEquals(110, consent.requestCode);
        // The projection's consent result comes back as RESULT_OK, and the activity starts the
        // recorder service, which runService then runs.
        shadowOf(mActivity).receiveResult(consent.intent, Activity.RESULT_OK, projection.consentResult());
        return runService(null);
    }

    private int recordIcon() {
        // Tells the icons apart by the drawable resource each one was created from.
        return shadowOf(((ImageView) mActivity.findViewById(R.id.toolbar_record)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the saved-to dialog, as the user does, and lets the system end the service. */
    private void closeSavedDialog(Dialog saved, ServiceController<RecorderService> service) {
        ((AlertDialog) saved).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer makes the service stop itself; destroying it and emptying the
        // running list follow, as the system would do after that.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        idle();
    }

    @Test
    public void recordsThenStopsAndTheFileIsNamed() {
        MediaProjectionStandIn projection = new MediaProjectionStandIn();
        ServiceController<RecorderService> service = startRecording(projection);
        assertTrue(projection.isStarted());
        assertTrue(screenRecordingDisplay());
        assertTrue(labelShown());
        assertEquals(R.drawable.ic_recording_stop, recordIcon());

        // While recording, the tap asks for no new consent; it only sends a stop intent, which
        // runService delivers.
        assertNull(tapRecord());
        runService(service);
        assertFalse(labelShown());
        assertFalse(projection.isStarted());
        assertFalse(screenRecordingDisplay());
        Dialog saved = ShadowDialog.getLatestDialog();
        String message = dialogMessage(saved);
        assertTrue(message, message.startsWith(mApp.getString(R.string.dialog_msg_recorded_file_saved_to)));
        // The file goes to the account's folder (Downloads for the public member).
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // (?s) lets .* span line breaks in the message. The file name must be eight digits, an
        // underscore, six digits and ".mp4", directly inside the Downloads folder.
        assertTrue(message, message.matches("(?s).*" + Pattern.quote(folder) + "/\\d{8}_\\d{6}\\.mp4"));
        closeSavedDialog(saved, service);
        assertEquals(R.drawable.ic_recording_start, recordIcon());
        assertEquals(110, tapRecord().requestCode);
    }

    @Test
    public void refusedConsentRecordsNothing() {
        // A canceled consent is silent, while RESULT_FIRST_USER, which is neither OK nor canceled,
        // shows the start-failed toast.
        shadowOf(mActivity).receiveResult(tapRecord().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(mActivity).receiveResult(tapRecord().intent, Activity.RESULT_FIRST_USER, null);
        idle();
        assertEquals(mApp.getString(R.string.toast_start_recording_failed), ShadowToast.getTextOfLatestToast());
        // Neither refusal sends any intent to the recorder service.
        assertTrue(shadowOf(mApp).getAllStartedServices().stream().noneMatch(this::isRecorder));
        assertEquals(R.drawable.ic_recording_start, recordIcon());
        assertFalse(labelShown());
    }

    @Test
    public void storageLowStopsTheRecording() {
        MediaProjectionStandIn projection = new MediaProjectionStandIn();
        ServiceController<RecorderService> service = startRecording(projection);
        // The storage-low broadcast alone stops a running recording, but the icon stays on stop
        // until the saved dialog is closed.
        mApp.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        idle();
        assertFalse(labelShown());
        assertFalse(projection.isStarted());
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(dialogMessage(saved).startsWith(mApp.getString(R.string.dialog_msg_recorded_storage_low_file_saved_to)));
        assertEquals(R.drawable.ic_recording_stop, recordIcon());
        closeSavedDialog(saved, service);
        assertEquals(R.drawable.ic_recording_start, recordIcon());

        // Storage runs low before the recorder has started: the start is given up.
        ServiceController<RecorderService> pending = Robolectric.buildService(RecorderService.class).create();
        mApp.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        idle();
        assertEquals(mApp.getString(R.string.dialog_msg_start_record_storage_low), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(pending.get()).isStoppedBySelf());
        assertFalse(labelShown());
    }
}
