// Stand-in for the TV middleware's EnumCardState value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.vo;

/** CI card states; CiManager checks a native value against the first and last ordinal. */
public enum EnumCardState {
    E_NO, E_MAX
}
