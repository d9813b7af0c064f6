// Stand-in for the iink handwriting engine (vendor library, not served): only the members this project calls.
package com.evtatec.iink;

public interface IEditorListener {
    void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart);

    void partChanged(Editor editor);

    /** Called after ink is added, converted, undone, redone or cleared, with the blocks touched. */
    void contentChanged(Editor editor, String[] blockIds);

    void onError(Editor editor, String blockId, String message);
}
