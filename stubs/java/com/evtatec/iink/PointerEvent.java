// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

/** One pen sample; down/move/up fill it in and return it, as the batch callers chain them. */
public class PointerEvent {
    public PointerEventType eventType;
    public float x;
    public float y;
    /** Time stamp in ms, -1 when unknown. */
    public long t = -1;
    public float f;
    public PointerType pointerType = PointerType.PEN;
    public int pointerId = -1;

    public PointerEvent down(float x, float y) {
        return set(PointerEventType.DOWN, x, y);
    }

    public PointerEvent move(float x, float y) {
        return set(PointerEventType.MOVE, x, y);
    }

    public PointerEvent up(float x, float y) {
        return set(PointerEventType.UP, x, y);
    }

    private PointerEvent set(PointerEventType type, float x, float y) {
        eventType = type;
        this.x = x;
        this.y = y;
        return this;
    }
}
