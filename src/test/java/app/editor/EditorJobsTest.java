/*
 * Drives the editor end to end through its real Swing window, which is started once and shared by
 * every test; each test keeps apart from the others only by working in a project of its own name.
 * A test makes a project, acts on trees, panels and buttons, with UI changes passed through edt
 * and dialogs answered by a typing or choosing reply given to withDialog, then calls settle and
 * reads the saved pack as JSON. Many tests also reopen the project from the recent menu to check
 * that the pack reads back, or rewrites to the same text. Project files are read under
 * IapPackProjects relative to the working directory.
 */
package app.editor;

import static app.editor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import app.editor.model.VariableRegistry;
import app.editor.widget.TextStylePanel;
import app.pack.ui.RuleTreePanel;
import e.g.c.ui.ComboTextPanel;
import e.g.c.ui.VariablePanel;

/**
 * The editor's jobs, through its menu, trees and panels, each on a project of its own.
 */
public class EditorJobsTest {
    static MainFrame editor;
    /**
     * Temporary folder for files brought in from outside any project: images, sounds, fonts, the
     * skeleton folder and the export target.
     */
    static File outside;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the class, so the window and whatever it holds carry over between tests in
        // any order JUnit picks.
        editor = EditorHost.start();
        outside = Files.createTempDirectory("editor-files").toFile();
    }

    @Test
    public void newProjectIsSavedAndListedUnderOneSeparator() throws Exception {
        newProject("Alpha");
        newProject("Beta");
        JSONObject pack = saved("Beta");
        assertEquals("Beta", pack.getString("projectName"));
        assertEquals(0, pack.getJSONArray("panels").length());
        assertNotNull(menuItem(editor.recentMenu, "Alpha"));
        assertNotNull(menuItem(editor.recentMenu, "Beta"));
        // Counts separators across the whole File menu, so with two recent projects listed there
        // must be exactly one.
        assertEquals(1, Arrays.stream(editor.fileMenu.getMenuComponents()).filter(c -> c instanceof JSeparator).count());
        // The project made last, not the first, is the one recorded as last opened.
        assertEquals("Beta", stored.get("lastOpenedProject"));
    }

    @Test
    public void rulesAddedToASelectedPanelAreSavedAndReadBack() throws Exception {
        newProject("Rules");
        DefaultMutableTreeNode panel = addPanel();
        // link maps a panel node to its editor objects; the panel's owner must be the component
        // shown second in the left panel.
        assertSame(link(panel).owner, editor.leftPanel.getComponent(1));
        RuleTreePanel onClick = link(panel).actionPack.clickActions;
        // Rule 0, part 1 is the rule's action list, the same node the move test reads through
        // getChildAt(0).getChildAt(1); part 0 takes a condition.
        selectRulePart(onClick, 0, 1);
        assertTrue(editor.optionsEditor.addButton.isEnabled());
        chooseAction("iap");
        IapIdPanel iap = (IapIdPanel) editor.optionsEditor.panelsByName.get("iap");
        // Picking the "New IAP Id" entry brings up a dialog, which typing answers with the new id.
        withDialog(() -> iap.packIdCombo.setSelectedItem("New IAP Id"), typing("coins_100"));
        edt(editor.optionsEditor.addButton::doClick);
        chooseCondition("variable");
        VariablePanel variable = (VariablePanel) editor.actionEditor.editorsByName.get("variable");
        withDialog(() -> variable.variableNames.setSelectedItem("New Variable"), typing("score"));
        edt(() -> {
            variable.combo.setSelectedItem(">=");
            // A leading @ marks a variable, so the saved condition reads @score>=@best; with score
            // prefixed as well.
            variable.newNameField.setText("@best");
            editor.actionEditor.addButton.doClick();
        });
        settle();
        JSONObject rule = saved("Rules").getJSONArray("panels").getJSONObject(0).getJSONArray("clickActions").getJSONObject(0);
        assertEquals("@score>=@best;", rule.getString("condition"));
        // The action is saved as name|onAnimComplete flag, then a colon and the IAP id.
        assertEquals("iap|onAnimComplete=false:coins_100", rule.getJSONArray("actions").getString(0));

        // Reading the rules back registers both variables and the IAP id.
        IapIdRegistry.reset();
        openRecent("Rules");
        assertEquals(Arrays.asList("score", "best"), VariableRegistry.names);
        assertEquals(Arrays.asList("coins_100"), IapIdRegistry.ids);
    }

    @Test
    public void ruleEntriesMoveUpAndDown() throws Exception {
        newProject("Moves");
        RuleTreePanel onStart = link(addPanel()).actionPack.enterActions;
        selectRulePart(onStart, 0, 1);
        chooseAction("watchAd");
        edt(editor.optionsEditor.addButton::doClick);
        chooseAction("finish");
        edt(editor.optionsEditor.addButton::doClick);
        // The action list's children are the two actions in the order they were added: watchAd,
        // then finish.
        DefaultMutableTreeNode actions = (DefaultMutableTreeNode) onStart.ruleTree.getRootNode().getChildAt(0).getChildAt(1);
        // Selecting finish, the second action, lets the up arrow move it above watchAd, giving the
        // saved order checked below.
        edt(() -> onStart.ruleTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) actions.getChildAt(1)).getPath())));
        edt(find(onStart, JButton.class, "↑")::doClick);
        // Selection goes to the project root before the pack is read, a step the spot and gap
        // tests take as well.
        edt(() -> editor.projectEditor.selectRoot());
        settle();
        assertEquals("[\"finish|onAnimComplete=false\",\"watchAd|onAnimComplete=false\"]", saved("Moves").getJSONArray("panels").getJSONObject(0).getJSONArray("enterActions").getJSONObject(0).getJSONArray("actions").toString());
    }

    @Test
    public void importedImageIsCopiedSavedHandedToTheGameAndReopenedUnchanged() throws Exception {
        newProject("Assets");
        DefaultMutableTreeNode panel = addPanel();
        selectRulePart(link(panel).actionPack.triggerActions, 0, 0);
        chooseCondition("random");
        ComboTextPanel random = (ComboTextPanel) editor.actionEditor.editorsByName.get("random");
        edt(() -> {
            random.combo.setSelectedItem("<");
            // Saved as random<30; which the pack handed to the game must carry, as checked below.
            random.valueField.setText("30");
            editor.actionEditor.addButton.doClick();
        });
        File picture = image(outside, "offer.png");
        // The import button's file chooser is answered with a picture outside the project; the
        // path checks below show it copied in.
        withDialog(find(link(panel).owner, JButton.class, "Import/Replace New Asset")::doClick, choosing(picture));

        JSONObject pack = saved("Assets");
        JSONObject asset = pack.getJSONArray("assets").getJSONObject(0);
        // The path is relative to the working directory, so exists() looks inside this project's
        // folder.
        assertTrue(asset.getString("path").startsWith("IapPackProjects/Assets/packAsset"));
        assertTrue(new File(asset.getString("path")).exists());
        // The panel refers to its asset by the asset's id, not by its path.
        assertEquals(asset.getString("id"), pack.getJSONArray("panels").getJSONObject(0).getString("asset"));
        // packsLoaded records each pack handed to the game; the latest must already hold the new
        // condition.
        JSONObject handed = packsLoaded.get(packsLoaded.size() - 1);
        assertEquals("random<30;", handed.getJSONArray("panels").getJSONObject(0).getJSONArray("triggerActions").getJSONObject(0).getString("condition"));

        // The text taken before reopening must equal the text after, so reading the pack back
        // loses or changes nothing.
        String text = packText("Assets");
        openRecent("Assets");
        assertEquals("Panel_0", editor.projectEditor.tree.getRootNode().getChildAt(0).toString());
        assertEquals(text, packText("Assets"));
    }

    @Test
    public void skeletonNamesAreReadOnTheGameThread() throws Exception {
        newProject("Hero");
        AssetPanel asset = link(addPanel()).owner;
        File folder = new File(outside, "hero");
        image(folder, "skeleton.png");
        // A small skeleton with two bones, one slot, one event and one animation, so each name
        // list has a known content.
        Files.write(new File(folder, "skeleton.json").toPath(), ("{\"skeleton\":{\"spine\":\"3.5.51\"},\"bones\":[{\"name\":\"root\"},{\"name\":\"head\",\"parent\":\"root\"}],"
                + "\"slots\":[{\"name\":\"body\",\"bone\":\"root\",\"attachment\":\"body\"}],\"skins\":{\"default\":{\"body\":{\"body\":{\"width\":10,\"height\":10}}}},"
                + "\"events\":{\"hit\":{}},\"animations\":{\"idle\":{\"bones\":{\"head\":{\"rotate\":[{\"time\":0,\"angle\":0},{\"time\":1,\"angle\":10}]}}}}}").getBytes());
        // The names are checked right after loadFile returns, with no settle, so they must be read
        // by then; 7 is the asset number that shows up as packAsset7 in the path.
        asset.loadFile(new File(folder, "skeleton.json"), 7);
        assertEquals(Arrays.asList("idle"), asset.animNames);
        assertEquals(Arrays.asList("root", "head"), asset.boneNames);
        assertEquals(Arrays.asList("hit"), asset.eventNames);
        assertEquals("idle", asset.animationCombo.getItemAt(0));
        // The saved path drops the .json extension and points into the project's packAsset7
        // folder.
        assertEquals("IapPackProjects/Hero/packAsset7/skeleton", asset.toJson().getString("path"));
    }

    @Test
    public void spotsAndExpiryAreSavedAndReadBack() throws Exception {
        newProject("Timed");
        AssetPanel asset = link(addPanel()).owner;
        SpotPositionEditor spots = asset.spotsPanel;
        // Spot 1 is the only one ticked, and the one saved under the menu key; ticking it enables
        // its fields.
        edt(() -> spots.checkBoxes.get(1).setSelected(true));
        assertTrue(spots.xFields[1].isEnabled());
        edt(() -> {
            spots.xFields[1].setText("100");
            spots.xFields[1].postActionEvent();
            spots.xFields[1].setText("1OO"); // not a number: the slider's value comes back
            spots.xFields[1].postActionEvent();
            // The slider change is mirrored into the y field, which must then read 50.
            spots.ySliders[1].setValue(50);
            // The text uses the dd/MM/yy HH:mm:ss pattern that parses the expected time below.
            asset.expiryPanel.expireTimeField.setText("01/02/30 10:00:00");
            asset.expiryPanel.expireTimeField.postActionEvent();
            // Only days is given; hours and mins are saved as 0.
            asset.expiryPanel.daysField.setText("2");
        });
        // The slider keeps 100 from the first entry, and the field is set back to it after the
        // unreadable one.
        assertEquals(100, spots.xSliders[1].getValue());
        assertEquals("100", spots.xFields[1].getText());
        assertEquals("50", spots.yFields[1].getText());
        edt(() -> editor.projectEditor.selectRoot());
        settle();
        JSONObject panel = saved("Timed").getJSONArray("panels").getJSONObject(0);
        // A spot is saved as x,y:flag, here 100,50:false.
        assertEquals("100,50:false", panel.getJSONObject("spotPositions").getString("menu"));
        // expireTime is saved as a string of milliseconds, parsed here in the default time zone as
        // SimpleDateFormat does.
        assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm:ss").parse("01/02/30 10:00:00").getTime(), Long.parseLong(panel.getString("expireTime")));
        assertEquals("days=2|hours=0|mins=0", panel.getString("expireDays"));

        String text = packText("Timed");
        openRecent("Timed");
        // Reopening builds new tree nodes, so the panel is found again from the root rather than
        // through the old node.
        AssetPanel reopened = link((DefaultMutableTreeNode) editor.projectEditor.tree.getRootNode().getChildAt(0)).owner;
        assertEquals("01/02/30 10:00:00", reopened.expiryPanel.expireTimeField.getText());
        assertEquals(text, packText("Timed"));
    }

    @Test
    public void packTreeNodesMoveAndRename() throws Exception {
        newProject("Order");
        DefaultMutableTreeNode first = addPanel();
        addPanel();
        // The up arrow acts on the panel added last, as the saved order shows with Panel_1 first.
        edt(find(editor.projectEditor, JButton.class, "↑")::doClick);
        // Renaming goes through the tree model as an in-place edit would, and the saved id follows
        // the node's new text.
        edt(() -> editor.projectEditor.tree.getModel().valueForPathChanged(new TreePath(first.getPath()), "Offer"));
        settle();
        JSONObject pack = saved("Order");
        assertEquals("Panel_1", pack.getJSONArray("panels").getJSONObject(0).getString("id"));
        assertEquals("Offer", pack.getJSONArray("panels").getJSONObject(1).getString("id"));
    }

    @Test
    public void aPanelAddedToAProjectWithAGapInItsNamesGetsANewName() throws Exception {
        newProject("Gap");
        addPanel();
        addPanel();
        JSONObject pack = saved("Gap");
        // Leaves Panel_1 alone: one panel, yet the name Panel_1 is taken, so the next panel must
        // be Panel_2 and not a second Panel_1.
        pack.getJSONArray("panels").remove(0); // a pack with Panel_1 alone
        // Written over the project's pack file directly, outside the editor, before the project is
        // reopened.
        Files.write(new File("IapPackProjects/Gap/pack.json").toPath(), pack.toString().getBytes());
        openRecent("Gap");
        assertEquals("Panel_2", addPanel().toString());
        edt(() -> editor.projectEditor.selectRoot());
        settle();
        JSONArray panels = saved("Gap").getJSONArray("panels");
        assertEquals("Panel_1", panels.getJSONObject(0).getString("id"));
        assertEquals("Panel_2", panels.getJSONObject(1).getString("id"));
    }

    @Test
    public void panelDraggedOntoAnotherBecomesItsChild() throws Exception {
        newProject("Nested");
        DefaultMutableTreeNode parent = addPanel();
        DefaultMutableTreeNode child = addPanel();
        // Row 0 is the root; rows 1 and 2 are the first and second panel.
        Rectangle from = editor.projectEditor.tree.getRowBounds(2);
        Rectangle to = editor.projectEditor.tree.getRowBounds(1);
        Point tree = editor.projectEditor.tree.getLocationOnScreen();
        // A real mouse drag, so the drop goes through the tree's own drag handling; this needs a
        // screen.
        Robot mouse = new Robot();
        mouse.setAutoDelay(40);
        mouse.mouseMove(tree.x + from.x + 10, tree.y + from.y + from.height / 2);
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Each of 20 steps moves right one pixel and up a twentieth of the gap; rows 20 pixels
        // apart give one pixel up per step, ending over row 1.
        for (int step = 1; step <= 20; step++) mouse.mouseMove(tree.x + from.x + 10 + step, tree.y + from.y + from.height / 2 - step * (from.y - to.y) / 20);
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Polls up to 50 times, 100 ms apart, until the drop has made the child node a child of
        // the parent node.
        for (int wait = 0; child.getParent() != parent && wait < 50; wait++) Thread.sleep(100);
        settle();
        assertSame(link(parent).owner, link(child).owner.parentPanel);
        // The child is saved inside the parent's children array instead of as a top-level panel.
        assertEquals(child.toString(), saved("Nested").getJSONArray("panels").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
    }

    @Test
    public void exportCopiesTheSavedProject() throws Exception {
        newProject("Shipped");
        addPanel();
        File exported = new File(outside, "export");
        // The export chooser is answered with a folder; the project lands in a subfolder named
        // after it.
        withDialog(() -> menuItem(editor.fileMenu, "Export").doClick(), choosing(exported));
        // The exported pack must match the saved one exactly.
        assertEquals(packText("Shipped"), new String(Files.readAllBytes(new File(exported, "Shipped/pack.json").toPath())));
    }

    @Test
    public void clearStorageUnsetsTheRulesVariables() throws Exception {
        newProject("Stored");
        VariableRegistry.register("coins");
        // A registered variable with a stored value; clearing storage must set it to not_set
        // rather than drop the key.
        stored.put("coins", "12");
        edt(() -> menuItem(editor.fileMenu, "Clear Storage").doClick());
        assertEquals("not_set", stored.get("coins"));
    }

    @Test
    public void newSoundIsCopiedKeptAndPlayed() throws Exception {
        newProject("Sounds");
        selectRulePart(link(addPanel()).actionPack.buyActions, 0, 1);
        chooseAction("playSound");
        app.editor.widget.SoundPanel sound = (app.editor.widget.SoundPanel) editor.optionsEditor.panelsByName.get("playSound");
        File ogg = new File(outside, "click.ogg");
        Files.write(ogg.toPath(), new byte[]{1, 2, 3});
        // The sound is three bytes, not real audio; only the copy and the saved path are checked.
        withDialog(() -> sound.soundBox.setSelectedItem("New Sound"), choosing(ogg));
        edt(sound.testButton::doClick);
        edt(editor.optionsEditor.addButton::doClick);
        settle();
        JSONObject rule = saved("Sounds").getJSONArray("panels").getJSONObject(0).getJSONArray("buyActions").getJSONObject(0);
        // The action keeps the path of the copy in the project's sounds folder, not that of the
        // original file.
        assertEquals("playSound:IapPackProjects/Sounds/sounds/click.ogg", rule.getJSONArray("actions").getString(0));
        assertTrue(new File("IapPackProjects/Sounds/sounds/click.ogg").exists());
    }

    @Test
    public void newFontBecomesAGlobalAssetOfThePack() throws Exception {
        newProject("Fonts");
        DefaultMutableTreeNode panel = addPanel();
        // The panel gets an image asset first, so the font becomes the pack's second asset, index
        // 1.
        link(panel).owner.loadFile(image(outside, "badge.png"), 11);
        selectRulePart(link(panel).actionPack.enterActions, 0, 1);
        chooseAction("attachLabel");
        TextStylePanel label = (TextStylePanel) editor.optionsEditor.panelsByName.get("attachLabel");
        File font = image(outside, "gold.png");
        // A .fnt of the same name sits beside the chosen png, and the check below expects it
        // copied into the project's fonts folder.
        Files.write(new File(outside, "gold.fnt").toPath(), new byte[]{1});
        withDialog(() -> label.fontBox.setSelectedItem("New Font"), choosing(font));
        edt(() -> {
            // The comma is saved as a semicolon, as the expected action string shows.
            label.textField.setText("Hi, you");
            editor.optionsEditor.addButton.doClick();
        });
        settle();
        JSONObject pack = saved("Fonts");
        // Options left unset are saved with their defaults (bone=null, width 200, lineSpacing 10,
        // scale 1), and the font is named by its asset id, gold.
        assertEquals("attachLabel:bone=null|text=Hi; you|width=200|lineSpacing=10|scale=1|asset=gold", pack.getJSONArray("panels").getJSONObject(0).getJSONArray("enterActions").getJSONObject(0).getJSONArray("actions").getString(0));
        assertEquals("IapPackProjects/Fonts/fonts/gold", pack.getJSONArray("assets").getJSONObject(1).getString("path"));
        assertTrue(new File("IapPackProjects/Fonts/fonts/gold.fnt").exists());

        openRecent("Fonts");
        RuleTreePanel reopened = link((DefaultMutableTreeNode) editor.projectEditor.tree.getRootNode().getChildAt(0)).actionPack.enterActions;
        // After reopening, the label action must carry no error@ mark, so its font asset is found.
        assertFalse(reopened.ruleTree.getRootNode().getChildAt(0).getChildAt(1).getChildAt(0).toString().startsWith("error@"));
    }

    @Test
    public void aLabelWithAnUnknownAssetIsMarkedAndTheLaterRulesStillLoad() throws Exception {
        newProject("Unknown");
        addPanel();
        JSONObject pack = saved("Unknown");
        // Rule 0 holds a label whose font asset does not exist, followed by a finish; rule 1 holds
        // a watchAd.
        pack.getJSONArray("panels").getJSONObject(0).put("enterActions", new JSONArray()
                .put(new JSONObject().put("condition", "").put("actions", new JSONArray().put("attachLabel:bone=null|text=Hi|asset=nowhere").put("finish|onAnimComplete=false")))
                .put(new JSONObject().put("condition", "").put("actions", new JSONArray().put("watchAd|onAnimComplete=false"))));
        Files.write(new File("IapPackProjects/Unknown/pack.json").toPath(), pack.toString().getBytes());
        openRecent("Unknown");
        DefaultMutableTreeNode rules = link((DefaultMutableTreeNode) editor.projectEditor.tree.getRootNode().getChildAt(0)).actionPack.enterActions.ruleTree.getRootNode();
        assertEquals(3, rules.getChildCount()); // the two rules and the empty one added after them
        // The bad action keeps its full text behind an error@ mark instead of stopping the load.
        assertEquals("error@attachLabel:bone=null|text=Hi|asset=nowhere", rules.getChildAt(0).getChildAt(1).getChildAt(0).toString());
        // Actions after the bad one, in the same rule and the next, still load.
        assertEquals("finish|onAnimComplete=false", rules.getChildAt(0).getChildAt(1).getChildAt(1).toString());
        assertEquals("watchAd|onAnimComplete=false", rules.getChildAt(1).getChildAt(1).getChildAt(0).toString());
    }
}
