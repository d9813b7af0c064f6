// Stand-in for the TV middleware's TvCommonManager (vendor library, not served): only the members this project calls.
package com.telteren.android.tv;

/** Current TV system and input source of the set; holds what it is set to. */
public class TvCommonManager {
    private static TvCommonManager sInstance;
    private int mTvSystem;
    private int mInputSource;

    public static synchronized TvCommonManager getInstance() {
        if (sInstance == null) sInstance = new TvCommonManager();
        return sInstance;
    }

    /** The broadcast system the set runs; TvDvbChannelManager refuses systems 7 and 8 (not DVB). */
    public int getCurrentTvSystem() {
        return mTvSystem;
    }

    public void setInputSource(int source) {
        mInputSource = source;
    }
}
