/*
 * Wraps an editable, line-wrapping text area of five rows and twenty columns in a BasePanel,
 * passes its text to BasePanel's serialize, and ignores item events.
 */
package app.editor;

import java.awt.event.ItemEvent;

import javax.swing.JTextArea;

import app.editor.widget.BasePanel;

public class TextAreaPanel extends BasePanel {
    public final JTextArea textArea;

    public TextAreaPanel() {
        textArea = new JTextArea(5, 20);
        textArea.setLineWrap(true);
        textArea.setEditable(true);

        add(textArea);
    }

    @Override
    public String getParamsForSerialization() {
        return serialize(textArea.getText());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
