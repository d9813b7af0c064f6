// Stand-in for the TV middleware's EnumProgramInfoType value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.vo;

/** Same order as TvDvbChannelManager.PROGRAM_INFO_TYPE_*, whose int values are these ordinals. */
public enum EnumProgramInfoType {
    E_CURRENT, E_PREVIOUS, E_NEXT, E_DATABASE_INDEX, E_PROGRAM_NUMBER, E_PREVIOUS_BY_NUMBER, E_NEXT_BY_NUMBER, E_MAX
}
