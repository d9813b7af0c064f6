// Stand-in for com.artifex.solib.SOPoint (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * A point of an ink stroke; type tells the stroke's start (0) from the points that follow.
 */
public class SOPoint {
    public float x;
    public float y;
    public int type;

    public SOPoint(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
