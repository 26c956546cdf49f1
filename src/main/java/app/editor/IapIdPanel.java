/*
 * Lets the user pick an IAP id from IapIdRegistry in a combo box, or add one through its New IAP
 * Id entry, and serializes the chosen id.
 */
package app.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import app.editor.widget.BasePanel;

public class IapIdPanel extends BasePanel implements ItemListener
{
    public final JComboBox<String >packIdCombo;
    public IapIdPanel()
    {
        // The combo starts with every registered id, then a blank entry, then New IAP Id.
        packIdCombo = new JComboBox<String>(IapIdRegistry.getIds());
        packIdCombo.addItem("");
        packIdCombo.addItem("New IAP Id");
        packIdCombo.addItemListener(this);
        add(packIdCombo);
    }

    @Override
    public void onItemsChanged(String[] items)
    {
        super.onItemsChanged(items);
        refreshIds();
    }

    public final void refreshIds()
    {
        packIdCombo.removeAllItems();
        String[] ids =IapIdRegistry.getIds();
        for(int i=0;i<ids.length;i++ )
        {
            packIdCombo.addItem(ids[i]);
        }
        if(ids.length==0)
        {
            packIdCombo.addItem("");
            packIdCombo.addItem("New IAP Id");
            // With no ids the combo holds only the blank and New IAP Id, so index count minus
            // three is -1, which leaves nothing selected.
            packIdCombo.setSelectedIndex(packIdCombo.getItemCount() -3);
        }
        else
        {
            packIdCombo.addItem("New IAP Id");
            // Selects the last id: with ids a and b the items are a, b, New IAP Id, and index 1
            // picks b, the id most recently added by itemStateChanged.
            packIdCombo.setSelectedIndex(packIdCombo.getItemCount() - 2);
        }
    }

    /**
     * The IAP id, e.g. ":coins_100".
     */
    @Override
    public String getParamsForSerialization()
    {
        return serialize("" + packIdCombo.getSelectedItem());
    }

    /**
     * Choosing "New IAP Id" asks for the id and registers it.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED && "New IAP Id".equals(e.getItem()))
        {
            String id = JOptionPane.showInputDialog(this, "New IAP Id");
            if (id != null && id.length() > 0)
                IapIdRegistry.addId(id);
            refreshIds();
        }
    }
}
