// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Holds the parts created in it (in memory). */
public class ContentPackage {
    private static final List<String> PART_TYPES =
            Arrays.asList("Text", "Math", "Diagram", "Drawing", "Raw Content", "Text Document");
    private final String mPath;
    private final List<ContentPart> mParts = new ArrayList<>();

    ContentPackage(String path) {
        mPath = path;
    }

    public ContentPart createPart(String type) {
        if (!PART_TYPES.contains(type)) {
            throw new IllegalArgumentException("unknown part type " + type + " in " + mPath);
        }
        ContentPart part = new ContentPart(type);
        mParts.add(part);
        return part;
    }

    public void close() {
        for (ContentPart part : mParts) {
            part.close();
        }
        mParts.clear();
    }
}
