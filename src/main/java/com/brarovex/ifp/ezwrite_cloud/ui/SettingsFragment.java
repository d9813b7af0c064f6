/*
 * Builds the settings screen from R.xml.settings_preference, stored in the shared preferences file
 * named data, and keeps entry summaries in step with the stored values. onCreatePreferences looks
 * up preferences by key, removes or hides the ones this screen does not offer, and wires the OTA
 * entry's click. onStart refreshes the language, version and OTA summaries and registers for
 * preference changes, and onStop unregisters. A change to a tracked key refreshes its summary, and
 * four of the keys also report the new value as a setting event. Clicking the OTA entry either
 * starts a one-shot check in UpdaterService or opens the download dialog when an update is already
 * flagged.
 */
package com.brarovex.ifp.ezwrite_cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.updater.controller.UpdaterService;
import com.brarovex.ifp.ezwrite_cloud.util.DeviceUtil;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.SharedPreferencesHelper;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    private static final String KEY_APP_CURRENT_VERSION = "app_current_version_preference";
    /**
     * The same constant is the case label in onPreferenceClick, so the click is only recognised
     * while the XML key matches it.
     */
    private static final String KEY_OTA_CHECK = "ota_check_preference";

    private Preference mAppCurrentVersion;
    private Preference mOtaLastCheckedTime;
    private Preference mOtaCheck;
    private PreferenceCategory mGeneralSectionGroup;
    private SwitchPreference mSwitchFistEraser;
    private Preference mSwitchBootEzwrite;
    private Preference mSwitchHandwriting;
    private Preference mSelectMyscriptLanguage;
    private ListPreference mSelectLanguage;
    private Preference mTouchSize;
    private Preference mOpenCloudWhiteboard;

    /**
     * Formats with the device's default locale and time zone; the pattern gives a 24-hour
     * timestamp to the second.
     */
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        EzLog.d(TAG, "onCreatePreferences()");
        // Must come before setPreferencesFromResource so the inflated preferences read and write
        // the data file instead of the default preferences file.
        getPreferenceManager().setSharedPreferencesName("data");

        setPreferencesFromResource(R.xml.settings_preference, rootKey);

        // Each lookup depends on the key existing in settings_preference; a key that is absent
        // leaves the field null, and the later calls on it would throw.
        mGeneralSectionGroup = (PreferenceCategory) findPreference("general_section_group");
        mSwitchFistEraser = (SwitchPreference) findPreference("fist_eraser");
        mSwitchBootEzwrite = findPreference("boot_ezwrite");
        mSwitchHandwriting = findPreference("handwriting");
        mSelectMyscriptLanguage = findPreference("select_myscript_language");
        mSelectLanguage = (ListPreference) findPreference("select_language");
        mAppCurrentVersion = findPreference(KEY_APP_CURRENT_VERSION);
        mOtaLastCheckedTime = findPreference("last_checked_time");
        mOtaCheck = findPreference(KEY_OTA_CHECK);

        // The OTA entry is the only preference given a click listener here, which is why
        // onPreferenceClick only acts on KEY_OTA_CHECK.
        mOtaCheck.setOnPreferenceClickListener(this);

        // Handwriting is only shown when an active pen is present.
        mSwitchHandwriting.setVisible(Utility.hasActivePen());

        mTouchSize = findPreference("show_touch_size");
        // for cloud_whiteboard
        mOpenCloudWhiteboard = findPreference("boot_cloud_whiteboard");

        // remove the mTouchSize preference
        mTouchSize.getParent().removePreference(mTouchSize);
        mTouchSize = null;

        // The cloud whiteboard entry stays only when DeviceUtil reports it open; otherwise it is
        // detached from its parent and the field is cleared.
        if (!DeviceUtil.getInstance().isOpenCloudWhiteboard()) {
            mOpenCloudWhiteboard.getParent().removePreference(mOpenCloudWhiteboard);
            mOpenCloudWhiteboard = null;
        }

        // Hide the general section and OTA entries, and turn the fist eraser off.
        mGeneralSectionGroup.setVisible(false);
        mOtaLastCheckedTime.setVisible(false);
        mOtaCheck.setVisible(false);
        // setChecked writes false to the data file, but this class registers its change listener
        // only in onStart, after this runs, so no setting event is logged here.
        mSwitchFistEraser.setChecked(false);
    }

    @Override
    public void onStart() {
        EzLog.d(TAG, "onStart()");
        super.onStart();

        // Summaries are refreshed on every start because values can change while the screen is
        // stopped and no listener is registered.
        updateSelectLanguagePreference();
        updateAppCurrentVersionPreference();
        updateOtaLastCheckedTime();
        updateOtaCheckPreference();

        // Registered after the refresh and removed in onStop, so changes are handled only while
        // the fragment is started.
        SharedPreferencesHelper.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        EzLog.d(TAG, "onStop()");

        SharedPreferencesHelper.unregisterOnSharedPreferenceChangeListener(this);

        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        EzLog.d(TAG, "onSharedPreferenceChanged(): key = " + key);

        Bundle params = new Bundle();
        // name stays unknown for keys that should not be reported, and the check after the switch
        // skips logging for them.
        String param = "unknown";
        String name = "unknown";

        // A key with no case leaves name as unknown, so nothing is logged for it.
        switch (key) {
            case "boot_ezwrite":
                boolean isBootEzwrite = SharedPreferencesHelper.getBootEZWrite();
                param = String.valueOf(isBootEzwrite);
                name = "auto_start";
                break;
            case "fist_eraser":
                boolean isFistEraser = SharedPreferencesHelper.getFistEraser();
                param = String.valueOf(isFistEraser);
                name = "fist_eraser";
                break;
            case "select_myscript_language":
                String language = SharedPreferencesHelper.getMyscriptLanguage();
                // Builds a Locale from the stored language code and reports its English name; for
                // example, a stored fr is logged as French.
                Locale locale = new Locale(language);
                param = locale.getDisplayLanguage(Locale.US);
                // Besides the summary, this re-applies the MyScript language to the engine.
                updateSelectMyscriptLanguagePreference();
                name = "language";
                break;
            case "handwriting":
                boolean isHandwriting = SharedPreferencesHelper.getHandwriting();
                param = String.valueOf(isHandwriting);
                name = "handwriting";
                break;
            case "select_language":
                updateSelectLanguagePreference();
                param = "unknown";
                name = "unknown";
                // A detached fragment returns here with no restart prompt; name is unknown either
                // way, so nothing would be logged.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.language_change_description)
                        .setPositiveButton(R.string.restart_button_text,
                                (dialogInterface, i) -> {
                                    activity.finish();
                                    Utility.startEZWrite(activity);
                                })
                        .setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            case "last_checked_time":
                updateOtaLastCheckedTime();
                // Re-enables the check entry that onPreferenceClick disabled when it started a
                // one-shot check, once a new check time is stored.
                mOtaCheck.setEnabled(true);
                param = "unknown";
                name = "unknown";
                break;
            case "new_update":
                // Swaps the OTA entry between its check and upgrade texts when the stored update
                // flag changes.
                updateOtaCheckPreference();
                param = "unknown";
                name = "unknown";
                break;
        }
        // Only the four reporting keys reach here, each as a one-entry bundle under the event name
        // setting; for example, turning fist_eraser on sends fist_eraser=true.
        if(!"unknown".equals(name)) {
            params.putString(name, param);
            FA.logEvent("setting", params);
        }
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        EzLog.d(TAG, "onPreferenceChange()");
        // Returning false tells the framework not to store the new value for any preference this
        // listener is attached to.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        EzLog.d(TAG, "onPreferenceClick()");
        String key = preference.getKey();
        switch (key) {
            case KEY_OTA_CHECK:
                // With no update flagged, a one-shot check is requested and the entry stays
                // disabled until last_checked_time changes in onSharedPreferenceChanged.
                boolean newUpdate = SharedPreferencesHelper.getOtaNewUpdate();
                if (!newUpdate) {
                    // It is most up-to-date.
                    Context context = getContext();
                    Intent intent = new Intent(context, UpdaterService.class);
                    intent.setAction("oneshot_check_action");
                    context.startService(intent);
                    mOtaCheck.setEnabled(false);
                    return true;
                } else {
                    // newUpdate is true means there is a new system image update.
                    // a system image is downloaded already if the package file is on the system.
                    File pkgFile = Utility.getOtaUpdateFile();
                    // With the package file present, the download dialog is given that file;
                    // otherwise it is shown without one.
                    if (pkgFile.exists()) {
                        DownloadDialogFragment.show(getActivity(), pkgFile);
                    } else {
                        DownloadDialogFragment.show(getActivity());
                    }
                }
            // The update branch reaches this label too, so after showing the download dialog the
            // click returns false.
            default:
                break;
        }
        return false;
    }

    private void updateSelectMyscriptLanguagePreference() {
        // The value and entry arrays are parallel: the stored value's index picks the label, so a
        // value at index 2 shows entry 2 as the summary.
        String[] languageValues = getResources().getStringArray(R.array.all_language_values);
        String[] languageEntries = getResources().getStringArray(R.array.all_language_entries);
        String language = SharedPreferencesHelper.getMyscriptLanguage();
        int index = Arrays.asList(languageValues).indexOf(language);
        mSelectMyscriptLanguage.setSummary(languageEntries[index]);

        // Update setup MyScript
        Utility.setupMyscriptLanguage(getActivity(), Utility.getEngine(), language);
    }

    private void updateSelectLanguagePreference() {
        // Returns without change when the select_language preference was not found in
        // onCreatePreferences.
        if(mSelectLanguage == null)
            return;

        // Apply the default value with the current system locale name.
        Configuration config = Resources.getSystem().getConfiguration();
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list, and entry 0 is the primary
            // locale.
            currentLocale = config.getLocales().get(0);
        } else {
            //noinspection deprecation
            currentLocale = config.locale;
        }
        // Prefers the script's name in the locale's own language and falls back to the language's
        // own name when no script is set; for example, a German locale gives Deutsch.
        String localeName = currentLocale.getDisplayScript(currentLocale);
        if (localeName.isEmpty()) {
            localeName = currentLocale.getDisplayLanguage(currentLocale);
        }
        CharSequence[] languageEntries = mSelectLanguage.getEntries();
        // Entry 0 is the follow-system option, relabelled on each call with the current locale
        // name through the language_settings_default format string.
        languageEntries[0] = getString(R.string.language_settings_default, localeName);
        mSelectLanguage.setEntries(languageEntries);

        // Entries come from the preference and values from R.array.language_values, so both must
        // keep the same order for the summary lookup.
        String[] languageValues = getResources().getStringArray(R.array.language_values);
        String language = mSelectLanguage.getValue();
        int index = Arrays.asList(languageValues).indexOf(language);
        mSelectLanguage.setSummary(languageEntries[index]);
    }

    private void updateAppCurrentVersionPreference() {
        mAppCurrentVersion.setSummary(Utility.getVersionName(getContext()));
    }

    private void updateOtaLastCheckedTime() {
        // The stored value is used as epoch milliseconds by new Date before formatting.
        long lastCheckedTime = SharedPreferencesHelper.getOtaLastCheckedTime();
        String lastCheckedText = mDateFormatter.format(new Date(lastCheckedTime));
        mOtaLastCheckedTime.setSummary(lastCheckedText);
    }

    private void updateOtaCheckPreference() {
        boolean newUpdate = SharedPreferencesHelper.getOtaNewUpdate();
        // When an update is flagged, the summary shows the version name saved with the last check,
        // filled into ota_version_info.
        if (newUpdate) {
            // Show "Upgrade" button when new update is ready.
            mOtaCheck.setTitle(R.string.ota_upgrade_button);
            String versionName = SharedPreferencesHelper.getOtaLastCheckedVersionName();
            mOtaCheck.setSummary(getString(R.string.ota_version_info, versionName));
        } else {
            // The OS is up-to-date, show "Check" button and hint.
            mOtaCheck.setTitle(R.string.ota_check_button);
            mOtaCheck.setSummary(R.string.dialog_msg_latest_version);
        }
    }
}
