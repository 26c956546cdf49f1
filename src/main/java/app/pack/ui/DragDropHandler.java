/*
 * Base for drag and drop on a PackTree: the constructor makes a drag source whose gesture
 * recognizer reports to this handler, and a drop target on the tree that also reports to it, both
 * limited to the given action.
 */
package app.pack.ui;

import app.editor.DragPayload;

import java.awt.Rectangle;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

public abstract class DragDropHandler implements DragGestureListener,
        DragSourceListener, DropTargetListener {

    public Rectangle test = new Rectangle();
    public DragSource source;
    public DropTarget target;

    public abstract void onDrop(DragPayload payload);

    public DragDropHandler(PackTree tree, int dragAction, boolean allowLeaves) {
        source = new DragSource();
        source.createDefaultDragGestureRecognizer(tree, dragAction, this);
        target = new DropTarget(tree, dragAction, this);
    }
}
