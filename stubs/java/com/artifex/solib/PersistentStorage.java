// Stand-in for com.artifex.solib.PersistentStorage (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * Hook through which the editor keeps its settings between runs.
 */
public class PersistentStorage {
}
