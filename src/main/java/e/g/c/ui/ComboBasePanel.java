package e.g.c.ui;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboBasePanel extends JPanel {

    public JComboBox<String> combo;

    /**
     * No-op default; subclasses override it to rebuild their own lists.
     */
    public void setItems(String[] items) {}

    /**
     * The condition as a rule's Condition node holds it; each editor writes its own.
     */
    public String getCondition() {
        return "";
    }
}
