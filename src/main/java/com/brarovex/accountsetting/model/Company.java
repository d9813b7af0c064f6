/*
 * Holds a company's id and name, carries them across processes as a Parcelable and prints them as
 * a small JSON-like object.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of the company a member belongs to.
 */
public class Company implements Parcelable {

    private String id;
    private String name;

    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    public Company(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, id then name; reordering
     * either side swaps the two values.
     */
    protected Company(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Values are pasted between the quotes as they are, so a null name prints as
        // "name":"null".
        return "{\"id\":\"" + id + "\", \"name\":\"" + name + "\"}";
    }
}
