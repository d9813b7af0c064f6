// Stand-in for the privevel BrushUtil BrushService (vendor brush-width library, not served): only
// the members this project calls. The brush thins as the pen moves faster (longer steps between
// samples) and changes width gradually from one sample to the next.
package com.privevel.BrushUtil;

public class BrushService {
    /** A step this long (px) or longer draws the thinnest width. */
    private static final float FAST_DISTANCE = 40f;
    /** Thinnest width as a share of the touch size. */
    private static final float MIN_RATIO = 0.4f;
    /** Most the width may change from one sample to the next, as a share of the touch size. */
    private static final float MAX_STEP_RATIO = 0.15f;

    /**
     * Width at (x, y) for a touch of touchSize, coming from (prevX, prevY) drawn at prevTouchSize:
     * touchSize scaled down with the step length, approached by at most one step from the
     * previous width.
     */
    public float getTouchSizeForDistance(float x, float y, float touchSize, float prevX, float prevY, float prevTouchSize) {
        float distance = (float) Math.hypot(x - prevX, y - prevY);
        float target = touchSize * Math.max(MIN_RATIO, 1 - (1 - MIN_RATIO) * distance / FAST_DISTANCE);
        if (prevTouchSize <= 0) return target;
        float step = touchSize * MAX_STEP_RATIO;
        return prevTouchSize + Math.max(-step, Math.min(step, target - prevTouchSize));
    }

    /** How far (px) the width moves from prevTouchSize to the width at (x, y). */
    public float getTouchSizeCha(float x, float y, float touchSize, float prevX, float prevY, float prevTouchSize) {
        return Math.abs(getTouchSizeForDistance(x, y, touchSize, prevX, prevY, prevTouchSize) - prevTouchSize);
    }
}
