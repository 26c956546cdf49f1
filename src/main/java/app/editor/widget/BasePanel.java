package app.editor.widget;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Base for the editor's parameter panels. checkBox and comboBox stay null unless a subclass sets
 * them.
 */
public abstract class BasePanel extends JPanel implements ItemListener {
    public JCheckBox checkBox;
    public JComboBox<String> comboBox;

    /**
     * Does nothing while comboBox is null; otherwise replaces all items.
     */
    public void setItems(String[] items){
        if (comboBox == null)
            return;

        comboBox.removeAllItems();
        for (int i = 0; i < items.length; i++)
            comboBox.addItem(items[i]);

        comboBox.revalidate();
        comboBox.repaint();
    }

    /**
     * Hook with no default behaviour; subclasses override it to refill their lists.
     */
    public void onItemsChanged(String[] items) {}
}
