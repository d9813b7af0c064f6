/*
 * Media command kinds: snapshot and source-shot saves, each with a path variant, plus
 * screen-record start and stop.
 */
package com.renvivex.sdk.internal.command.media;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Enum type for media module
 */
public enum SDKMediaType implements SDKParsable {
    SAVE_SNAPSHOT_WITH_PATH,
    SAVE_SNAPSHOT,
    SAVE_SOURCE_SHOT_WITH_PATH,
    SAVE_SOURCE_SHOT,
    START_SCREEN_RECORD,
    STOP_SCREEN_RECORD
}
