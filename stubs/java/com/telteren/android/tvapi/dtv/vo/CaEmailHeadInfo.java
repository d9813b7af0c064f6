// Stand-in for the TV middleware's CaEmailHeadInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.vo;

public class CaEmailHeadInfo {
}
