/*
 * Builds a Swing editor panel for choosing one of a fixed list of rule actions and adding it to a
 * rule tree. Every action name gets its own BasePanel, kept as a card in a CardLayout and in
 * panelsByName, and the combo box switches between these cards. Each switch updates currentPanel
 * and refills its items from the project editor and the rule tree. A tree selection decides
 * whether the add button is enabled and which node it targets. Clicking the button sends
 * currentPanel's action name and serialized parameters to ruleTree.addNodeAction. The ruleTree
 * field starts null and is assigned from outside; until then selection refreshes and tree checks
 * do nothing.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import app.editor.widget.AddParameterPanel;
import app.editor.widget.BasePanel;
import app.editor.widget.BooleanPanel;
import app.editor.widget.ConfettiPanel;
import app.editor.widget.EmptyPanel;
import app.editor.widget.FontParamPanel;
import app.editor.widget.ItemComboPanel;
import app.editor.widget.LerpSpeedPanel;
import app.editor.widget.MultilineTextPanel;
import app.editor.widget.PlainPanel;
import app.editor.widget.ScrollTextPanel;
import app.editor.widget.SoundPanel;
import app.editor.widget.TextStylePanel;
import app.editor.widget.TrueFalsePanel;
import app.editor.widget.VariableSavePanel;
import app.pack.ui.RuleTreePanel;
import app.extensions.util.KeyedStore;

public class ActionPanel extends JPanel implements ItemListener, ActionListener, ChangeListener, TreeSelectionListener {

    /**
     * The order sets the combo order, and index 0 becomes the initial currentPanel; each name is
     * also the card key and the panelsByName key.
     */
    public String[] actionNames = {"anim", "animLooped", "iap", "iapConsumable", "watchAd", "start", "stop", "showMessage", "showMessageQueue", "attachLabel", "fulfill", "finish", "saveStorage", "shift", "playConfetti", "showPromo", "pullPack", "logEvent", "variable", "playSound", "hideOtherPanels"};
    /**
     * Actions whose panel gets an extra "onAnimComplete" checkbox, stored in panel.checkBox.
     */
    public String[] checkboxActions = {"anim", "animLooped", "iap", "iapConsumable", "watchAd", "start", "stop", "showMessage", "showMessageQueue", "fulfill", "finish", "shift", "showPromo", "pullPack"};
    /**
     * Actions whose panel gets an initially empty combo for another panel ID, stored in
     * panel.comboBox.
     */
    public String[] otherPanelActions = {"anim", "animLooped", "start", "stop"};
    /**
     * itemStateChanged looks up the new currentPanel here by the selected item's string.
     */
    public final KeyedStore<String, BasePanel> panelsByName = new KeyedStore();
    public final JPanel cardHolder;
    /**
     * Starts as the panel for actionNames[0], which matches the combo's default selection and the
     * first card shown.
     */
    public BasePanel currentPanel;
    public RuleTreePanel ruleTree;
    /**
     * Set by onTreeSelectionChanged, possibly moved up to its parent, and read by actionPerformed
     * as the target node.
     */
    public DefaultMutableTreeNode selectedNode;
    public final JButton addButton;

    public ActionPanel() {
        super(new BorderLayout());
        JPanel leftPanel = new JPanel();
        // The arguments 2 and 0 are TitledBorder.CENTER justification and
        // TitledBorder.DEFAULT_POSITION.
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "Choose Action", 2, 0), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JComboBox<String> selector = new JComboBox<>(actionNames);
        selector.setEditable(false);
        // JComboBox fires a DESELECTED event and then a SELECTED event on each change; the handler
        // ignores the state, so it ends on the new item.
        selector.addItemListener(this);
        leftPanel.add(selector);
        this.cardHolder = new JPanel(new CardLayout());

        BasePanel panel;
        int index;
        JCheckBox completeBox;
        for (index = 0; index < this.actionNames.length; ++index) {
            panel = this.createPanel(this.actionNames[index]);
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "" + this.actionNames[index], 2, 0), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
            // Matches the combo's default selection, so applySelection has a panel before any user
            // choice.
            if (index == 0) {
                this.currentPanel = panel;
            }

            panel.actionName = this.actionNames[index];
            // The card name equals the action name, so itemStateChanged can show a card directly
            // from the selected string.
            this.cardHolder.add(panel, this.actionNames[index]);
            this.panelsByName.put(this.actionNames[index], panel);
            if (this.containsName(this.checkboxActions, this.actionNames[index])) {
                completeBox = new JCheckBox("onAnimComplete");
                panel.add(completeBox);
                panel.checkBox = completeBox;
            }

            if (this.containsName(this.otherPanelActions, this.actionNames[index])) {
                JComboBox<String> combo = new JComboBox();
                // "First" and "Center" are BorderLayout's PAGE_START and CENTER constraint
                // strings.
                panel.add(new JLabel("Other panel ID(set blank to start self)"), "First");
                panel.add(combo, "Center");
                panel.comboBox = combo;
                // The panel itself listens to its own combo, which BasePanel's ItemListener type
                // allows.
                combo.addItemListener(panel);
            }
        }

        this.addButton = new JButton("Add Action For Rule");
        this.addButton.addActionListener(this);
        // "First", "Center" and "Last" place the selector above, the cards in the middle and the
        // button below.
        this.add(leftPanel, "First");
        this.add(this.cardHolder, "Center");
        this.add(this.addButton, "Last");
        // The button stays disabled until a qualifying tree node is selected.
        this.setAddEnabled(false);
    }

    /**
     * Linear scan using equals; a null name returns false, but a null array element would throw.
     */
    public final boolean containsName(String[] names, String name) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names with no case, such as "watchAd" and "finish" from actionNames, fall through to an
     * EmptyPanel labelled with that name. A null name throws from the switch.
     */
    public final BasePanel createPanel(String name) {
        switch (name) {
            case "start":
                return new PlainPanel(true);
            case "stop":
                return new PlainPanel(false);
            case "anim":
                return new ItemComboPanel(false);
            case "animLooped":
                return new ItemComboPanel(true);
            case "iap":
            case "iapConsumable":
                return new IapIdPanel();
            case "showMessage":
                return new MultilineTextPanel();
            case "attachLabel":
                return new TextStylePanel();
            case "showMessageQueue":
                return new FontParamPanel();
            case "shift":
                return new LerpSpeedPanel();
            case "saveStorage":
                return new VariableSavePanel();
            case "pullPack":
                return new ScrollTextPanel();
            case "variable":
                return new AssignmentPanel();
            case "playSound":
                return new SoundPanel();
            case "fulfill":
                return new TextAreaPanel();
            case "playConfetti":
                return new ConfettiPanel();
            case "showPromo":
                return new BooleanPanel();
            case "hideOtherPanels":
                return new TrueFalsePanel();
            case "logEvent":
                return new AddParameterPanel();
        }
        return new EmptyPanel(name);
    }

    /**
     * Needs MainFrame.instance.projectEditor.selectedNode to be non-null whenever ruleTree is set.
     * ItemComboPanel gets condition options, TextStylePanel gets action options, and every other
     * panel gets null.
     */
    public void applySelection() {
        if (this.ruleTree != null) {
            System.out.println("Currently Selected Panel : " + this.currentPanel.hashCode());
            this.currentPanel.setItems(MainFrame.instance.projectEditor.getOtherNodeNames(MainFrame.instance.projectEditor.selectedNode.toString()));
            if (this.currentPanel instanceof ItemComboPanel) {
                this.currentPanel.onItemsChanged(this.ruleTree.getConditionOptions());
            } else if (this.currentPanel instanceof TextStylePanel) {
                this.currentPanel.onItemsChanged(this.ruleTree.getActionOptions());
            } else {
                this.currentPanel.onItemsChanged(null);
            }
        }

        // Runs even when ruleTree is null, and in that case the call does nothing.
        this.onTreeSelectionChanged(null);
    }


    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        CardLayout layout = (CardLayout) this.cardHolder.getLayout();
        layout.show(this.cardHolder, (String) itemEvent.getItem());
        // The item's toString is the same string used as the card key in the constructor.
        this.currentPanel = this.panelsByName.get(itemEvent.getItem().toString());
        this.applySelection();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        System.out.println("node selected add action for selected node is :" + this.selectedNode.toString());
        // selectedNode is non-null here, because the button is enabled only on paths where
        // onTreeSelectionChanged has assigned it.
        this.ruleTree.addNodeAction(this.selectedNode, this.currentPanel.getActionName(), this.currentPanel.getParamsForSerialization());
    }

    public void setAddEnabled(boolean mode) {
        this.addButton.setEnabled(mode);
        if (mode) {
            this.addButton.setText("Add Action For Rule");
        } else {
            // The label doubles as the reason the button is disabled.
            this.addButton.setText("Action Node not Selected !!");
        }

    }

    @Override
    public void stateChanged(ChangeEvent event) {
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        // Reacts to tree selection events when this panel is registered as a listener on the tree.
        this.onTreeSelectionChanged(event);
    }

    /**
     * Enables the add button only when the selected node, or its parent,
     * is an "Action", "Condition" or rule node.
     */
    public void onTreeSelectionChanged(TreeSelectionEvent event) {
        if (this.ruleTree != null) {
            if (this.ruleTree.ruleTree.getSelectionPath() != null) {
                this.selectedNode = (DefaultMutableTreeNode) this.ruleTree.ruleTree.getSelectionPath().getLastPathComponent();
                // Example: selecting "Rule_3" keeps that node and enables the button. Selecting a
                // child of "Action" moves selectedNode up to "Action" and enables it. Selecting a
                // child of any other node disables the button.
                if (!this.selectedNode.toString().equals("Action") && !this.selectedNode.toString().equals("Condition") && !this.selectedNode.toString().contains("Rule_")) {
                    if (this.selectedNode.getParent() != null) {
                        // selectedNode keeps this parent even when the check below disables the
                        // button.
                        this.selectedNode = (DefaultMutableTreeNode) this.selectedNode.getParent();
                        if (this.selectedNode.toString().equals("Action") || this.selectedNode.toString().equals("Condition") || this.selectedNode.toString().contains("Rule_")) {
                            this.setAddEnabled(true);
                            return;
                        }

                        this.setAddEnabled(false);
                        return;
                    }

                    this.setAddEnabled(false);
                    return;
                }

                this.setAddEnabled(true);
            } else {
                // With no selection, selectedNode keeps its previous value but cannot be used
                // because the button is disabled.
                this.setAddEnabled(false);
            }

        }
    }
}
