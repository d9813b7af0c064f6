/*
 * Checks that settings written through SDKDeviceHelper come back from the OSService panel, which
 * is reset before each test. It also checks that ParseUtil throws IllegalStateException for
 * replies with the wrong JSON shape or an error code, and that a getter throws when the stored
 * value has another type.
 */
package com.renvivex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper.SDKPowerState;
import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.service.OSService;
import com.renvivex.sdk.util.ParseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKDeviceHelperTest {

    @Before
    public void resetPanel() {
        OSService.get().reset();
    }

    @Test
    public void settingsSetThroughTheHelperComeBackFromTheOsService() {
        // switchScreenStatus flips the current state, so the screen goes from off to on.
        SDKDeviceHelper.I.setScreenStatus(false);
        assertFalse(SDKDeviceHelper.I.isScreenOn());
        SDKDeviceHelper.I.switchScreenStatus();
        assertTrue(SDKDeviceHelper.I.isScreenOn());

        SDKDeviceHelper.I.setPowerState(SDKPowerState.LAST);
        assertEquals(SDKPowerState.LAST, SDKDeviceHelper.I.getPowerState());
        SDKDeviceHelper.I.setPowerState(SDKPowerState.OFF);
        assertEquals(SDKPowerState.OFF, SDKDeviceHelper.I.getPowerState());

        SDKDeviceHelper.I.setRS232Status(true);
        assertTrue(SDKDeviceHelper.I.isRS232Enable());

        // The microphone port is routed on its own: the front port keeps its source.
        SDKDeviceHelper.I.setMicUSBSource(SDKUSBSource.PC);
        assertEquals(SDKUSBSource.PC, SDKDeviceHelper.I.getMicUSBSource());
        assertEquals(SDKUSBSource.ANDROID, SDKSystemHelper.I.getCurrentFrontUsbSource());

        // Seven bytes are written but only the first five come back, so the stored data is cut to
        // five bytes. A null write afterwards leaves those five unchanged.
        SDKDeviceHelper.I.setDataForNeighbors(new byte[] {1, 2, 3, 4, 5, 6, 7});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, SDKDeviceHelper.I.getDataForNeighbors());
        SDKDeviceHelper.I.setDataForNeighbors(null);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, SDKDeviceHelper.I.getDataForNeighbors());

        // The value is put straight into the panel, without going through the helper, so the
        // getter is shown to read the panel's value.
        OSService.get().put("CO2_VALUE", 812);
        assertEquals(812, SDKDeviceHelper.I.getCO2Value());
    }

    @Test
    public void repliesOfTheWrongShapeOrWithAnErrorCodeAreRefused() {
        // Each reply has status 0 but a body of the wrong shape: a quoted string where a boolean
        // is decoded, a fraction for an int, 300 outside a byte's range, and truncated JSON.
        assertThrows(IllegalStateException.class, () -> ParseUtil.decodeBooleanResponse(new SDKResponse(0, "\"true\"")));
        assertThrows(IllegalStateException.class, () -> ParseUtil.decodeIntResponse(new SDKResponse(0, "1.5")));
        assertThrows(IllegalStateException.class, () -> ParseUtil.decodeByteArrayResponse(new SDKResponse(0, "[1, 300]")));
        assertThrows(IllegalStateException.class, () -> ParseUtil.decodeJSON(new SDKResponse(0, "{\"result\":"), Object.class));

        // An unknown command yields a failed response, and decoding that response throws with the
        // command name in the message.
        SDKResponse unknown = OpenSDK.getInstance().sendCommand(Cmd.of("GET_NO_SUCH_SETTING"));
        assertFalse(unknown.isSuccess());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> ParseUtil.decodeStringResponse(unknown));
        assertTrue(e.getMessage(), e.getMessage().contains("GET_NO_SUCH_SETTING"));

        // A setting of another type than the getter decodes.
        OSService.get().put("LUX_SENSOR_VALUE", "bright");
        // The getter throws rather than falling back to a default value.
        assertThrows(IllegalStateException.class, SDKDeviceHelper.I::getCurrentLuxSensorValue);
    }
}
