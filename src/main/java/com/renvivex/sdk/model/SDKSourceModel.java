package com.renvivex.sdk.model;

import com.renvivex.sdk.interfaces.ISDKSourceHelper;

/**
 * An input source of the panel: the source, the name to show (its alias when aliases are allowed
 * and one is saved) and whether a signal is present on it.
 */
public class SDKSourceModel {
    public ISDKSourceHelper.SDKSourceItem source;
    public String name;
    public boolean hasSignal;

    public SDKSourceModel(ISDKSourceHelper.SDKSourceItem source, String name) {
        this.source = source;
        this.name = name;
    }
}
