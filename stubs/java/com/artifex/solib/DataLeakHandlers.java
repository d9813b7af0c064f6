// Stand-in for com.artifex.solib.DataLeakHandlers (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * Hook the editor asks before data leaves the document (save as, print, share, open URL).
 */
public class DataLeakHandlers {
}
