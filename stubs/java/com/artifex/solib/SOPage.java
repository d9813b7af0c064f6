// Stand-in for com.artifex.solib.SOPage (Artifex SmartOffice library, not served): only the members this project calls.
// Page rendering is not part of this stand-in.
package com.artifex.solib;

import android.graphics.RectF;

/**
 * A document page. For spreadsheets the rulers hold the column (horizontal) and row (vertical)
 * boundaries in page units.
 */
public class SOPage extends ArDkPage {

    private final float[] mHorizontalRuler;
    private final float[] mVerticalRuler;
    private RectF mSelectionLimits;

    public SOPage(float[] horizontalRuler, float[] verticalRuler) {
        mHorizontalRuler = horizontalRuler;
        mVerticalRuler = verticalRuler;
    }

    public float[] getHorizontalRuler() {
        return mHorizontalRuler;
    }

    public float[] getVerticalRuler() {
        return mVerticalRuler;
    }

    /**
     * Bounds within which a selection on this page may be moved or resized; null lifts the limit.
     */
    public void setSelectionLimitsBox(RectF box) {
        mSelectionLimits = box == null ? null : new RectF(box);
    }

    public RectF getSelectionLimitsBox() {
        return mSelectionLimits;
    }
}
