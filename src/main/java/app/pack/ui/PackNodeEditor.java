package app.pack.ui;

import app.editor.DragPayload;

/**
 * Drag handler for pack trees; drops are ignored.
 */
public class PackNodeEditor extends DragDropHandler {
    public PackNodeEditor(final PackTree tree, final int index) {
        super(tree, index, true);
    }

    /**
     * Empty, so updateEditor has no effect here.
     */
    @Override
    public void onDrop(final DragPayload owner) {
    }
}
