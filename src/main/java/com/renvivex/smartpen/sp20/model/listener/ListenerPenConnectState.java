/*
 * Listener event of the pen-connect-state type (5) that reports two independent booleans for one
 * SmartPen20, success and connected, both false until set.
 */
package com.renvivex.smartpen.sp20.model.listener;

import static com.renvivex.smartpen.sp20.model.SP20ModelConstant.TYPE_LISTENER_PEN_CONNECT_STATE;

import com.renvivex.smartpen.sp20.model.data.SmartPen20;

public class ListenerPenConnectState extends BaseListenerEvent{
    private SmartPen20 mSmartPen20;

    /**
     * Success and connected are stored separately, and nothing enforces any combination of them,
     * so a reader has to check both.
     */
    private boolean mSuccess;

    private boolean mConnected;

    public ListenerPenConnectState() {
        setType(TYPE_LISTENER_PEN_CONNECT_STATE);
    }

    public SmartPen20 getSmartPen20() {
        return mSmartPen20;
    }

    public void setSmartPen20(SmartPen20 smartPen20) {
        mSmartPen20 = smartPen20;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
