/*
 * Each helper call goes through send, which wraps the type and data in a Cmd and waits on OpenSDK
 * for the reply; the other methods only choose which ParseUtil decoder reads that reply, and their
 * overloads without data send null.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.util.ParseUtil;

import java.util.List;

/**
 * Shorthands of the helpers: send a command (type and data) through OpenSDK and decode its reply.
 */
final class Calls {

    private Calls() {
    }

    static SDKResponse send(String type, Object data) {
        // Runs on the calling thread and blocks until the OS service answers, so these shorthands
        // should not be called where waiting matters.
        return OpenSDK.getInstance().sendCommand(Cmd.of(type, data));
    }

    static boolean bool(String type) {
        return ParseUtil.decodeBooleanResponse(send(type, null));
    }

    static boolean bool(String type, Object data) {
        return ParseUtil.decodeBooleanResponse(send(type, data));
    }

    static int integer(String type) {
        return ParseUtil.decodeIntResponse(send(type, null));
    }

    static String string(String type) {
        return ParseUtil.decodeStringResponse(send(type, null));
    }

    static String string(String type, Object data) {
        return ParseUtil.decodeStringResponse(send(type, data));
    }

    static <T> T json(String type, Object data, Class<T> cls) {
        return ParseUtil.decodeJSON(send(type, data), cls);
    }

    static <T> List<T> list(String type, Class<T> cls) {
        return ParseUtil.decodeListResponse(send(type, null), cls);
    }
}
