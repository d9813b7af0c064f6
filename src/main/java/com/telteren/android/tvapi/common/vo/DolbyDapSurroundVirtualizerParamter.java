/*
 * Moves six surround and virtualizer ints through an Android Parcel. The Parcel constructor and
 * writeToParcel use one fixed order, and CREATOR routes unparceling to that constructor. The same
 * six fields appear in this order near the start of DolbyDapParamter's stream.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapSurroundVirtualizerParamter implements Parcelable {
    public int surroundDecoderEnable;
    public int virtualizerEnable;
    public int headphoneReverb;
    public int speakerAngle;
    public int speakerStart;
    public int surroundBoost;

    /**
     * A fresh object has all six values at 0.
     */
    public DolbyDapSurroundVirtualizerParamter() {
        this.surroundDecoderEnable = 0;
        this.virtualizerEnable = 0;
        this.headphoneReverb = 0;
        this.speakerAngle = 0;
        this.speakerStart = 0;
        this.surroundBoost = 0;
    }

    /**
     * Reads exactly six ints. Every field is int, so a read order that differs from the writer
     * still succeeds but gives fields the wrong values.
     */
    public DolbyDapSurroundVirtualizerParamter(Parcel parcel) {
        this.surroundDecoderEnable = parcel.readInt();
        this.virtualizerEnable = parcel.readInt();
        this.headphoneReverb = parcel.readInt();
        this.speakerAngle = parcel.readInt();
        this.speakerStart = parcel.readInt();
        this.surroundBoost = parcel.readInt();
    }

    public static final Parcelable.Creator<DolbyDapSurroundVirtualizerParamter> CREATOR =
            new Parcelable.Creator<DolbyDapSurroundVirtualizerParamter>() {

                @Override
                public DolbyDapSurroundVirtualizerParamter createFromParcel(Parcel arg0) {
                    return new DolbyDapSurroundVirtualizerParamter(arg0);
                }

                @Override
                public DolbyDapSurroundVirtualizerParamter[] newArray(int arg0) {
                    return new DolbyDapSurroundVirtualizerParamter[arg0];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored; this sequence is the whole wire format of the class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(surroundDecoderEnable);
        dest.writeInt(virtualizerEnable);
        dest.writeInt(headphoneReverb);
        dest.writeInt(speakerAngle);
        dest.writeInt(speakerStart);
        dest.writeInt(surroundBoost);
    }
}
