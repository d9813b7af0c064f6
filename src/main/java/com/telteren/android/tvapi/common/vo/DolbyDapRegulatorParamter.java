/*
 * Moves five regulator ints through an Android Parcel. The Parcel constructor reads them in the
 * same order that writeToParcel writes them, and CREATOR routes unparceling to that constructor.
 * The order matches the regulator block inside DolbyDapParamter.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapRegulatorParamter implements Parcelable {
    public int regulatorOverdrive;
    public int regulatorTimbre;
    public int regulatorDistortion;
    public int regulatorMode;
    public int regulatorEnable;

    public DolbyDapRegulatorParamter() {
        this.regulatorOverdrive = 0;
        this.regulatorTimbre = 0;
        this.regulatorDistortion = 0;
        this.regulatorMode = 0;
        this.regulatorEnable = 0;
    }

    /**
     * Reads exactly five ints. Since all of them are int, reordering one side alone still parses
     * but puts the values in the wrong fields.
     */
    public DolbyDapRegulatorParamter(Parcel parcel) {
        this.regulatorOverdrive = parcel.readInt();
        this.regulatorTimbre = parcel.readInt();
        this.regulatorDistortion = parcel.readInt();
        this.regulatorMode = parcel.readInt();
        this.regulatorEnable = parcel.readInt();
    }

    public static final Parcelable.Creator<DolbyDapRegulatorParamter> CREATOR =
            new Parcelable.Creator<DolbyDapRegulatorParamter>() {
                @Override
                public DolbyDapRegulatorParamter createFromParcel(Parcel arg0) {
                    return new DolbyDapRegulatorParamter(arg0);
                }

                @Override
                public DolbyDapRegulatorParamter[] newArray(int arg0) {
                    return new DolbyDapRegulatorParamter[arg0];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored; the field order here must match the constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(regulatorOverdrive);
        dest.writeInt(regulatorTimbre);
        dest.writeInt(regulatorDistortion);
        dest.writeInt(regulatorMode);
        dest.writeInt(regulatorEnable);
    }
}
