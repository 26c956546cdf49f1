/*
 * Moves a tree node under another node by drag and drop within the same PackTree. A drag gesture
 * on a selected non-root node stores it in dragged and starts a move drag that carries the node's
 * text. A drop looks up the node under the pointer and, if the move is allowed, reparents dragged
 * through the tree model as the target's last child, then calls moved. dragged is the only state
 * shared between the source and target callbacks, and both a finished drop and the end of any drag
 * clear it.
 */
package app.pack.ui;

import app.editor.DragPayload;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drags a node of the tree onto another, which becomes its parent. Drops from elsewhere are
 * rejected.
 */
public class DefaultDragDropHandler extends DragDropHandler {
    public final PackTree tree;
    /**
     * Node being dragged by this handler, or null outside a drag started here; drop refuses the
     * move while it is null.
     */
    public DefaultMutableTreeNode dragged;

    public DefaultDragDropHandler(PackTree tree, int action) {
        super(tree, action, true);
        this.tree = tree;
    }

    /**
     * Called after a drop moved node; a rule tree needs nothing more.
     */
    public void moved(DefaultMutableTreeNode node) {
    }

    @Override
    public void onDrop(DragPayload payload) {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        TreePath path = tree.getSelectionPath();
        // A path count of one is the root alone, so the root can't be dragged.
        if (path != null && path.getPathCount() > 1) {
            dragged = (DefaultMutableTreeNode) path.getLastPathComponent();
            event.startDrag(DragSource.DefaultMoveDrop, new StringSelection(dragged.toString()), this);
        }
    }

    @Override
    public void dragEnter(DragSourceDragEvent event) {
    }

    @Override
    public void dragOver(DragSourceDragEvent event) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent event) {
    }

    @Override
    public void dragExit(DragSourceEvent event) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent event) {
        dragged = null;
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        TreePath path = tree.getPathForLocation(event.getLocation().x, event.getLocation().y);
        DefaultMutableTreeNode target = path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
        // A node can't go under itself or one of its own children.
        if (dragged == null || target == null || dragged.isNodeDescendant(target)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_MOVE);
        // Removal goes through the model so views see the node leave its old parent before it is
        // inserted under the target.
        tree.treeModel.removeNodeFromParent(dragged);
        tree.treeModel.insertNodeInto(dragged, target, target.getChildCount());
        event.dropComplete(true);
        moved(dragged);
        dragged = null;
    }
}
