// Stand-in for the TV middleware's CARatingInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.vo;

/** The rating kept by the stand-in CA service (CaSetRating / CaGetRating). */
public class CARatingInfo {
    public short rating;
}
