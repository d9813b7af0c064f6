package com.telteren.android.tv.iapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.telteren.android.tv.ITvService;
import com.telteren.android.tv.TvServiceStandIn;
import com.telteren.android.tvapi.common.iapi.IstManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/** The TV library needs no app class, so it runs under a plain Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IstEventManagerTest {

    @Test
    public void usbLockAndKeyEventsGoThroughTheTvService() throws Exception {
        ShadowServiceManager.addBinderService("tv", ITvService.class,
                new TvServiceStandIn(RuntimeEnvironment.getApplication()));
        IstEventManager manager = IstEventManager.getInstance();
        IstManager board = IstManager.getInstance();

        // The USB lock also locks keypad and IR remote and closes the touch screen's UART.
        assertFalse(manager.istGetKeypadLock());
        manager.istSetUsbLocked(true);
        assertTrue(manager.istGetUsbLocked());
        assertTrue(manager.istGetKeypadLock());
        assertTrue(manager.istGetRemoteIrLock());
        // The USB lock's effect on the touch UART is read back through the board's command.
        assertEquals(IstEventManager.TS_CLOSE_UART_TOUCHSCREEN, board.ReadCmdIntFromTVOS("CMD_INT_SET_TP_SWITCH"));
        manager.istSetUsbLocked(false);
        assertFalse(manager.istGetKeypadLock());
        assertEquals(IstEventManager.TS_OPEN_UART_TOUCHSCREEN, board.ReadCmdIntFromTVOS("CMD_INT_SET_TP_SWITCH"));

        // Touch routing to the OPS drives both touch switch GPIOs high; numbers outside the range are dropped.
        manager.setTouchChannelGpio(IstEventManager.TOUCH_OPS, false);
        assertEquals(1, board.getGpioStatus(IstEventManager.IST_GPIO_TP_SW1));
        assertEquals(1, board.getGpioStatus(IstEventManager.IST_GPIO_TP_SW2));
        // One past the highest GPIO number is dropped, so it reads back as 0.
        board.setGpioStatus(IstEventManager.IST_GPIO_NUM_MAX + 1, true);
        assertEquals(0, board.getGpioStatus(IstEventManager.IST_GPIO_NUM_MAX + 1));

        // A key posted to the service reaches a registered listener on the looper.
        List<KeyEvent> got = new ArrayList<>();
        manager.registerOnTvEventListener(ke -> got.add(ke));
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F9);
        // Delivery happens later on the main looper, not inside this call.
        assertTrue(manager.postEventToUser(key));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // The listener gets the same instance that was posted, not a copy.
        assertSame(key, got.get(0));
    }
}
