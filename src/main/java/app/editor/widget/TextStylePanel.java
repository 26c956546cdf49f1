/*
 * Edits text drawn on a named bone, with a bone box that onItemsChanged fills and fields for text,
 * width, line spacing and scale. The font box starts with an empty entry and "New Font"; choosing
 * "New Font" imports a font through BasePanel.importFont and adds its id. Serialization writes
 * every field, and adds the font's asset only when an imported font is selected.
 */
package app.editor.widget;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextStylePanel extends BasePanel implements ItemListener {

    public JFileChooser fileChooser = new JFileChooser();
    public JComboBox<String> boneBox;
    public final JTextField textField, widthField, lineSpacingField, scaleField;
    public final JComboBox<Object> fontBox;

    public TextStylePanel() {
        // Six rows, each a label and its control, in the order they are added.
        setLayout(new GridLayout(6, 2));

        JLabel nameLabel = new JLabel("Bone Name :");
        boneBox = new JComboBox<>();

        add(nameLabel);
        add(boneBox);

        JLabel textLabel = new JLabel("Text:");
        textField = new JTextField();
        add(textLabel);
        add(textField);

        JLabel widthLabel = new JLabel("Width:");
        widthField = new JTextField("200");

        add(widthLabel);
        add(widthField);

        JLabel lineSpacingLabel = new JLabel("YLineSpacing:");
        lineSpacingField = new JTextField("10");

        add(lineSpacingLabel);
        add(lineSpacingField);

        JLabel scaleLabel = new JLabel("scale:");
        scaleField = new JTextField("1");

        add(scaleLabel);
        add(scaleField);

        JLabel fontLabel = new JLabel("font:");
        add(fontLabel);

        fileChooser.setDialogTitle("Choose font(.png or .sprites)");
        fontBox = new JComboBox<>();
        // Index 0 means no font and index 1 is "New Font"; imported ids start at index 2, which
        // the > 1 check relies on.
        fontBox.addItem("");
        fontBox.addItem("New Font");
        fontBox.addItemListener(this);

        fontBox.setRenderer(new DefaultListCellRenderer() {

        });

        add(fontBox);
    }

    @Override
    public void onItemsChanged(String[] items) {
        super.onItemsChanged(items);
        // items must not be null, because its length is read; the bone list is replaced on each
        // call.
        boneBox.removeAllItems();

        for (int i = 0; i < items.length; i++)
            boneBox.addItem(items[i]);

        revalidate();
        repaint();
    }

    /**
     * E.g. ":bone=head|text=Hi|width=200|lineSpacing=10|scale=1|asset=font"; the font's asset
     * comes last, and only when one is chosen.
     */
    @Override
    public String getParamsForSerialization() {
        // With no bones the selection is null and the text reads "bone=null".
        String params = serialize("bone=" + boneBox.getSelectedItem(), "text=" + textField.getText(), "width=" + widthField.getText(), "lineSpacing=" + lineSpacingField.getText(), "scale=" + scaleField.getText());
        return fontBox.getSelectedIndex() > 1 ? params + "|asset=" + fontBox.getSelectedItem() : params;
    }

    /**
     * Choosing "New Font" imports a font and selects it.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A cancelled or failed import leaves "New Font" selected, so no asset is written.
        if (e.getStateChange() == ItemEvent.SELECTED && "New Font".equals(e.getItem())) {
            String id = importFont(fileChooser, this);
            if (id != null) {
                fontBox.addItem(id);
                fontBox.setSelectedItem(id);
            }
        }
    }
}
