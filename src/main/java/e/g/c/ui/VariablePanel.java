package e.g.c.ui;

import app.pack.editor.data.ComboFactory;
import app.pack.editor.data.VariableRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class VariablePanel extends ComboBasePanel implements ItemListener {

    public final JComboBox<String> variableNames;
    public final JTextField newNameField;

    public VariablePanel() {
        super();
        // The registry is refreshed before its names fill the initial list.
        VariableRegistry.refresh();
        variableNames = new JComboBox<>(VariableRegistry.getNames());
        variableNames.addItem("New Variable");
        // Added after the initial entries, so only later refills notify itemStateChanged.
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
        // names is not used; entries always come from VariableRegistry.
        refreshVariables();
    }

    public final void refreshVariables() {
        variableNames.removeAllItems();
        String[] names = VariableRegistry.getNames();
        for (int i = 0; i < names.length; i++) {
            variableNames.addItem(names[i]);
        }
        // With no registered names the index below is -1, which clears the selection.
        variableNames.addItem("New Variable");
        // Select the last known variable, just before the "New Variable" entry
        variableNames.setSelectedIndex(variableNames.getItemCount() - 2);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
