package app.pack.ui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Owner of a PackTree, told of each node selected in it.
 */
public interface PackHierarchyHost {

    void nodeSelected(DefaultMutableTreeNode node);
}
