// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import java.io.File;
import java.io.IOException;

/**
 * Creates renderers, editors and packages. There is no recognizer behind it: editors keep the
 * pen input as ink strokes.
 */
public class Engine {
    private final Configuration mConfiguration = new Configuration();

    private Engine() {
    }

    public static Engine create() {
        return new Engine();
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public Renderer createRenderer(float dpiX, float dpiY, IRenderTarget target) {
        return new Renderer(dpiX, dpiY, target);
    }

    public Editor createEditor(Renderer renderer) {
        return new Editor(renderer, new Configuration());
    }

    /** A new, empty package for the path; an earlier package at that path is not read. */
    public ContentPackage createPackage(File file) throws IOException {
        return createPackage(file.getPath());
    }

    public ContentPackage createPackage(String path) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            throw new IOException("no folder for package " + path);
        }
        return new ContentPackage(path);
    }
}
