/*
 * Holds one set of optimizer values as plain ints and carries it across an Android Parcel. The
 * values are an enable flag, a band count, a 20-slot center-frequency array and a 6-by-20 gain
 * table. The Parcel constructor reads back exactly the sequence that writeToParcel writes, so the
 * two must change together. CREATOR routes unparceling to that constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapOptimizerParamter implements Parcelable {
    public int optimizerEnable;
    public int optimizerNbBands;
    public static final int DAP_MAX_BANDS = 20;
    public static final int DAP_MAX_CHANNELS = 6;
    /**
     * Always DAP_MAX_BANDS long; optimizerNbBands does not limit how many slots are stored or
     * sent.
     */
    public int[] aOptBandCenterFreq;
    /** Gain per channel and band. */
    public int[][] aOptBandGain;

    /**
     * Gives an all-zero setting whose arrays are already full size, so writeToParcel can run on it
     * at once.
     */
    public DolbyDapOptimizerParamter() {
        this.optimizerEnable = 0;
        this.optimizerNbBands = 0;
        this.aOptBandCenterFreq = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aOptBandCenterFreq[i] = 0;
        }
        this.aOptBandGain = new int[DAP_MAX_CHANNELS][DAP_MAX_BANDS];
        for (int j = 0; j < DAP_MAX_CHANNELS; j++) {
            for (int k = 0; k < DAP_MAX_BANDS; k++) {
                this.aOptBandGain[j][k] = 0;
            }
        }
    }

    public DolbyDapOptimizerParamter(Parcel parcel) {
        this.optimizerEnable = parcel.readInt();
        this.optimizerNbBands = parcel.readInt();
        this.aOptBandCenterFreq = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aOptBandCenterFreq[i] = parcel.readInt();
        }

        // Gains are read channel first and band second, as the writer emits them; gain[2][5] is
        // entry 45 of the table (2*20+5, counting from 0), which is int 67 of the parcel after the
        // two scalars and 20 frequencies.
        this.aOptBandGain = new int[DAP_MAX_CHANNELS][DAP_MAX_BANDS];
        for (int j = 0; j < DAP_MAX_CHANNELS; j++) {
            for (int k = 0; k < DAP_MAX_BANDS; k++) {
                this.aOptBandGain[j][k] = parcel.readInt();
            }
        }
    }

    public static final Parcelable.Creator<DolbyDapOptimizerParamter> CREATOR =
            new Parcelable.Creator<DolbyDapOptimizerParamter>() {

                @Override
                public DolbyDapOptimizerParamter createFromParcel(Parcel arg0) {
                    return new DolbyDapOptimizerParamter(arg0);
                }

                @Override
                public DolbyDapOptimizerParamter[] newArray(int arg0) {
                    return new DolbyDapOptimizerParamter[arg0];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 142 ints (2 + 20 + 6*20) and ignores flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optimizerEnable);
        dest.writeInt(optimizerNbBands);
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aOptBandCenterFreq[i]);
        }

        for (int j = 0; j < DAP_MAX_CHANNELS; j++) {
            for (int k = 0; k < DAP_MAX_BANDS; k++) {
                dest.writeInt(aOptBandGain[j][k]);
            }
        }
    }
}
