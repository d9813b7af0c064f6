// Stand-in for com.artifex.sonui.editor.SlideShowConductorView (Artifex SmartOffice editor, not served): only the members this project calls.
package com.artifex.sonui.editor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A slide-show layer (an image of a slide or shape) that an effect reveals through a clip path.
 */
public class SlideShowConductorView extends ClippedImageView {

    public SlideShowConductorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
