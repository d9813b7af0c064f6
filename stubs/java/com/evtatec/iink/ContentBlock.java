// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

/** A block of a part: the part's root block, or one ink stroke. */
public class ContentBlock {
    private final String mId;

    ContentBlock(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
