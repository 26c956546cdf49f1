/*
 * Chooses a variable and whether its stored value should be removed, and serializes both choices.
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import app.editor.model.VariableRegistry;

public class VariableSavePanel extends BasePanel {

    public JComboBox<String> variableBox;
    public JRadioButton removeRadio;

    public VariableSavePanel(){
        add(new JLabel("Select a variable to save/remove its value in storage"));
        // The names are read once here, so variables registered later do not appear in this box.
        variableBox = new JComboBox<>(VariableRegistry.getVariableNames());
        add(variableBox);
        removeRadio = new JRadioButton("Remove Key?");
        add(removeRadio);
    }

    /**
     * E.g. ":variable=score|remove=false".
     */
    @Override
    public String getParamsForSerialization() {
        // The radio button's state is written as "true" or "false".
        return serialize("variable=" + variableBox.getSelectedItem(), "remove=" + removeRadio.isSelected());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
