/*
 * Lets the user pick one of the condition kinds in conditionNames, shows that kind's editor in a
 * CardLayout, and appends the editor's condition text to the rule selected in the rule tree.
 * Choosing a kind in the combo makes that editor current and refills its choices through
 * commitCondition. Tree selection events go to updateButtonState, which picks the target node and
 * enables or disables the add button. ruleModel must be assigned from outside; while it is null no
 * choices are filled and the button stays disabled from construction.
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
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import app.extensions.util.KeyedStore;
import e.g.c.ui.ComboBasePanel;
import e.g.c.ui.PanelIdPanel;
import e.g.c.ui.VariablePanel;
import e.g.c.ui.ComboTextPanel;
import e.g.c.ui.IapPanel;
import e.g.c.ui.ImageTypePanel;
import e.g.c.ui.ListComboPanel;
import e.g.c.ui.CheckBoxListPanel;
import e.g.c.ui.StorageConditionPanel;
import app.editor.model.VariableRegistry;
import app.pack.ui.RuleTreePanel;

public class ConditionPanel extends JPanel implements ItemListener, ActionListener, ChangeListener, TreeSelectionListener {

    /**
     * Each name is both the combo item and the key for its card and for editorsByName; the first
     * entry is the initial current editor.
     */
    public static final String [] conditionNames = {
            "spot",
            "anim",
            "event",
            "isExpired",
            "random",
            "collisionRect",
            "variable",
            "storageKey",
            "isPurchased",
    };

    public final JPanel cardPanel;
    public final KeyedStore <String, ComboBasePanel> editorsByName;
    /**
     * Null until assigned; commitCondition and updateButtonState do nothing that needs it while it
     * is null.
     */
    public RuleTreePanel ruleModel;
    /**
     * Set by updateButtonState to the selected node, or to its parent when only the parent
     * qualifies.
     */
    public DefaultMutableTreeNode selectedNode;
    public final JButton addButton;
    public ComboBasePanel currentEditor;

    public ConditionPanel() {
        super(new BorderLayout());
        this.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(null, "Choose Condition", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        editorsByName =  new KeyedStore<>();

        final JComboBox comboBox = new JComboBox<>(conditionNames);
        comboBox.setEditable(false);
        comboBox.addItemListener(this);

        JPanel leftPanel = new JPanel();
        leftPanel.add(comboBox);

        cardPanel = new JPanel(new CardLayout());

        // Every name currently listed has a case in createEditor, so no name is skipped.
        for (int i = 0; i < conditionNames.length; i++) {

            ComboBasePanel panel = createEditor(conditionNames[i]);
            if (panel == null) {
                continue;
            }

            final String name;
            // Only the border title gets the "(1-100)" hint; the card key stays "random".
            if (conditionNames[i].equals("random")) {
                name = conditionNames[i] + "(1-100)";
            } else {
                name = conditionNames[i];
            }

            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(null, name + "", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            // Index 0 is "spot", which matches the combo's initial selection.
            if (i == 0)
                currentEditor = panel;
            cardPanel.add(panel, conditionNames[i]);
            editorsByName.put(conditionNames[i], panel);
        }

        addButton = new JButton("Add Condition For Rule");
        addButton.addActionListener(this);
        add(leftPanel, BorderLayout.PAGE_START);
        add(cardPanel, BorderLayout.CENTER);
        add(addButton, BorderLayout.PAGE_END);

        setAddEnabled(false);
    }

    /**
     * Maps a condition name to a new editor instance; unknown names give null.
     */
    public final ComboBasePanel createEditor(String type) {
        switch (type) {
            case "anim":
                return new ListComboPanel();

            case "isExpired":
                return new PanelIdPanel();

            case "event":
                return new EventConditionEditor();

            case "spot":
                return new CheckBoxListPanel();

            case "collisionRect":
                return new ImageTypePanel();

            case "variable":
                return new VariablePanel();

            case "random":
                return new ComboTextPanel();

           case "storageKey":
               return new StorageConditionPanel();

           case "isPurchased":
               return new IapPanel();

            default:
                return null;
        }
    }

    /**
     * Refills the choices of the current editor from the source that matches its type.
     * PanelIdPanel requires the hierarchy panel's selectedNode to be non-null. With no ruleModel,
     * only the button state is updated.
     */
    public void commitCondition() {

        if (ruleModel != null) {
            if (currentEditor instanceof VariablePanel) {
                currentEditor.setItems(VariableRegistry.getVariableNames());

            } else if (currentEditor instanceof ImageTypePanel) {
                currentEditor.setItems(ruleModel.getEventOptions());

            } else if (currentEditor instanceof PanelIdPanel) {
                currentEditor.setItems(MainFrame.instance.projectEditor.getOtherNodeNames(MainFrame.instance.projectEditor.selectedNode.toString()));

            } else {
                if (ruleModel != null) {
                    currentEditor.setItems(ruleModel.getConditionOptions());
                }
            }
        }
        // Re-reads the tree selection so the button matches the current node.
        updateButtonState(null);


    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String name = (String) e.getItem();
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, name);
            // A name with no editor keeps the previous editor current.
            currentEditor = editorsByName.getOrDefault(name, currentEditor);
            commitCondition();
        }
    }

    /**
     * Adds the current editor's condition, e.g. "@score>=5", to the rule that selectedNode is or
     * belongs to, then saves.
     */
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode rule = selectedNode.getLevel() == 1 ? selectedNode : (DefaultMutableTreeNode) selectedNode.getParent();
        // The condition is added under the rule's first child, so the rule must already have at
        // least one child.
        ruleModel.ruleTree.addChildNode((DefaultMutableTreeNode) rule.getChildAt(0), currentEditor.getCondition());
        MainFrame.instance.projectEditor.refresh();
    }

    /**
     * Registered as a ChangeListener but does nothing.
     */
    public void stateChanged(ChangeEvent e) {

    }

    public void setAddEnabled(boolean b) {
        addButton.setEnabled(b);
        if (b) {
            addButton.setText("Add Condition For Rule");
        } else {
            addButton.setText("Condition Node not Selected !!");
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        updateButtonState(e);
    }

    public void updateButtonState(TreeSelectionEvent e) {
        if (ruleModel == null) {
            return;
        }
        if (ruleModel.ruleTree.getSelectionPath() != null ) {
            selectedNode = (DefaultMutableTreeNode) ruleModel.ruleTree.getSelectionPath().getLastPathComponent();

            // For example, a leaf under a "Condition" node fails this test, so its parent is tried
            // next. Nodes two or more levels below a qualifying node leave the button disabled.
            if (selectedNode.toString().equals("Action") || selectedNode.toString().equals("Condition") || selectedNode.toString ().contains ("Rule_")) {
                setAddEnabled(true);

            } else  if (selectedNode.getParent() != null) {
                selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();

                if (selectedNode.toString().equals("Action") || selectedNode.toString().equals("Condition") || selectedNode.toString ().contains ("Rule_")) {
                    setAddEnabled(true);
                } else {
                    setAddEnabled(false);
                }
            } else {
                setAddEnabled(false);
            }
        } else {
            setAddEnabled(false);
        }
    }
}
