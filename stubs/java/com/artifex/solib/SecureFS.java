// Stand-in for com.artifex.solib.SecureFS (Artifex SmartOffice library, not served): only the members this project calls.
package com.artifex.solib;

/**
 * Hook for an encrypted file store; this stand-in keeps files in the plain file system.
 */
public class SecureFS {
}
