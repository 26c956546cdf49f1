/*
 * Shows a pack's rules in a tree where each rule node holds a Condition node and an Action node,
 * whose children are condition and action strings. Rules load from a JSON array at construction,
 * and while loading, entries register variable names and purchase ids, save referenced sounds and
 * assets, and get an "error@" prefix when their file or asset is absent. Selecting or clicking the
 * tree hands this panel to the main frame's action and options editors, the arrow buttons reorder
 * nodes, and toJson returns the tree's own JSON form.
 */
package app.pack.ui;

import app.editor.AssetPanel;
import app.editor.IapIdRegistry;
import app.editor.MainFrame;
import app.pack.editor.data.ComboFactory;
import app.editor.model.VariableRegistry;
import app.extensions.util.DebugLog;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleTreePanel extends JPanel implements PackHierarchyHost, ChangeListener, MouseListener, ActionListener {

    public PackTree ruleTree;
    public AssetPanel options;
    /**
     * Number of the next rule addRule creates, starting at zero; loaded rules do not advance it.
     */
    public int ruleCounter;

    public RuleTreePanel(AssetPanel options, JSONArray items) {
        super(new GridLayout(1, 1));
        this.options = options;
        this.ruleTree = new PackTree("Action Tree", this);
        this.ruleTree.addMouseListener(this);
        this.ruleTree.clearNodes();
        loadRules(items);
        this.ruleTree.setCellRenderer(new DefaultTreeCellRenderer() {
        });
        JPanel b = new JPanel();
        Dimension d = new Dimension(768, 345);
        b.setPreferredSize(d);
        JScrollPane scrollPane = new JScrollPane(this.ruleTree);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION), BorderFactory.createEmptyBorder(5, 0, 5, 0)));
        scrollPane.setPreferredSize(d);
        // Runs on every construction, so after any loaded rules the tree ends with one fresh rule
        // holding empty Condition and Action nodes.
        addRule();
        b.add(scrollPane);
        add(b);
        JPanel uBox = new JPanel();
        JButton up = new JButton("↑");
        JButton down = new JButton("↓");
        uBox.add(up);
        uBox.add(down);
        // Both arrow buttons share this listener; actionPerformed tells them apart by the arrow
        // text, which a JButton reports as its action command unless another is set.
        up.addActionListener(this);
        down.addActionListener(this);
        b.add(uBox);
    }

    public final void addRule() {
        DefaultMutableTreeNode node = this.ruleTree.addNode("Rule_" + ruleCounter++);
        // Condition must be added before Action: addNodeAction finds a rule's Action node as child
        // index 1.
        this.ruleTree.addChildNode(node, "Condition");
        this.ruleTree.addChildNode(node, "Action");
        this.ruleTree.invalidate();
        this.ruleTree.repaint();
    }

    public String[] getConditionOptions() {
        if (this.options == null) return null;
        else return this.options.getAnimationNames();
    }

    public String[] getActionOptions() {
        if (this.options == null) return null;
        else return this.options.getBoneNames();
    }

    public String[] getEventOptions() {
        if (this.options == null) return null;
        else return this.options.getEventNames();
    }

    /**
     * Adds an action, e.g. "iap:coins_100", to the rule that node is or belongs to, then saves.
     */
    public void addNodeAction(DefaultMutableTreeNode node, String actionName, String params) {
        // A level-1 node is a rule itself; any other node is taken to be a rule's Condition or
        // Action child, whose parent is the rule.
        DefaultMutableTreeNode rule = node.getLevel() == 1 ? node : (DefaultMutableTreeNode) node.getParent();
        // The entry is appended under the Action node as one string, actionName directly followed
        // by params with no separator.
        this.ruleTree.addChildNode((DefaultMutableTreeNode) rule.getChildAt(1), actionName + params);
        MainFrame.instance.projectEditor.refresh();
    }

    /**
     * Makes this the rule tree that the condition and action editors add to.
     */
    @Override
    public void nodeSelected(DefaultMutableTreeNode node) {
        // Both editors are pointed at this panel before they are told to commit and apply, so
        // those calls act on this tree; the node argument is never read.
        MainFrame.instance.actionEditor.ruleModel = this;
        MainFrame.instance.optionsEditor.ruleTree = this;
        MainFrame.instance.actionEditor.commitCondition();
        MainFrame.instance.optionsEditor.applySelection();
    }

    public JSONArray toJson() {
        return this.ruleTree.getActionsJson();
    }

    /**
     * Returns the first entry of ComboFactory.operators, in array order, found anywhere in
     * condition, or an empty string when none is; a longer operator that contains a shorter one
     * matches only if listed first.
     */
    public final String findMatchingPrefix(String condition) {
        String[] prefixes = ComboFactory.operators;
        String matchingPrefix = "";

        for (int i = 0; i < prefixes.length; i++) {
            if (condition.contains(prefixes[i])) {
                matchingPrefix = prefixes[i];
                break;
            }
        }

        return matchingPrefix;
    }

    public void loadRules(JSONArray actions) {
        if (actions != null) {
            try {
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    // An entry without ruleName is named by its index, so the third entry becomes
                    // "Rule_2".
                    DefaultMutableTreeNode node = this.ruleTree.addNode(action.has("ruleName") ? action.getString("ruleName") : ("Rule_" + i));
                    DefaultMutableTreeNode n = this.ruleTree.addChildNode(node, "Condition");
                    DefaultMutableTreeNode x = this.ruleTree.addChildNode(node, "Action");
                    try {
                        JSONObject currentRule = actions.getJSONObject(i);
                        // Conditions are stored as one semicolon-separated string, so
                        // "@score>=5;random<30" gives two Condition children; empty pieces get no
                        // node.
                        String[] currentRulesCondition = currentRule.getString("condition").split(";");
                        for (int l = 0; l < currentRulesCondition.length; l++) {
                            if (currentRulesCondition[l].length() > 0) this.ruleTree.addChildNode(n, currentRulesCondition[l]);

                            // Register the variables referenced on either side of the condition
                            if (currentRulesCondition[l].replace(" ", "").startsWith("@str_")) {
                                String stripped = currentRulesCondition[l].replace(" ", "").replace("@str_", "");
                                String[] parts = stripped.split(findMatchingPrefix(stripped));
                                VariableRegistry.register(parts[0]);

                                // The right side is registered only when it names another
                                // variable, which is checked on the original text by a leading
                                // "@".
                                if (currentRulesCondition[l].split(findMatchingPrefix(stripped))[1].startsWith("@")) {
                                    VariableRegistry.register(parts[1]);
                                }
                            } else if (currentRulesCondition[l].replace(" ", "").startsWith("@")) {
                                // Every "@" is removed here, so "@score>=@best" becomes
                                // "score>=best"; "score" is registered, and because the original
                                // right side "@best" starts with "@", so is "best".
                                String stripped = currentRulesCondition[l].replace(" ", "").replace("@", "");
                                String[] parts = stripped.split(findMatchingPrefix(stripped));
                                VariableRegistry.register(parts[0]);

                                if (currentRulesCondition[l].split(findMatchingPrefix(stripped))[1].startsWith("@")) {
                                    VariableRegistry.register(parts[1]);
                                }
                            }
                        }
                        JSONArray a = currentRule.getJSONArray("actions");
                        for (int j = 0; j < a.length(); j++) {
                            String[] arr = a.getString(j).split(",");
                            for (int k = 0; k < arr.length; k++) {
                                String value = arr[k];
                                if (value.replace(" ", "").startsWith("#")) {
                                    // For "#coins+=5" the part before "=" is "#coins+", and
                                    // removing "#", "+" and "-" registers "coins".
                                    String[] arr2 = value.replace(" ", "").split("=");
                                    VariableRegistry.register(arr2[0].replace("#", "").replace("+", "").replace("-", ""));
                                } else if (value.startsWith("iap") || value.startsWith("iapConsumable")) {
                                    // The id is the text after the first colon, so "iap:coins_100"
                                    // adds "coins_100" to the purchase id registry.
                                    String id = value.split(":")[1];
                                    IapIdRegistry.addId(id);
                                } else if (value.startsWith("playSound")) {
                                    String id = value.split(":")[1];
                                    // The sound is saved into the project directory first; the
                                    // check below then tests the id as a path of its own, which a
                                    // relative id resolves against the working directory.
                                    MainFrame.instance.settings.saveFile(MainFrame.instance.projectDir, id);
                                    // Mark actions whose referenced file is missing
                                    if (!new File(id).exists()) value = "error@" + value;
                                } else if (value.contains("attachLabel") && value.contains("|asset=") || value.contains("showMessageQueue") && value.contains("|asset=")) {
                                    String path;
                                    String[] values = value.split("\\|");
                                    // This branch takes attachLabel or showMessageQueue entries
                                    // that carry a "|asset=" field, and the id comes from the last
                                    // "|" field, so "attachLabel|text=Hi|asset=logo" yields
                                    // "logo".
                                    String id = values[values.length - 1].split("=")[1];
                                    JSONObject asset = MainFrame.instance.projectEditor.assetMap.get(id);
                                    // An id that is not in the asset map is marked like a missing
                                    // image.
                                    if (asset == null) {
                                        value = "error@" + value;
                                    } else {
                                        MainFrame.instance.settings.saveJson(asset);
                                        path = asset.getString("path");
                                        File f = new File(path + ".png");
                                        if (!f.exists()) {
                                            value = "error@" + value;
                                        }
                                    }
                                }
                                if (value.length() > 0) this.ruleTree.addChildNode(x, value);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error ends only this rule: its nodes and the entries added before
                        // the error stay, and loading goes on with the next rule.
                        e.printStackTrace();
                    }
                    DebugLog.log("");
                }
            } catch (Exception e2) {
                // Any other exception, such as an out-of-range split index, stops loading all
                // remaining rules.
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * A click also makes this the editors' tree when its selection stays the same.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        nodeSelected(null);
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * The arrow buttons move the selected rule or entry; a rule's Condition and Action nodes
     * keep their places and move their rule.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        TreePath path = this.ruleTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getLevel() == 2) node = (DefaultMutableTreeNode) node.getParent();
            this.ruleTree.moveNode(node, e.getActionCommand().equals("↑") ? -1 : 1);
        }
    }
}
