/*
 * Edits a variable comparison from a combo of VariableRegistry names ending in a "New Variable"
 * entry, an operator combo and a field for the other side. Choosing "New Variable" prompts for a
 * name, registers it and refills the combo, while the refreshing flag stops the refill's own
 * selection changes from prompting again.
 */
package e.g.c.ui;

import app.pack.editor.data.ComboFactory;
import app.editor.model.VariableRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class VariablePanel extends ComboBasePanel implements ItemListener {

    public final JComboBox<String> variableNames;
    public final JTextField newNameField;
    /**
     * Set while the list is refilled, whose first entry is then selected without the user.
     */
    public boolean refreshing;

    public VariablePanel() {
        super();
        VariableRegistry.refresh();
        variableNames = new JComboBox<>(VariableRegistry.getNames());
        variableNames.addItem("New Variable");
        // With no known variables "New Variable" is the only entry and would be selected, so the
        // selection is cleared; choosing it later then fires a SELECTED event.
        if (variableNames.getItemCount() == 1) {
            variableNames.setSelectedIndex(-1);
        }
        // The listener is added after the initial fill so building the panel never prompts.
        variableNames.addItemListener(this);
        add(variableNames);
        combo = (JComboBox<String>) add(ComboFactory.createOperatorCombo());
        newNameField = new JTextField();
        newNameField.setColumns(20);
        add(newNameField);
    }

    @Override
    public void setItems(String[] names) {
        super.setItems(names);
        refreshVariables();
    }

    /**
     * E.g. "@score>=5", or "@score>=@best" against another variable.
     */
    @Override
    public String getCondition() {
        return "@" + variableNames.getSelectedItem() + combo.getSelectedItem() + newNameField.getText();
    }

    public final void refreshVariables() {
        refreshing = true;
        variableNames.removeAllItems();
        String[] names = VariableRegistry.getNames();
        for (int i = 0; i < names.length; i++) {
            variableNames.addItem(names[i]);
        }
        variableNames.addItem("New Variable");
        // Select the last known variable, just before the "New Variable" entry
        variableNames.setSelectedIndex(variableNames.getItemCount() - 2);
        refreshing = false;
    }

    /**
     * Choosing "New Variable" asks for its name and registers it.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (!refreshing && e.getStateChange() == ItemEvent.SELECTED && "New Variable".equals(e.getItem())) {
            String name = JOptionPane.showInputDialog(this, "New Variable");
            if (name != null && name.length() > 0) {
                VariableRegistry.register(name);
            }
            // The combo is refilled even when the prompt is cancelled, moving the selection off
            // "New Variable".
            refreshVariables();
        }
    }
}
