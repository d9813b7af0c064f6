/*
 * Holds IEQ settings: enable, amount, a band count and two fixed arrays of twenty band centers and
 * targets. writeToParcel sends the three scalars, then each band's center and target pair, and the
 * Parcel constructor reads them back in the same order. CREATOR rebuilds instances through that
 * constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Dolby Ieq Parameter.
 *
 *
 */
public class DolbyDapIeqParamter implements Parcelable {
	public static final int DAP_MAX_BANDS = 20;

	public int ieqEnable;
	public int ieqAmount;
	/**
	 * Not used to limit the loops; all DAP_MAX_BANDS slots are parceled, whatever this count
	 * holds.
	 */
	public int ieqNbBands;
	public int[] aIeqBandCenter = new int[DAP_MAX_BANDS];
	public int[] aIeqBandTarget = new int[DAP_MAX_BANDS];

	public DolbyDapIeqParamter() {
		super();

		ieqEnable = 0;
		ieqAmount = 0;
		ieqNbBands = 0;

		int index = 0;
		while (index < DAP_MAX_BANDS) {
			aIeqBandCenter[index] = 0;
			aIeqBandTarget[index] = 0;
			index++;
		}
	}

	public DolbyDapIeqParamter(Parcel p) {
		ieqEnable = p.readInt();
		ieqAmount = p.readInt();
		ieqNbBands = p.readInt();

		// Reads the pairs interleaved per band (center then target), matching writeToParcel;
		// reading all centers first would scramble both arrays.
		int index = 0;
		while (index < DAP_MAX_BANDS) {
			aIeqBandCenter[index] = p.readInt();
			aIeqBandTarget[index] = p.readInt();
			index++;
		}
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The parcel holds 3 + 2×20 = 43 ints; with ieqNbBands = 5, the fifteen unused pairs are
		// still written.
		p.writeInt(ieqEnable);
		p.writeInt(ieqAmount);
		p.writeInt(ieqNbBands);

		int index = 0;
		while (index < DAP_MAX_BANDS) {
			p.writeInt(aIeqBandCenter[index]);
			p.writeInt(aIeqBandTarget[index]);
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
	public static final Parcelable.Creator<DolbyDapIeqParamter> CREATOR = new Parcelable.Creator<DolbyDapIeqParamter>() {
		@Override
		public DolbyDapIeqParamter createFromParcel(Parcel in) {
			return new DolbyDapIeqParamter(in);
		}

		@Override
		public DolbyDapIeqParamter[] newArray(int size) {
			return new DolbyDapIeqParamter[size];
		}

	};
}
