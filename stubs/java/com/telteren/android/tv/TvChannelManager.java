// Stand-in for the TV middleware's TvChannelManager (vendor library, not served): only the members this project calls.
package com.telteren.android.tv;

import com.telteren.android.tvapi.common.vo.EnumProgramInfoType;
import com.telteren.android.tvapi.common.vo.ProgramInfo;
import com.telteren.android.tvapi.common.vo.ProgramInfoQueryCriteria;

/** Base of the per-system channel managers (TvDvbChannelManager); the subclass keeps its singleton in mInstance. */
public abstract class TvChannelManager {
    protected static TvChannelManager mInstance;

    public abstract ProgramInfo getProgramInfo(ProgramInfoQueryCriteria queryIndex, EnumProgramInfoType type);

    public abstract void setUserLocationCode(int code);

    public abstract int getUserLocationCode();
}
