/*
 * A single-selection JTree for editing pack or action hierarchies. Its root is labelled with the
 * given name. That name also sets its behaviour: "Action Tree" gets a plain DefaultDragDropHandler
 * and is the only name for which getActionsJson returns rules, while any other name gets a
 * PackNodeEditor that reports drops to the owner passed to updateEditor. Nodes are added and moved
 * through treeModel, so listeners and the view see each change, and every non-null selection is
 * passed to the host's nodeSelected.
 */
package app.pack.ui;

import app.editor.DragPayload;

import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackTree extends JTree {
    public String treeName;
    public DefaultMutableTreeNode rootNode;
    public DefaultTreeModel treeModel;
    public DragDropHandler nodeEditor;
    public Insets margin;
    public final PackHierarchyHost host;

    public PackTree(final String name, final PackHierarchyHost panel) {
        this.margin = new Insets(20, 20, 20, 20);
        this.treeName = name;
        this.host = panel;
        this.rootNode = new DefaultMutableTreeNode(name);
        this.setModel(this.treeModel = new DefaultTreeModel(this.rootNode));
        // In-place renaming changes the node's label and fires treeNodesChanged on the model.
        this.setEditable(true);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setShowsRootHandles(true);
        this.setAutoscrolls(true);
        this.addTreeSelectionListener(new TreeSelectionHandler());
        this.setCellEditor(new TreeNodeCellEditor(this, (DefaultTreeCellRenderer)this.getCellRenderer()));
        if (!name.equals("Action Tree")) {
            // PackNodeEditor.moved calls its owner, which stays null until updateEditor is called.
            this.nodeEditor = new PackNodeEditor(this, 3);
        }
        else {
            this.nodeEditor = new DefaultDragDropHandler(this, 3);
        }
    }

    public void updateEditor(final DragPayload owner) {
        if (this.nodeEditor != null) {
            this.nodeEditor.onDrop(owner);
        }
    }

    public DefaultMutableTreeNode addNode(final String s) {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(s);
        this.treeModel.insertNodeInto(node, this.rootNode, this.rootNode.getChildCount());
        this.scrollToPath(new TreePath(node.getPath()));
        return node;
    }

    /**
     * A null parent means the root; the new node always goes last among its siblings.
     */
    public DefaultMutableTreeNode addChildNode(final DefaultMutableTreeNode root, final String s) {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(s);
        final DefaultMutableTreeNode x = (root != null) ? root : this.rootNode;
        this.treeModel.insertNodeInto(node, x, x.getChildCount());
        this.scrollToPath(new TreePath(node.getPath()));
        return node;
    }

    public void clearNodes() {
        this.rootNode.removeAllChildren();
        this.treeModel.reload();
    }

    /**
     * Each child of the root is a rule whose first child holds condition parts and second child
     * holds actions. Each condition part is followed by ";", e.g. "a" and "b" give "a;b;". A rule
     * with neither is skipped. For other tree names, or when any step throws, an empty array is
     * returned and rules built so far are lost.
     */
    public JSONArray getActionsJson() {
        try {
            if (this.treeName.equals("Action Tree")) {
                final JSONArray rulesArray = new JSONArray();
                final Enumeration<TreeNode> root = this.rootNode.children();
                while (root.hasMoreElements()) {
                    final JSONObject ruleObj = new JSONObject();
                    final DefaultMutableTreeNode rule = (DefaultMutableTreeNode)root.nextElement();
                    ruleObj.put("ruleName", rule.toString());
                    final DefaultMutableTreeNode condition = (DefaultMutableTreeNode)rule.getChildAt(0);
                    final DefaultMutableTreeNode acts = (DefaultMutableTreeNode)rule.getChildAt(1);
                    final StringBuilder condExpr = new StringBuilder();
                    for (Enumeration condChildrenNodes = condition.children(); condChildrenNodes.hasMoreElements(); condExpr.append(((DefaultMutableTreeNode)condChildrenNodes.nextElement()).toString()).append(";")) {}
                    final JSONArray actsArray = new JSONArray();
                    for (Enumeration actChilds = acts.children(); actChilds.hasMoreElements(); actsArray.put("" + actChilds.nextElement())) {}
                    if (condition.getChildCount() <= 0 && acts.getChildCount() <= 0) {
                        continue;
                    }
                    ruleObj.put("condition", condExpr.toString());
                    ruleObj.put("actions", actsArray);
                    rulesArray.put(ruleObj);
                }
                return rulesArray;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Moves node one place up (-1) or down (1) among its siblings and selects it again.
     */
    public void moveNode(final DefaultMutableTreeNode node, final int delta) {
        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        // Nothing happens at the edges, e.g. the first child with delta -1, or for the root.
        if (parent == null || parent.getIndex(node) + delta < 0 || parent.getIndex(node) + delta >= parent.getChildCount()) {
            return;
        }
        // The index is taken before removal: moving A down in A, B, C gives index 1, and
        // reinserting into B, C yields B, A, C.
        final int index = parent.getIndex(node) + delta;
        this.treeModel.removeNodeFromParent(node);
        this.treeModel.insertNodeInto(node, parent, index);
        this.setSelectionPath(new TreePath(node.getPath()));
    }

    public DefaultMutableTreeNode getRootNode() {
        return this.rootNode;
    }

    public void scrollToPath(final TreePath path) {
        super.scrollPathToVisible(path);
    }

    static {
        Toolkit.getDefaultToolkit();
    }

    public class TreeNodeCellEditor extends DefaultTreeCellEditor {
        public TreeNodeCellEditor(final JTree tree, final DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }
    }

    public class TreeSelectionHandler implements TreeSelectionListener {
        @Override
        public void valueChanged(final TreeSelectionEvent event) {
            // A cleared selection has a null path and is not reported.
            if (PackTree.this.getSelectionPath() != null) {
                PackTree.this.host.nodeSelected((DefaultMutableTreeNode)PackTree.this.getSelectionPath().getLastPathComponent());
            }
        }
    }
}
