// Stand-in for com.artifex.solib.ArDkDoc (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * Base of the library's documents; SODoc is the office-document kind.
 */
public abstract class ArDkDoc {
}
