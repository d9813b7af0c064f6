/*
 * Abstract holder of two unchecked int tags, a mode and a type, each with a plain getter and
 * setter and reading 0 until set.
 */
package com.renvivex.smartpen.sp20.model;

public abstract class BaseEvent {
    private int mMode;
    private int mType;

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
