/*
 * Keeps four timer values in a private shared-preferences file and copies them onto Wheel
 * controls. saveTimer writes all four in one apply. loadTimer reads them back with defaults of 0,
 * 1, 0, 0, the same values that initTimer sets without reading the store.
 */
package com.brarovex.ifp.ezwrite_cloud.cooperationtool;

import android.content.Context;
import android.content.SharedPreferences;

public class SavePreferences {

    private static final String DATA = "preferences";
    private static final String TIMER_MIN1 = "timer_min_1";
    private static final String TIMER_MIN2 = "timer_min_2";
    private static final String TIMER_SEC1 = "timer_sec_1";
    private static final String TIMER_SEC2 = "timer_sec_2";

    private SharedPreferences mPreferences;

    public SavePreferences(Context context) {
        mPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    public void saveTimer(int min1, int min2, int sec1, int sec2) {
        mPreferences.edit()
                .putInt(TIMER_MIN1, min1)
                .putInt(TIMER_MIN2, min2)
                .putInt(TIMER_SEC1, sec1)
                .putInt(TIMER_SEC2, sec2)
                .apply();
    }

    public void loadTimer(Wheel mMin1, Wheel mMin2, Wheel mSec1, Wheel mSec2) {
        mMin1.setValue(mPreferences.getInt(TIMER_MIN1, 0), false);
        // The default of 1 here means a first load, before any save, gives the same values as
        // initTimer.
        mMin2.setValue(mPreferences.getInt(TIMER_MIN2, 1), false);
        mSec1.setValue(mPreferences.getInt(TIMER_SEC1, 0), false);
        mSec2.setValue(mPreferences.getInt(TIMER_SEC2, 0), false);
    }

    public void initTimer(Wheel mMin1, Wheel mMin2, Wheel mSec1, Wheel mSec2) {
        mMin1.setValue(0, false);
        mMin2.setValue(1, false);
        mSec1.setValue(0, false);
        mSec2.setValue(0, false);
    }
}
