package com.renvivex.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.service.OSService;
import com.renvivex.sdk.util.RLog;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's link to the panel's OS service. A command goes out as {"cmd": NAME, "data": …} and
 * the service answers {"code": 0, "data": …} (or a non-zero code and the error text); the OS
 * service's events come back as (event name, JSON) and are posted on OsEventBus.
 * <p>
 * The command's NAME is a Cmd's type, an enum constant's name, or, for other command objects, the
 * class name without "Cmd" in upper snake case (CmdSetScreenStatus is SET_SCREEN_STATUS) with the
 * object's fields as data.
 */
public class OpenSDK {
    private static final String TAG = "OpenSDK";
    /**
     * The field is volatile so that the double-checked locking in getInstance() never hands out a
     * half-built instance.
     */
    private static volatile OpenSDK sInstance;

    private final Gson mGson = new Gson();
    private final OSService mService = OSService.get();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OpenSDK() {
        // The event name picks the nested class by name: "VolumeChanged" decodes into
        // OSEvent.VolumeChanged. An unknown name or unreadable JSON is logged and dropped.
        mService.setEventListener(new OSService.EventListener() {
            @Override
            public void onEvent(String name, String json) {
                try {
                    Class<?> type = Class.forName(OSEvent.class.getName() + "$" + name);
                    OsEventBus.getInstance().post(mGson.fromJson(json, type));
                } catch (ClassNotFoundException | RuntimeException e) {
                    RLog.e(TAG, "Unknown OS event " + name + " " + json, e);
                }
            }
        });
    }

    public static OpenSDK getInstance() {
        if (sInstance == null) {
            synchronized (OpenSDK.class) {
                if (sInstance == null) {
                    sInstance = new OpenSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends a command and waits for the reply. A failed call gives a reply whose code is not 0.
     */
    public SDKResponse sendCommand(SDKParsable command) {
        String request = encode(command);
        try {
            // Any RuntimeException below is turned into a CODE_NO_SERVICE reply. That covers a
            // failed call, a reply that isn't a JSON object, and a missing "code" (get returns
            // null).
            JsonObject reply = JsonParser.parseString(mService.call(request)).getAsJsonObject();
            int code = reply.get("code").getAsInt();
            // A reply without "data" passes the text "null", so the decoders always get valid
            // JSON.
            return new SDKResponse(code, reply.has("data") ? reply.get("data").toString() : "null");
        } catch (RuntimeException e) {
            RLog.e(TAG, "No reply to " + request, e);
            // The exception text is sent as a JSON string, so the reply's data stays parseable.
            return new SDKResponse(SDKResponse.CODE_NO_SERVICE, mGson.toJson(String.valueOf(e)));
        }
    }

    /**
     * Sends a command off the calling thread; the reply goes to the callback (if any) on the main
     * thread.
     */
    public void postCommand(final SDKParsable command, final ResponseCallback callback) {
        // The executor has one thread, so posted commands run one at a time in the order they were
        // posted.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final SDKResponse response = sendCommand(command);
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCall(response);
                        }
                    });
                }
            }
        });
    }

    private String encode(SDKParsable command) {
        JsonObject request = new JsonObject();
        if (command instanceof Cmd) {
            request.addProperty("cmd", ((Cmd) command).type);
            request.add("data", mGson.toJsonTree(((Cmd) command).data));
        } else if (command instanceof Enum) {
            // An enum command sends no "data" field at all.
            request.addProperty("cmd", ((Enum<?>) command).name());
        } else {
            // Only a leading "Cmd" is removed. For CmdSetScreenStatus: SetScreenStatus, then
            // Set_Screen_Status, then SET_SCREEN_STATUS.
            String name = command.getClass().getSimpleName().replaceFirst("^Cmd", "");
            request.addProperty("cmd", name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
            request.add("data", mGson.toJsonTree(command));
        }
        return mGson.toJson(request);
    }
}
