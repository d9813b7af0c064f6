/*
 * Holds three int gain values and copies them across a Parcel in the order pre, post, system. The
 * Parcel constructor reads them back in that order, and CREATOR uses that constructor to rebuild
 * instances.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Gain.
 *
 *
 */
public class DolbyDapGainParamter implements Parcelable {
	public int preGain;
	public int postGain;
	public int systemGain;

	public DolbyDapGainParamter() {
		super();

		preGain = 0;
		postGain = 0;
		systemGain = 0;
	}

	/**
	 * The read order must mirror writeToParcel; swapping preGain and postGain here would silently
	 * exchange them.
	 */
	public DolbyDapGainParamter(Parcel p) {
		preGain = p.readInt();
		postGain = p.readInt();
		systemGain = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Writes exactly three ints, with no flag or length prefix.
		p.writeInt(preGain);
		p.writeInt(postGain);
		p.writeInt(systemGain);
	}

	/**
	 * @hide
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @hide
	 */
	public static final Parcelable.Creator<DolbyDapGainParamter> CREATOR = new Parcelable.Creator<DolbyDapGainParamter>() {
		@Override
		public DolbyDapGainParamter createFromParcel(Parcel in) {
			return new DolbyDapGainParamter(in);
		}

		@Override
		public DolbyDapGainParamter[] newArray(int size) {
			return new DolbyDapGainParamter[size];
		}

	};
}
