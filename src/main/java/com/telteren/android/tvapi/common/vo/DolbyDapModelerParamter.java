/*
 * Holds two int modeler settings, enable and calibration, and copies them across a Parcel in that
 * order. The Parcel constructor reads them back in the same order, and CREATOR rebuilds instances
 * through it.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Modeler.
 *
 *
 */
public class DolbyDapModelerParamter implements Parcelable {
	public int modelerEnable;
	public int modelerCalibration;

	public DolbyDapModelerParamter() {
		super();

		modelerEnable = 0;
		modelerCalibration = 0;
	}

	/**
	 * Reads enable before calibration, matching writeToParcel; reversing one side would exchange
	 * the two values.
	 */
	public DolbyDapModelerParamter(Parcel p) {
		modelerEnable = p.readInt();
		modelerCalibration = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The parcel form is exactly two ints.
		p.writeInt(modelerEnable);
		p.writeInt(modelerCalibration);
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
	public static final Parcelable.Creator<DolbyDapModelerParamter> CREATOR = new Parcelable.Creator<DolbyDapModelerParamter>() {
		@Override
		public DolbyDapModelerParamter createFromParcel(Parcel in) {
			return new DolbyDapModelerParamter(in);
		}

		@Override
		public DolbyDapModelerParamter[] newArray(int size) {
			return new DolbyDapModelerParamter[size];
		}

	};
}
