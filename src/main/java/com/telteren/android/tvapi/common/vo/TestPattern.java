/*
 * Carries 23 public fields through a Parcel: a few standalone ints plus IP mux, VOP2 and MOD
 * groups with R, G and B data, and their enable flags. writeToParcel emits each field as one int
 * in declaration order, and the Parcel constructor reads them back in that identical order, so the
 * two sequences must stay aligned field for field. Booleans are encoded as 1 or 0, and the
 * no-argument constructor sets every field to 0 or false.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TestPattern implements Parcelable {
    public static final Parcelable.Creator<TestPattern> CREATOR = new Parcelable.Creator<TestPattern>() {
        @Override
        public TestPattern createFromParcel(Parcel source) {
            TestPattern testPattern = new TestPattern(source);
            return testPattern;
        }

        @Override
        public TestPattern[] newArray(int size) {
            return new TestPattern[size];
        }
    };
	public int mMvopPattern = 0;
	public int mAdcType = 0;
	public int mRamp = 0;
	public boolean mIsIpMuxEnable = false;
	public int mIpMuxRcrData = 0;
	public int mIpMuxGyData = 0;
	public int mIpMuxBcbData = 0;
	/**
	 * Unlike the boolean enable flags, mIsIpEnable is an int, so it is written and read as its raw
	 * value rather than being folded to 1 or 0.
	 */
	public int mIsIpEnable = 0;
	public int mPatternType = 0;
	public int mWindow = 0;
	public boolean mMiuLineBuff = false;//default:false
	public boolean mLineBuffHvsp = false;//default:false
	public boolean mIsVopEnable = false;//default:false
	public boolean mIsVop2Enable = false;//default:false
	public int  mVop2RData = 0;
	public int  mVop2GData = 0;
	public int  mVop2BData = 0;
	public boolean mIsModEnable = false;//default:false
	public int mModRData = 0;
	public int mModGData = 0;
	public int mModBData = 0;
	public boolean mIsWhiteBalanceEnable = false;//default:false
	public int mWhiteFieldRatio = 0;

    /**
     * Each readInt consumes the next four-byte slot, so one read out of step shifts every later
     * field. For example, removing the mRamp read would make mIsIpMuxEnable read the ramp slot,
     * and each later field would read the slot meant for the field before it.
     */
    public TestPattern (Parcel source) {
    	mMvopPattern = source.readInt();
    	mAdcType = source.readInt();
    	mRamp = source.readInt();
    	// Boolean fields compare the read int with 1, so any other stored value, including 2 or
    	// -1, reads back as false.
    	mIsIpMuxEnable = source.readInt()==1;
    	mIpMuxRcrData = source.readInt();
    	mIpMuxGyData = source.readInt();
    	mIpMuxBcbData = source.readInt();
    	mIsIpEnable = source.readInt();
    	mPatternType = source.readInt();
    	mWindow = source.readInt();
    	mMiuLineBuff = source.readInt()==1;
    	mLineBuffHvsp = source.readInt()==1;
    	mIsVopEnable = source.readInt()==1;
    	mIsVop2Enable = source.readInt()==1;
    	mVop2RData = source.readInt();
    	mVop2GData = source.readInt();
    	mVop2BData = source.readInt();
    	mIsModEnable = source.readInt()==1;
    	mModRData = source.readInt();
    	mModGData = source.readInt();
    	mModBData = source.readInt();
    	mIsWhiteBalanceEnable = source.readInt()==1;
    	mWhiteFieldRatio = source.readInt();
    }
    
    /**
     * Each assignment repeats the field initialiser, so the object starts from all zeros and false
     * either way.
     */
    public TestPattern() {
    	//default value
    	mMvopPattern = 0;
    	mAdcType=0;
    	mRamp=0;
    	mIsIpMuxEnable=false;
    	mIpMuxRcrData=0;
    	mIpMuxGyData=0;
    	mIpMuxBcbData=0;
    	mIsIpEnable=0;
    	mPatternType = 0;
    	mWindow = 0;
    	mMiuLineBuff = false;//default:false
    	mLineBuffHvsp = false;//default:false
        mIsVopEnable=false;//default:false
        mIsVop2Enable=false;//default:false
        mVop2RData=0;
        mVop2GData=0;
        mVop2BData=0;
        mIsModEnable=false;//default:false
        mModRData=0;
        mModGData=0;
        mModBData=0;
        mIsWhiteBalanceEnable=false;//default:false
        mWhiteFieldRatio=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The write order must match the Parcel constructor's read order one for one. A new field
    	// needs a write here and a read at the same position there.
    	dest.writeInt(mMvopPattern);
    	dest.writeInt(mAdcType);
    	dest.writeInt(mRamp);
    	dest.writeInt(mIsIpMuxEnable?1:0);
    	dest.writeInt(mIpMuxRcrData);
    	dest.writeInt(mIpMuxGyData);
    	dest.writeInt(mIpMuxBcbData);
    	dest.writeInt(mIsIpEnable);
    	dest.writeInt(mPatternType);
    	dest.writeInt(mWindow);
    	dest.writeInt(mMiuLineBuff?1:0);
    	dest.writeInt(mLineBuffHvsp?1:0);
    	dest.writeInt(mIsVopEnable?1:0);
    	dest.writeInt(mIsVop2Enable?1:0);
    	dest.writeInt(mVop2RData);
    	dest.writeInt(mVop2GData);
    	dest.writeInt(mVop2BData);
    	dest.writeInt(mIsModEnable?1:0);
    	dest.writeInt(mModRData);
    	dest.writeInt(mModGData);
    	dest.writeInt(mModBData);
    	dest.writeInt(mIsWhiteBalanceEnable?1:0);
    	dest.writeInt(mWhiteFieldRatio);
    }
}
