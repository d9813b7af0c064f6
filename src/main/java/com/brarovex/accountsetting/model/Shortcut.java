/*
 * Extends DeviceApp with a string id, a layout position, a local id and a widget flag, and parcels
 * these after the inherited app names. equals accepts a match on either identifier, and Member's
 * shortcut lookups, updates and removals depend on it.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of shortcut.
 */
public class Shortcut extends DeviceApp {

    private String id;
    private boolean isWidget;
    private Position position;
    /**
     * equals treats any two shortcuts with the same local id as equal, so two shortcuts that both
     * hold 0 match each other whatever their ids.
     */
    private long local_id_time = 0;


    public Shortcut(String shortcutId, String app_name, String package_name, String class_name,
                    String provider_name, Position position, long local_id_time) {
        super(app_name, package_name, class_name, provider_name);
        this.id = shortcutId;
        this.position = position;
        this.local_id_time = local_id_time;
        // The widget flag is worked out here: a null or empty provider_name gives false and any
        // other value gives true, so "" makes an app shortcut.
        if (provider_name == null || provider_name.isEmpty())
            this.isWidget = false;
        else
            this.isWidget = true;
    }

    public Shortcut(String shortcutId, String app_name, String package_name, String class_name,
              String provider_name, Position position, long local_id_time, boolean isWidget) {
        super(app_name, package_name, class_name, provider_name);
        this.id = shortcutId;
        this.position = position;
        this.local_id_time = local_id_time;
        // The flag is taken as given, so it may not agree with whether provider_name is set;
        // toString follows the flag.
        this.isWidget = isWidget;
    }

    protected Shortcut(Parcel in) {
        // The DeviceApp fields come first because writeToParcel calls super first, and the
        // remaining reads must keep the order that follows.
        super(in);
        id = in.readString();
        position = in.readParcelable(Position.class.getClassLoader());
        local_id_time = in.readLong();
        // The boolean travels as a single byte, 1 for true and 0 for false, to match writeByte.
        isWidget = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Shortcut> CREATOR = new Parcelable.Creator<Shortcut>() {
        @Override
        public Shortcut createFromParcel(Parcel in) {
            return new Shortcut(in);
        }

        @Override
        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }
    };


    public void setLocalId(long local_id_time) {
        this.local_id_time = local_id_time;
    }

    /**
     * @return  ID of shortcut in local(device).
     */
    public long getLocalId() {
        return local_id_time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeParcelable(position, flags);
        dest.writeLong(local_id_time);
        dest.writeByte((byte) (isWidget ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public boolean isWidget() {
        return this.isWidget;
    }

    public void setIsWidget(boolean isWidget) {
        this.isWidget = isWidget;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns true when both have the same non-null id or the same local id, so either match
        // is enough. A null id on this object leaves only the local id test.
        if (!(obj instanceof Shortcut)) {
            return false;
        } else if ((this.getId() != null && this.getId().equals(((Shortcut) obj).getId())) || this.getLocalId() == ((Shortcut) obj).getLocalId()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        String json;
        // Widget output adds provider_name. Neither form includes the id or the local id, and
        // position is inserted unquoted through its own toString.
        if (isWidget) {
            json = "{\"app_name\":\"" + app_name + "\", " +
                    "\"package_name\":\"" + package_name + "\", " +
                    "\"class_name\":\"" + class_name + "\", " +
                    "\"provider_name\":\"" + provider_name + "\", " +
                    "\"position\":" + position + "}";
        } else {
            json = "{\"app_name\":\"" + app_name + "\", " +
                    "\"package_name\":\"" + package_name + "\", " +
                    "\"class_name\":\"" + class_name + "\", " +
                    "\"position\":" + position + "}";
        }
        return json;
    }
}
