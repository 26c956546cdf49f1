/*
 * Wraps a hierarchy tree node together with a selection flag and the pack tabs and AssetPanel set
 * for it. toString returns the node's own text, so a tree showing these displays that text.
 */
package app.editor;

import javax.swing.tree.DefaultMutableTreeNode;

public class PackTreeNode
{
    public boolean selected;
    public DefaultMutableTreeNode node;
    public ActionPackTabs actionPack;
    public AssetPanel owner;
    public PackTreeNode(DefaultMutableTreeNode node)
    {
        this.node=node;
    }

    public void setPack(ActionPackTabs actionPack, AssetPanel owner)
    {
        this.actionPack=actionPack;
        this.owner=owner;
    }

    public void setSelected(boolean selected)
    {
        this.selected=selected;
    }

    @Override
    public String toString()
    {
        return node.toString();
    }
}
