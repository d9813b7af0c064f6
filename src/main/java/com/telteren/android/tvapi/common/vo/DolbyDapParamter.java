/*
 * Packs a whole audio-processing setting of several hundred ints into an Android Parcel and
 * rebuilds it. The Parcel constructor reads back, one int at a time, the exact order that
 * writeToParcel writes, and CREATOR sends unparceling to that constructor. The stream is made of
 * slices that match other classes field for field: the surround and virtualizer ints, the
 * optimizer block, the reg-band block, the regulator block and the virtual-bass block. This lets a
 * change to one slice be checked against its smaller class. All arrays have fixed lengths, and the
 * band-count fields never shorten what is sent.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DolbyDapParamter implements Parcelable {
    public int preGain;
    public int postGain;
    public int systemGain;
    public int surroundDecoderEnable;
    public int virtualizerEnable;
    public int headphoneReverb;
    public int speakerAngle;
    public int speakerStart;
    public int surroundBoost;
    public int miIeqEnable;
    public int miDvEnable;
    public int miDeEnable;
    public int miSurroundEnable;
    public int calibrationBoost;
    public int levelerAmount;
    public int levelerInput;
    public int levelerOutput;
    public int levelerEnable;
    public int modelerEnable;
    public int modelerCalibration;
    public int ieqEnable;
    public int ieqAmount;
    public int ieqNbBands;
    /**
     * Length of every band array in this class; it is its own copy, and the same-named constants
     * in the other classes do not change with it.
     */
    public static final int DAP_MAX_BANDS = 20;
    /**
     * Row count of aOptBandGain, one row per channel.
     */
    public static final int DAP_MAX_CHANNELS = 6;
    /**
     * Sent interleaved with aIeqBandTarget, one center and one target per band, rather than as two
     * separate blocks.
     */
    public int[] aIeqBandCenter;
    public int[] aIeqBandTarget;
    public int deEnable;
    public int deAmount;
    public int deDucking;
    public int volmaxBoost;
    public int geqEnable;
    public int geqNbBands;
    public int[] aGeqBandCenter;
    public int[] aGeqBandTarget;
    public int optimizerEnable;
    public int optimizerNbBands;
    public int[] aOptBandCenterFreq;
    /** Gain per channel and band. */
    public int[][] aOptBandGain;
    public int bassEnable;
    public int bassBoost;
    public int bassCutoff;
    public int bassWidth;
    public int regNbBands;
    /**
     * The four reg arrays travel interleaved, four values per band, in the order center, low,
     * high, isolated.
     */
    public int[] aRegBandCenter;
    public int[] aRegLowThresholds;
    public int[] aRegHighThresholds;
    public int[] aRegIsolatedBands;
    public int regulatorOverdrive;
    public int regulatorTimbre;
    public int regulatorDistortion;
    public int regulatorMode;
    public int regulatorEnable;

    public int virtualBassMode;
    public int virtualBassLowSrcFreq;
    public int virtualBassHighSrcFreq;
    public int virtualBassOverallGain;
    public int virtualBassSlopeGain;
    /**
     * Length of virtualBassSubgain; both the reader and the writer loop exactly this many times.
     */
    public static final int BASS_SUB_GAIN = 3;
    public int[] virtualBassSubgain;
    public int virtualBassMixLowFreq;
    public int virtualBassMixHighFreq;
    public int virtualBassEnable;

    /**
     * Every scalar is 0 and every array is allocated at full size and zeroed, so the object can be
     * parceled without further setup.
     */
    public DolbyDapParamter() {
        this.preGain = 0;
        this.postGain = 0;
        this.systemGain = 0;
        this.surroundDecoderEnable = 0;
        this.virtualizerEnable = 0;
        this.headphoneReverb = 0;
        this.speakerAngle = 0;
        this.speakerStart = 0;
        this.surroundBoost = 0;
        this.miIeqEnable = 0;
        this.miDvEnable = 0;
        this.miDeEnable = 0;
        this.miSurroundEnable = 0;
        this.calibrationBoost = 0;
        this.levelerAmount = 0;
        this.levelerInput = 0;
        this.levelerOutput = 0;
        this.levelerEnable = 0;
        this.modelerEnable = 0;
        this.modelerCalibration = 0;
        this.ieqEnable = 0;
        this.ieqAmount = 0;
        this.ieqNbBands = 0;
        this.aIeqBandCenter = new int[DAP_MAX_BANDS];
        this.aIeqBandTarget = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            aIeqBandCenter[i] = 0;
            aIeqBandTarget[i] = 0;
        }
        this.deEnable = 0;
        this.deAmount = 0;
        this.deDucking = 0;
        this.volmaxBoost = 0;
        this.geqEnable = 0;
        this.geqNbBands = 0;
        this.aGeqBandCenter = new int[DAP_MAX_BANDS];
        this.aGeqBandTarget = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aGeqBandCenter[i] = 0;
            this.aGeqBandTarget[i] = 0;
        }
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
        this.bassEnable = 0;
        this.bassBoost = 0;
        this.bassCutoff = 0;
        this.bassWidth = 0;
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
        this.regulatorOverdrive = 0;
        this.regulatorTimbre = 0;
        this.regulatorDistortion = 0;
        this.regulatorMode = 0;
        this.regulatorEnable = 0;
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
     * Reads 352 ints: 23 scalars, 40 IEQ, 6 scalars, 40 GEQ, 142 optimizer, 5 scalars, 80 reg, 5
     * regulator and 11 virtual-bass values. A single added or missing read shifts every field
     * after it, and because all fields are int the shift goes unnoticed.
     */
    public DolbyDapParamter(Parcel parcel) {
        this.preGain = parcel.readInt();
        this.postGain = parcel.readInt();
        this.systemGain = parcel.readInt();
        // These six ints, from surroundDecoderEnable to surroundBoost, sit in the same order as
        // the fields of DolbyDapSurroundVirtualizerParamter.
        this.surroundDecoderEnable = parcel.readInt();
        this.virtualizerEnable = parcel.readInt();
        this.headphoneReverb = parcel.readInt();
        this.speakerAngle = parcel.readInt();
        this.speakerStart = parcel.readInt();
        this.surroundBoost = parcel.readInt();
        this.miIeqEnable = parcel.readInt();
        this.miDvEnable = parcel.readInt();
        this.miDeEnable = parcel.readInt();
        this.miSurroundEnable = parcel.readInt();
        this.calibrationBoost = parcel.readInt();
        this.levelerAmount = parcel.readInt();
        this.levelerInput = parcel.readInt();
        this.levelerOutput = parcel.readInt();
        this.levelerEnable = parcel.readInt();
        this.modelerEnable = parcel.readInt();
        this.modelerCalibration = parcel.readInt();
        this.ieqEnable = parcel.readInt();
        this.ieqAmount = parcel.readInt();
        this.ieqNbBands = parcel.readInt();

        // The stream alternates center0, target0, center1, target1 and so on; for example, band
        // 4's target is int 9 of this block (4*2+1, counting from 0).
        this.aIeqBandCenter = new int[DAP_MAX_BANDS];
        this.aIeqBandTarget = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aIeqBandCenter[i] = parcel.readInt();
            this.aIeqBandTarget[i] = parcel.readInt();
        }

        this.deEnable = parcel.readInt();
        this.deAmount = parcel.readInt();
        this.deDucking = parcel.readInt();
        this.volmaxBoost = parcel.readInt();
        this.geqEnable = parcel.readInt();
        this.geqNbBands = parcel.readInt();

        // Uses the same pairwise interleaving as the IEQ block, 40 ints in total.
        this.aGeqBandCenter = new int[DAP_MAX_BANDS];
        this.aGeqBandTarget = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aGeqBandCenter[i] = parcel.readInt();
            this.aGeqBandTarget[i] = parcel.readInt();
        }

        // Holds the same 142-int layout as DolbyDapOptimizerParamter: two scalars, 20 frequencies,
        // then 120 gains with the channel index outermost.
        this.optimizerEnable = parcel.readInt();
        this.optimizerNbBands = parcel.readInt();
        this.aOptBandCenterFreq = new int[DAP_MAX_BANDS];
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aOptBandCenterFreq[i] = parcel.readInt();
        }

        this.aOptBandGain = new int[DAP_MAX_CHANNELS][DAP_MAX_BANDS];
        for (int j = 0; j < DAP_MAX_CHANNELS; j++) {
            for (int k = 0; k < DAP_MAX_BANDS; k++) {
                this.aOptBandGain[j][k] = parcel.readInt();
            }
        }

        // bassEnable through bassWidth come before regNbBands. From regNbBands on, the next 81
        // ints follow the layout of DolbyDapRegParamter.
        this.bassEnable = parcel.readInt();
        this.bassBoost = parcel.readInt();
        this.bassCutoff = parcel.readInt();
        this.bassWidth = parcel.readInt();
        this.regNbBands = parcel.readInt();

        this.aRegBandCenter = new int[DAP_MAX_BANDS];
        this.aRegLowThresholds = new int[DAP_MAX_BANDS];
        this.aRegHighThresholds = new int[DAP_MAX_BANDS];
        this.aRegIsolatedBands = new int[DAP_MAX_BANDS];

        // Each band takes four consecutive ints; band 3's low threshold is the 13th int after
        // regNbBands, counting from 0 (3*4+1).
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            this.aRegBandCenter[i] = parcel.readInt();
            this.aRegLowThresholds[i] = parcel.readInt();
            this.aRegHighThresholds[i] = parcel.readInt();
            this.aRegIsolatedBands[i] = parcel.readInt();
        }

        // These five ints match DolbyDapRegulatorParamter in order.
        this.regulatorOverdrive = parcel.readInt();
        this.regulatorTimbre = parcel.readInt();
        this.regulatorDistortion = parcel.readInt();
        this.regulatorMode = parcel.readInt();
        this.regulatorEnable = parcel.readInt();

        // From virtualBassMode to virtualBassEnable, the last 11 ints match
        // DolbyDapVirtualBassParamter: five scalars, three sub-gains, then three more scalars.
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

    /**
     * createFromParcel depends on the Parcel constructor reading the full 352 ints. newArray
     * returns an array of nulls for the caller to fill.
     */
    public static final Parcelable.Creator<DolbyDapParamter> CREATOR = new Parcelable.Creator<DolbyDapParamter>() {

        @Override
        public DolbyDapParamter createFromParcel(Parcel arg0) {
            return new DolbyDapParamter(arg0);
        }

        @Override
        public DolbyDapParamter[] newArray(int arg0) {
            return new DolbyDapParamter[arg0];
        }
    };

    /**
     * Returns 0 because the flattened form holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored. Each loop indexes up to its constant, so every array must be non-null
     * and at least DAP_MAX_BANDS, DAP_MAX_CHANNELS by DAP_MAX_BANDS, or BASS_SUB_GAIN long, or the
     * write throws.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(preGain);
        dest.writeInt(postGain);
        dest.writeInt(systemGain);
        dest.writeInt(surroundDecoderEnable);
        dest.writeInt(virtualizerEnable);
        dest.writeInt(headphoneReverb);
        dest.writeInt(speakerAngle);
        dest.writeInt(speakerStart);
        dest.writeInt(surroundBoost);
        dest.writeInt(miIeqEnable);
        dest.writeInt(miDvEnable);
        dest.writeInt(miDeEnable);
        dest.writeInt(miSurroundEnable);
        dest.writeInt(calibrationBoost);
        dest.writeInt(levelerAmount);
        dest.writeInt(levelerInput);
        dest.writeInt(levelerOutput);
        dest.writeInt(levelerEnable);
        dest.writeInt(modelerEnable);
        dest.writeInt(modelerCalibration);
        dest.writeInt(ieqEnable);
        dest.writeInt(ieqAmount);
        dest.writeInt(ieqNbBands);

        // The interleaving here must mirror the constructor's read loop pair for pair.
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aIeqBandCenter[i]);
            dest.writeInt(aIeqBandTarget[i]);
        }
        dest.writeInt(deEnable);
        dest.writeInt(deAmount);
        dest.writeInt(deDucking);
        dest.writeInt(volmaxBoost);
        dest.writeInt(geqEnable);
        dest.writeInt(geqNbBands);

        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aGeqBandCenter[i]);
            dest.writeInt(aGeqBandTarget[i]);
        }
        dest.writeInt(optimizerEnable);
        dest.writeInt(optimizerNbBands);

        // Writes all 20 frequencies even when optimizerNbBands is smaller.
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aOptBandCenterFreq[i]);
        }

        // The outer loop runs over channels and the inner loop over bands, matching the read
        // order; swapping the loops would transpose the table on the receiving side.
        for (int j = 0; j < DAP_MAX_CHANNELS; j++) {
            for (int k = 0; k < DAP_MAX_BANDS; k++) {
                dest.writeInt(aOptBandGain[j][k]);
            }
        }
        dest.writeInt(bassEnable);
        dest.writeInt(bassBoost);
        dest.writeInt(bassCutoff);
        dest.writeInt(bassWidth);
        dest.writeInt(regNbBands);

        // Writes four ints per band, the same order the constructor reads.
        for (int i = 0; i < DAP_MAX_BANDS; i++) {
            dest.writeInt(aRegBandCenter[i]);
            dest.writeInt(aRegLowThresholds[i]);
            dest.writeInt(aRegHighThresholds[i]);
            dest.writeInt(aRegIsolatedBands[i]);
        }

        dest.writeInt(regulatorOverdrive);
        dest.writeInt(regulatorTimbre);
        dest.writeInt(regulatorDistortion);
        dest.writeInt(regulatorMode);
        dest.writeInt(regulatorEnable);
        dest.writeInt(virtualBassMode);
        dest.writeInt(virtualBassLowSrcFreq);

        dest.writeInt(virtualBassHighSrcFreq);
        dest.writeInt(virtualBassOverallGain);
        dest.writeInt(virtualBassSlopeGain);
        // Writes exactly BASS_SUB_GAIN sub-gains, between the slope gain and the mix frequencies.
        for (int i = 0; i < BASS_SUB_GAIN; i++) {
            dest.writeInt(virtualBassSubgain[i]);
        }

        dest.writeInt(virtualBassMixLowFreq);
        dest.writeInt(virtualBassMixHighFreq);
        dest.writeInt(virtualBassEnable);
    }

}
