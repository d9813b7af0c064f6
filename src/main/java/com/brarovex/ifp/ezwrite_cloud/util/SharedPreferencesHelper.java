/*
 * Gives static, typed access to one private preferences file named "data". It holds pen colors,
 * timer digits, eraser and boot switches, language choices, update-check details and the last used
 * account. init must run once before any getter or setter, because it creates the instance whose
 * constructor fills the static preference handle; without it, every access throws. Setters write
 * with apply(), so later getters see the new value at once while the disk write finishes in the
 * background, and registered listeners are told of each change.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarovex.ifp.ezwrite_cloud.R;
import com.brarovex.ifp.ezwrite_cloud.cooperationtool.Wheel;

import java.util.Arrays;
import java.util.Locale;

public class SharedPreferencesHelper {

  private static final String TAG = "SharedPreferencesHelper";
  private static SharedPreferencesHelper sSharedPreferenceHelper;
  private static SharedPreferences mPrefs;
  private static Context mContext;

  /**
   * Stores the context on every call but builds the helper only the first time, so repeated calls
   * keep the first preferences handle.
   */
  public static synchronized void init(Context context) {
    mContext = context;
    if (sSharedPreferenceHelper == null) {
      sSharedPreferenceHelper = new SharedPreferencesHelper(context);
    }
  }

  private SharedPreferencesHelper(Context context) {
    // Assigns the static mPrefs, which every static method reads through getPreferences().
    mPrefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
  }

  private static SharedPreferences getPreferences() {
    if (mPrefs == null) {
      throw new RuntimeException(
          "SharedPreferencesHelper class not correctly instantiated. Please call init() in the "
              + "Application class onCreate.");
    }

    return mPrefs;
  }

  /**
   * SharedPreferences keeps listeners weakly, so callers must hold their own reference to the
   * listener for callbacks to keep arriving.
   */
  public static void registerOnSharedPreferenceChangeListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPreferences().registerOnSharedPreferenceChangeListener(listener);
  }

  public static void unregisterOnSharedPreferenceChangeListener(
      SharedPreferences.OnSharedPreferenceChangeListener listener) {
    getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
  }

  public static void setDualPenColors(int pen1_color, int pen2_color) {
    // Writes are asynchronous through apply(); the getPen colors below read these keys.
    getPreferences().edit().putInt("color1", pen1_color).putInt("color2", pen2_color)
        .apply();
  }

  public static void saveTimer(int min1, int min2, int sec1, int sec2) {
    getPreferences().edit().putInt("timer_min_1", min1).putInt("timer_min_2", min2)
        .putInt("timer_sec_1", sec1).putInt("timer_sec_2", sec2)
        .apply();
  }

  /**
   * Reads each digit with the defaults 0, 1, 0, 0, the same values initTimer sets, so a timer that
   * was never saved loads like a fresh one.
   */
  public static void loadTimer(Wheel min1, Wheel min2, Wheel sec1, Wheel sec2) {
    int min = getPreferences().getInt("timer_min_1", 0);
    min1.setValue(min, false);
    min = getPreferences().getInt("timer_min_2", 1);
    min2.setValue(min, false);
    int sec = getPreferences().getInt("timer_sec_1", 0);
    sec1.setValue(sec, false);
    sec = getPreferences().getInt("timer_sec_2", 0);
    sec2.setValue(sec, false);
  }

  public static void initTimer(Wheel min1, Wheel min2, Wheel sec1, Wheel sec2) {
    min1.setValue(0, false);
    min2.setValue(1, false);
    sec1.setValue(0, false);
    sec2.setValue(0, false);
  }

  /**
   * Returns opaque black until setDualPenColors stores another color.
   */
  public static int getPen1Color() {
    return getPreferences().getInt("color1", 0xFF000000);
  }

  public static int getPen2Color() {
    return getPreferences().getInt("color2", 0xFFFD2E3A);
  }

  public static boolean getFistEraser() {
    return getPreferences().getBoolean("fist_eraser", true);
  }

  public static void setFistEraser(boolean mode) {
    getPreferences().edit().putBoolean("fist_eraser", mode).apply();
  }

  public static boolean getBootEZWrite() {
    return getPreferences().getBoolean("boot_ezwrite", false);
  }

  public static void setBootEZWrite(boolean boot) {
    getPreferences().edit().putBoolean("boot_ezwrite", boot).apply();
  }

  public static boolean getHandwriting() {
    return getPreferences().getBoolean("handwriting", true);
  }

  /**
   * Falls back to the system language when no choice is stored; for example, a German locale gives
   * "de" only if all_language_values lists it.
   */
  public static String getMyscriptLanguage() {
    return getPreferences().getString(KEY_SELECT_MYSCRIPT_LANGUAGE, getSystemDefaultLanguage());
  }

  public static void setMyscriptLanguage(String language) {
    getPreferences().edit().putString(KEY_SELECT_MYSCRIPT_LANGUAGE, language).apply();
  }

  /**
   * Returns the literal "default" when nothing is stored under KEY_SELECT_LANGUAGE.
   */
  public static String getSelectLanguage() {
    return getPreferences().getString(KEY_SELECT_LANGUAGE, "default");
  }

  private static String getSystemDefaultLanguage() {
    String lang = Locale.getDefault().getLanguage();
    String[] allLanguageValues = mContext.getResources().getStringArray(R.array.all_language_values);
    // Any system language that is missing from all_language_values becomes "en". This line reads
    // mContext, so init must have run.
    if (Arrays.asList(allLanguageValues).indexOf(lang) == -1) {
      lang = "en";
    }
    return lang;
  }

  public static boolean getOtaNewUpdate() {
    return getPreferences().getBoolean("new_update", false);
  }

  public static void setOtaNewUpdate(boolean newUpdate) {
    getPreferences().edit().putBoolean("new_update", newUpdate).apply();
  }

  /**
   * Returns null until setOtaUpdateInfo stores a URL.
   */
  public static String getOtaDownloadUrl() {
    return getPreferences().getString("download_url", null);
  }

  public static int getOtaLastCheckedVersionCode() {
    return getPreferences().getInt("last_checked_version_code", 0);
  }

  public static String getOtaLastCheckedVersionName() {
    return getPreferences().getString("last_checked_version_name", null);
  }

  /**
   * One editor and one apply() write the version code, name, URL and new-update flag together, so
   * getters and listeners see all four change at once.
   */
  public static void setOtaUpdateInfo(int versionCode, String versionName, String downloadUrl) {
    getPreferences().edit()
        .putInt("last_checked_version_code", versionCode)
        .putString("last_checked_version_name", versionName)
        .putString("download_url", downloadUrl)
        .putBoolean("new_update", true).apply();
  }

  /**
   * A value of 0 means no check has been recorded.
   */
  public static long getOtaLastCheckedTime() {
    return getPreferences().getLong("last_checked_time", 0L);
  }

  public static void setOtaLastCheckedTime(long time) {
    getPreferences().edit().putLong("last_checked_time", time).apply();
  }

  public static String getLastUsedAccount() {
    return getPreferences().getString("last_used_account", null);
  }

  public static void setLastUsedAccount(String account) {
    getPreferences().edit().putString("last_used_account", account).apply();
  }

  public static boolean getTouchSize() {
    return getPreferences().getBoolean("show_touch_size", false);
  }

  public static boolean getBootCloudWhiteboard() {
    return getPreferences().getBoolean("boot_cloud_whiteboard", false);
  }

  /**
   * These are the keys for the two language settings, read and written by the language methods
   * above.
   */
  private static final String KEY_SELECT_LANGUAGE = "select_language";
  private static final String KEY_SELECT_MYSCRIPT_LANGUAGE = "select_myscript_language";

  private static final String KEY_PEN1_COLOR = "color1";
  private static final String KEY_PEN2_COLOR = "color2";
  private static final String KEY_TIMER_MIN1 = "timer_min_1";
  private static final String KEY_TIMER_MIN2 = "timer_min_2";
  private static final String KEY_TIMER_SEC1 = "timer_sec_1";
  private static final String KEY_TIMER_SEC2 = "timer_sec_2";
}
