/*
 * Edits a purchase condition: a true/false combo for the purchased state and a combo of purchase
 * ids from IapIdRegistry; setItems ignores its names and reloads the ids.
 */
package e.g.c.ui;

import app.editor.IapIdRegistry;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IapPanel extends ComboBasePanel {

    public final JComboBox iapIdCombo;

    public IapPanel() {
        super();

        String[] options = new String[]{"true", "false"};
        // This true/false combo fills the base field, so getCondition reads the purchased state
        // from it.
        combo = new JComboBox<String>(options);

        iapIdCombo = new JComboBox<String>(IapIdRegistry.getIds());

        add(combo);

        JPanel panel = new JPanel();
        panel.add(new JLabel("Iap Id:"));
        panel.add(iapIdCombo);
        add(panel);
    }

    @Override
    public void setItems(String[] names) {
        super.setItems(names);
        refreshIds();
    }

    /**
     * E.g. "isPurchased:iap=coins_100|purchased=true".
     */
    @Override
    public String getCondition() {
        return "isPurchased:iap=" + iapIdCombo.getSelectedItem() + "|purchased=" + combo.getSelectedItem();
    }

    public final void refreshIds() {
        iapIdCombo.removeAllItems();
        String[] ids = IapIdRegistry.getIds();
        for (int i = 0; i < ids.length; i++) {
            iapIdCombo.addItem(ids[i]);
        }
        // After a refill the last id is selected; with no ids nothing is, and getCondition then
        // writes "iap=null".
        if (ids.length > 0) iapIdCombo.setSelectedIndex(iapIdCombo.getItemCount() - 1);
    }
}
