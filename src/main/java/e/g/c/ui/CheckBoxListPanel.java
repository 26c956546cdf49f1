/*
 * Edits a spot condition from the combo made by ComboFactory.createTargetCombo and one check box
 * per ItemSource name, shown in a 150 by 250 scroll pane with both scroll bars always on;
 * getCondition writes "spot", the combo choice and the ticked names.
 */
package e.g.c.ui;

import app.pack.editor.data.ComboFactory;
import app.iap.editor.data.ItemSource;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CheckBoxListPanel extends ComboBasePanel {
    public final JScrollPane scrollPane;
    public ArrayList<JCheckBox> checkBoxes;
    public final JPanel checkPanel;

    public CheckBoxListPanel() {
        super();
        JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        // add returns the component it was given, so the combo in the shared base field is the one
        // on screen.
        combo = (JComboBox<String>) add(ComboFactory.createTargetCombo());
        checkBoxes = new ArrayList<>();
        checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
        refreshCheckBoxes();
        scrollPane = new JScrollPane(checkPanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(150, 250));
        add(scrollPane);
    }

    /**
     * E.g. "spot==menu|shop": the current spot is, or is not, one of those ticked.
     */
    @Override
    public String getCondition() {
        StringBuilder spots = new StringBuilder();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isSelected()) {
                // The bar goes only between names, and with none ticked the condition ends right
                // after the combo choice.
                spots.append(spots.length() > 0 ? "|" : "").append(checkBoxes.get(i).getText());
            }
        }
        return "spot" + combo.getSelectedItem() + spots;
    }

    public final void refreshCheckBoxes() {
        String[] names = ItemSource.getNames();
        // Clearing both the list and the panel first makes a repeat call replace the boxes,
        // dropping any ticks.
        checkBoxes.clear();
        checkPanel.removeAll();
        for (int i = 0; i < names.length; i++) {
            JCheckBox check = new JCheckBox(names[i]);
            checkBoxes.add(check);
            checkPanel.add(check);
        }
    }
}
