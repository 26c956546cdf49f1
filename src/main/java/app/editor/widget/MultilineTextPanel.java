/*
 * A wrapping five-row text area whose whole text is serialized; line breaks stay, and serialize
 * turns commas into ';'.
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

import javax.swing.JTextArea;

public class MultilineTextPanel extends BasePanel {

    public final JTextArea textArea;

    public MultilineTextPanel(){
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
