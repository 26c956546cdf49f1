/*
 * Boots the editor a single time inside a headless libGDX application and then drives it from the
 * test thread. start wires stub storage and a stub action handler on the game thread, waits for
 * GameBridge.impl to appear and keeps the result in editor. Every later helper reads that field,
 * so start must run first. Interactions reach Swing through edt or withDialog. settle then drains
 * Swing's thread, the project editor's executor and the game loop, so the files and handed-over
 * packs that assertions read are complete. stored and packsLoaded live for the whole JVM and are
 * shared by every test class.
 */
package app.editor;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.json.JSONObject;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import app.extensions.GameBridge;
import app.pack.ui.RuleTreePanel;
import e.g.c.api.ActionHandler;
import e.g.c.api.ScopeNode;
import e.g.c.api.VariableStore;

/**
 * Starts the editor once per test run the way the desktop game does (DesktopStub: setSource,
 * setListener and initImpl on the game's thread), in the desktop working directory with the
 * shipped sticker. In place of the game's storage and pack runtime (DesktopStubTest opens it on
 * those) the host hands in a map for storage and a handler that records the packs handed to it.
 */
public class EditorHost {
    /**
     * Backs the stub VariableStore's get and set. Tests read and seed it directly, and it is never
     * cleared between tests.
     */
    public static final HashMap<String, String> stored = new HashMap<>();
    /**
     * Every pack passed to the stub loadPack, in arrival order, so the last entry is the latest
     * hand-over.
     */
    public static final ArrayList<JSONObject> packsLoaded = new ArrayList<>();
    /**
     * Null until a boot succeeds. DesktopStubTest also assigns it from its own boot, after which
     * start returns that instance.
     */
    public static MainFrame editor;

    /**
     * The synchronized null check makes repeated calls from several test classes return the same
     * editor instead of starting a second application.
     */
    public static synchronized MainFrame start() throws Exception {
        if (editor != null) return editor;
        // Wipes the projects folder so that projects from earlier runs neither appear in the
        // recent menu nor collide with the names the tests create.
        deleteAll(new File("IapPackProjects"));
        new File("donotdelete").mkdirs();
        // Needs the assets.dir system property to point at a folder holding
        // donotdelete/sticker.png. REPLACE_EXISTING lets reruns overwrite the earlier copy.
        Files.copy(Paths.get(System.getProperty("assets.dir"), "donotdelete", "sticker.png"), Paths.get("donotdelete", "sticker.png"), StandardCopyOption.REPLACE_EXISTING);
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // create runs on the game thread, so the bridge is wired and initImpl is called on
                // that thread.
                GameBridge.setSource(new VariableStore() {
                    public long getTimestamp() { return System.currentTimeMillis(); }
                    public int getScreenHeight() { return 720; }
                    public void put(String name, float value, boolean inventory, ArrayList<String> keys, ArrayList<String> values, ArrayList<String> tags) { }
                    public int getScreenWidth() { return 1280; }
                    public void set(String key, String value) { stored.put(key, value); }
                    // getOrDefault falls back only when the key is absent, so any stored text,
                    // including not_set, is returned as it is.
                    public String get(String key, String fallback) { return stored.getOrDefault(key, fallback); }
                });
                GameBridge.setListener(new ActionHandler() {
                    public void resetScopes() { }
                    // Records the pack and invokes loaded at once on the calling thread, so code
                    // waiting on the callback carries on without a real runtime.
                    public void loadPack(JSONObject pack, boolean testing, VoidListener loaded) { packsLoaded.add(pack); loaded.invoke(); }
                    // Every scope reports itself unchanged and findScope always answers null.
                    public boolean isUnchanged(ScopeNode node) { return true; }
                    public ScopeNode findScope(String name) { return null; }
                    public void refreshScopes() { }
                });
                GameBridge.initImpl();
            }
        });
        // Polls every 50 ms. The check fails when wait reaches 601, so the boot gets about 30
        // seconds (601 sleeps of 50 ms).
        for (int wait = 0; GameBridge.impl == null; wait++) {
            if (wait > 600) throw new AssertionError("the editor did not start");
            Thread.sleep(50);
        }
        // The cast requires initImpl to install a MainFrame. settle then lets the editor's startup
        // work finish before any test acts.
        editor = (MainFrame) GameBridge.impl;
        settle();
        return editor;
    }

    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        // Depth first, so children are removed before their folder, since a non-empty directory
        // cannot be deleted. listFiles gives null for plain files and missing paths, which ends
        // the recursion. Failed deletes are ignored.
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    public static void edt(Runnable action) throws Exception {
        // Blocks until action has run on Swing's thread. invokeAndWait cannot be called from that
        // thread itself, so the helpers call edt only from the test thread.
        SwingUtilities.invokeAndWait(action);
    }

    /**
     * Waits for Swing, the queued saves and the game's thread, twice, as each hands work on.
     */
    public static void settle() throws Exception {
        // The stages are visited in the order work usually flows: a Swing action may queue a save
        // on the executor, which may post to the game loop. Work that a later stage hands back to
        // an earlier one is caught by the second pass. Longer chains than that are not waited for.
        for (int i = 0; i < 2; i++) {
            edt(() -> { });
            // get returns once this empty task has run on the executor.
            editor.projectEditor.executor.submit(() -> { }).get();
            CountDownLatch ran = new CountDownLatch(1);
            // Runnables posted to Gdx.app run in order on the next loop iteration, so the latch
            // opens only after everything posted earlier has run.
            Gdx.app.postRunnable(ran::countDown);
            ran.await();
        }
    }

    /**
     * Runs trigger on Swing's thread and answers the modal dialog it opens.
     */
    public static void withDialog(Runnable trigger, Consumer<JDialog> answer) throws Exception {
        // invokeLater and not invokeAndWait: a modal dialog blocks the code that opened it until
        // it is answered, so waiting here would stall the test thread.
        SwingUtilities.invokeLater(trigger);
        JDialog dialog = null;
        // trigger must open a dialog, because this loop has no time limit. When several dialogs
        // are showing, the last one in Window.getWindows order is taken.
        while (dialog == null) {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()) dialog = (JDialog) window;
        }
        final JDialog shown = dialog;
        // The answer runs on Swing's thread, as Swing components require. settle then waits for
        // whatever the closed dialog set off.
        edt(() -> answer.accept(shown));
        settle();
    }

    public static Consumer<JDialog> typing(String text) {
        return dialog -> {
            // The empty text matches the first JOptionPane found. The input value is set before
            // the value, as typing and then pressing OK would, and setting the value is what
            // closes the pane's dialog.
            JOptionPane pane = find(dialog, JOptionPane.class, "");
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        };
    }

    public static Consumer<JDialog> choosing(File file) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, "");
            chooser.setSelectedFile(file);
            // Fires the chooser's approve action, as pressing its Open or Save button with that
            // file would.
            chooser.approveSelection();
        };
    }

    /**
     * The first component of that type, and with that text where it has one.
     */
    public static <T> T find(Container root, Class<T> type, String text) {
        // Depth first in child order, and each child is tested before the search descends into it.
        // textOf gives an empty string for anything that is not an AbstractButton, so a non-empty
        // text can match only buttons.
        for (java.awt.Component child : root.getComponents()) {
            if (type.isInstance(child) && (text.isEmpty() || text.equals(textOf(child)))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String textOf(java.awt.Component component) {
        return component instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) component).getText() : "";
    }

    public static JMenuItem menuItem(JMenu menu, String text) {
        // getItem returns null for separators and other non-item entries, so those are skipped.
        // The first exact text match wins, or null if none matches.
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
        return null;
    }

    public static void newProject(String name) throws Exception {
        // New Project opens an input dialog, so it goes through withDialog and is answered with
        // the name.
        withDialog(() -> menuItem(editor.fileMenu, "New Project").doClick(), typing(name));
    }

    public static void openRecent(String name) throws Exception {
        // Recent entries carry the project's name as their text. settle waits for the reopen to
        // finish.
        edt(() -> menuItem(editor.recentMenu, name).doClick());
        settle();
    }

    /**
     * Right-clicks the root's row, which adds a panel there and selects it.
     */
    public static DefaultMutableTreeNode addPanel() throws Exception {
        // A synthetic button-3 MOUSE_CLICKED, 2 px inside row 0, is dispatched straight to the
        // tree without passing through the event queue. settle lets the work it triggers finish
        // before selectedNode is read.
        edt(() -> {
            java.awt.Rectangle row = editor.projectEditor.tree.getRowBounds(0);
            editor.projectEditor.tree.dispatchEvent(new MouseEvent(editor.projectEditor.tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, row.x + 2, row.y + 2, 1, false, MouseEvent.BUTTON3));
        });
        settle();
        return editor.projectEditor.selectedNode;
    }

    public static PackTreeNode link(DefaultMutableTreeNode node) {
        // Null for any node that nodeLinks has no entry for.
        return editor.projectEditor.nodeLinks.get(node);
    }

    /**
     * Selects a part of a rule: part 0 is its Condition node, 1 its Action node.
     */
    public static void selectRulePart(RuleTreePanel rules, int rule, int part) throws Exception {
        // The rule tree's root must have a child at index rule with at least part + 1 children, or
        // getChildAt throws.
        edt(() -> rules.ruleTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) rules.ruleTree.getRootNode().getChildAt(rule).getChildAt(part)).getPath())));
    }

    public static void chooseAction(String name) throws Exception {
        // Reaches the combo by position: the first component of the first panel inside
        // optionsEditor. A layout change there breaks this helper.
        edt(() -> ((JComboBox<?>) ((JPanel) editor.optionsEditor.getComponent(0)).getComponent(0)).setSelectedItem(name));
    }

    public static void chooseCondition(String name) throws Exception {
        // Same positional path as chooseAction, but inside actionEditor.
        edt(() -> ((JComboBox<?>) ((JPanel) editor.actionEditor.getComponent(0)).getComponent(0)).setSelectedItem(name));
    }

    public static String packText(String project) throws Exception {
        // Reads the raw bytes of the project's pack.json relative to the working directory and
        // decodes them with the platform's default charset.
        return new String(Files.readAllBytes(Paths.get("IapPackProjects", project, "pack.json")));
    }

    public static JSONObject saved(String project) throws Exception {
        return new JSONObject(packText(project));
    }

    public static File image(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // A 30 by 30 RGB image with every pixel zero. ImageIO creates the file but not the folder,
        // hence the mkdirs above.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
