// Stand-in for the TV middleware's EnumMmiType value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.vo;

/** CI MMI types; CiManager checks a native value against the last ordinal. */
public enum EnumMmiType {
    E_MAX
}
