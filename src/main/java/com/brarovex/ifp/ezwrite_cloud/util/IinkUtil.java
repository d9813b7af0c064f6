package com.brarovex.ifp.ezwrite_cloud.util;

import com.evtatec.iink.Editor;

public class IinkUtil {


    /**
     * Sets diagram shapes and text font family
     */
    public static void setDiagramFontFamily(Editor editor, String fontFamily) {
        // fontFamily is placed into the style text unquoted and unescaped.
        String str = "glyph.diagram { font-family : " + fontFamily + " }";
        editor.setTheme(str);
    }
}
