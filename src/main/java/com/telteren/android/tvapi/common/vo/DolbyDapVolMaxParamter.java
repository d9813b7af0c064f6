/*
 * Carries one integer, volmaxBoost, through a Parcel. writeToParcel stores it as a single int, and
 * CREATOR rebuilds the object through the Parcel constructor, which reads that same int back.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapVolMaxParamter implements Parcelable {

	  public static final Parcelable.Creator<DolbyDapVolMaxParamter> CREATOR = new Parcelable.Creator<DolbyDapVolMaxParamter>() {
         @Override
         public DolbyDapVolMaxParamter createFromParcel(Parcel source) {
        	 DolbyDapVolMaxParamter dolbyDapVolMaxParamter = new DolbyDapVolMaxParamter(source);
             return dolbyDapVolMaxParamter;
         }

         @Override
         public DolbyDapVolMaxParamter[] newArray(int size) {
             return new DolbyDapVolMaxParamter[size];
         }
     };

	/**
	 * Stays 0 for objects built with the no-argument constructor, since that constructor assigns
	 * nothing.
	 */
	public int volmaxBoost = 0;
	public DolbyDapVolMaxParamter(Parcel source) {
		volmaxBoost = source.readInt();
	}

	public DolbyDapVolMaxParamter() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.volmaxBoost);
	}

}
