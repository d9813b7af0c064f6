package com.renvivex.smartpen.sp20;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.MotionEvent;

import com.renvivex.smartpen.sp20.model.send.SendDisconnectPenEvent;
import com.renvivex.smartpen.sp20.model.send.SendGetAllPens;
import com.renvivex.smartpen.sp20.model.send.SendGetConnectingTimeEvent;
import com.renvivex.smartpen.sp20.model.send.SendGetPenHolderVersion;
import com.renvivex.smartpen.sp20.model.send.SendGetPenSignal;
import com.renvivex.smartpen.sp20.model.send.SendIntoConnectingStatusEvent;
import com.renvivex.smartpen.sp20.model.send.SendIsSupportIntoConnectingStatusEvent;
import com.renvivex.smartpen.sp20.model.send.SendMouseEvent;
import com.renvivex.smartpen.sp20.model.send.SendMouseIconEvent;
import com.renvivex.smartpen.sp20.model.send.SendSpotlightEnableEvent;

import java.util.ArrayList;
import java.util.List;

public enum SP20 {
    I;

    /**
     * 手写笔
     */
    public static final String SP20_SERVICE = "sp20_service";

    /**
     * 红色
     */
    public static final int RED = 2;
    /**
     * 蓝色
     */
    public static final int BLUE = 3;
    /**
     * 绿色
     */
    public static final int GREEN = 4;

    /**
     * 白色
     */
    public static final int WHITE = 1;

    /**
     * 高电量
     */
    public static final int POWER_HIGH = 2;
    /**
     * 中电量
     */
    public static final int POWER_MEDIUM = 1;
    /**
     * 低电量
     */
    public static final int POWER_LOW = 0;

    /**
     * 充电
     */
    public static final int CHARGING = 0;
    /**
     * 不充电
     */
    public static final int NOT_CHARGING = 1;

    /**
     * 聚光灯键
     */
    public static final int KEY_CODE_STOPLIGHT_BUTTON = 1;
    /**
     * 下翻页键
     */
    public static final int KEY_CODE_PAGE_DOWN_BUTTON = 2;
    /**
     * 上翻页键
     */
    public static final int KEY_CODE_PAGE_UP_BUTTON = 3;

    /**
     * SP20A
     */
    public static final int PEN_TYPE_SP20A = 0x01;
    /**
     * SP20B
     */
    public static final int PEN_TYPE_SP20B = 0x05;
    /**
     * SP20C
     */
    public static final int PEN_TYPE_SP20C = 0x06;
    /**
     * SP20D
     */
    public static final int PEN_TYPE_SP20D = 0x07;

    /**
     * 检测值缩放因子
     */
    private static final int SCALE_FACTOR = 32767;
    //掩码
    private static final int MASK_PEN_ID = 0x07;
    /**
     * Masks applied to the integer rebuilt from the pressure by getPressureBits. The low three
     * bits give the touch type, 0x08 is read by isRoamButtonPressed and 0x10 by
     * isEraserButtonPressed.
     */
    private static final int BIT_SECONDARY = 0x08;
    private static final int BIT_PRIMARY = 0x10;

    /**
     * 智能笔的VID与PID
     */
    public final static int VID = 0x1FF7;
    /**
     * Compared together with VID against each attached USB device in hasSP20; a device matches
     * only when both IDs are equal.
     */
    public final static int PID = 0x0F43;

    /**
     * Null before init and after onDestroy; every method that posts an event or registers a
     * listener checks it first.
     */
    private SP20Manager mSP20Manager;

    /**
     * Creates a new SP20Manager on every call and replaces any earlier one in the field; onDestroy
     * releases only the one currently held.
     */
    public void init(Context context) {
        mSP20Manager = new SP20Manager(context);
    }

    /**
     * Clears the field after destroying, so later calls do nothing until init runs again, and a
     * second onDestroy does nothing.
     */
    public void onDestroy() {
        if (mSP20Manager != null) {
            mSP20Manager.onDestroy();
            mSP20Manager = null;
        }
    }

    /**
     * 设置 SP20的点击鼠标模式的 SP20MouseIcon
     *
     * @param isShow 是否显示
     */
    public void setSP20MouseIconVisible(boolean isShow) {
        SendMouseIconEvent mouseIconEvent = new SendMouseIconEvent();
        mouseIconEvent.setShow(isShow);

        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(mouseIconEvent);
        }
    }

    /**
     * 设置 SP20 的聚光灯是否开启
     *
     * @param isEnable 是否开启
     */
    public void setSP20SpotlightEnable(boolean isEnable) {
        SendSpotlightEnableEvent enableEvent = new SendSpotlightEnableEvent();
        // Spotlight and page turning share one send-model class and differ only by enable type: 0
        // here, 1 in setSP20PageUpPageDownEnable.
        enableEvent.setEnableType(0);
        enableEvent.setEnable(isEnable);
        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(enableEvent);
        }
    }

    /**
     * 设置 SP20 的翻页是否开启
     *
     * @param isEnable 是否开启
     */
    public void setSP20PageUpPageDownEnable(boolean isEnable) {
        SendSpotlightEnableEvent enableEvent = new SendSpotlightEnableEvent();
        enableEvent.setEnableType(1);
        enableEvent.setEnable(isEnable);
        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(enableEvent);
        }
    }

    /**
     * 请求笔套(配对盒)的版本号
     *
     * @param onPenHolderVersionListener 版本号回调
     */
    public void requestPenHolderVersion(IOnSP20.OnPenHolderVersionListener onPenHolderVersionListener) {
        if (mSP20Manager != null) {
            // The listener is registered before the request is posted, so a reply handled right
            // after the post already finds it.
            mSP20Manager.addSP20Listener(onPenHolderVersionListener);
            SendGetPenHolderVersion sendGetPenHolderVersion = new SendGetPenHolderVersion();
            mSP20Manager.postRequestEvent(sendGetPenHolderVersion);
        }
    }

    /**
     * 断开笔的连接
     *
     * @param penId 笔的 ID
     */
    public void disconnectPen(String penId) {
        SendDisconnectPenEvent sendDisconnectPenEvent = new SendDisconnectPenEvent();
        sendDisconnectPenEvent.setPenId(penId);
        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(sendDisconnectPenEvent);
        }
    }

    /**
     * 设置 SP20 的鼠标模式
     *
     * @param isClickState 是否开启点击
     */
    public void setMouseData(boolean isClickState) {
        SendMouseEvent sendMouseEvent = new SendMouseEvent();
        sendMouseEvent.setOn(isClickState);
        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(sendMouseEvent);
        }
    }

    /**
     * 请求配对 SP20
     */
    public void intoConnectingStatus() {
        if (mSP20Manager != null) {
            // Nothing is registered here; the remaining connecting time is asked for separately
            // through getConnectingStatus.
            mSP20Manager.postRequestEvent(new SendIntoConnectingStatusEvent());
        }
    }

    /**
     * 获取 SP20 配对的状态
     */
    public void getConnectingStatus(IOnSP20.OnConnectingTimeListener onConnectingTimeListener) {
        if (mSP20Manager != null) {
            mSP20Manager.addSP20Listener(onConnectingTimeListener);

            SendGetConnectingTimeEvent sendGetConnectingTimeEvent = new SendGetConnectingTimeEvent();
            mSP20Manager.postRequestEvent(sendGetConnectingTimeEvent);
        }
    }

    /**
     * 是否支持配对状态
     *
     * @param onSupportIntoConnectingStatusListener listener
     */
    public void isSupportIntoConnectingStatus(IOnSP20.OnSupportIntoConnectingStatusListener onSupportIntoConnectingStatusListener) {
        if (mSP20Manager != null) {
            mSP20Manager.addSP20Listener(onSupportIntoConnectingStatusListener);
            SendIsSupportIntoConnectingStatusEvent sendIsSupportIntoConnectingStatusEvent = new SendIsSupportIntoConnectingStatusEvent();
            mSP20Manager.postRequestEvent(sendIsSupportIntoConnectingStatusEvent);
        }
    }

    /**
     * request 请求与当前硬件配对笔的相关信息
     */
    public void requestAllPenData(IOnSP20.OnAllPenDataListener onAllPenDataListener) {
        if (mSP20Manager != null) {
            // This is the only path that registers an OnAllPenDataListener, since addSP20Listener
            // refuses that type.
            mSP20Manager.addSP20Listener(onAllPenDataListener);
            SendGetAllPens sendGetAllPens = new SendGetAllPens();
            mSP20Manager.postRequestEvent(sendGetAllPens);
        }
    }

    /**
     * Unlike the other request methods, it registers no listener of its own; OnPenSignalListener
     * is accepted by addSP20Listener.
     */
    public void requestPenSignal() {
        SendGetPenSignal sendGetPenSignal = new SendGetPenSignal();
        if (mSP20Manager != null) {
            mSP20Manager.postRequestEvent(sendGetPenSignal);
        }
    }

    /**
     * 添加回调
     *
     * @param onBaseListener Listener
     */
    public void addSP20Listener(IOnSP20.OnBaseListener onBaseListener) {
        // The type check runs before the null check, so an all-pen listener throws even before
        // init. It also throws for an object that implements that interface alongside others.
        if (onBaseListener instanceof IOnSP20.OnAllPenDataListener) {
            throw new RuntimeException("please call 'requestAllPenData' interface.");
        }
        if (mSP20Manager != null) {
            mSP20Manager.addSP20Listener(onBaseListener);
        }
    }

    /**
     * 移除回调
     *
     * @param onBaseListener Listener
     */
    public void removeP20Listener(IOnSP20.OnBaseListener onBaseListener) {
        if (mSP20Manager != null) {
            mSP20Manager.removeSP20Listener(onBaseListener);
        }
    }

    /**
     * 获取当前的触摸类型(压力值中的笔 ID 位), 适用于 SP20
     */
    public int getTouchType(MotionEvent motionEvent) {
        // Reads the pressure of the pointer at the action index, rebuilds its integer and keeps
        // the low three bits. For example, a pressure of 25/32767 becomes 25.0 + 0.5, truncated to
        // 25, and 25 & 0x07 is 1.
        return getPressureBits(motionEvent, motionEvent.getActionIndex()) & MASK_PEN_ID;
    }

    /**
     * SP20 是否漫游按键被按下
     */
    public boolean isRoamButtonPressed(MotionEvent motionEvent) {
        // With the same pressure of 25/32767, 25 & 0x08 is 8, so this returns true; 25 & 0x10 is
        // 16, so isEraserButtonPressed is true as well.
        return (getPressureBits(motionEvent, motionEvent.getActionIndex()) & BIT_SECONDARY) != 0;
    }

    /**
     * SP20是否橡皮按键被按下
     */
    public boolean isEraserButtonPressed(MotionEvent motionEvent) {
        return (getPressureBits(motionEvent, motionEvent.getActionIndex()) & BIT_PRIMARY) != 0;
    }

    private int getPressureBits(MotionEvent motionEvent, int index) {
        float pressure = motionEvent.getPressure(index);
        return getPressureBits(pressure);
    }

    /**
     * hasSP20
     *
     * @return 当有 SP20 时，返回 True
     */
    public boolean hasSP20(Context context) {
        // Returns on the first attached device whose vendor and product IDs both match. With no
        // USB service or no devices, the list is empty and the result is false.
        List<UsbDevice> usbDevices = getAllUsbDevice(context);
        for (UsbDevice usbDevice : usbDevices) {
            if (usbDevice.getVendorId() == SP20.VID && usbDevice.getProductId() == SP20.PID) {
                return true;
            }
        }
        return false;
    }

    /**
     * getALlUsbDevice
     *
     * @param context 上下文
     * @return 所有的 UsbDevice
     */
    private List<UsbDevice> getAllUsbDevice(Context context) {
        List<UsbDevice> usbDeviceList = new ArrayList<>();

        if (usbDeviceList.isEmpty()) {
            // getSystemService may return null, and then the empty list is returned.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                usbDeviceList.addAll(usbManager.getDeviceList().values());
            }
        }
        return usbDeviceList;
    }

    private int getPressureBits(float pressure) {
        // Adds 0.5 before the cast, so non-negative values round to the nearest whole number
        // instead of truncating. A scaled value of 24.6 becomes 25.1 and gives 25, where a plain
        // cast would give 24.
        return (int) (pressure * SCALE_FACTOR + 0.5f);
    }
}
