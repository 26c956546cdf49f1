/*
 * Three labelled text fields for a confetti effect, serialized as named values.
 */
package app.editor.widget;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfettiPanel extends BasePanel {

    public final JTextField scaleField, durationField, countsField;

    public ConfettiPanel() {
        // Three rows of two cells: each label sits left of its field, in the order they are added.
        setLayout(new GridLayout(3, 2));

        JLabel scaleLabel = new JLabel("scale:");
        scaleField = new JTextField("1");
        add(scaleLabel);
        add(scaleField);

        JLabel durationLabel = new JLabel("Time in Seconds:");
        durationField = new JTextField("3");
        add(durationLabel);
        add(durationField);

        JLabel countsLabel = new JLabel("Confetti Counts:");
        countsField = new JTextField("5-5-0-0");
        add(countsLabel);
        add(countsField);
    }

    @Override
    public String getParamsForSerialization() {
        // With the defaults this gives ":scale=1|time=3|counts=5-5-0-0"; a comma typed in any
        // field becomes ';'.
        return serialize("scale=" + scaleField.getText(), "time=" + durationField.getText(), "counts=" + countsField.getText());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
