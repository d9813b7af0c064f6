/*
 * Holds four int bass settings and copies them across a Parcel. The Parcel constructor reads them
 * in the order writeToParcel writes them: enable, boost, cutoff, width. CREATOR rebuilds instances
 * through that constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Dolby Bass.
 *
 */
public class DolbyDapBassParamter implements Parcelable {
	public int bassEnable;
	public int bassBoost;
	public int bassCutoff;
	public int bassWidth;

	public DolbyDapBassParamter() {
		super();

		bassEnable = 0;
		bassBoost = 0;
		bassCutoff = 0;
		bassWidth = 0;
	}

	/**
	 * The read order must match writeToParcel exactly; swapping two reads silently exchanges their
	 * values.
	 */
	public DolbyDapBassParamter(Parcel p) {
		bassEnable = p.readInt();
		bassBoost = p.readInt();
		bassCutoff = p.readInt();
		bassWidth = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Writes four ints. Any new field must be added at the same position here and in the
		// Parcel constructor.
		p.writeInt(bassEnable);
		p.writeInt(bassBoost);
		p.writeInt(bassCutoff);
		p.writeInt(bassWidth);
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
	public static final Parcelable.Creator<DolbyDapBassParamter> CREATOR = new Parcelable.Creator<DolbyDapBassParamter>() {
		@Override
		public DolbyDapBassParamter createFromParcel(Parcel in) {
			return new DolbyDapBassParamter(in);
		}

		@Override
		public DolbyDapBassParamter[] newArray(int size) {
			return new DolbyDapBassParamter[size];
		}

	};
}
