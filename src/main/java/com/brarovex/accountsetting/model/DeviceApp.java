/*
 * Holds the names that identify an installed app or widget provider and moves them through Android
 * Parcels, writing and reading the four strings in the same fixed order. toString renders them as
 * a JSON-style object. Shortcut extends this class and reads the protected fields directly.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of an app on the device.
 */
public class DeviceApp implements Parcelable {

    protected String app_name;
    protected String class_name;
    protected String package_name;
    protected String provider_name;

    public static final Parcelable.Creator<DeviceApp> CREATOR = new Parcelable.Creator<DeviceApp>() {
        @Override
        public DeviceApp createFromParcel(Parcel in) {
            return new DeviceApp(in);
        }

        @Override
        public DeviceApp[] newArray(int size) {
            return new DeviceApp[size];
        }
    };

    /**
     * Arguments come in the order app, package, class, provider, which differs from the field
     * declaration order; Shortcut passes its values in this same order.
     */
    public DeviceApp(String app_name, String package_name, String class_name, String provider_name) {
        this.app_name = app_name;
        this.package_name = package_name;
        this.class_name = class_name;
        this.provider_name = provider_name;
    }

    /**
     * Reads must follow the order in writeToParcel exactly, because a Parcel holds values by
     * position and not by name.
     */
    protected DeviceApp(Parcel in) {
        app_name = in.readString();
        package_name = in.readString();
        class_name = in.readString();
        provider_name = in.readString();
    }

    public String getAppName() {
        return app_name;
    }

    public void setAppName(String app_name) {
        this.app_name = app_name;
    }


    public String getClassName() {
        return class_name;
    }

    public void setClassName(String class_name) {
        this.class_name = class_name;
    }


    public String getPackageName() {
        return package_name;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    public String getProviderName() {
        return provider_name;
    }

    public void setProviderName(String provider_name) {
        this.provider_name = provider_name;
    }

    @Override
    public String toString() {
        String json;
        // A null provider_name drops that key from the output. The other values are concatenated
        // as they are, so a null app_name prints as "null" inside quotes.
        if (provider_name == null)
            json = "{\"app_name\":\"" + app_name + "\", \"package_name\":\"" + package_name + "\", \"class_name\":\"" + class_name + "\"}";
        else
            json = "{\"app_name\":\"" + app_name + "\", \"package_name\":\"" + package_name + "\", \"class_name\":\"" + class_name + "\", \"provider_name\":\"" + provider_name + "\"}";
        return json;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_name);
        dest.writeString(package_name);
        dest.writeString(class_name);
        dest.writeString(provider_name);
    }
}
