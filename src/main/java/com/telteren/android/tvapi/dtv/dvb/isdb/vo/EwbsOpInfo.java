/*
 * Holds a request operation, its return code and one int value, passed between processes as an
 * Android Parcelable whose writer and Parcel constructor share one fixed three-int order.
 */
package com.telteren.android.tvapi.dtv.dvb.isdb.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class EwbsOpInfo implements Parcelable{

    public int reqOp = 0;                   ///< request operation
    public int returnCode = 0;              ///< return code of EWBS
    public int value = 0;

    public EwbsOpInfo(){
        this.reqOp      = 0;
        this.returnCode = 0;
        this.value      = 0;
    }

    public EwbsOpInfo(Parcel in){

        // This must match writeToParcel's order, reqOp then returnCode then value; because all
        // three are ints, a mismatch swaps fields without any error.
        this.reqOp      = in.readInt();
        this.returnCode = in.readInt();
        this.value      = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(this.reqOp);
        dest.writeInt(this.returnCode);
        dest.writeInt(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EwbsOpInfo> CREATOR = new Creator<EwbsOpInfo>() {

        @Override
        public EwbsOpInfo createFromParcel(Parcel source) {
            return new EwbsOpInfo(source);
        }

        @Override
        public EwbsOpInfo[] newArray(int size) {
            return new EwbsOpInfo[size];
        }
    };
}
