// Stand-in for the TV middleware's EnumAntennaType value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.vo;

public enum EnumAntennaType {
}
