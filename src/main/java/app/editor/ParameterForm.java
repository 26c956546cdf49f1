/*
 * Shows one row per parameter name from VariableRegistry: a checkbox, the name and an editor. The
 * editor is a spot combo for "currentSpot", the current time for the date row, and otherwise a
 * text field seeded from MainFrame.storage. Ticking a row enables its editor. getValues collects
 * only ticked rows into the shared values store, and load overwrites only unticked rows from a
 * ScopeNode. checkBoxes and valueComponents follow the registry's name order; refreshValues
 * appends rows for new names and rebuild recreates every row, and both set updating so load stays
 * idle meanwhile.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import app.extensions.util.KeyedStore;
import e.g.c.api.ContextStore;
import e.g.c.api.ScopeNode;
import app.iap.editor.data.ItemSource;
import app.editor.model.VariableRegistry;

public class ParameterForm extends JPanel implements ItemListener, ActionListener, ContextStore {

    /**
     * checkBoxes and valueComponents hold one entry per row in row order; index i of each is
     * paired with the registry's i-th parameter name.
     */
    public ArrayList<JCheckBox> checkBoxes;
    public ArrayList<Component> valueComponents;
    /**
     * Maps each row's checkbox to every component in that row, the checkbox included.
     */
    public KeyedStore<JCheckBox, ArrayList<Component>> componentMap;
    /**
     * Refilled by each getValues call with name-to-value pairs for the ticked rows.
     */
    public final KeyedStore<String, String> values;
    public JPanel gridPanel;
    public JScrollPane scrollPane;
    /**
     * True while refreshValues or rebuild run; load returns at once while it is set.
     */
    public boolean updating;
    /**
     * Names that already have a row, so addRows in append mode skips them.
     */
    public final ArrayList<String> keys;

    public ParameterForm() {
        VariableRegistry.reload();
        values = new KeyedStore<>();
        keys = new ArrayList<>();
        // buildUi reads the registry reloaded just above, so the reload has to come first.
        buildUi();
    }

    @Override
    public HashMap<String, String> getValues() {
        try {
            String[] variables = VariableRegistry.getParameterNames();
            // Cleared first, so rows unticked since an earlier call do not linger.
            values.clear();
            // Component i is matched to variables[i]; any exception, such as running past the
            // registry's names, is swallowed and the store keeps what was put so far.
            for (int i = 0; i < valueComponents.size(); i++) {
                Component c = valueComponents.get(i);
                if (checkBoxes.get(i).isSelected()) {
                    if (c instanceof JTextField)
                        values.put(variables[i], ((JTextField) c).getText());
                    else if (c instanceof JComboBox) {

                        // The spot combo shows names, but the stored value is the id
                        // MainFrame.screenIdOf returns for the chosen name.
                        if (variables[i].equals("currentSpot"))
                            values.put(variables[i], "" + MainFrame.screenIdOf(((JComboBox)c).getSelectedItem().toString()));
                        else
                            values.put(variables[i], ((JComboBox) c).getSelectedItem().toString());
                    }
                }
            }

            // Only when the date row is ticked, its text is also stored as epoch milliseconds
            // under "dateMillis", through getDateMillis.
            if (values.get("Date-24Hr(dd/MM/yy HH:mm:ss)") != null)
                values.put("dateMillis", "" + getDateMillis());
        }catch (Exception ignored){
        }
        return values.map;
    }

    @Override
    public void load(ScopeNode data) {

        try {
            // Skipped during refreshValues and rebuild, while rows are being replaced.
            if (updating)
                return;

            String[] variables = VariableRegistry.getParameterNames();

            for (int i = 0; i < valueComponents.size(); i++) {
                Component c = valueComponents.get(i);

                // Ticked rows keep what the user entered, and the date row keeps its own time;
                // every other row takes the node's value for its name.
                if (!checkBoxes.get(i).isSelected() && !variables[i].contains("Date-24Hr(dd/MM/yy HH:mm:ss)")) {
                    String value = data.getValue(variables[i]);
                    if (c instanceof JTextField)
                        ((JTextField) c).setText(value);
                    else if (c instanceof JComboBox)
                        ((JComboBox) c).setSelectedItem(value);
                }
            }

        } catch (Exception ignored) {}
    }

    /**
     * Called once from the constructor; it creates gridPanel and scrollPane, which refreshValues
     * and rebuild later reuse.
     */
    public final void buildUi() {

        final String[] variables = VariableRegistry.getParameterNames();

        gridPanel = new JPanel();
        // Two cells per name, the checkbox panel and the value panel, so three names give a grid
        // of three rows.
        GridLayout layout = new GridLayout(variables.length, 2, 0, 0);
        layout.setVgap(10);
        layout.setHgap(5);

        gridPanel.setLayout(layout);

        scrollPane = new JScrollPane(gridPanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(737, 414));

        // Passing true resets the row lists, as this is the first fill.
        addRows(variables, gridPanel, true);
        add(scrollPane);
    }

    // with addValues false only variables not yet shown are appended
    public final void addRows(String[] variables,JPanel gridPanel, boolean addValues){

        // In rebuild mode the lists and the map start empty and keys is set to every name, so the
        // loop below adds a row for each name.
        if (addValues) {
            valueComponents = new ArrayList<>();
            checkBoxes = new ArrayList<>();
            componentMap = new KeyedStore<>();
            // The names shown now, so that refreshValues appends only names added later.
            keys.clear();
            keys.addAll(Arrays.asList(variables));
        }

        for (int i = 0; i < variables.length; i++) {

            // In append mode a known name is skipped and a new one is recorded; for example, keys
            // [a, b] and names [a, b, c] add one row, for c.
            if (!addValues){
                if (keys.contains(variables[i]))
                    continue;
                else
                    keys.add(variables[i]);
            }

            JPanel cbPanel = new JPanel();

            JCheckBox cb = new JCheckBox("");
            cb.addItemListener(this);
            checkBoxes.add(cb);

            cbPanel.add(cb);
            cbPanel.add(new JLabel("" + variables[i]));

            JPanel valPanel = new JPanel();

            JComponent component;
            // currentSpot is the only name given a combo; its items come from
            // ItemSource.getSpotNames.
            if (variables[i].equals("currentSpot")) {
                JComboBox<String> comboBox = new JComboBox<>(ItemSource.getSpotNames());
                comboBox.addActionListener(ParameterForm.this);
                valPanel.add(comboBox);
                component = comboBox;
            } else {
                JTextField txt = new JTextField();
                txt.addActionListener(ParameterForm.this);
                // The date row is prefilled with the current time in the same pattern that
                // getDateMillis parses.
                if (variables[i].contains("Date-24Hr(dd/MM/yy HH:mm:ss)")){
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                    txt.setText(format.format(Calendar.getInstance().getTime()));
                    txt.setColumns(20);
                }else {
                    // Other rows start from MainFrame.storage.get for the name, with "not_set"
                    // passed as its fallback.
                    txt.setText(MainFrame.storage.get(variables[i], "not_set"));
                    txt.setColumns(5);
                }

                valPanel.add(txt);
                component = txt;
            }

            valueComponents.add(component);

            gridPanel.add(cbPanel);
            gridPanel.add(valPanel);

            // components goes into componentMap; lst is a second list of the same components, used
            // only by the disabling pass below.
            ArrayList<Component> components = new ArrayList<>();
            components.addAll(getAllComponents(cbPanel));
            components.addAll(getAllComponents(valPanel));

            List<Component> lst = getAllComponents(cbPanel);
            lst.addAll(getAllComponents(valPanel));

            for (Component c :
                    lst) {
                // The checkbox stays enabled so the row can still be ticked.
                if (c instanceof JCheckBox)
                    continue;

                // This is the box just added, which starts unselected, so every other component in
                // the row starts disabled.
                if (!cb.isSelected())
                    c.setEnabled(false);
            }

            componentMap.put(cb, components);
        }
    }

    /**
     * Walks depth first, adding each component before its children; Swing components are
     * Containers, so this also reaches their inner parts, such as a combo's arrow button.
     */
    public List<Component> getAllComponents(final Container c) {
        Component[] comps = c.getComponents();
        List<Component> compList = new ArrayList<>();
        for (Component comp : comps) {
            compList.add(comp);
            if (comp instanceof Container)
                compList.addAll(getAllComponents((Container) comp));
        }
        return compList;
    }

   public long getDateMillis() {

       SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
       Date date;
       try {
            // Reads the date row's text from the store that getValues fills.
            date = format.parse(values.get("Date-24Hr(dd/MM/yy HH:mm:ss)"));
       } catch (Exception e) {
           e.printStackTrace();
           // A missing or unparsable date falls back to the current time instead of failing
           // getValues.
           return System.currentTimeMillis();
       }

       return date.getTime();
   }

   public void refreshValues(){
       updating = true;
       final String[] variables = VariableRegistry.getParameterNames();
       // The grid's row count is set to the new number of names before rows are appended.
       GridLayout layout = new GridLayout(variables.length, 2, 0, 0);
       layout.setVgap(10);
       layout.setHgap(5);

       gridPanel.setLayout(layout);
       // Existing rows and their ticks remain; only names not yet in keys get new rows, at the
       // end.
       addRows(variables, gridPanel, false);
       // Swing lays out and shows added components only after revalidate and repaint.
       gridPanel.revalidate();
       gridPanel.repaint();
       // Refreshes the values store from the ticks present after the append.
       getValues();
       updating = false;
   }

    public void rebuild() {
        updating = true;
        final String[] variables = VariableRegistry.getParameterNames();
        GridLayout layout = new GridLayout(variables.length, 2, 0, 0);
        layout.setVgap(10);
        layout.setHgap(5);
        // Every row is removed and rebuilt unticked, so all earlier ticks and edits are lost.
        gridPanel.removeAll();
        gridPanel.setLayout(layout);
        addRows(variables, gridPanel, true);
        gridPanel.revalidate();
        gridPanel.repaint();
        scrollPane.revalidate();
        scrollPane.repaint();
        // With every row unticked, this leaves the values store empty.
        getValues();
        updating = false;
    }

    /**
     * Ticking a row enables its fields, unticking disables them.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        JCheckBox box = (JCheckBox) e.getItemSelectable();
        // The row's list includes the box itself, which is skipped so it stays clickable; the
        // label and editor follow the tick.
        for (Component c : componentMap.get(box))
            if (c != box)
                c.setEnabled(box.isSelected());
    }

    /**
     * Enter in a text field or a change in the spot combo arrives here and does nothing; values
     * are read only by getValues.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
