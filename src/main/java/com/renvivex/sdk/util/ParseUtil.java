package com.renvivex.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.renvivex.sdk.internal.model.SDKResponse;

import java.util.List;

/**
 * Decodes the OS service's replies. A reply with an error code, or whose data is not of the
 * asked shape (e.g. a string where a boolean is wanted), throws IllegalStateException naming the
 * reply.
 */
public final class ParseUtil {
    private static final Gson GSON = new Gson();

    private ParseUtil() {
    }

    /** Decodes a JSON reply into the given class (JSON null gives null). */
    public static <T> T decodeJSON(SDKResponse response, Class<T> cls) {
        JsonElement data = data(response);
        try {
            return GSON.fromJson(data, cls);
        } catch (RuntimeException e) {
            throw error(response, cls.getSimpleName(), e);
        }
    }

    /** Decodes a JSON array reply into a list of the given class. */
    public static <T> List<T> decodeListResponse(SDKResponse response, Class<T> cls) {
        JsonElement data = data(response);
        if (!data.isJsonArray()) {
            throw error(response, "list", null);
        }
        try {
            return GSON.fromJson(data, TypeToken.getParameterized(List.class, cls).getType());
        } catch (RuntimeException e) {
            throw error(response, "list of " + cls.getSimpleName(), e);
        }
    }

    public static boolean decodeBooleanResponse(SDKResponse response) {
        JsonElement data = data(response);
        if (!data.isJsonPrimitive() || !data.getAsJsonPrimitive().isBoolean()) {
            throw error(response, "boolean", null);
        }
        return data.getAsBoolean();
    }

    public static int decodeIntResponse(SDKResponse response) {
        JsonElement data = data(response);
        try {
            return primitive(data).getAsBigDecimal().intValueExact();
        } catch (RuntimeException e) {
            throw error(response, "int", e);
        }
    }

    /** Decodes a string reply; JSON null gives null. */
    public static String decodeStringResponse(SDKResponse response) {
        JsonElement data = data(response);
        if (data.isJsonNull()) {
            return null;
        }
        if (!data.isJsonPrimitive() || !data.getAsJsonPrimitive().isString()) {
            throw error(response, "string", null);
        }
        return data.getAsString();
    }

    /** Decodes a JSON array of numbers in -128..255 into bytes. */
    public static byte[] decodeByteArrayResponse(SDKResponse response) {
        JsonElement data = data(response);
        if (!data.isJsonArray()) {
            throw error(response, "byte array", null);
        }
        byte[] bytes = new byte[data.getAsJsonArray().size()];
        for (int i = 0; i < bytes.length; i++) {
            int b;
            try {
                b = primitive(data.getAsJsonArray().get(i)).getAsBigDecimal().intValueExact();
            } catch (RuntimeException e) {
                throw error(response, "byte array", e);
            }
            if (b < Byte.MIN_VALUE || b > 255) {
                throw error(response, "byte array", null);
            }
            bytes[i] = (byte) b;
        }
        return bytes;
    }

    private static JsonPrimitive primitive(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("not a number: " + e);
        }
        return e.getAsJsonPrimitive();
    }

    private static JsonElement data(SDKResponse response) {
        if (response == null || !response.isSuccess()) {
            throw new IllegalStateException("OS service failed: " + response);
        }
        try {
            return JsonParser.parseString(response.getData() == null ? "null" : response.getData());
        } catch (RuntimeException e) {
            throw error(response, "JSON", e);
        }
    }

    private static IllegalStateException error(SDKResponse response, String wanted, Throwable cause) {
        return new IllegalStateException("Reply is not a " + wanted + ": " + response, cause);
    }
}
