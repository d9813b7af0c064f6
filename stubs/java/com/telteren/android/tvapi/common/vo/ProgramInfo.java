// Stand-in for the TV middleware's ProgramInfo value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common.vo;

public class ProgramInfo {
}
