/*
 * Groups the callback interfaces through which SP20 replies and pen events reach the app. Every
 * interface extends the empty OnBaseListener, so SP20.addSP20Listener and removeP20Listener can
 * take any of them as one type. Most carry one method that takes an event model object.
 * OnMouseDataListener has three, and the connecting-time and support callbacks take plain values
 * instead. SP20 registers the version, connecting-time, support and all-pen listeners itself,
 * inside the matching request method, just before it posts the request.
 */
package com.renvivex.smartpen.sp20;

import com.renvivex.smartpen.sp20.model.listener.ListenerAllPen;
import com.renvivex.smartpen.sp20.model.listener.ListenerMouseData;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenButton;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenChargingChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenConnectState;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenHolderVersion;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenPowerChange;
import com.renvivex.smartpen.sp20.model.listener.ListenerPenSignal;

public class IOnSP20 {
    /**
     * Marker with no methods; it gives every listener type a common supertype for registration and
     * removal.
     */
    public interface OnBaseListener {
    }

    /**
     * 获取配对的笔的相关信息的回调
     */
    public interface OnAllPenDataListener extends OnBaseListener {

        /**
         * SP20.addSP20Listener rejects this type with a RuntimeException, so it can only be
         * registered through SP20.requestAllPenData.
         */
        void onAllPenData(ListenerAllPen event);
    }

    /**
     * 笔套、配对盒版本号的回调
     */
    public interface OnPenHolderVersionListener extends OnBaseListener {
        void onPenHolderVersion(ListenerPenHolderVersion event);
    }

    public interface OnPenButtonListener extends OnBaseListener {
        /**
         * 笔按键回调
         */
        void onPenButton(ListenerPenButton event);
    }

    public interface OnMouseDataListener extends OnBaseListener {

        /**
         * 鼠标模式点击回调
         */
        void onClick(ListenerMouseData event);

        /**
         * 鼠标模式长按回调
         */
        void onLongClick(ListenerMouseData event);

        /**
         * 鼠标模式数据
         */
        void onMouseData(ListenerMouseData event);

    }

    public interface OnPenPowerChangeListener extends OnBaseListener {

        /**
         * 笔电量改变回调
         */
        void onPenPowerChange(ListenerPenPowerChange event);
    }

    public interface OnPenChargingChangeListener extends OnBaseListener {

        /**
         * 笔充电状态改变回调
         */
        void onPenChargingChange(ListenerPenChargingChange event);
    }

    public interface OnConnectingTimeListener extends OnBaseListener {

        /**
         * 连接状态回调
         *
         * @param time       连接状态剩余时间
         * @param sourceCode 唤醒来源
         */
        void onConnectingTime(long time, int sourceCode);
    }

    public interface OnSupportIntoConnectingStatusListener extends OnBaseListener {

        /**
         * 是否支持连接状态的回调
         *
         * @param isSupport 是否支持连接状态
         */
        void onSupportResult(boolean isSupport);
    }

    public interface OnPenSignalListener extends OnBaseListener {

        /**
         * 笔信号回调
         */
        void onPenSignal(ListenerPenSignal event);
    }

    public interface OnPenConnectStateListener extends OnBaseListener {

        /**
         * 笔连接状态回调
         */
        void onPenConnectState(ListenerPenConnectState event);
    }
}
