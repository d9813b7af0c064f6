// Stand-in for the TV middleware's DvbTargetRegionInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.dvb.vo;

public class DvbTargetRegionInfo {
    public int countryCount;
}
