/*
 * Moves virtual-bass settings through an Android Parcel as 11 ints: five scalars, a three-slot
 * sub-gain array, then two mix frequencies and an enable flag. The Parcel constructor reads back
 * exactly what writeToParcel writes, and CREATOR routes unparceling to that constructor. The
 * layout matches the closing block of DolbyDapParamter's stream.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapVirtualBassParamter implements Parcelable {
    public int virtualBassMode;
    public int virtualBassLowSrcFreq;
    public int virtualBassHighSrcFreq;
    public int virtualBassOverallGain;
    public int virtualBassSlopeGain;
    /**
     * Length of virtualBassSubgain; the reader and the writer each loop exactly this many times.
     */
    public static final int BASS_SUB_GAIN = 3;
    public int[] virtualBassSubgain;
    public int virtualBassMixLowFreq;
    public int virtualBassMixHighFreq;
    public int virtualBassEnable;

    /**
     * Every scalar is 0 and the sub-gain array is allocated at full length, so the object can be
     * parceled at once.
     */
    public DolbyDapVirtualBassParamter() {
        this.virtualBassMode = 0;
        this.virtualBassLowSrcFreq = 0;
        this.virtualBassHighSrcFreq = 0;
        this.virtualBassOverallGain = 0;
        this.virtualBassSlopeGain = 0;
        this.virtualBassSubgain = new int[BASS_SUB_GAIN];

        for (int i = 0; i < BASS_SUB_GAIN; i++) {
            this.virtualBassSubgain[i] = 0;
        }

        this.virtualBassMixLowFreq = 0;
        this.virtualBassMixHighFreq = 0;
        this.virtualBassEnable = 0;
    }

    /**
     * virtualBassMixLowFreq lands at int 8 of the parcel, counting from 0 (five scalars plus three
     * sub-gains). Adding a read before it would shift it and every later field.
     */
    public DolbyDapVirtualBassParamter(Parcel parcel) {
        this.virtualBassMode = parcel.readInt();
        this.virtualBassLowSrcFreq = parcel.readInt();
        this.virtualBassHighSrcFreq = parcel.readInt();
        this.virtualBassOverallGain = parcel.readInt();
        this.virtualBassSlopeGain = parcel.readInt();

        this.virtualBassSubgain = new int[BASS_SUB_GAIN];

        for (int i = 0; i < BASS_SUB_GAIN; i++) {
            this.virtualBassSubgain[i] = parcel.readInt();
        }

        this.virtualBassMixLowFreq = parcel.readInt();
        this.virtualBassMixHighFreq = parcel.readInt();
        this.virtualBassEnable = parcel.readInt();
    }

    public static final Parcelable.Creator<DolbyDapVirtualBassParamter> CREATOR =
            new Parcelable.Creator<DolbyDapVirtualBassParamter>() {
                @Override
                public DolbyDapVirtualBassParamter createFromParcel(Parcel arg0) {
                    return new DolbyDapVirtualBassParamter(arg0);
                }

                @Override
                public DolbyDapVirtualBassParamter[] newArray(int arg0) {
                    return new DolbyDapVirtualBassParamter[arg0];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored. virtualBassSubgain must hold at least BASS_SUB_GAIN entries, because
     * the loop indexes that many.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(virtualBassMode);
        dest.writeInt(virtualBassLowSrcFreq);

        dest.writeInt(virtualBassHighSrcFreq);
        dest.writeInt(virtualBassOverallGain);
        dest.writeInt(virtualBassSlopeGain);
        for (int i = 0; i < BASS_SUB_GAIN; i++) {
            dest.writeInt(virtualBassSubgain[i]);
        }

        dest.writeInt(virtualBassMixLowFreq);
        dest.writeInt(virtualBassMixHighFreq);
        dest.writeInt(virtualBassEnable);
    }
}
