/*
 * Holds three int settings and copies them across a Parcel in a fixed order: enable, amount,
 * ducking. The Parcel constructor reads in that same order, and CREATOR rebuilds instances through
 * it.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Dolby De.
 *
 *
 */
public class DolbyDapDeParamter implements Parcelable {
	public int deEnable;
	public int deAmount;
	public int deDucking;

	public DolbyDapDeParamter() {
		super();

		deEnable = 0;
		deAmount = 0;
		deDucking = 0;
	}

	/**
	 * The read order must match writeToParcel; a mismatch would, for example, put the ducking
	 * value into deAmount.
	 */
	public DolbyDapDeParamter(Parcel p) {
		deEnable = p.readInt();
		deAmount = p.readInt();
		deDucking = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Writes three ints, so the parcel form is always three ints long.
		p.writeInt(deEnable);
		p.writeInt(deAmount);
		p.writeInt(deDucking);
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
	public static final Parcelable.Creator<DolbyDapDeParamter> CREATOR = new Parcelable.Creator<DolbyDapDeParamter>() {
		@Override
		public DolbyDapDeParamter createFromParcel(Parcel in) {
			return new DolbyDapDeParamter(in);
		}

		@Override
		public DolbyDapDeParamter[] newArray(int size) {
			return new DolbyDapDeParamter[size];
		}

	};
}
