/*
 * Edits an animation condition from the combo made by ComboFactory.createTargetCombo and a combo
 * of names set by setItems.
 */
package e.g.c.ui;

import app.pack.editor.data.ComboFactory;

import java.util.Arrays;

import javax.swing.JComboBox;

public class ListComboPanel extends ComboBasePanel {

    public String[] currentItems;
    public final JComboBox<String> itemCombo;

    public ListComboPanel() {
        super();
        combo = (JComboBox<String>) add(ComboFactory.createTargetCombo());
        itemCombo = new JComboBox<String>();
        add(itemCombo);
    }

    /**
     * E.g. "anim==idle": the panel's current animation is, or is not, that one.
     */
    @Override
    public String getCondition() {
        return "anim" + combo.getSelectedItem() + itemCombo.getSelectedItem();
    }

    @Override
    public void setItems(String[] k) {
        // Arrays.equals compares element by element, so passing the same names again leaves the
        // list and its selection untouched.
        if (Arrays.equals(k, currentItems)) return;
        itemCombo.removeAllItems();
        for (int i = 0; i < k.length; i++) {
            itemCombo.addItem(k[i]);
        }
        currentItems = k;
    }
}
