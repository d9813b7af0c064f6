// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import java.io.IOException;

/**
 * Receives an export: Editor.export_ calls prepareImage with the block's size in pixels, then
 * invalidate(renderer, 0, 0, width, height) (the drawer paints with renderer.drawModel), then
 * saveImage with the output path.
 */
public interface IImageDrawer extends IRenderTarget {
    void prepareImage(int width, int height);

    void saveImage(String path) throws IOException;
}
