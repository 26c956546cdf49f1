package app.editor.widget;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.json.JSONObject;

import app.editor.MainFrame;
import engine.core.AppInfo;

/**
 * Base for the editor's parameter panels. checkBox and comboBox stay null unless a subclass sets
 * them.
 */
public abstract class BasePanel extends JPanel implements ItemListener {
    public JCheckBox checkBox;
    public JComboBox<String> comboBox;
    /**
     * The action this panel edits, as ActionPanel names it.
     */
    public String actionName;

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

    /**
     * The action's name, followed by the other panel's id and the onAnimComplete box when the
     * panel has them, e.g. "anim|panel=Panel_2|onAnimComplete=true".
     */
    public String getActionName() {
        String name = actionName;
        if (comboBox != null)
            name += "|panel=" + (comboBox.getSelectedItem() == null ? "" : comboBox.getSelectedItem());
        if (checkBox != null)
            name += "|onAnimComplete=" + checkBox.isSelected();
        return name;
    }

    /**
     * What follows the name in the rule, e.g. ":idle"; "" for an action that takes no values.
     */
    public String getParamsForSerialization() {
        return "";
    }

    /**
     * ":" and the values joined by "|". Commas become ';', as a rule's actions are split on
     * commas when loaded.
     */
    public static String serialize(String... values) {
        return (":" + String.join("|", values)).replace(",", ";");
    }

    /**
     * Copies a bitmap font that the user picks, its .png and the files beside it of the same name,
     * into the project's fonts folder and keeps it as a global asset. Returns its id, or null.
     */
    public static String importFont(JFileChooser fileChooser, Component parent) {
        if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;
        File chosen = fileChooser.getSelectedFile();
        String id = chosen.getName().replaceAll("\\.[^.]*$", "");
        String folder = "IapPackProjects/" + MainFrame.instance.getProjectName() + "/fonts/";
        new File(folder).mkdirs();
        try {
            for (File file : chosen.getParentFile().listFiles())
                if (file.getName().startsWith(id + "."))
                    Files.copy(file.toPath(), new File(folder + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MainFrame.instance.settings.saveJson(new JSONObject().put("id", id).put("type", "font").put("path", AppInfo.workspace.getBasePath() + folder + id));
        return id;
    }
}
