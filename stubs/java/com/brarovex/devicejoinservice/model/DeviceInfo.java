// Stand-in for com.brarovex.devicejoinservice.model.DeviceInfo (value type of the vendor's device
// join system service, not served): only the fields this project reads and writes.
package com.brarovex.devicejoinservice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A joined device: its address, mac, join mode and the side it is placed on.
 */
public class DeviceInfo implements Parcelable {
    public String remoteIp;
    public String mac;
    public int joinMode;
    public int adjacentSide;

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        remoteIp = in.readString();
        mac = in.readString();
        joinMode = in.readInt();
        adjacentSide = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteIp);
        dest.writeString(mac);
        dest.writeInt(joinMode);
        dest.writeInt(adjacentSide);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
