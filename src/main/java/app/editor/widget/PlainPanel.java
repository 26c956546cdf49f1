/*
 * Shows no controls; its argument and item updates have no effect, so it serializes as "".
 */
package app.editor.widget;

import java.awt.event.ItemEvent;

public class PlainPanel extends BasePanel {

    public PlainPanel(boolean reloadButton) {
    }

    @Override
    public void onItemsChanged(String[] items) {
        super.onItemsChanged(items);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

}
