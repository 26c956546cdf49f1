/*
 * Declares the single callback a pack tree's owner implements, receiving the moved node itself.
 */
package app.editor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Owner of a pack tree, told when a node was dragged under another.
 */
public interface DragPayload
{
    public void nodeMoved(DefaultMutableTreeNode node);
}
