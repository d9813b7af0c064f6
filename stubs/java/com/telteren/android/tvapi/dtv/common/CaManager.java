// Stand-in for the TV middleware's CaManager (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.dtv.common;

import com.telteren.android.tvapi.dtv.vo.CaLockService;
import com.telteren.android.tvapi.dtv.vo.CaStartIPPVBuyDlgInfo;

/** Older CA entry point; TvCaManager passes its instance as the source of the deprecated callbacks. */
public class CaManager {
    private static CaManager sInstance;

    public static synchronized CaManager getInstance() {
        if (sInstance == null) sInstance = new CaManager();
        return sInstance;
    }

    /** Deprecated CA callbacks, one per event code TvCaManager dispatches. */
    public interface OnCaEventListener {
        boolean onStartIppvBuyDlg(CaManager mgr, int what, int arg1, int arg2, CaStartIPPVBuyDlgInfo info);
        boolean onHideIPPVDlg(CaManager mgr, int what, int arg1, int arg2);
        boolean onEmailNotifyIcon(CaManager mgr, int what, int arg1, int arg2);
        boolean onShowOSDMessage(CaManager mgr, int what, int arg1, int arg2, String msg);
        boolean onHideOSDMessage(CaManager mgr, int what, int arg1, int arg2);
        boolean onRequestFeeding(CaManager mgr, int what, int arg1, int arg2);
        boolean onDetitleReceived(CaManager mgr, int what, int arg1, int arg2);
        boolean onLockService(CaManager mgr, int what, int arg1, int arg2, CaLockService service);
        boolean onUNLockService(CaManager mgr, int what, int arg1, int arg2);
        boolean onOtaState(CaManager mgr, int what, int arg1, int arg2);
        boolean onEntitleChanged(CaManager mgr, int what, int arg1, int arg2);
        boolean onShowBuyMessage(CaManager mgr, int what, int arg1, int arg2);
        boolean onShowFingerMessage(CaManager mgr, int what, int arg1, int arg2);
        boolean onShowProgressStrip(CaManager mgr, int what, int arg1, int arg2);
        boolean onActionRequest(CaManager mgr, int what, int arg1, int arg2);
    }
}
