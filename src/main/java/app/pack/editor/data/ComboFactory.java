/*
 * Builds the editor's two operator pickers. One offers every comparison operator in the order
 * conditions are parsed; the other offers only equal or not-equal, for matching chosen values.
 */
package app.pack.editor.data;

import javax.swing.JComboBox;

public class ComboFactory {
    /**
     * Conditions are split on these as regular expressions, so each is regex-safe, and the longest
     * come first so that ">=" is found before ">".
     */
    public static final String[] operators = {">=", "<=", "==", "!=", ">", "<"};

    public static JComboBox<String> createOperatorCombo() {
        return new JComboBox<>(operators);
    }

    /**
     * Whether the chosen values are to match or not.
     */
    public static JComboBox<String> createTargetCombo() {
        return new JComboBox<>(new String[]{"==", "!="});
    }
}
