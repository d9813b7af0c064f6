/*
 * Defines the int codes used as an event's mode and type. Mode is 0 for send and 1 for listen.
 * Listener types and send types are separate sets that reuse the same numbers, both running from 0
 * to 9, so a type value means something only together with its mode. For example, type 3 is
 * all-pen listening under mode 1 but the spotlight state under mode 0, and type 0 is pen power
 * change under mode 1 but the get-all-pens request under mode 0.
 */
package com.renvivex.smartpen.sp20.model;

public class SP20ModelConstant {

    /** 模式:发送 */
    public final static int MODE_SEND = 0;

    /** 模式:监听 */
    public final static int MODE_LISTENER = 1;

    /** 类型:监听笔按键  */
    public final static int TYPE_LISTENER_PEN_BUTTON = 1;

    /** 类型:监听笔充电状态  */
    public final static int TYPE_LISTENER_PEN_CHARGING_CHANGE = 2;

    /** 类型:监听所有笔  */
    public final static int TYPE_LISTENER_ALL_PEN = 3;

    /** 类型:监听鼠标数据 */
    public final static int TYPE_LISTENER_MOUSE_DATA = 4;

    /** 类型:监听笔连接状态  */
    public final static int TYPE_LISTENER_PEN_CONNECT_STATE = 5;

    /** 类型:监听笔座固件版本  */
    public final static int TYPE_LISTENER_PEN_HOLDER_VERSION = 6;

    /** 类型:监听信号强度  */
    public final static int TYPE_LISTENER_SIGNAL = 7;

    /** 类型:监听配对计时 */
    public final static int TYPE_LISTENER_CONNECTING_TIMER = 8;

    /** 类型:监听是否支持配对模式 */
    public final static int TYPE_LISTENER_SUPPORT_CONNECTING = 9;

    /** 类型:监听笔电量变化  */
    public final static int TYPE_LISTENER_PEN_POWER_CHANGE = 0;


    /** 类型:发送获取notebook已连接笔列表 */
    public final static int TYPE_SEND_GET_ALL_PENS = 0;

    /** 类型:发送鼠标数据 */
    public final static int TYPE_SEND_MOUSE_DATA = 1;

    /** 类型:发送鼠标icon图标 */
    public final static int TYPE_SEND_MOUSE_ICON_DATA = 2;

    /** 类型:发送聚焦状态 */
    public final static int TYPE_SEND_SPOTLIGHT_ENABLE = 3;

    /** 类型:发送断开某支笔连接 */
    public final static int TYPE_SEND_DISCONNECT_PEN = 4;

    /** 类型:发送获取Notebook固件版本 */
    public final static int TYPE_SEND_PEN_HOLDER_VERSION = 5;

    /** 类型:发送获取某只笔信号强度 */
    public final static int TYPE_SEND_PEN_SIGNAL = 6;

    /** 类型:发送 进入配对模式 */
    public final static int TYPE_SEND_INTO_CONNECTING_STATUS = 7;

    /** 类型:发送 获取配对时间 */
    public final static int TYPE_SEND_GET_CONNECTING_TIME = 8;

    /** 类型:发送 查询是否支持配对模式 */
    public final static int TYPE_SEND_IS_SUPPORT_CONNECTING_STATUS = 9;

    /**
     * The private constructor stops the class from being instantiated outside itself, so it is
     * used only for its static constants.
     */
    private SP20ModelConstant(){}
}
