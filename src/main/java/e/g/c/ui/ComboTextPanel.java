/*
 * Edits a random-roll condition from an operator combo and a five-column value field; getCondition
 * joins them after "random", taking the typed text as it stands without checking it.
 */
package e.g.c.ui;

import app.pack.editor.data.ComboFactory;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComboTextPanel extends ComboBasePanel {

    public final JTextField valueField;

    public ComboTextPanel() {
        super();
        combo = (JComboBox<String>) add(ComboFactory.createOperatorCombo());
        valueField = new JTextField();
        valueField.setColumns(5);
        add(valueField);
    }

    /**
     * E.g. "random<30": a roll from 1 to 100 against the value.
     */
    @Override
    public String getCondition() {
        return "random" + combo.getSelectedItem() + valueField.getText();
    }
}
