/*
 * Edits an assignment to a named variable: the chosen variable and operator form the action name,
 * and the value field's text is the parameters. Variables come from VariableRegistry, which is
 * reloaded on construction. The list ends with a "New Variable" entry; choosing it prompts for a
 * name, registers it and rebuilds the list through onItemsChanged.
 */
package app.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import app.editor.widget.BasePanel;
import app.editor.model.VariableRegistry;

public class AssignmentPanel extends BasePanel implements ItemListener {
    public final JComboBox<String> operatorBox;
    public final JComboBox<String> variableBox;
    public JTextField valueField;

    public AssignmentPanel() {
        VariableRegistry.reload();
        operatorBox = new JComboBox<>(new String[]{"+=", "-=", "="});
        variableBox = new JComboBox<>(VariableRegistry.getVariableNames());
        variableBox.addItem("New Variable");
        // With an empty registry the box holds only "New Variable", which addItem selects at once;
        // clearing the selection lets a later pick of it fire a SELECTED event.
        if (variableBox.getItemCount() == 1) {
            variableBox.setSelectedIndex(-1);
        }
        variableBox.addItemListener(this);

        add(variableBox);

        valueField = new JTextField();
        valueField.setColumns(8);

        add(operatorBox);
        add(new JLabel("value:"));
        add(valueField);
    }

    /**
     * "#" and the assignment, e.g. "#score+=5", in place of a name.
     */
    @Override
    public String getActionName() {
        return "#" + variableBox.getSelectedItem() + operatorBox.getSelectedItem();
    }

    @Override
    public String getParamsForSerialization() {
        // Returned as typed, without the ":" prefix or the comma replacement that serialize adds.
        return valueField.getText();
    }

    /**
     * Refills the variables from the registry, selecting the last one before "New Variable".
     */
    @Override
    public void onItemsChanged(String[] items) {
        String[] names = VariableRegistry.getVariableNames();
        String[] entries = Arrays.copyOf(names, names.length + 1);
        entries[names.length] = "New Variable";
        variableBox.setModel(new DefaultComboBoxModel<>(entries));
        // Selects the last registered name, which moves the selection off "New Variable" so
        // choosing it fires again; with no names the index is -1 and nothing is selected.
        variableBox.setSelectedIndex(names.length - 1);
    }

    /**
     * Choosing "New Variable" asks for its name and registers it.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED && "New Variable".equals(e.getItem())) {
            String name = JOptionPane.showInputDialog(this, "New Variable");
            if (name != null && name.length() > 0) {
                VariableRegistry.register(name);
            }
            // Runs even when the dialog is cancelled or left empty, so the selection leaves "New
            // Variable" in both cases.
            onItemsChanged(null);
        }
    }

}
