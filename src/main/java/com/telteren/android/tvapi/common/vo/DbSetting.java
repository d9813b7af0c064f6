/*
 * Pairs an int type with an int value and copies both across a Parcel as two ints, type first. The
 * value is reached only through setIntData and getIntData.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DbSetting value object holding a type and an int value.
 */
public class DbSetting implements Parcelable {
	/**
	 * Static and not final, so one value is shared by all instances; it defaults to 0 and is never
	 * written to the parcel.
	 */
	public static int DATABASE_SETTING_STANDBY_SCAN;

	/**
	 * Token for the type.
	 */
	public int type;
	/**
	 * Private and read or written only through getIntData and setIntData, or by parceling.
	 */
	private int intValue;

	public void setIntData(int value) {

		intValue = value;
	}

	public int getIntData() {
		return intValue;
	}

	public DbSetting() {
		super();
		type = 0;
		intValue = 0;

	}

	/**
	 * Reads type before intValue, the order writeToParcel uses.
	 */
	public DbSetting(Parcel p) {
		type = p.readInt();
		intValue = p.readInt();
	}

	/**
	 * @hide
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(type);
		p.writeInt(intValue);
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
	public static final Parcelable.Creator<DbSetting> CREATOR = new Parcelable.Creator<DbSetting>() {
		@Override
		public DbSetting createFromParcel(Parcel in) {
			return new DbSetting(in);
		}

		@Override
		public DbSetting[] newArray(int size) {
			return new DbSetting[size];
		}
	};

}
