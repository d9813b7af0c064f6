/*
 * Holds four int leveler settings and copies them across a Parcel. The order is amount, input,
 * output, enable, so the enable flag comes last. The Parcel constructor reads in that same order,
 * and CREATOR rebuilds instances through it.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Levler.
 *
 */
public class DolbyDapLevlerParamter implements Parcelable {
	public int levelerAmount;
	public int levelerInput;
	public int levelerOutput;
	public int levelerEnable;

	public DolbyDapLevlerParamter() {
		super();

		levelerAmount = 0;
		levelerInput = 0;
		levelerOutput = 0;
		levelerEnable = 0;
	}

	/**
	 * The read order must match writeToParcel exactly, including enable coming fourth even though
	 * other settings classes send their enable flag first.
	 */
	public DolbyDapLevlerParamter(Parcel p) {
		levelerAmount = p.readInt();
		levelerInput = p.readInt();
		levelerOutput = p.readInt();
		levelerEnable = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Writes exactly four ints; any field added needs the same position in the Parcel
		// constructor.
		p.writeInt(levelerAmount);
		p.writeInt(levelerInput);
		p.writeInt(levelerOutput);
		p.writeInt(levelerEnable);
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
	public static final Parcelable.Creator<DolbyDapLevlerParamter> CREATOR = new Parcelable.Creator<DolbyDapLevlerParamter>() {
		@Override
		public DolbyDapLevlerParamter createFromParcel(Parcel in) {
			return new DolbyDapLevlerParamter(in);
		}

		@Override
		public DolbyDapLevlerParamter[] newArray(int size) {
			return new DolbyDapLevlerParamter[size];
		}

	};
}
