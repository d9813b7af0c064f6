package com.renvivex.sdk.model;

/**
 * A USB storage device mounted on the panel.
 */
public class SDKUsbItem {
    public String name;
    public String path;
}
