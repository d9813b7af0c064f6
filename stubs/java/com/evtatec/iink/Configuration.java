// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value settings of an engine or an editor. The stand-in recognizes nothing, so no setting
 * changes what it does; they are kept as set.
 */
public class Configuration {
    private final Map<String, Object> mValues = new HashMap<>();

    Configuration() {
    }

    public void setBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void setString(String key, String value) {
        mValues.put(key, value);
    }

    public void setStringArray(String key, String[] value) {
        mValues.put(key, value.clone());
    }
}
