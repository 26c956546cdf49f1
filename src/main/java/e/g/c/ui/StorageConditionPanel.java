/*
 * Edits a stored-value condition from a key field, an operator combo and a value field.
 */
package e.g.c.ui;

import app.pack.editor.data.ComboFactory;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StorageConditionPanel extends ComboBasePanel {
    public final JTextField keyField;
    public final JTextField valueField;

    public StorageConditionPanel() {
        super();
        // Three rows of two columns with 5 and 30 pixel gaps, filled in add order so each label
        // sits left of its input.
        setLayout(new GridLayout(3, 2, 5, 30));
        add(new JLabel("Storage Key Name:"));
        keyField = new JTextField();
        keyField.setColumns(20);
        add(keyField);
        add(new JLabel("Choose Condition"));
        combo = (JComboBox<String>) add(ComboFactory.createOperatorCombo());
        add(new JLabel("Value:"));
        valueField = new JTextField();
        valueField.setColumns(20);
        add(valueField);
    }

    /**
     * E.g. "@str_coins>=100", the value stored under the key against the value given.
     */
    @Override
    public String getCondition() {
        // The "@str_" prefix is what loadRules in RuleTreePanel recognises to register the key as
        // a variable.
        return "@str_" + keyField.getText() + combo.getSelectedItem() + valueField.getText();
    }
}
