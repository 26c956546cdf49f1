/*
 * One text field, defaulting to 0.05, whose text is serialized bare with no key name, e.g.
 * ":0.05".
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class LerpSpeedPanel extends BasePanel {
    public JTextField speedField;
    public LerpSpeedPanel(){

        add(new JLabel("Shift Lerp Speed"));
        add(speedField = new JTextField("0.05"));
    }

    @Override
    public String getParamsForSerialization() {
        return serialize(speedField.getText());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
