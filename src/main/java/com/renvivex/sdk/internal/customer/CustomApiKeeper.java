/*
 * Invokes customer-specific configure, device, media and Recorder methods from a private
 * constructor, discarding each result, and declares empty @OnEventOfOS handler methods for five OS
 * event types. Nothing in this class registers it with an event bus. Each Recorder call builds its
 * own instance on an Android MockContext.
 */
package com.renvivex.sdk.internal.customer;

import android.test.mock.MockContext;

import com.renvivex.sdk.SDKConfigureHelper;
import com.renvivex.sdk.SDKDeviceHelper;
import com.renvivex.sdk.SDKMediaHelper;
import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.model.SDKAmsLoginStatus;
import com.renvivex.sdk.model.SDKToolbarType;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.recorder.Recorder;

/**
 * Keeps the customer-specific APIs and OS event handlers.
 */
class CustomApiKeeper {

    /**
     * Private, so only code inside CustomApiKeeper can run these calls; they run in source order.
     */
    private CustomApiKeeper() {

        SDKConfigureHelper.I.getDeviceAliasName();
        SDKConfigureHelper.I.setDeviceAliasName("");

        SDKConfigureHelper.I.getAmsLoginStatus();
        SDKConfigureHelper.I.setAmsLoginStatus(SDKAmsLoginStatus.LOGIN);

        SDKConfigureHelper.I.getAmsAutoLogoutTimeout();
        // The auto-logout timeout is set to 10 right after it is read.
        SDKConfigureHelper.I.setAmsAutoLogoutTimeout(10);

        SDKConfigureHelper.I.isEyeCareEnabled();

        // Configure
        SDKConfigureHelper.I.getToolbarType();
        SDKConfigureHelper.I.setToolbarType(SDKToolbarType.OFF);


        /*   device    */

        //传感器
        SDKDeviceHelper.I.getCO2Value();

        //麦克风所在USB口配置

        SDKDeviceHelper.I.getMicUSBSource();
        // The microphone USB source is set to PC after the current value is read.
        SDKDeviceHelper.I.setMicUSBSource(SDKUSBSource.PC);

        //靠近屏幕边框的边框区域配置

        SDKDeviceHelper.I.getPanelMargin();

        //内部交互接口

        //读取屏幕边框与邻居屏幕对接信息
        SDKDeviceHelper.I.getPanelNeighbors();

        //设置向邻居屏幕发送的消息
        SDKDeviceHelper.I.setDataForNeighbors(new byte[1]);

        //读取邻居屏幕发送的消息
        SDKDeviceHelper.I.getDataForNeighbors();

        // SDKMediaHelper
        SDKMediaHelper.I.startScreenRecord("");
        // startScreenRecord is named in two forms: a path alone, and a path with two boolean
        // flags.
        SDKMediaHelper.I.startScreenRecord("", true, true);
        SDKMediaHelper.I.stopScreenRecord();

        // Recorder

        new Recorder(new MockContext()).startRecord("", true, true, true,
                new Recorder.OnRecordCallback() {
                    // OnRecordCallback has four methods, each with an empty body: a coded event
                    // with data, a write failure with its path, no space left, and USB detachment.
                    @Override
                    public void onEvent(int code, String data) {

                    }

                    @Override
                    public void onWriteFileFailure(String path) {

                    }

                    @Override
                    public void onNoSpaceOnDevice() {

                    }

                    @Override
                    public void onUsbDeviceDetached() {

                    }
                });

        new Recorder(new MockContext()).stopRecord();

    }

    @OnEventOfOS
    public void onActivityLaunched(OSEvent.ActivityLaunched e) {
    }

    @OnEventOfOS
    public void onAmsAutoLogoutTimeoutChanged(OSEvent.AmsAutoLogoutTimeoutChanged e) {
    }

    @OnEventOfOS
    public void onAmsLoginStatusChanged(OSEvent.AmsLoginStatusChanged e) {
    }

    /**
     * The generic name onEvent tells nothing here; the PanelNeighborsChanged parameter type names
     * the event it handles.
     */
    @OnEventOfOS
    public void onEvent(OSEvent.PanelNeighborsChanged e) {
    }

    @OnEventOfOS
    public void onEyeCareChanged(OSEvent.EyeCareStateChanged e) {
    }
}
