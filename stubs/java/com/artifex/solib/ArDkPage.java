// Stand-in for com.artifex.solib.ArDkPage (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * Base of the library's document pages; SOPage is the office-document kind.
 */
public abstract class ArDkPage {
}
