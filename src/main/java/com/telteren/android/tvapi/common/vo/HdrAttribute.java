/*
 * Carries a running flag plus integer level and result through a Parcel. writeToParcel and the
 * Parcel constructor handle them in the fixed order isRunning, level, result, so both sides must
 * change together.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class HdrAttribute implements Parcelable {
    public static final Parcelable.Creator<HdrAttribute> CREATOR = new Parcelable.Creator<HdrAttribute>() {
        @Override
        public HdrAttribute createFromParcel(Parcel source) {
            HdrAttribute HdrAttribute = new HdrAttribute(source);
            return HdrAttribute;
        }

        @Override
        public HdrAttribute[] newArray(int size) {
            return new HdrAttribute[size];
        }
    };
    public boolean isRunning=false;//true:is running;false:is not running
    public int level=0;
    public int result=0;
    
    public HdrAttribute (Parcel source) {
    	// The flag travels as an int, 1 for true and 0 for false. Any value other than 1, such as
    	// 2 or -1, reads back as false.
    	isRunning = source.readInt()==1;
    	level = source.readInt();
    	result = source.readInt();
    }
    
    public HdrAttribute() {
    	isRunning=false;
    	level=0;
    	result=0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isRunning?1:0);
		dest.writeInt(level);
		dest.writeInt(result);
    }
}
