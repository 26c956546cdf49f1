/*
 * A four-row text area inside a scroll pane whose vertical bar is always shown; its whole text is
 * serialized, with commas turned into ';'.
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ScrollTextPanel extends BasePanel {

    public final JTextArea textArea;

    public ScrollTextPanel(){
        textArea = new JTextArea(4, 20);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane);
    }

    @Override
    public String getParamsForSerialization() {
        return serialize(textArea.getText());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
