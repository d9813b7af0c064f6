/*
 * Marks an installed app, by its name, package and class, for clearing. It adds nothing to
 * DeviceApp except its own Parcelable creator, so unparcelling gives a ClearDataApp and not the
 * parent type.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of an app whose data is cleared when the member logs out.
 */
public class ClearDataApp extends DeviceApp {

    public static final Parcelable.Creator<ClearDataApp> CREATOR = new Parcelable.Creator<ClearDataApp>() {
        @Override
        public ClearDataApp createFromParcel(Parcel in) {
            return new ClearDataApp(in);
        }

        @Override
        public ClearDataApp[] newArray(int size) {
            return new ClearDataApp[size];
        }
    };

    public ClearDataApp(String app_name, String package_name, String class_name) {
        // The fourth argument is always null for these apps.
        super(app_name, package_name, class_name, null);
    }

    protected ClearDataApp(Parcel in) {
        super(in);
    }
}
