/*
 * Six distinct int constants, 0 through 5, each naming one state mode.
 */
package com.brarovex.ifp.ezwrite_cloud.state;

public interface StateMode {
    int BRUSH       = 0;
    int CLEAR       = 1;
    int SELECT      = 2;
    int SCREENSHOT  = 3;
    int MOVE        = 4;
    int NONE        = 5;
}
