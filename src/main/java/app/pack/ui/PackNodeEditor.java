package app.pack.ui;

import app.editor.DragPayload;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Drag handler for pack trees; the tree's owner is told of each node moved.
 */
public class PackNodeEditor extends DefaultDragDropHandler {
    public DragPayload owner;

    public PackNodeEditor(final PackTree tree, final int index) {
        super(tree, index);
    }

    /**
     * Keeps the owner that updateEditor hands on.
     */
    @Override
    public void onDrop(final DragPayload owner) {
        this.owner = owner;
    }

    @Override
    public void moved(final DefaultMutableTreeNode node) {
        this.owner.nodeMoved(node);
    }
}
