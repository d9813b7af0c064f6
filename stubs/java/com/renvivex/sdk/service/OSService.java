// Stand-in for the panel's OS-side SDK service (a vendor system service that OpenSDK reaches over
// binder, not served): it answers the JSON commands OpenSDK sends ({"cmd", "data"} in,
// {"code", "data"} out), keeps the state it is set (a SET_X then a GET_X / IS_X returns it; keyed
// values such as per-source volume or no-touch areas by key), does the few actions it can (source
// switching, signals, records, PC module, network look-ups) and pushes an OS event when a setting
// that has one changes. Its panel has no display encoder: snapshots are black images.
package com.renvivex.sdk.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OSService {

    /** Receives the service's events: the OSEvent class's simple name and its fields as JSON. */
    public interface EventListener {
        void onEvent(String name, String json);
    }

    public static final String VERSION = "1.0";
    private static final String TAG = "OSService";

    /** The stand-in panel's settings and readings after a factory reset. */
    private static final String INITIAL = "{SCREEN_STATUS:true, RS232_STATUS:false,"
            + " HDMI_OUT_ENCRYPTION_ENABLED:false, POWER_STATE:'ON', WIFI_MODULE:true, LUX_SENSOR:true,"
            + " LUX_SENSOR_VALUE:300, CO2_VALUE:450, USB_SOURCE:'ANDROID', USB_ITEM_LIST:[],"
            + " PANEL_MARGIN:{left:40, top:40, right:40, bottom:40}, DATA_FOR_NEIGHBORS:[],"
            + " PANEL_NEIGHBORS:{left:false, top:false, right:false, bottom:false},"
            + " VOLUME:30, BASS:50, TREBLE:50, BALANCE:50, SOUND_MODE:'AMP_PEQ_STANDARD', MUTE:false,"
            + " SOURCES:['ANDROID', 'HDMI1', 'HDMI2', 'DP', 'TYPE_C1', 'VGA1', 'PC'], 'SIGNAL/ANDROID':true,"
            + " CURRENT_SOURCE:'ANDROID', LAST_SOURCE:'ANDROID', FORCE_SOURCE:null, ALLOW_SOURCE_ALIAS:false,"
            + " PICTURE_MODE:'PICTURE_NORMAL', BRIGHTNESS:50, SHARPNESS:50, CONTRAST:50, HUE:50,"
            + " COLOR_TEMP:'MS_COLOR_TEMP_NATURE', BACK_LIGHT:80, AUTO_LIGHT:false, SOLUTION:'SOLUTION_16_9',"
            + " PIC_HORIZON:50, PIC_VERTICAL:50, PIC_CLOCK:50, PIC_PHASE:50,"
            + " UNKNOWN_SOURCE_STATUS:false, KEY_LOCK:false, IR_LOCK:false, LED_LOGO:true, NO_SIGNAL_TIME:0,"
            + " SCREEN_FROZEN:false, AUTO_UPGRADE:true, DEVICE_ALIAS_NAME:'', MACHINE_SN:'SN0000000000',"
            + " TOOL_BAR_TYPE:'FLOAT_BAR', TOOL_BAR_CALL_VALUE:'', AMS_LOGIN_STATUS:'LOGOUT',"
            + " AMS_AUTO_LOGOUT_TIMEOUT:30, EYE_CARE_MODE_STATE:false, PRODUCT_VERSION:'V1.0.0',"
            + " PANEL_VERSION:'V1.0.0', MAIN_CODE_VERSION:'V1.0.0', MCU_VERSION:'V1.0.0', TOUCH_VERSION:'V1.0.0',"
            + " PS175_VERSION:'V1.0.0', EP94611_VERSION:'V1.0.0', EP94612_VERSION:'V1.0.0', HDCP1:'', HDCP2:'',"
            + " TV_LVDS:'', EDID_CHECKSUM:'', CPU_TEMPERATURE:45, TOUCH_STATUS:true, TOUCH_POINT:20,"
            + " OSD_STATUS:false, PC_MODULE:true, PC_STATUS:false}";
    /** Settings kept per source; without a key they are the current source's. */
    private static final Set<String> PER_SOURCE = Set.of("VOLUME", "SOUND_MODE");
    /** Setting → "Event:field" pushed when it changes. */
    private static final Map<String, String> EVENTS = Map.of(
            "AMS_LOGIN_STATUS", "AmsLoginStatusChanged:status",
            "AMS_AUTO_LOGOUT_TIMEOUT", "AmsAutoLogoutTimeoutChanged:timeout",
            "EYE_CARE_MODE_STATE", "EyeCareStateChanged:enabled",
            "PANEL_NEIGHBORS", "PanelNeighborsChanged:neighbors",
            "VOLUME", "VolumeChanged:volume");
    /** Replies that come wrapped in an object, by command → member name. */
    private static final Map<String, String> WRAPPED = Map.of(
            "GET_SCREEN_STATUS", "result", "HAS_WIFI_MODULE", "result",
            "IS_CABLE_NETWORK_CONNECTED", "result", "GET_MAC", "result",
            "GET_POWER_STATE", "powerState", "GET_USB_SOURCE", "source", "GET_USB_ITEM_LIST", "list");
    /** Picture features limited to some sources (the others apply to every source). */
    private static final Map<String, List<String>> FEATURE_SOURCES = Map.of(
            "HUE", List.of("AV", "ATV", "DTV", "YPbPr", "DVD"),
            "VGA_ADJUST", List.of("VGA1", "VGA2"),
            "SOLUTION_4_3", List.of("HDMI1", "HDMI2", "HDMI3", "HDMI4", "DP", "PC", "DVD", "VGA1", "VGA2",
                    "YPbPr", "AV", "ATV", "DTV", "TYPE_C1", "TYPE_C2"));

    private static final OSService INSTANCE = new OSService();

    private final Gson mGson = new Gson();
    private final Map<String, JsonElement> mState = new HashMap<>();
    private EventListener mListener;

    private OSService() {
        reset();
    }

    public static OSService get() {
        return INSTANCE;
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /** Back to the factory state. */
    public synchronized void reset() {
        mState.clear();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(INITIAL).getAsJsonObject().entrySet()) {
            mState.put(e.getKey(), e.getValue());
        }
        put("PRODUCT_MODEL", Build.MODEL);
        put("BOARD_TYPE", Build.BOARD);
        put("BOOT_VERSION", Build.BOOTLOADER);
        put("RELEASE_VERSION", Build.DISPLAY);
    }

    /** Sets a value as the panel would (a reading, a signal "SIGNAL/HDMI1", …), with its event. */
    public synchronized void put(String name, Object value) {
        store(name, mGson.toJsonTree(value));
    }

    /** Answers one request. */
    public synchronized String call(String request) {
        JsonObject reply = new JsonObject();
        String cmd = "?";
        try {
            JsonObject req = JsonParser.parseString(request).getAsJsonObject();
            cmd = req.get("cmd").getAsString();
            JsonElement answer = answer(cmd, req.has("data") ? req.get("data") : JsonNull.INSTANCE);
            if (WRAPPED.containsKey(cmd)) {
                JsonObject wrapped = new JsonObject();
                wrapped.add(WRAPPED.get(cmd), answer);
                answer = wrapped;
            }
            reply.addProperty("code", 0);
            reply.add("data", answer);
        } catch (RuntimeException | IOException e) {
            reply.addProperty("code", -1);
            reply.addProperty("data", cmd + ": " + e.getMessage());
        }
        return mGson.toJson(reply);
    }

    private JsonElement answer(String cmd, JsonElement data) throws IOException {
        JsonElement key = null;
        JsonElement value = data;
        if (data.isJsonObject()) {
            JsonObject o = data.getAsJsonObject();
            if (o.has("key") || o.has("value") || o.has("flag")) {
                key = o.get("key");
                value = o.has("value") ? o.get("value") : JsonNull.INSTANCE;
            } else if (o.size() == 1) {
                value = o.entrySet().iterator().next().getValue();
            }
        }
        String current = mState.get("CURRENT_SOURCE").getAsString();
        switch (cmd) {
            case "SWITCH_SCREEN_STATUS":
                store("SCREEN_STATUS", new JsonPrimitive(!mState.get("SCREEN_STATUS").getAsBoolean()));
                return JsonNull.INSTANCE;
            case "CHANGE_SOURCE":
                if (value.isJsonNull() || !mState.get("SOURCES").getAsJsonArray().contains(value)) {
                    throw new IllegalArgumentException("no source " + value);
                }
                if (!value.getAsString().equals(current)) {
                    store("LAST_SOURCE", new JsonPrimitive(current));
                    store("CURRENT_SOURCE", value);
                }
                return value;
            case "IS_CURRENT_SOURCE_STABLE":
                return new JsonPrimitive(hasSignal(current));
            case "GET_ALL_SOURCE_MODEL_LIST":
            case "GET_AVAILABLE_SOURCE_MODEL_LIST":
                return sourceModels(cmd.startsWith("GET_AVAILABLE"));
            case "SAVE_ALIAS":
                for (JsonElement m : value.getAsJsonArray()) {
                    JsonObject model = m.getAsJsonObject();
                    store("SOURCE_ALIAS/" + model.get("source").getAsString(), model.get("name"));
                }
                return JsonNull.INSTANCE;
            case "IS_FEATURE_SUPPORTED":
                List<String> sources = FEATURE_SOURCES.get(key.getAsString());
                return new JsonPrimitive(!value.isJsonNull()
                        && (sources == null || sources.contains(value.getAsString())));
            case "AUTO_SET_VGA":
                boolean vga = FEATURE_SOURCES.get("VGA_ADJUST").contains(current);
                for (String p : vga ? List.of("PIC_HORIZON", "PIC_VERTICAL", "PIC_CLOCK", "PIC_PHASE") : List.<String>of()) {
                    store(p, new JsonPrimitive(50));
                }
                return new JsonPrimitive(vga);
            case "REMOVE_NO_TOUCH_AREA":
                mState.remove("NO_TOUCH_AREA/" + text(key));
                return JsonNull.INSTANCE;
            case "REMOVE_ALL_NO_TOUCH_AREA_AND_OSD":
                mState.keySet().removeIf(k -> k.startsWith("NO_TOUCH_AREA/"));
                store("OSD_STATUS", new JsonPrimitive(false));
                return JsonNull.INSTANCE;
            case "IS_MULTI_POINTS_WRITING":
                return new JsonPrimitive(mState.get("TOUCH_POINT").getAsInt() > 1);
            case "GET_ENCRYPTED_DEVICE_NAME":
                return new JsonPrimitive(sha256(mState.get("MACHINE_SN").getAsString()));
            case "GET_OPEN_SDK_SERVICE_VERSION":
                return new JsonPrimitive(VERSION);
            case "START_SCREEN_RECORD":
                if (mState.containsKey("SCREEN_RECORD")) {
                    return new JsonPrimitive(false);
                }
                mState.put("SCREEN_RECORD", value);
                return new JsonPrimitive(true);
            case "STOP_SCREEN_RECORD":
                return new JsonPrimitive(mState.remove("SCREEN_RECORD") != null);
            case "SAVE_SNAPSHOT":
            case "SAVE_SNAPSHOT_WITH_PATH":
            case "SAVE_SOURCE_SHOT":
            case "SAVE_SOURCE_SHOT_WITH_PATH":
                return new JsonPrimitive(saveBlackShot(cmd.endsWith("_WITH_PATH") ? value.getAsString() : null));
            case "IS_CABLE_NETWORK_CONNECTED":
                return new JsonPrimitive(cableInterface() != null);
            case "GET_IP":
                return ipAddress();
            case "GET_MAC":
                return macAddress();
            case "START_PC":
                boolean hasPc = mState.get("PC_MODULE").getAsBoolean();
                store("PC_STATUS", new JsonPrimitive(hasPc));
                return new JsonPrimitive(hasPc);
            case "STOP_PC":
                store("PC_STATUS", new JsonPrimitive(false));
                return mState.get("PC_MODULE");
            case "FREEZE_SCREEN":
                store("SCREEN_FROZEN", new JsonPrimitive(!mState.get("SCREEN_FROZEN").getAsBoolean()));
                return mState.get("SCREEN_FROZEN");
            case "RESET_SYSTEM":
                reset();
                return new JsonPrimitive(true);
            case "UPGRADE_OTA":
            case "UPGRADE_MCU":
            case "UPGRADE_TOUCH":
                return new JsonPrimitive(new File(value.getAsString()).isFile() ? "SUCCESS" : "FILE_NOT_FOUND");
            case "INSTALL_APK":
            case "INSTALL_APK_SILENT":
                return new JsonPrimitive(new File(value.getAsString()).isFile() && value.getAsString().endsWith(".apk"));
            case "EXECUTE_COMMAND_WITH_ROOT":
                // No root shell behind the stand-in: nothing is run.
                return new JsonPrimitive(false);
            case "POWER_OFF":
            case "POWER_OFF_WITH_DIALOG":
                store("SCREEN_STATUS", new JsonPrimitive(false));
                return JsonNull.INSTANCE;
            case "REBOOT":
                store("SCREEN_STATUS", new JsonPrimitive(true));
                return JsonNull.INSTANCE;
            case "UNINSTALL_APK":
            case "SEND_KEY_EVENT":
            case "REQUEST_SIGNAL_SOURCES":
                Log.i(TAG, cmd + " " + data);
                return new JsonPrimitive(true);
            default:
                break;
        }
        String[] verb = cmd.split("_", 2);
        if (verb.length < 2) {
            throw new IllegalArgumentException("unknown command");
        }
        String name = verb[1];
        if (key == null && PER_SOURCE.contains(name)) {
            key = new JsonPrimitive(current);
        }
        String keyed = key == null || key.isJsonNull() ? name : name + "/" + text(key);
        switch (verb[0]) {
            case "SET":
                store(keyed, value);
                return JsonNull.INSTANCE;
            case "GET":
            case "IS":
            case "HAS":
                if (mState.containsKey(keyed)) {
                    return mState.get(keyed);
                }
                if (!keyed.equals(name)) {
                    return mState.containsKey(name) ? mState.get(name) : JsonNull.INSTANCE;
                }
                throw new IllegalArgumentException("unknown setting " + name);
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }

    private void store(String name, JsonElement value) {
        JsonElement old = mState.put(name, value);
        String setting = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
        String event = EVENTS.get(setting);
        if (event == null || value.equals(old) || mListener == null
                || (PER_SOURCE.contains(setting) && !name.equals(setting + "/" + mState.get("CURRENT_SOURCE").getAsString()))) {
            return;
        }
        JsonObject fields = new JsonObject();
        fields.add(event.substring(event.indexOf(':') + 1), value);
        mListener.onEvent(event.substring(0, event.indexOf(':')), fields.toString());
    }

    private boolean hasSignal(String source) {
        JsonElement signal = mState.get("SIGNAL/" + source);
        return signal != null && signal.getAsBoolean();
    }

    private JsonArray sourceModels(boolean withSignalOnly) {
        JsonArray models = new JsonArray();
        boolean alias = mState.get("ALLOW_SOURCE_ALIAS").getAsBoolean();
        for (JsonElement s : mState.get("SOURCES").getAsJsonArray()) {
            String source = s.getAsString();
            JsonElement saved = mState.get("SOURCE_ALIAS/" + source);
            if (withSignalOnly && !hasSignal(source)) {
                continue;
            }
            JsonObject model = new JsonObject();
            model.addProperty("source", source);
            model.addProperty("name", alias && saved != null && !saved.isJsonNull() ? saved.getAsString() : source);
            model.addProperty("hasSignal", hasSignal(source));
            models.add(model);
        }
        return models;
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a black PNG of the display's size (the stand-in captures no display); returns its path. */
    private static String saveBlackShot(String path) throws IOException {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        File file = path != null ? new File(path)
                : new File(System.getProperty("java.io.tmpdir"), "shot_" + System.currentTimeMillis() + ".png");
        Bitmap shot = Bitmap.createBitmap(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels), Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            shot.recycle();
        }
        return file.getPath();
    }

    private static List<NetworkInterface> upInterfaces() {
        List<NetworkInterface> up = new ArrayList<>();
        try {
            if (NetworkInterface.getNetworkInterfaces() != null) {
                for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (n.isUp() && !n.isLoopback()) {
                        up.add(n);
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "No network interfaces", e);
        }
        return up;
    }

    private static NetworkInterface cableInterface() {
        for (NetworkInterface n : upInterfaces()) {
            if (n.getName().startsWith("eth")) {
                return n;
            }
        }
        return null;
    }

    /** The cable interface's IPv4 address, else that of any other interface that is up. */
    private static JsonElement ipAddress() {
        List<NetworkInterface> interfaces = upInterfaces();
        NetworkInterface cable = cableInterface();
        if (cable != null) {
            interfaces.add(0, cable);
        }
        for (NetworkInterface n : interfaces) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (a instanceof Inet4Address) {
                    return new JsonPrimitive(a.getHostAddress());
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    private static JsonElement macAddress() throws SocketException {
        NetworkInterface cable = cableInterface();
        byte[] mac = cable == null ? null : cable.getHardwareAddress();
        if (mac == null) {
            return JsonNull.INSTANCE;
        }
        StringBuilder s = new StringBuilder();
        for (byte b : mac) {
            s.append(s.length() == 0 ? "" : ":").append(String.format("%02x", b));
        }
        return new JsonPrimitive(s.toString());
    }
}
