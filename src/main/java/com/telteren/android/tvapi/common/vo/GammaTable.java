/*
 * Holds one integer table per colour channel, r, g and b, and moves them through a Parcel.
 * writeToParcel emits r, g, then b as length-prefixed arrays. The Parcel constructor allocates
 * arrays GAMMA_TABLE_SIZE long and fills them in that same order.
 */
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GammaTable implements Parcelable {

	public static int GAMMA_TABLE_SIZE = 386;
    public int r[];
    public int g[];
    public int b[];
   
    public static final Parcelable.Creator<GammaTable> CREATOR = new Parcelable.Creator<GammaTable>() {
        @Override
        public GammaTable createFromParcel(Parcel source) {
            GammaTable gammaTable = new GammaTable(source);
            return gammaTable;
        }

        @Override
        public GammaTable[] newArray(int size) {
            return new GammaTable[size];
        }
    };

    public GammaTable() {
    	int size = 0;
    	size = GAMMA_TABLE_SIZE;
    	r = new int[size];
    	g = new int[size];
    	b = new int[size];
    }
    
    public GammaTable(Parcel source) {
    	int size = 0;
    	size = GAMMA_TABLE_SIZE;
        r = new int[size];
        g = new int[size];
        b = new int[size];
    	// readIntArray throws unless the stored length equals the array length. Each written array
    	// must therefore hold GAMMA_TABLE_SIZE entries, which is 386 as initialised.
    	source.readIntArray(r);
    	source.readIntArray(g);
    	source.readIntArray(b);
    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(r);
		dest.writeIntArray(g);
		dest.writeIntArray(b);
    }
}
