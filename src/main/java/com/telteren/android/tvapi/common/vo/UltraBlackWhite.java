/*
 * Moves two integers, ultraBlackLevel and ultraWhiteLevel, through a Parcel. writeToParcel writes
 * black then white, and the Parcel constructor reads them in that order.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class UltraBlackWhite implements Parcelable {
	public static final Parcelable.Creator<UltraBlackWhite> CREATOR = new Parcelable.Creator<UltraBlackWhite>() {
		@Override
		public UltraBlackWhite createFromParcel(Parcel source) {
			UltraBlackWhite ubw = new UltraBlackWhite(source);
			return ubw;
		}

		@Override
		public UltraBlackWhite[] newArray(int size) {
			return new UltraBlackWhite[size];
		}
	};

	public UltraBlackWhite() {
		ultraBlackLevel = 0;
		ultraWhiteLevel = 0;

	}

	public UltraBlackWhite(Parcel source) {
		ultraBlackLevel = source.readInt();
		ultraWhiteLevel = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ultraBlackLevel);
		dest.writeInt(ultraWhiteLevel);

	}

	/**
	 * These fields are declared after the constructors, but Java runs their initialisers before
	 * any constructor body, so the Parcel constructor's reads overwrite the 0 defaults.
	 */
	public int ultraBlackLevel = 0;
	public int ultraWhiteLevel = 0;

}
