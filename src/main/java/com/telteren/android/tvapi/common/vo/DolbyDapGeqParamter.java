/*
 * Holds graphic-equalizer settings: an enable flag, a band count and two fixed arrays of twenty
 * band centers and targets. The parcel form writes the two scalars and then twenty center and
 * target pairs interleaved per band, and the Parcel constructor reads them back in the same order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby A/V tuning parameters - Graphic Equalizer.
 *
 *
 */
public class DolbyDapGeqParamter implements Parcelable {
	/**
	 * Sets the array lengths and the loop bounds for reading and writing, so both sides must agree
	 * on it.
	 */
	public static final int DAP_MAX_BANDS = 20;

	public int geqEnable;
	/**
	 * Neither constructor nor writeToParcel checks this count against DAP_MAX_BANDS; all twenty
	 * slots are always sent.
	 */
	public int geqNbBands;
	public int[] aGeqBandCenter = new int[DAP_MAX_BANDS];
	public int[] aGeqBandTarget = new int[DAP_MAX_BANDS];

	public DolbyDapGeqParamter() {
		super();

		geqEnable = 0;
		geqNbBands = 0;

		int index = 0;
		while (index < DAP_MAX_BANDS) {
			aGeqBandCenter[index] = 0;
			aGeqBandTarget[index] = 0;
			index++;
		}
	}

	public DolbyDapGeqParamter(Parcel p) {
		geqEnable = p.readInt();
		geqNbBands = p.readInt();

		int index = 0;
		// Reads center then target for each band in turn, for example center0, target0, center1
		// and so on, matching the interleaving in writeToParcel.
		while (index < DAP_MAX_BANDS) {
			aGeqBandCenter[index] = p.readInt();
			aGeqBandTarget[index] = p.readInt();
			index++;
		}
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Total parcel size is always 2 + 2×20 = 42 ints, whatever geqNbBands holds.
		p.writeInt(geqEnable);
		p.writeInt(geqNbBands);

		int index = 0;
		while (index < DAP_MAX_BANDS) {
			p.writeInt(aGeqBandCenter[index]);
			p.writeInt(aGeqBandTarget[index]);
			index++;
		}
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
	public static final Parcelable.Creator<DolbyDapGeqParamter> CREATOR = new Parcelable.Creator<DolbyDapGeqParamter>() {
		@Override
		public DolbyDapGeqParamter createFromParcel(Parcel in) {
			return new DolbyDapGeqParamter(in);
		}

		@Override
		public DolbyDapGeqParamter[] newArray(int size) {
			return new DolbyDapGeqParamter[size];
		}

	};
}
