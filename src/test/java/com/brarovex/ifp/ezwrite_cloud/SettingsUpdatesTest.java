/*
 * Robolectric tests that drive the app's settings dialog, its boot receiver, its update check,
 * download and install, and its analytics consent. The DownloadService shadow copies each enqueued
 * URL into its destination at once, so a download has already ended when the app next queries it.
 * Update tests start a Python web server process that serves one APK and its version data on a
 * port it prints. They point the app's update-server preference at that port, and tearDown kills
 * the process. Starting a service only records its intent, so runUpdaterService replays the last
 * one. idle advances the main looper one second so that posted UI work lands.
 */
package com.brarovex.ifp.ezwrite_cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.brarovex.ifp.ezwrite_cloud.ui.SettingsFragment;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.UpdaterService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

/**
 * The qualifiers give a 960x540dp screen at xhdpi, which is 1920x1080 pixels. The shadows entry
 * installs DownloadService for every DownloadManager in each test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi", shadows = SettingsUpdatesTest.DownloadService.class)
public class SettingsUpdatesTest {
    /**
     * The device's download service. Robolectric's keeps the requests but fetches nothing and its
     * cursor has no getFloat; this one fetches the file into the destination when it is enqueued.
     */
    @Implements(DownloadManager.class)
    public static class DownloadService extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // super records the request and returns its id, and query later finds the request
            // again through getRequest(id).
            long id = super.enqueue(request);
            ShadowRequest shadow = Shadow.extract(request);
            // Shadow.extract gives Robolectric's ShadowRequest, which holds the destination and
            // source URI the app set on the request.
            File file = new File(shadow.getDestination().getPath());
            // Creates the destination's folders so the copy does not fail on a missing parent. The
            // result is ignored because the folders may already exist.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                // REPLACE_EXISTING overwrites a file left by an earlier download instead of
                // throwing FileAlreadyExistsException.
                long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Total and so-far sizes are equal, so any progress worked out from them reads as
                // complete.
                shadow.setTotalSize(size);
                shadow.setBytesSoFar(size);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // Any I/O error, including a server that no longer listens, marks the download
                // failed and leaves both sizes unset.
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The cursor has only these five columns, built from the requests that the parent
            // shadow stored.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID,
                    DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            // Query exposes no getter for its ids, so the private mIds field is read by
            // reflection. Ids with no stored request are skipped, so an unknown id gives an empty
            // cursor.
            for (long id : (long[]) ReflectionHelpers.getField(query, "mIds")) {
                DownloadManager.Request request = getRequest(id);
                if (request != null) {
                    ShadowRequest shadow = Shadow.extract(request);
                    // The reason is always 0, and the values follow the column order above.
                    cursor.addRow(new Object[]{id, shadow.getStatus(), 0, shadow.getBytesSoFar(), shadow.getTotalSize()});
                }
            }
            return cursor;
        }
    }

    /**
     * The query template is appended to the server address to form the update-server preference.
     * Its braces are stored exactly as written here.
     */
    private static final String CHECK_PATH =
            "api/v1/app/updatable/version?device_name={deviceName}&package_name={packageName}&version_code={versionCode}";

    /**
     * The folder is deleted after each test. It holds the served APK and the server's working
     * folder.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Only startUpdateServer sets this, so tests that start no server leave it null.
     */
    private Process mServer;

    @Before
    public void setUp() {
        // The update check runs where it is started, so the test sees its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.destroy();
        }
    }

    private SharedPreferences prefs() {
        // Uses the same preference file the app reads, named by the app's Config.PREFS_NAME.
        return mApp.getSharedPreferences(com.brarovex.ifp.ezwrite_cloud.Config.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void idle() {
        // Runs main-looper tasks that are due within one second of simulated time. Work delayed
        // longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the update server stand-in holding an APK of the version and points the app at it. */
    private byte[] startUpdateServer(int versionCode) throws IOException {
        File apk = mTemp.newFile("ezwrite-" + versionCode + ".apk");
        // The payload is plain text. It is compared byte for byte with the downloaded file later.
        byte[] bytes = ("APK of version " + versionCode).getBytes(StandardCharsets.UTF_8);
        Files.write(apk.toPath(), bytes);
        // Port 0 lets the system pick a free port, which the script prints. stderr is discarded so
        // an unread pipe cannot stall the process. Both python3 and the script path are resolved
        // from the working directory.
        mServer = new ProcessBuilder("python3", "stubs/server/web_server.py", "0", mTemp.newFolder().getPath(),
                "--apk", apk.getPath(), "--version-code", String.valueOf(versionCode),
                "--version-name", versionCode + ".0", "--package-name", mApp.getPackageName())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the server prints its first line.
        String line = new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
        assertTrue(line, line.startsWith("listening on "));
        prefs().edit().putString(com.brarovex.ifp.ezwrite_cloud.Config.UPDATE_SERVER_URL,
                "http://127.0.0.1:" + line.substring(13).trim() + "/" + CHECK_PATH).commit();
        return bytes;
    }

    /** The system's side: runs the update service the app asked for. */
    private Intent runUpdaterService() {
        // Keeps the last started intent whose component is UpdaterService, and skips intents
        // without a component. get fails the test with NoSuchElementException when none was
        // started.
        Intent sent = shadowOf(mApp).getAllStartedServices().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(UpdaterService.class.getName())).reduce((a, b) -> b).get();
        // Clearing the list keeps a later call from replaying this same intent.
        shadowOf(mApp).clearStartedServices();
        // Runs onStartCommand with the app's own intent, using flags 0 and start id 1.
        Robolectric.buildService(UpdaterService.class, sent).create().startCommand(0, 1);
        idle();
        return sent;
    }

    /**
     * Taps the toolbar's settings button and finds the dialog by its tag. It looks for the
     * settings fragment in the dialog's child manager first, then in the activity's manager.
     */
    private SettingsFragment openSettings(MainScreenActivity activity) {
        activity.findViewById(R.id.toolbar_setting_button).performClick();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("SettingsDialogFragment");
        Fragment settings = dialog.getChildFragmentManager().findFragmentById(R.id.settings_fragment);
        return (SettingsFragment) (settings != null ? settings : fm.findFragmentById(R.id.settings_fragment));
    }

    /** Taps a list setting and picks the entry with the value, as in its dialog. */
    private void choose(SettingsFragment settings, String key, String value) {
        ListPreference list = settings.findPreference(key);
        // Clicking a ListPreference opens its choice dialog, so the latest dialog is that list.
        list.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For example, the value "fr" becomes its position in the preference's entry values, which
        // is used as both the position and the id of the click.
        int index = list.findIndexOfValue(value);
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void settingsAreKeptAndShownAgain() {
        // Starting with this true means a false read after opening settings proves that opening
        // cleared it.
        prefs().edit().putBoolean("fist_eraser", true).commit();
        // A panel with an active pen, which the handwriting setting is for.
        shadowOf((InputManager) mApp.getSystemService(Context.INPUT_SERVICE)).addInputDevice(
                InputDeviceBuilder.newBuilder().setId(7).setName("pen").setSources(InputDevice.SOURCE_STYLUS).build());
        MainScreenActivity activity = MainScreenTest.start();
        // Hidden here. The restarted board, built after the remote-control property is set, shows
        // it.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_help_button).getVisibility());
        SettingsFragment settings = openSettings(activity);
        // The fist eraser is turned off whenever settings open; the touch size is not offered.
        assertFalse(SharedPreferencesHelper.getFistEraser());
        assertNull(settings.findPreference("show_touch_size"));

        ((SwitchPreference) settings.findPreference("boot_ezwrite")).performClick();
        ((SwitchPreference) settings.findPreference("boot_cloud_whiteboard")).performClick();
        // Checked after a stylus input device was registered before start.
        assertTrue(settings.findPreference("handwriting").isVisible());
        ((SwitchPreference) settings.findPreference("handwriting")).performClick();
        choose(settings, "select_myscript_language", "fr");
        // Each performClick toggles its switch. Handwriting reads false after one click, so it
        // started on.
        assertTrue(SharedPreferencesHelper.getBootEZWrite());
        assertTrue(SharedPreferencesHelper.getBootCloudWhiteboard());
        assertFalse(SharedPreferencesHelper.getHandwriting());
        assertEquals("fr", SharedPreferencesHelper.getMyscriptLanguage());
        // The summary is the entry text for the stored value "fr".
        assertEquals("Français", settings.findPreference("select_myscript_language").getSummary());

        // Back closes the dialog; the settings shown again are the kept ones.
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment"))
                .requireDialog().onBackPressed();
        // Lets the dismissal finish, so reopening builds a new fragment that reads the stored
        // values.
        idle();
        settings = openSettings(activity);
        assertTrue(((SwitchPreference) settings.findPreference("boot_ezwrite")).isChecked());
        assertTrue(((SwitchPreference) settings.findPreference("boot_cloud_whiteboard")).isChecked());
        assertFalse(((SwitchPreference) settings.findPreference("handwriting")).isChecked());
        assertEquals("fr", ((ListPreference) settings.findPreference("select_myscript_language")).getValue());
        // Off again: the restarted board would otherwise go to the cloud whiteboard server.
        ((SwitchPreference) settings.findPreference("boot_cloud_whiteboard")).performClick();
        assertFalse(SharedPreferencesHelper.getBootCloudWhiteboard());

        // A new UI language asks to restart, and the board comes back in that language.
        choose(settings, "select_language", "eu");
        // The language is stored as soon as it is picked, before the restart is confirmed.
        assertEquals("eu", SharedPreferencesHelper.getSelectLanguage());
        // The list dialog has closed, so the latest dialog is the restart question.
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.language_change_description),
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
        restart.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes and returns the launch intent that the confirmation sent.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), again.getComponent().getClassName());

        // Set before the new instance is built, since it decides the help button's visibility
        // below.
        ShadowSystemProperties.override(DeviceUtil.PROP_REMOTE_CONTROL, "true");
        // The activity is rebuilt from the same intent. setup runs create, start and resume.
        MainScreenActivity restarted = Robolectric.buildActivity(MainScreenActivity.class, again).setup().get();
        idle();
        assertEquals("eu", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.toolbar_help_button).getVisibility());
    }

    @Test
    public void recognitionLanguageIsSetOnTheHandwritingEngine() {
        SettingsFragment settings = openSettings(MainScreenTest.start());
        choose(settings, "select_myscript_language", "de");
        // Reads the engine configuration's private mValues map by reflection, where the picked
        // language sits under "lang".
        Map<String, Object> engine = ReflectionHelpers.getField(Utility.getEngine().getConfiguration(), "mValues");
        assertEquals("de", engine.get("lang"));
    }

    @Test
    public void bootOpensTheBoardOnlyWithAutoStart() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Auto-start is off by default, so the boot broadcast launches nothing.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // Written through the helper into the same preferences the boot receiver reads.
        SharedPreferencesHelper.setBootEZWrite(true);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The served version name is "2.0", from versionCode + ".0".
        byte[] apk = startUpdateServer(2);
        MainScreenActivity activity = MainScreenTest.start();
        View indicator = activity.findViewById(R.id.toolbar_update_indicator);
        // INVISIBLE rather than GONE before any check has run.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // Nothing runs the started service by itself, so the check happens only here.
        runUpdaterService();
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // The upgrade entry of the settings (hidden in this build) opens the download.
        Preference upgrade = openSettings(activity).findPreference("ota_check_preference");
        // The summary carries the served version name "2.0".
        assertEquals(mApp.getString(R.string.ota_upgrade_button), upgrade.getTitle());
        assertEquals(mApp.getString(R.string.ota_version_info, "2.0"), upgrade.getSummary());
        upgrade.performClick();
        idle();
        // A second pass runs work that was posted or delayed during the first.
        idle();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        File file = Utility.getOtaUpdateFile();
        // Equal bytes show that the file was fetched from the server into the app's update path.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Reads 100 % because DownloadService sets the downloaded bytes equal to the total.
        assertEquals("100 %", ((TextView) download.findViewById(R.id.download_progress_text)).getText().toString());
        assertTrue(download.getButton(Dialog.BUTTON_POSITIVE).isEnabled());

        download.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The install command is checked in the log rather than run. pm install -r replaces the
        // installed package, and -i names the installer package.
        String command = "[exec] pm install -r -i " + mApp.getPackageName() + " --user 0 " + file.getAbsolutePath();
        assertTrue(ShadowLog.getLogsForTag("DownloadDialogFragment").stream().anyMatch(l -> l.msg.equals(command)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The alarm that relaunches the main screen is found by the component of its
        // PendingIntent's saved intent.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation != null && MainScreenActivity.class.getName().equals(
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
    }

    @Test
    public void noUpdateIsOfferedWhenNoneIsNewerOrThereIsNoServer() throws Exception {
        // The served version code is 1, which the test expects not to count as newer.
        startUpdateServer(1);
        // At boot the check runs once, then daily.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast started the service with the one-time check action.
        assertEquals(UpdaterService.ONETIME_CHECK_ACTION, runUpdaterService().getAction());
        assertFalse(SharedPreferencesHelper.getOtaNewUpdate());
        // A completed check writes its time.
        assertTrue(SharedPreferencesHelper.getOtaLastCheckedTime() > 0);
        SharedPreferencesHelper.setOtaLastCheckedTime(0);
        // Resetting the time to 0 and advancing one day of looper time shows that a repeated check
        // ran and wrote the time again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(SharedPreferencesHelper.getOtaLastCheckedTime() > 0);

        mServer.destroy();
        // waitFor makes sure the port is closed before the next check, so that request fails.
        mServer.waitFor();
        SharedPreferencesHelper.setOtaLastCheckedTime(0);
        MainScreenActivity activity = MainScreenTest.start();
        runUpdaterService();
        // Stays 0 because a check that gets no answer writes no time.
        assertEquals(0, SharedPreferencesHelper.getOtaLastCheckedTime());
        assertFalse(SharedPreferencesHelper.getOtaNewUpdate());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_update_indicator).getVisibility());
    }

    @Test
    public void analyticsFollowsThePrivacyAgreement() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(mApp);
        Bundle params = new Bundle();
        params.putString("auto_start", "true");
        // Counting existing events first means the test looks only at the ones it adds.
        int before = analytics.getEvents().size();
        FA.logEvent(FA.Category.SETTING, params);
        // Before any agreement broadcast, the logged event is not recorded.
        assertEquals(before, analytics.getEvents().size());

        // Agreeing through the privacy broadcast turns collection on.
        mApp.sendBroadcast(new Intent(PrivacyPolicyReceiverKt.OOBE_PRIVACY_AGREE_CHANGE)
                .putExtra(PrivacyPolicyReceiverKt.EXTRA_HAS_AGREE, true));
        idle();
        FA.logEvent(FA.Category.SETTING, params);
        assertEquals(before + 1, analytics.getEvents().size());
        // The recorded event carries the params that were passed to FA.logEvent.
        assertEquals("true", analytics.getEvents().get(before).params.getString("auto_start"));

        mApp.sendBroadcast(new Intent(PrivacyPolicyReceiverKt.OOBE_PRIVACY_AGREE_CHANGE)
                .putExtra(PrivacyPolicyReceiverKt.EXTRA_HAS_AGREE, false));
        idle();
        FA.logEvent(FA.Category.SETTING, params);
        // After the agreement is withdrawn, the count stays at one added event.
        assertEquals(before + 1, analytics.getEvents().size());
    }
}
