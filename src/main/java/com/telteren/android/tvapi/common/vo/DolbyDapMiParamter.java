/*
 * Holds four int enable flags and copies them across a Parcel in the order ieq, dv, de, surround.
 * The Parcel constructor reads them back in that order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Media Intelligence.
 *
 *
 */
public class DolbyDapMiParamter implements Parcelable {
	public int miIeqEnable;
	public int miDvEnable;
	public int miDeEnable;
	public int miSurroundEnable;

	public DolbyDapMiParamter() {
		super();

		miIeqEnable = 0;
		miDvEnable = 0;
		miDeEnable = 0;
		miSurroundEnable = 0;
	}

	/**
	 * The reads mirror writeToParcel; since all four values are ints, a swapped order would not
	 * fail but would set the wrong flags.
	 */
	public DolbyDapMiParamter(Parcel p) {
		miIeqEnable = p.readInt();
		miDvEnable = p.readInt();
		miDeEnable = p.readInt();
		miSurroundEnable = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Writes four ints as they are; no encoding to 1 or 0 is applied, so any int value
		// survives the round trip.
		p.writeInt(miIeqEnable);
		p.writeInt(miDvEnable);
		p.writeInt(miDeEnable);
		p.writeInt(miSurroundEnable);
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
	public static final Parcelable.Creator<DolbyDapMiParamter> CREATOR = new Parcelable.Creator<DolbyDapMiParamter>() {
		@Override
		public DolbyDapMiParamter createFromParcel(Parcel in) {
			return new DolbyDapMiParamter(in);
		}

		@Override
		public DolbyDapMiParamter[] newArray(int size) {
			return new DolbyDapMiParamter[size];
		}

	};
}
