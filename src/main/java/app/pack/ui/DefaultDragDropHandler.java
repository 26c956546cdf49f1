package app.pack.ui;

import app.editor.DragPayload;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * Every callback is empty, so gestures start no drag and drops are neither accepted nor rejected.
 */
public class DefaultDragDropHandler extends DragDropHandler {
    public DefaultDragDropHandler(PackTree tree, int action) {
        // Wires tree for drag and drop with action, passing true for allowLeaves.
        super(tree, action, true);
    }

    @Override
    public void onDrop(DragPayload payload) {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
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
    }
}
