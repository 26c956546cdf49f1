/*
 * Picks a sound for an action from the paths that the settings store lists through getStrings.
 * reloadSounds splits each path into a folder, kept in folders, and a file name shown in soundBox,
 * so item i plus folders[i] rebuilds the path. Choosing "New Sound" copies a picked .ogg into the
 * project's sounds folder, records it with saveFile and reloads the box. Test Sound plays the
 * selected file through AppInfo.dispatcher.
 */
package app.editor.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import app.editor.MainFrame;
import engine.core.AppInfo;

import com.badlogic.gdx.Gdx;

public class SoundPanel extends BasePanel implements ItemListener, ActionListener {

    /**
     * Follows the order of soundBox's first items; the trailing "" and "New Sound" entries have no
     * folder here.
     */
    public ArrayList<String> folders = new ArrayList<>();

    public JFileChooser fileChooser;
    public JComboBox<String> soundBox;
    public JButton testButton;

    public SoundPanel(){

        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Choose Sound(.ogg)");
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
               return f.isDirectory() || f.getName().endsWith(".ogg");
            }

            @Override
            public String getDescription() {
                return "select sound(*.ogg)";
            }
        });

        soundBox = new JComboBox<>();
        soundBox.addItem("");
        soundBox.addItem("New Sound");
        soundBox.addItemListener(this);
        add(soundBox);

        testButton = new JButton("\u25b6 Test Sound");
        testButton.addActionListener(this);
        add(testButton);

    }

    @Override
    public void onItemsChanged(String[] items) {
        super.onItemsChanged(items);
        // The box is rebuilt from settings, not from items.
        reloadSounds();
    }

    // splits each stored path into its folder and the file name shown in the box
    public final void reloadSounds() {
        folders.clear();
        soundBox.removeAllItems();
        ArrayList<String> assetNames = MainFrame.instance.settings.getStrings();

        for (int i = 0; i < assetNames.size(); i++) {
            String assetPath = assetNames.get(i);
            // For example, "IapPackProjects/Shop/sounds/a.ogg" gives folder
            // "IapPackProjects/Shop/sounds/" and name "a.ogg"; a path with no '/' gives folder ""
            // and the whole path as the name.
            String path = assetPath.substring(0, assetPath.lastIndexOf("/") + 1);
            folders.add(path);
            soundBox.addItem(assetPath.substring(assetPath.lastIndexOf("/") + 1));
        }

        // With nothing stored the box holds "" and "New Sound", and index count - 3 is -1, which
        // clears the selection so that choosing "New Sound" fires.
        if (assetNames.size() == 0) {
            soundBox.addItem("");
            soundBox.addItem("New Sound");
            soundBox.setSelectedIndex(soundBox.getItemCount() - 3);
        } else {
            soundBox.addItem("New Sound");
            // Otherwise the last stored sound is selected, the entry just before "New Sound".
            soundBox.setSelectedIndex(soundBox.getItemCount() - 2);
        }
    }

    /**
     * The chosen sound's path, e.g. ":IapPackProjects/Shop/sounds/a.ogg".
     */
    @Override
    public String getParamsForSerialization() {
        return serialize(getSoundPath());
    }

    public String getSoundPath() {
        // Requires a stored sound to be selected, since folders has entries only for stored
        // sounds.
        return folders.get(soundBox.getSelectedIndex()) + soundBox.getSelectedItem();
    }

    /**
     * Choosing "New Sound" copies the .ogg picked into the project's sounds folder and selects it.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED && "New Sound".equals(e.getItem()) && fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File chosen = fileChooser.getSelectedFile();
            // A relative path, resolved against the working directory, inside the current
            // project's sounds folder; a file of the same name there is replaced.
            String path = "IapPackProjects/" + MainFrame.instance.getProjectName() + "/sounds/" + chosen.getName();
            try {
                new File(path).getParentFile().mkdirs();
                Files.copy(chosen.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                ex.printStackTrace();
                // After a failed copy nothing is recorded and the box stays on "New Sound".
                return;
            }
            // Records the path in settings, so the reload below lists the new file.
            MainFrame.instance.settings.saveFile(MainFrame.instance.projectDir, path);
            reloadSounds();
            // Selection is by file name, so the first entry with that name is chosen.
            soundBox.setSelectedItem(chosen.getName());
        }
    }

    /**
     * Test Sound plays the chosen sound on the game's thread.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts only on indexes that have a folder, so the empty entry and "New Sound" play
        // nothing.
        if (soundBox.getSelectedIndex() >= 0 && soundBox.getSelectedIndex() < folders.size()) {
            // The path is read now, on the Swing thread, so a later change of selection does not
            // alter what plays.
            final String path = getSoundPath();
            AppInfo.dispatcher.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Loads the file through Gdx.files.local from the same relative path, creating
                    // a new Sound on each press.
                    Gdx.audio.newSound(Gdx.files.local(path)).play();
                }
            });
        }
    }
}
