// Stand-in for com.artifex.solib.SODoc (Artifex SmartOffice library, not served): only the members this project calls.
// Document loading and rendering are not part of this stand-in.
package com.artifex.solib;

/**
 * An office document. Without the rendering engine its background colour choices are the standard
 * office palette.
 */
public class SODoc extends ArDkDoc {

    private static final String[] BG_COLORS = {
        "#FFFFFF", "#000000", "#EEECE1", "#1F497D", "#4F81BD", "#C0504D", "#9BBB59", "#8064A2",
        "#4BACC6", "#F79646", "#F2F2F2", "#D8D8D8", "#DDD9C3", "#C6D9F0", "#DBE5F1", "#F2DCDB",
        "#EBF1DD", "#E5E0EC", "#DBEEF3", "#FDEADA"};

    /**
     * Colours offered for cell and shape backgrounds, as "#RRGGBB" strings; a new array each call.
     */
    public String[] getBgColorList() {
        return BG_COLORS.clone();
    }
}
