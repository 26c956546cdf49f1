/*
 * Edits an expiry condition from a combo of panel ids and a field for the delay in hours, stacked
 * with their labels in one vertical box.
 */
package e.g.c.ui;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelIdPanel extends ComboBasePanel {

    public final JComboBox<Object> panelIdCombo;
    public JTextField delayField;

    public PanelIdPanel() {
        super();
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
        panelIdCombo = new JComboBox<>();
        box.add(new JLabel("Other panel ID(set blank to check for self)"), BorderLayout.PAGE_START);
        box.add(panelIdCombo, BorderLayout.CENTER);
        delayField = new JTextField();
        box.add(new JLabel("Delay After Expiry in Hours: "));
        delayField.setColumns(5);
        box.add(delayField);
        add(box);
    }

    /**
     * E.g. "isExpired:panel=Panel_2|delayHours=24"; a blank panel id means this panel.
     */
    @Override
    public String getCondition() {
        // Both values go in as they are: the delay text is not checked as a number, and an empty
        // combo writes "panel=null".
        return "isExpired:panel=" + panelIdCombo.getSelectedItem() + "|delayHours=" + delayField.getText();
    }

    @Override
    public void setItems(String[] names) {
        super.setItems(names);
        // The ids are replaced wholesale; the first one added becomes selected, losing any earlier
        // choice.
        panelIdCombo.removeAllItems();
        for (int i = 0; i < names.length; i++) {
            panelIdCombo.addItem(names[i]);
        }
        panelIdCombo.revalidate();
        panelIdCombo.repaint();
    }
}
