// Stand-in for the TV middleware's DvbRegionChannelListInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.dvb.vo;

public class DvbRegionChannelListInfo {
    public int count;
}
