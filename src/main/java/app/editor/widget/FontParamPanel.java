/*
 * Edits a message shown in a bitmap font: a message field, five numeric fields with defaults, and
 * a font box. The font box starts with an empty entry and "New Font". Picking "New Font" runs
 * BasePanel.importFont and adds the returned id to the box. getParamsForSerialization joins the
 * fields and, when an imported font is selected, adds its asset id.
 */
package app.editor.widget;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FontParamPanel extends BasePanel implements ItemListener {

    public JTextField messageField;
    public JTextField timeField;
    public JTextField offsetsField;
    public JTextField speedYField;

    public JTextField scaleField;
    public JTextField lerpDistField;

    public JFileChooser fileChooser = new JFileChooser();
    public final JComboBox<Object> fontBox;


    public FontParamPanel(){

        messageField = new JTextField(15);
        messageField.setEditable(true);
        add(new JLabel("message"));
        add(messageField);

        // Holds the five label-and-field pairs, filled row by row.
        JPanel left = new JPanel(new GridLayout(7, 2));

        JLabel labelTime = new JLabel("time");
        timeField = new JTextField("2800");
        timeField.setColumns(4);
        left.add(labelTime);
        left.add(timeField);


        JLabel labelOffsets = new JLabel("offsets");
        // The comma in this default becomes ';' on serialization, giving "offsets=0;0".
        offsetsField = new JTextField("0,0");
        offsetsField.setColumns(5);

        left.add(labelOffsets);
        left.add(offsetsField);


        JLabel labelSpeedY = new JLabel("speedY");
        speedYField = new JTextField("0");
        speedYField.setColumns(4);
        left.add(labelSpeedY);
        left.add(speedYField);


        JLabel labelScale = new JLabel("scale");
        scaleField = new JTextField("1");
        scaleField.setColumns(4);
        left.add(labelScale);
        left.add(scaleField);


        JLabel labelLerp = new JLabel("lerpDist");
        lerpDistField = new JTextField("0");
        lerpDistField.setColumns(5);
        left.add(labelLerp);
        left.add(lerpDistField);

        add(left);

        fileChooser.setDialogTitle("Choose font(.png or .sprites)");
        fontBox = new JComboBox<>();
        // Index 0, the empty entry, means no font, and index 1 is "New Font"; imported fonts are
        // added from index 2 on.
        fontBox.addItem("");
        fontBox.addItem("New Font");
        fontBox.addItemListener(this);

        fontBox.setRenderer(new DefaultListCellRenderer() {

        });

        add(new JLabel("font:"));
        add(fontBox);
    }

    /**
     * E.g. ":message=Hi|time=2800|offsets=0;0|speedY=0|scale=1|lerpDist=0|asset=font"; the
     * font's asset comes last, and only when one is chosen.
     */
    @Override
    public String getParamsForSerialization() {
        String params = serialize("message=" + messageField.getText(), "time=" + timeField.getText(), "offsets=" + offsetsField.getText(), "speedY=" + speedYField.getText(), "scale=" + scaleField.getText(), "lerpDist=" + lerpDistField.getText());
        // The asset part is appended after serialize, so serialize's comma replacement does not
        // touch the font id.
        return fontBox.getSelectedIndex() > 1 ? params + "|asset=" + fontBox.getSelectedItem() : params;
    }

    /**
     * Choosing "New Font" imports a font and selects it.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A cancelled or failed import leaves "New Font" selected at index 1, so no asset is
        // written.
        if (e.getStateChange() == ItemEvent.SELECTED && "New Font".equals(e.getItem())) {
            String id = importFont(fileChooser, this);
            if (id != null) {
                // The id is added at the end, so it lands at index 2 or later and counts as a
                // chosen font.
                fontBox.addItem(id);
                fontBox.setSelectedItem(id);
            }
        }
    }
}
