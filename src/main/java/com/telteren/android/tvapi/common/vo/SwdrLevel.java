/*
 * Moves three integers, swdrindex, supportedcount and enwin, through a Parcel. writeToParcel
 * writes them in that order and the Parcel constructor reads them back in the same order, so
 * adding or reordering a field means editing both.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class SwdrLevel implements Parcelable {
	  public static final Parcelable.Creator<SwdrLevel> CREATOR = new Parcelable.Creator<SwdrLevel>() {
          @Override
          public SwdrLevel createFromParcel(Parcel source) {
        	  SwdrLevel swdrLevel = new SwdrLevel(source);
              return swdrLevel;
          }

          @Override
          public SwdrLevel[] newArray(int size) {
              return new SwdrLevel[size];
          }
      };
    public int swdrindex=0;
    public int supportedcount=0;
    public int enwin=0;
    
    /**
     * Reads must follow the write order exactly. Because all three fields are plain ints, a
     * swapped pair would silently exchange their values rather than fail.
     */
    public SwdrLevel (Parcel source) {
    	swdrindex = source.readInt();
    	supportedcount = source.readInt();
    	enwin = source.readInt();
    }
    
    public SwdrLevel() {
    	swdrindex=0;
    	supportedcount=0;
    	enwin=0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(swdrindex);
    	dest.writeInt(supportedcount);
    	dest.writeInt(enwin);
    }
}
