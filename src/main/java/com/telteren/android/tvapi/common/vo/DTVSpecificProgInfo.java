/*
 * Holds the properties of one DTV program and copies them across a Parcel, for example between
 * processes. The no-argument constructor fills every field with zero, false or an empty name. The
 * Parcel constructor reads the values in the same order that writeToParcel writes them. Booleans
 * travel as ints, and the language array always travels as exactly three ints. CREATOR lets the
 * Parcel framework rebuild instances through the Parcel constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * contain service specific inforamtions
 *
 */
public class DTVSpecificProgInfo implements Parcelable {
	public String serviceName;
	public int number;

	public int width;
	public int height;
	public int frameRate;
	public boolean interlace;
	public int serviceType;

	/**
	 * Fixed at three elements by this initializer, which runs before either constructor body, so
	 * both constructors fill an existing array instead of allocating one; the parcel format
	 * depends on this length.
	 */
	public int[] isoLangInfo = new int[3];
	public int isoLangInfoAudMode;
	public int isoLangInfoAudType;
	public int isoLangInfoIsValid;
	public int audPID;
	public int audType;
	public boolean broadcastMixAD;
	public int aacType;
	public int aacProfileAndLevel;
	public int videoType;

	public boolean mheg5Service;
	public boolean subtitleService;
	public boolean ttxService;
	public boolean ccService;
	public boolean isHd;
	public boolean isAd;

	public int audioTrackNum;
	public int subtitleNum;

	public int aspectRatio;
	public int genreType;
	public int parentalRating;

	/**
	 * Sets the defaults explicitly; the result matches Java's default field values, except that
	 * serviceName becomes an empty string instead of null.
	 */
	public DTVSpecificProgInfo() {
		super();
		serviceName = "";
		number = 0;

		width = 0;
		height = 0;
		frameRate = 0;
		interlace = false;
		serviceType = 0;

		for (int i = 0; i < isoLangInfo.length; i++) {
			isoLangInfo[i] = 0;
		}
		isoLangInfoAudMode = 0;
		isoLangInfoAudType = 0;
		isoLangInfoIsValid = 0;
		audPID = 0;
		audType = 0;
		broadcastMixAD = false;
		aacType = 0;
		aacProfileAndLevel = 0;
		videoType = 0;

		mheg5Service = false;
		subtitleService = false;
		ttxService = false;
		ccService = false;
		isHd = false;
		isAd = false;

		audioTrackNum = 0;
		subtitleNum = 0;

		aspectRatio = 0;
		genreType = 0;
		parentalRating = 0;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them; one read added, dropped or
	 * moved shifts every later value into the wrong field.
	 */
	public DTVSpecificProgInfo(Parcel p) {
		serviceName = p.readString();
		number = p.readInt();

		width = p.readInt();
		height = p.readInt();
		frameRate = p.readInt();
		// Booleans are sent as ints; only 1 becomes true, and any other value, such as 2 or -1,
		// becomes false.
		int intFlag = p.readInt();
		interlace = (intFlag == 1);
		serviceType = p.readInt();

		// Reads exactly isoLangInfo.length ints (three), matching the write loop; changing the
		// array size on one side only breaks every field after it.
		for (int i = 0; i < isoLangInfo.length; i++) {
			isoLangInfo[i] = p.readInt();
		}
		isoLangInfoAudMode = p.readInt();
		isoLangInfoAudType = p.readInt();
		isoLangInfoIsValid = p.readInt();
		audPID = p.readInt();
		audType = p.readInt();
		intFlag = p.readInt();
		broadcastMixAD = (intFlag == 1);
		aacType = p.readInt();
		aacProfileAndLevel = p.readInt();
		videoType = p.readInt();

		intFlag = p.readInt();
		mheg5Service = (intFlag == 1);
		intFlag = p.readInt();
		subtitleService = (intFlag == 1);
		intFlag = p.readInt();
		ttxService = (intFlag == 1);
		intFlag = p.readInt();
		ccService = (intFlag == 1);
		intFlag = p.readInt();
		isHd = (intFlag == 1);
		intFlag = p.readInt();
		isAd = (intFlag == 1);

		audioTrackNum = p.readInt();
		subtitleNum = p.readInt();

		aspectRatio = p.readInt();
		genreType = p.readInt();
		parentalRating = p.readInt();
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(serviceName);
		p.writeInt(number);

		p.writeInt(width);
		p.writeInt(height);
		p.writeInt(frameRate);
		// Each boolean becomes 1 for true and 0 for false, the encoding that the Parcel
		// constructor's == 1 test expects.
		if (interlace) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		p.writeInt(serviceType);

		for (int i = 0; i < isoLangInfo.length; i++) {
			p.writeInt(isoLangInfo[i]);
		}
		p.writeInt(isoLangInfoAudMode);
		p.writeInt(isoLangInfoAudType);
		p.writeInt(isoLangInfoIsValid);
		p.writeInt(audPID);
		p.writeInt(audType);
		if (broadcastMixAD) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		p.writeInt(aacType);
		p.writeInt(aacProfileAndLevel);
		p.writeInt(videoType);

		if (mheg5Service) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		if (subtitleService) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		if (ttxService) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		if (ccService) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		if (isHd) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		if (isAd) {
			p.writeInt(1);
		} else {
			p.writeInt(0);
		}
		p.writeInt(audioTrackNum);
		p.writeInt(subtitleNum);

		p.writeInt(aspectRatio);
		p.writeInt(genreType);
		p.writeInt(parentalRating);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by the Parcel framework to rebuild instances; newArray returns an array whose elements
	 * are all null.
	 */
	public static final Parcelable.Creator<DTVSpecificProgInfo> CREATOR = new Parcelable.Creator<DTVSpecificProgInfo>() {
		@Override
		public DTVSpecificProgInfo createFromParcel(Parcel in) {
			return new DTVSpecificProgInfo(in);
		}

		@Override
		public DTVSpecificProgInfo[] newArray(int size) {
			return new DTVSpecificProgInfo[size];
		}
	};

};
