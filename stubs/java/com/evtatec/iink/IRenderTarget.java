// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

/** What a renderer repaints into (a view, or an image drawer on export). */
public interface IRenderTarget {
    /** The region (view pixels) changed: the target draws it with renderer.drawModel. */
    void invalidate(Renderer renderer, int x, int y, int width, int height);
}
