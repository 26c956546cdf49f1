/*
 * A combo of names, such as animations, that onItemsChanged replaces; the selected name is what
 * gets serialized.
 */
package app.editor.widget;

import java.awt.event.ItemEvent;
import java.util.Arrays;

import javax.swing.JComboBox;

public class ItemComboPanel extends BasePanel {

    public final JComboBox<String> itemBox;
    public String[] items;

    public ItemComboPanel(boolean enableButton) {
        itemBox = new JComboBox<>();
        add(itemBox);
    }

    @Override
    public void onItemsChanged(String[] items) {
        super.onItemsChanged(items);

        // A null list, or one equal in content to the last, is ignored, so repeated identical
        // updates keep the current selection.
        if (!Arrays.equals(items, this.items) && items != null){
            itemBox.removeAllItems();

            for (int i = 0; i < items.length; i++)
                itemBox.addItem(items[i]);

            itemBox.revalidate();
            itemBox.repaint();

            this.items = items;
        }
    }

    /**
     * The animation, e.g. ":idle".
     */
    @Override
    public String getParamsForSerialization() {
        // With an empty box the selection is null and serializes as ":null".
        return serialize("" + itemBox.getSelectedItem());
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }
}
