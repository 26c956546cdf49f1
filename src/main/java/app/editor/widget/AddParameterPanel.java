/*
 * Builds an event's parameters as key=value lines in a text area. Add Parameter appends the key
 * field and the chosen value option as one line, and the user can also edit the lines by hand.
 * Serialization writes the event name first, then each non-empty line.
 */
package app.editor.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.editor.model.VariableRegistry;

public class AddParameterPanel extends BasePanel implements ActionListener {

    public JTextArea textArea;
    public JTextField keyField;
    public JComboBox valueBox;
    public final JTextField eventNameField;

    public AddParameterPanel(){

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        textArea = new JTextArea(4, 20);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel keyLabel = new JLabel("key");
        keyField = new JTextField(8);

       JLabel valueLabel = new JLabel("value");
        // The value options are read from VariableRegistry once, when the panel is built.
        valueBox = new JComboBox(VariableRegistry.getValueOptions());

        panel.add(keyLabel);
        panel.add(keyField);
        panel.add(valueLabel);
        panel.add(valueBox);

        add(panel);
        JPanel eventPanel = new JPanel();
        eventPanel.setLayout(new BoxLayout(eventPanel, BoxLayout.X_AXIS));
        JLabel eventNameLabel = new JLabel("Event Name");
        eventNameField = new JTextField(5);

        eventPanel.add(eventNameLabel);
        eventPanel.add(eventNameField);

        add(eventPanel);

        JButton addButton = new JButton("Add Parameter");
        addButton.addActionListener(this);
        add(addButton);
    }

    /**
     * The event's name, then one "key=value" a parameter, e.g. ":event=buy|level=score".
     */
    @Override
    public String getParamsForSerialization() {
        String params = serialize("event=" + eventNameField.getText());
        // The length check below skips blank lines between entries.
        String[] lines = textArea.getText().split("\n");
        for (int i = 0; i < lines.length; i++)
            if (lines[i].length() > 0)
                params += "|" + lines[i].replace(",", ";");
        return params;
    }

    /**
     * Required by BasePanel; this panel registers it on none of its own components.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * Add Parameter writes the key and the chosen value as a line of the text area.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // With an empty value box the selection is null and the line reads "key=null".
        textArea.append(keyField.getText() + "=" + valueBox.getSelectedItem() + "\n");
    }
}
