/*
 * Shows no controls, ignores its argument and serializes to the inherited "".
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

public class EmptyPanel extends BasePanel {

    public EmptyPanel(String parameter) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
