// Stand-in for the TV middleware's LocationInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.dvb.dvbs.vo;

public class LocationInfo {
}
