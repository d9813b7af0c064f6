package com.renvivex.sdk.model;

/**
 * Widths in pixels of the border areas along each edge of the panel.
 */
public class SDKPanelMargin {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
