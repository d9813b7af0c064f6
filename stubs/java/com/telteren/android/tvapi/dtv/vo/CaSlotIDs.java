// Stand-in for the TV middleware's CaSlotIDs value type (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.vo;

public class CaSlotIDs {
}
