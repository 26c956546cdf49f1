/*
 * Calls single editor rules directly on the shared editor from EditorHost. The three checks are:
 * the stale-file cleanup run by hand with a keep set, the runtime-variables form growing by one
 * row when a name is registered, and the parameter string that an AddParameterPanel builds.
 */
package app.editor;

import static app.editor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.Test;

import app.editor.model.VariableRegistry;
import app.editor.widget.AddParameterPanel;

/**
 * The rules the editor's jobs rest on: which files a save keeps, runtime-variable rows, and
 * parameters of a logged event.
 */
public class EditorRulesTest {
    static MainFrame editor;

    @BeforeClass
    public static void start() throws Exception {
        editor = EditorHost.start();
    }

    @Test
    public void saveKeepsListedFoldersAndSoundsAndDeletesTheRest() throws Exception {
        newProject("Stale");
        String root = "IapPackProjects/Stale/";
        for (String folder : new String[]{"packAsset1", "packAsset2", "sounds"}) new File(root + folder).mkdirs();
        new File(root + "sounds/a.ogg").createNewFile();
        new File(root + "sounds/b.ogg").createNewFile();
        // Keep-set entries are paths relative to the working directory. Folders and single sound
        // files missing from the set are deleted, while pack.json survives even though it is not
        // listed.
        editor.projectEditor.deleteStaleFiles(new HashSet<>(Arrays.asList(root + "packAsset1", root + "sounds/a.ogg")));
        assertTrue(new File(root + "packAsset1").exists());
        assertFalse(new File(root + "packAsset2").exists());
        assertTrue(new File(root + "sounds/a.ogg").exists());
        assertFalse(new File(root + "sounds/b.ogg").exists());
        assertTrue(new File(root + "pack.json").exists());
    }

    @Test
    public void runtimeVariablesGainOneRowPerNewVariableEditableOnceTicked() throws Exception {
        newProject("Runtime");
        ParameterForm form = editor.runtimeVariables;
        int rows = form.checkBoxes.size();
        VariableRegistry.register("lives");
        // The row count is checked after the form's tab is selected, which is when the form picks
        // up the newly registered name.
        edt(() -> editor.tabs.setSelectedComponent(form));
        assertEquals(rows + 1, form.checkBoxes.size());
        JCheckBox tick = form.checkBoxes.get(rows);
        Component field = form.valueComponents.get(rows);
        // A new row starts with its value field disabled, and once ticked its value reads not_set.
        assertFalse(field.isEnabled());
        edt(() -> tick.setSelected(true));
        assertTrue(field.isEnabled());
        assertEquals("not_set", form.getValues().get("lives"));
        // Returns the tabs to the first one.
        edt(() -> editor.tabs.setSelectedIndex(0));
    }

    @Test
    public void addParameterListsKeyAndValueAfterTheEventName() throws Exception {
        newProject("Logged");
        VariableRegistry.register("score");
        AddParameterPanel log = new AddParameterPanel();
        edt(() -> {
            log.eventNameField.setText("buy");
            log.keyField.setText("level");
            find(log, JButton.class, "Add Parameter").doClick();
        });
        // The string starts with :event= and the event name, then each parameter as key=value
        // after a bar. The value is the registered variable score, although no value was typed.
        assertEquals(":event=buy|level=score", log.getParamsForSerialization());
    }
}
