// Stand-in for the TV middleware's tvapi TvManager (vendor library, not served): only the members this project calls.
package com.telteren.android.tvapi.common;

import com.telteren.android.tvapi.common.exception.TvCommonException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Board access: GPIO lines, TVOS commands and boot environment. The stand-in keeps them in memory:
 * a GPIO reads back what was last written (1 high, 0 low, 0 if never set); a TVOS command value
 * is kept under the command name with its _SET_ / _GET_ part dropped, so CMD_X_SET_Y and
 * CMD_X_GET_Y address the same value.
 */
public class TvManager {
    private static TvManager sInstance;
    private final Map<Integer, Integer> mGpio = new HashMap<>();
    private final Map<String, String> mCmd = new HashMap<>();
    private final Map<String, short[]> mData = new HashMap<>();

    public static synchronized TvManager getInstance() {
        if (sInstance == null) sInstance = new TvManager();
        return sInstance;
    }

    private static String key(String cmd) {
        return cmd.replace("_SET_", "_").replace("_GET_", "_");
    }

    public synchronized void setGpioDeviceStatus(int gpio, boolean high) throws TvCommonException {
        mGpio.put(gpio, high ? 1 : 0);
    }

    public synchronized int getGpioDeviceStatus(int gpio) throws TvCommonException {
        Integer v = mGpio.get(gpio);
        return v == null ? 0 : v;
    }

    public synchronized String ReadCmdFromTVOS(String cmd) throws TvCommonException {
        String v = mCmd.get(key(cmd));
        return v == null ? "" : v;
    }

    /** Returns the value now held for the command. */
    public synchronized String WriteCmdToTVOS(String cmd, String msg) throws TvCommonException {
        mCmd.put(key(cmd), msg);
        return msg;
    }

    public synchronized int ReadCmdIntFromTVOS(String cmd) throws TvCommonException {
        try {
            return Integer.parseInt(ReadCmdFromTVOS(cmd));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized boolean WriteCmdIntToTVOS(String cmd, int value) throws TvCommonException {
        mCmd.put(key(cmd), String.valueOf(value));
        return true;
    }

    public String ReadStrFromTVOS(String cmd) throws TvCommonException {
        return ReadCmdFromTVOS(cmd);
    }

    public synchronized boolean WriteStrToTVOS(String cmd, String data) throws TvCommonException {
        mCmd.put(key(cmd), data);
        return true;
    }

    /** At most maxLen values; a command never written reads as maxLen zeros. */
    public synchronized short[] ReadDataArrayFromTVOS(String cmd, int maxLen) throws TvCommonException {
        short[] d = mData.get(key(cmd));
        return d == null ? new short[maxLen] : Arrays.copyOf(d, Math.min(d.length, maxLen));
    }

    public synchronized boolean WriteDataArrayToTVOS(String cmd, int len, short[] data) throws TvCommonException {
        if (data == null || len < 0 || len > data.length) return false;
        mData.put(key(cmd), Arrays.copyOf(data, len));
        return true;
    }

    /** Boot environment variable; the stand-in board has no boot environment, so every name reads "". */
    public String getEnvironment(String name) throws TvCommonException {
        return "";
    }
}
