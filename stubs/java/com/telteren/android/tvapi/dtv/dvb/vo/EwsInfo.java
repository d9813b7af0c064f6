// Stand-in for the TV middleware's EwsInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.dvb.vo;

/** An emergency warning (EWS) alert. */
public class EwsInfo {
    public int type;
    public String authority;
    public int level;
}
