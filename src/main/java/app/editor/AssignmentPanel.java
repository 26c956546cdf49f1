package app.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import app.editor.widget.BasePanel;
import app.editor.model.VariableRegistry;

/**
 * Shows a variable name, an operator ("+=", "-=" or "=") and a free-text value in one row.
 */
public class AssignmentPanel extends BasePanel implements ItemListener {
    public final JComboBox<String> operatorBox;
    public final JComboBox<String> variableBox;
    public JTextField valueField;

    public AssignmentPanel() {
        // Reloaded first so the combo box lists the current variable names.
        VariableRegistry.reload();
        operatorBox = new JComboBox<>(new String[]{"+=", "-=", "="});
        variableBox = new JComboBox<>(VariableRegistry.getVariableNames());
        // Added after the names, so "New Variable" is always the last entry.
        variableBox.addItem("New Variable");
        variableBox.addItemListener(this);

        add(variableBox);

        valueField = new JTextField();
        valueField.setColumns(8);

        add(operatorBox);
        add(new JLabel("value:"));
        add(valueField);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

}
