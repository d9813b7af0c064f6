// Stand-in for com.artifex.sonui.editor.ColorChangedListener (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

/**
 * Told the colour string ("#RRGGBB" or the transparent button's tag) the user picked.
 */
public interface ColorChangedListener {
    void onColorChanged(String color);
}
