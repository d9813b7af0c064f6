package com.renvivex.sdk.model;

/**
 * Which edges of the panel have a neighbour screen docked against them.
 */
public class SDKPanelNeighbors {
    public boolean left;
    public boolean top;
    public boolean right;
    public boolean bottom;
}
