/*
 * Carries per-band reg values, a count plus four 20-slot arrays, through an Android Parcel. The
 * Parcel constructor reads the same 81 ints that writeToParcel writes: first the count, then for
 * each band its center, low threshold, high threshold and isolated value in turn. CREATOR routes
 * unparceling to that constructor.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapRegParamter implements Parcelable {
    public int regNbBands;
    public int[] aRegBandCenter;
    public int[] aRegLowThresholds;
    public int[] aRegHighThresholds;
    public int[] aRegIsolatedBands;

    /**
     * Fixes the length of all four arrays; it is independent of the constants with the same name
     * in other classes.
     */
    public static final int DAP_MAX_BANDS = 20;

    /**
     * Gives a zero count and four zeroed full-length arrays.
     */
    public DolbyDapRegParamter() {
        this.regNbBands = 0;
        this.aRegBandCenter = new int[DAP_MAX_BANDS];
        this.aRegLowThresholds = new int[DAP_MAX_BANDS];
        this.aRegHighThresholds = new int[DAP_MAX_BANDS];
        this.aRegIsolatedBands = new int[DAP_MAX_BANDS];

        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aRegBandCenter[i] = 0;
            this.aRegLowThresholds[i] = 0;
            this.aRegHighThresholds[i] = 0;
            this.aRegIsolatedBands[i] = 0;
        }
    }

    public DolbyDapRegParamter(Parcel parcel) {
        this.regNbBands = parcel.readInt();
        this.aRegBandCenter = new int[DAP_MAX_BANDS];
        this.aRegLowThresholds = new int[DAP_MAX_BANDS];
        this.aRegHighThresholds = new int[DAP_MAX_BANDS];
        this.aRegIsolatedBands = new int[DAP_MAX_BANDS];

        // Values are interleaved per band; band 1's isolated value is int 8 of the parcel,
        // counting from 0 (1 for the count, plus 1*4, plus 3).
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aRegBandCenter[i] = parcel.readInt();
            this.aRegLowThresholds[i] = parcel.readInt();
            this.aRegHighThresholds[i] = parcel.readInt();
            this.aRegIsolatedBands[i] = parcel.readInt();
        }
    }

    public static final Parcelable.Creator<DolbyDapRegParamter> CREATOR =
            new Parcelable.Creator<DolbyDapRegParamter>() {
                @Override
                public DolbyDapRegParamter createFromParcel(Parcel arg0) {
                    return new DolbyDapRegParamter(arg0);
                }

                @Override
                public DolbyDapRegParamter[] newArray(int arg0) {
                    return new DolbyDapRegParamter[arg0];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All 20 bands are written whatever regNbBands holds, so each array must be at least
     * DAP_MAX_BANDS long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(regNbBands);

        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aRegBandCenter[i]);
            dest.writeInt(aRegLowThresholds[i]);
            dest.writeInt(aRegHighThresholds[i]);
            dest.writeInt(aRegIsolatedBands[i]);
        }
    }
}
