// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

public interface IEditorListener2 extends IEditorListener {
    void selectionChanged(Editor editor, String[] blockIds);

    void activeBlockChanged(Editor editor, String blockId);
}
