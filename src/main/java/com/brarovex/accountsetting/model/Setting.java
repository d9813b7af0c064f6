/*
 * Stores device preferences as string values in one HashMap under three fixed keys, and the typed
 * getters and setters read and write those entries. The whole map is parcelled in one call, so any
 * extra keys put in through getMap or the map constructor are carried too. toString renders the
 * three known values as a JSON-style object.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Model of setting.
 */
public class Setting implements Parcelable {

    public static final String KEY_BRIGHTNESS = "brightness";
    public static final String KEY_AUTO_LOGOUT_TIME = "auto_logout_time";
    public static final String KEY_VOLUME = "volume";
    private HashMap<String, String> mMap = new HashMap<>();


    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
        @Override
        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

    protected Setting(Parcel in) {
        // readHashMap rebuilds what writeMap wrote and replaces the empty map created by the field
        // initializer.
        this.mMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMap);
    }

    public String getAutoLogoutTime() {
        // Returns null if this key was never set.
        return mMap.get(KEY_AUTO_LOGOUT_TIME);
    }

    public void setAutoLogoutTime(String autoLogoutTime) {
        mMap.put(KEY_AUTO_LOGOUT_TIME, autoLogoutTime);
    }

    public String getBrightness() {
        return mMap.get(KEY_BRIGHTNESS);
    }

    public void setBrightness(String brightness) {
        mMap.put(KEY_BRIGHTNESS, brightness);
    }

    public String getVolume() {
        return mMap.get(KEY_VOLUME);
    }

    public void setVolume(String volume) {
        mMap.put(KEY_VOLUME, volume);
    }

    public HashMap<String, String> getMap() {
        // Returns the live map, so changes made through it show up in the typed getters.
        return mMap;
    }

    /**
     * Setting basic constructor.
     *
     * @param brightness            The brightness.
     * @param volume                The volume.
     * @param autoLogoutTime        Time before automatic logout when idle.
     */
    public Setting(String brightness, String volume, String autoLogoutTime) {
        this.mMap.put(KEY_BRIGHTNESS, brightness);
        this.mMap.put(KEY_VOLUME, volume);
        this.mMap.put(KEY_AUTO_LOGOUT_TIME, autoLogoutTime);
    }

    public Setting(HashMap<String, String> settingMap) {
        // Keeps the caller's map itself rather than a copy, so later changes on either side are
        // shared.
        this.mMap = settingMap;
    }

    @Override
    public String toString() {
        // An unset value prints as "null" inside quotes; an unset volume, for example, gives
        // "volume":"null".
        String json = "{\"auto_logout_time\":\"" + getAutoLogoutTime() + "\", " +
                "\"brightness\":\"" + getBrightness() + "\", " +
                "\"volume\":\"" + getVolume() + "\"}";
        return json;
    }
}
