/*
 * Editor for event conditions: three text fields for the event's int, float and string data, each
 * after its label in a three-row grid. getCondition joins their raw text without checking it, so
 * an empty field gives, for example, "int=".
 */
package app.editor;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

import e.g.c.ui.ComboBasePanel;

public class EventConditionEditor extends ComboBasePanel {

    public JTextField intField;
    public JTextField floatField;
    public JTextField stringField;

    public EventConditionEditor() {

        GridLayout gridLayout = new GridLayout(3,3);
        setLayout(gridLayout);
        gridLayout.setVgap(30);
        gridLayout.setHgap(5);

        add(new JLabel("dataInt"));(intField= new JTextField()).setColumns(4); add(intField);
        add(new JLabel("dataFloat"));(floatField= new JTextField()).setColumns(4); add(floatField);
        add(new JLabel("dataString"));(stringField= new JTextField()).setColumns(10); add(stringField);
    }

    /**
     * E.g. "event:int=1|float=0.5|string=hit", an event with that data.
     */
    @Override
    public String getCondition() {
        return "event:int=" + intField.getText() + "|float=" + floatField.getText() + "|string=" + stringField.getText();
    }
}
