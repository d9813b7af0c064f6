/*
 * A Parcelable value holder for one on/off timer setting: an overall enable flag, plus an enable
 * flag, week string, hour and minute for each of the on and off times. writeToParcel flattens the
 * nine fields in declaration order, and CREATOR rebuilds them by reading in that same order and
 * passing the values to the nine-argument constructor.
 */
package com.telteren.android.tv;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class TvMultiAlarm implements Parcelable {
    private static final String TAG = "TvMultiAlarm";
    public int enableOnOffTime;
    public int enableOnTime;
    public String onWeek;
    public int onHour;
    public int onMin;
    public int enableOffTime;
    public String offWeek;
    public int offHour;
    public int offMin;
    public TvMultiAlarm(int enableOnOffTime, int enableOnTime, String onWeek, int onHour, int onMin, int enableOffTime, String offWeek, int offHour, int offMin){
        Log.d(TAG, "dev...TvMultiAlarm");
        this.enableOnOffTime = enableOnOffTime;
        this.enableOnTime = enableOnTime;
        this.onWeek = onWeek;
        this.onHour = onHour;
        this.onMin = onMin;
        this.enableOffTime = enableOffTime;
        this.offWeek = offWeek;
        this.offHour = offHour;
        this.offMin = offMin;
    }
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is a contract with createFromParcel; inserting or moving a field here
        // without mirroring it there shifts every later value into the wrong field.
        dest.writeInt(enableOnOffTime);
        dest.writeInt(enableOnTime);
        dest.writeString(onWeek);
        dest.writeInt(onHour);
        dest.writeInt(onMin);
        dest.writeInt(enableOffTime);
        dest.writeString(offWeek);
        dest.writeInt(offHour);
        dest.writeInt(offMin);
    }

    public static final Parcelable.Creator<TvMultiAlarm> CREATOR =
            new Parcelable.Creator<TvMultiAlarm>() {
                @Override
                public TvMultiAlarm createFromParcel(Parcel in) {
                    // Java evaluates arguments left to right, so the reads happen in the exact
                    // order of writeToParcel: two ints, a string, four ints, a string, two ints.
                    return new TvMultiAlarm(in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt());
                }


                @Override
                public TvMultiAlarm[] newArray(int size) {
                    return new TvMultiAlarm[size];
                }
    };

    public TvMultiAlarm(Parcel in) {
    }
}
