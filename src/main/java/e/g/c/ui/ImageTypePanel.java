/*
 * Edits a collision-rect condition from one combo offering names plus "image" and "null".
 */
package e.g.c.ui;

import javax.swing.JComboBox;

public class ImageTypePanel extends ComboBasePanel {
    public final JComboBox<String> typeCombo = new JComboBox<>();

    public ImageTypePanel() {
        super();
        typeCombo.addItem("image");
        typeCombo.addItem("null");
        add(typeCombo);
    }

    /**
     * E.g. "collisionRect:image".
     */
    @Override
    public String getCondition() {
        return "collisionRect:" + typeCombo.getSelectedItem();
    }

    @Override
    public void setItems(String[] names) {
        super.setItems(names);
        // The given names replace the list and "image" and "null" are re-added after them, so
        // those two are always choices.
        typeCombo.removeAllItems();
        for (int i = 0; i < names.length; i++) {
            typeCombo.addItem(names[i]);
        }
        typeCombo.addItem("image");
        typeCombo.addItem("null");
        typeCombo.revalidate();
        typeCombo.repaint();
    }
}
