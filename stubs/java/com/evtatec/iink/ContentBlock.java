// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

/** A block of a part: the part's root block, or one ink stroke. */
public class ContentBlock {
    private final String mId;
    private final String mType;

    ContentBlock(String id, String type) {
        mId = id;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }
}
