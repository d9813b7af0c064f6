package com.renvivex.sdk.internal.command.media;

import com.renvivex.sdk.internal.command.Cmd;

/**
 * A media command named by an SDKMediaType constant, with optional data.
 */
public class CmdMedia extends Cmd {
    private CmdMedia(SDKMediaType type, Object data) {
        super(type.name(), data);
    }

    public static CmdMedia obtain(SDKMediaType type) {
        return new CmdMedia(type, null);
    }

    public static CmdMedia obtain(SDKMediaType type, Object data) {
        return new CmdMedia(type, data);
    }
}
