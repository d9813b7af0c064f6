package com.renvivex.sdk.internal.command;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * A command for the OS service: its type (the command name, e.g. GET_VOLUME or the name of a
 * command-type enum constant) and the data it carries, sent as JSON by OpenSDK.
 */
public class Cmd implements SDKParsable {
    public final String type;
    public final Object data;

    public Cmd(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static Cmd of(String type) {
        return new Cmd(type, null);
    }

    public static Cmd of(String type, Object data) {
        return new Cmd(type, data);
    }

    /**
     * The constant's name becomes the type, so renaming a constant changes the command sent.
     */
    public static <E extends Enum<E> & SDKParsable> Cmd obtain(E type, Object data) {
        return new Cmd(type.name(), data);
    }

    /** A value addressed by key (a source, a USB port, an area id …) and an optional flag. */
    public static class Arg {
        public final Object key;
        public final Object value;
        public final Boolean flag;

        public Arg(Object key, Object value, Boolean flag) {
            this.key = key;
            this.value = value;
            this.flag = flag;
        }
    }

    /**
     * flag stays null; only flagged sets it.
     */
    public static Arg arg(Object key, Object value) {
        return new Arg(key, value, null);
    }

    /**
     * key stays null; the value is the setting and the flag an extra switch such as persist.
     */
    public static Arg flagged(Object value, boolean flag) {
        return new Arg(null, value, flag);
    }
}
