// Stand-in for the TV middleware's Rgb_Data value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.vo;

import android.os.Parcel;

/** RGB gamma data as GammaTable writes it: the r, g and b int arrays, each with its length first. */
public class Rgb_Data {
    public int[] r, g, b;

    public Rgb_Data(Parcel in) {
        r = in.createIntArray();
        g = in.createIntArray();
        b = in.createIntArray();
    }
}
