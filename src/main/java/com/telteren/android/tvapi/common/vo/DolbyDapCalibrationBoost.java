/*
 * Holds a single int calibration boost and copies it across a Parcel as one int. The Parcel
 * constructor and writeToParcel each handle just that int, and CREATOR rebuilds instances from it.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Calibration Boost.
 *
 *
 */
public class DolbyDapCalibrationBoost implements Parcelable {
	public int calibrationBoost;

	public DolbyDapCalibrationBoost() {
		super();

		calibrationBoost = 0;
	}

	/**
	 * Reads the single int that writeToParcel writes; if another field is added, both methods must
	 * change together.
	 */
	public DolbyDapCalibrationBoost(Parcel p) {
		calibrationBoost = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(calibrationBoost);
	}

	/**
	 * @hide
	 */
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only a plain int.
		return 0;
	}

	/**
	 * @hide
	 */
	public static final Parcelable.Creator<DolbyDapCalibrationBoost> CREATOR = new Parcelable.Creator<DolbyDapCalibrationBoost>() {
		@Override
		public DolbyDapCalibrationBoost createFromParcel(Parcel in) {
			return new DolbyDapCalibrationBoost(in);
		}

		@Override
		public DolbyDapCalibrationBoost[] newArray(int size) {
			return new DolbyDapCalibrationBoost[size];
		}

	};
}
