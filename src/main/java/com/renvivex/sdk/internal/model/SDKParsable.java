package com.renvivex.sdk.internal.model;

/**
 * Marks what OpenSDK can put into a request to the OS service: a command object (its fields travel
 * as the command's data) or a command-type enum constant (its name is the command).
 */
public interface SDKParsable {
}
