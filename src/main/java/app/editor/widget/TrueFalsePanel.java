/*
 * Offers a true or false choice and serializes the chosen word, as ":true" or ":false"; it keeps
 * no other state.
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

public class TrueFalsePanel extends BasePanel {
    public JComboBox choiceBox;
    public TrueFalsePanel(){
        choiceBox = new JComboBox(new String[]{"true", "false"});
        add(choiceBox);
    }

    @Override
    public String getParamsForSerialization() {
        return serialize("" + choiceBox.getSelectedItem());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
