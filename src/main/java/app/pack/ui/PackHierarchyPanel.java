/*
 * Hosts the pack hierarchy tree and turns it into and out of the project JSON that is saved as
 * pack.json. Each non-root tree node is linked through nodeLinks to a PackTreeNode that holds its
 * AssetPanel and ActionPackTabs; the root has no link and stands for the project's Init and
 * CleanUp actions. loadProject parses the JSON, rebases asset paths into assetMap, then loadPanel
 * and loadChildren add nodes depth-first and link each through linkPanelNode. Selecting, moving or
 * renaming a node calls save, which on a single background thread rebuilds the JSON with toJson,
 * buildJsonTree and buildPanelJson, skips the write when isUnchanged, otherwise writes pack.json,
 * deletes folders no asset uses and reloads the pack on the game thread.
 */
package app.pack.ui;

import app.editor.ActionPackTabs;
import app.editor.AssetPanel;
import app.editor.DragPayload;
import app.editor.MainFrame;
import app.editor.PackSelectionListener;
import app.editor.PackTreeNode;
import app.editor.SessionActionPack;
import app.editor.VoidListener;
import e.g.c.api.ScopeNode;
import app.extensions.util.DebugLog;
import app.extensions.util.KeyedStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackHierarchyPanel extends JPanel implements PackHierarchyHost, Refreshable, TreeModelListener, MouseListener, ActionListener, DragPayload {
    /**
     * A single worker thread runs the saves one after another, in the order they were asked for,
     * off the Swing thread.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Asset JSON keyed by asset id, filled by loadProject with rebased paths; loadPanel resolves
     * each panel's "asset" id here. A repeated id keeps the last entry.
     */
    public KeyedStore<String, JSONObject> assetMap = new KeyedStore();
    /**
     * Filled only by linkPanelNode, so the root never has an entry; nodeSelected and nodeMoved use
     * that missing entry to tell the root apart.
     */
    public final KeyedStore<DefaultMutableTreeNode, PackTreeNode> nodeLinks = new KeyedStore();
    /**
     * Counts panels as they are loaded and supplies the number in new "Panel_n" names;
     * resetProject sets it back to 0.
     */
    public int panelCount;
    /**
     * The last node passed to nodeSelected; refresh, saveSelected and the arrow buttons act on it.
     */
    public DefaultMutableTreeNode selectedNode;
    public final PackSelectionListener owner;
    public final PackTree tree;
    public final JFileChooser fileChooser;
    /**
     * The Init and CleanUp tabs shown when the root is selected; loadProject replaces it with one
     * built from the project's scripts.
     */
    public SessionActionPack projectActions;

    /**
     * Two grid rows: the tabbed tree view goes in first, and nodeSelected fills and swaps the
     * second slot with the selected node's action tabs.
     */
    public PackHierarchyPanel(PackSelectionListener panelOwner) {
        super(new GridLayout(2, 1));
        this.fileChooser = new JFileChooser();
        this.owner = panelOwner;
        this.tree = new PackTree("UntitledProject", this);
        // Model events reach treeNodesChanged, so renaming a node in place saves the project.
        this.tree.getModel().addTreeModelListener(this);
        this.tree.addMouseListener(this);
        // Hands this panel to the tree's drag handler, whose moved callback then reaches
        // nodeMoved.
        this.tree.updateEditor(this);
        this.getProjectName();
        final ImageIcon icon = new ImageIcon("donotdelete/sticker.png");
        final int IW = icon.getIconWidth();
        final int IH = icon.getIconHeight();
        // Scales the icon to one eighth of its size, e.g. 256x128 becomes 32x16; hint 4 is
        // Image.SCALE_SMOOTH.
        icon.setImage(icon.getImage().getScaledInstance(IW / 8, IH / 8, 4));
        this.tree.setCellRenderer(new DefaultTreeCellRenderer() {
        });
        // Accepts every file, so the chooser hides nothing.
        this.fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                return true;
            }

            @Override
            public String getDescription() {
                return "";
            }
        });
        final JTabbedPane tabs = new JTabbedPane();
        final Dimension hint = new Dimension(768, 345);
        final JScrollPane sp = new JScrollPane(this.tree);
        sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, "", 2, 0), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        sp.setPreferredSize(hint);
        final JPanel panel = new JPanel();
        panel.setPreferredSize(hint);
        panel.add(sp);
        final JPanel jp = new JPanel();
        // The button labels are also the action commands that actionPerformed compares against
        // "↑".
        final JButton ub = new JButton("↑");
        final JButton db = new JButton("↓");
        ub.addActionListener(this);
        db.addActionListener(this);
        jp.add(ub);
        jp.add(db);
        panel.add(jp);
        tabs.addTab("Pack Hierarchy Tree", null, panel, "This is the complete view of current pack (Child parent relationships) and flow");
        // The tabs take component index 0, which nodeSelected never removes.
        this.add(tabs);
        // Until a project is loaded, the project actions start with no init or cleanup scripts.
        this.projectActions = new SessionActionPack(new AssetPanel(this), null, null);
    }

    /**
     * Saves relative to the current selection, not in testing mode; the same as saveSelected.
     */
    @Override
    public void refresh() {
        this.save(this.selectedNode, false);
    }

    /**
     * Lines are appended with no separator, so the line breaks are dropped; any read error prints
     * the trace and returns null.
     */
    public String readFileText(final File file) {
        final StringBuilder contents = new StringBuilder();
        try {
            final BufferedReader bfreader = new BufferedReader(new FileReader(file));
            String line = bfreader.readLine();
            while (line != null) {
                contents.append(line);
                line = bfreader.readLine();
            }
            return contents.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * removeAllChildren bypasses the model's events, so reload() is needed before the view shows
     * the empty tree. New panels are numbered afresh.
     */
    public void resetProject() {
        // Clearing the selection fires the selection listener with a null path, which it ignores,
        // so no save runs here.
        this.tree.clearSelection();
        this.panelCount = 0;
        this.tree.getRootNode().removeAllChildren();
        this.tree.getRootNode().setUserObject("UntitledProject");
        ((DefaultTreeModel)this.tree.getModel()).reload();
        this.tree.revalidate();
        this.tree.repaint();
        this.getProjectName();
    }

    /**
     * Builds the editors for a node: a PackTreeNode wrapping it, an AssetPanel whose parent is the
     * parent node's AssetPanel (null for top-level panels, since the root has no link), and
     * ActionPackTabs made from the seven action lists. It registers the pair in nodeLinks, listens
     * to the AssetPanel and tells owner that the panel was selected. For the root, which has no
     * parent, it creates nothing and returns null.
     */
    public final PackTreeNode linkPanelNode(final JSONObject linkMap, final DefaultMutableTreeNode selectedNode, final JSONObject assetMap, final JSONObject absSettingMap, final JSONArray triggerActions, final JSONArray enterActions, final JSONArray idleActions, final JSONArray clickActions, final JSONArray buyActions, final JSONArray onPurchaseFailedActions, final JSONArray onExpireActions, final boolean isSelectedForDef) {
        DefaultMutableTreeNode parentNode = null;
        AssetPanel parentUrl = null;
        if (selectedNode.getParent() != null) {
            parentNode = (DefaultMutableTreeNode)selectedNode.getParent();
        }
        if (parentNode != null) {
            final PackTreeNode tmp = this.nodeLinks.get((DefaultMutableTreeNode)selectedNode.getParent());
            parentUrl = ((tmp != null) ? tmp.owner : null);
            final PackTreeNode pp = new PackTreeNode(selectedNode);
            AssetPanel ap = null;
            if (assetMap != null) {
                ap = new AssetPanel(linkMap, pp, parentUrl, absSettingMap, assetMap);
            }
            else {
                ap = new AssetPanel(linkMap, pp, parentUrl, absSettingMap, null);
            }
            pp.setPack(new ActionPackTabs(ap, triggerActions, enterActions, idleActions, clickActions, buyActions, onPurchaseFailedActions, onExpireActions), ap);
            ap.addListener(this);
            // Links the AssetPanel back to its tree node holder, as nodeMoved later reads it from
            // there.
            ap.owner = pp;
            this.nodeLinks.put(selectedNode, pp);
            pp.setSelected(isSelectedForDef);
            this.owner.onPackSelected(ap);
            return pp;
        }
        return null;
    }

    /**
     * Starts from the tabs' own JSON and sets "id" to the node name plus pathSegment. The expiry
     * values are copied in as strings. When the pack has an asset, that asset and all global
     * settings assets are added to assets, and the asset is referenced by its id. Needs a
     * nodeLinks entry for node. Example: settings {"default":"0,0","a":"1,1"} yield position "0,0"
     * and spotPositions {"a":"1,1"}; with only "default", no spotPositions key is written.
     */
    public final JSONObject buildPanelJson(final JSONArray assets, final DefaultMutableTreeNode node, final String pathSegment) throws JSONException {
        final PackTreeNode tn = this.nodeLinks.get(node);
        final ActionPackTabs tc = tn.actionPack;
        final JSONObject json = tc.toJson();
        JSONObject packJson = null;
        final JSONObject extra = tn.owner.getExpiryJson();
        json.put("id", node.toString() + pathSegment);
        if (extra != null) {
            final Iterator<String> itr = extra.keys();
            while (itr.hasNext()) {
                final String k = itr.next();
                json.put(k, extra.getString(k));
            }
        }
        packJson = tc.getPackJson();
        // The global assets are appended once for each panel that has a pack asset.
        final ArrayList<JSONObject> globalPackJsonArr = MainFrame.instance.settings.getJsonObjects();
        if (packJson != null) {
            assets.put(packJson);
            for (int i = 0; i < globalPackJsonArr.size(); ++i) {
                assets.put(globalPackJsonArr.get(i));
            }
            json.put("asset", packJson.get("id"));
        }
        JSONObject packSpotSettings = tc.getPackSettings();
        if (packSpotSettings != null) {
            final String packPositionsString = packSpotSettings.getString("default");
            packSpotSettings.remove("default");
            json.put("position", packPositionsString);
            if (packSpotSettings.length() > 0) {
                json.put("spotPositions", packSpotSettings);
            }
        }
        return json;
    }

    /**
     * Looks only at direct entries of the project folder. A directory whose path lacks "/sounds"
     * is deleted with its contents unless its path is in allowedPath. A "/sounds" directory is
     * kept, but each file in it whose path is not in allowedPath is deleted. Plain files at the
     * top level are left alone.
     */
    public final void deleteStaleFiles(final HashSet<String> allowedPath) {
        final File projectFolder = new File("IapPackProjects/" + MainFrame.instance.getProjectName());
        final File[] files = projectFolder.listFiles();
        for (int i = 0; i < files.length; ++i) {
            // Backslashes become forward slashes so Windows paths match allowedPath entries such
            // as "IapPackProjects/Shop/img".
            final String path = files[i].getPath().replace("\\", "/");
            if (files[i].isDirectory() && !path.contains("/sounds")) {
                if (!allowedPath.contains(path)) {
                    final FileHandle hm = Gdx.files.local(files[i].getPath());
                    hm.deleteDirectory();
                }
            }
            // Sound folders keep only the files in allowedPath.
            else if (files[i].isDirectory()) {
                final File[] subFiles = files[i].listFiles();
                for (int j = 0; j < subFiles.length; ++j) {
                    final String child = subFiles[j].getPath().replace("\\", "/");
                    if (!allowedPath.contains(child)) {
                        final FileHandle h = Gdx.files.local(subFiles[j].getPath());
                        h.delete();
                    }
                }
            }
            DebugLog.log("");
        }
    }

    /**
     * Returns an empty first entry, then the names of all non-root nodes, parents before children,
     * leaving out those equal to the argument. Example: root with A (child B) and C, argument "B",
     * gives "", "A", "C".
     */
    public String[] getOtherNodeNames(final String containsNodeName) {
        final ArrayList<String> names = new ArrayList();
        names.add("");
        final DefaultMutableTreeNode root = this.tree.getRootNode();
        final ArrayList<DefaultMutableTreeNode> list = new ArrayList();
        this.collectNodes(list, root);
        for (int i = 0; i < list.size(); ++i) {
            final String name = list.get(i).toString();
            if (!name.equals(containsNodeName)) {
                names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public String getProjectName() {
        return this.tree.getRootNode().toString();
    }

    /**
     * Walks depth-first and adds each descendant before its own children; the starting node itself
     * is not added.
     */
    public final void collectNodes(final ArrayList<DefaultMutableTreeNode> list, final DefaultMutableTreeNode node) {
        final int count = node.getChildCount();
        for (int i = 0; i < count; ++i) {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            list.add(child);
            if (child.getChildCount() > 0) {
                this.collectNodes(list, child);
            }
        }
    }

    /**
     * Each node's JSON is stored in keyedMap under its name. A top-level node goes into array; any
     * other node is appended to the "children" array of its parent's JSON, found by the parent's
     * name. The walk goes depth-first, parents first, so the parent's entry already exists, and
     * the tabs' JSON must carry a "children" array or getJSONArray throws. With two nodes of the
     * same name, the later entry replaces the earlier one in keyedMap.
     */
    public final void buildJsonTree(final JSONArray array, final JSONArray paackMap, final DefaultMutableTreeNode root, final KeyedStore<String, JSONObject> keyedMap, final String pathSegment) throws JSONException {
        int n = root.getChildCount();
        for (int i = 0; i < n; ++i) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
            final JSONObject pk = this.buildPanelJson(paackMap, node, pathSegment);
            final PackTreeNode temp = this.nodeLinks.get(node);
            if (temp != null) {
                pk.put("isSticker", temp.selected);
            }
            keyedMap.put(node.toString(), pk);
            // Compares names, not nodes, so a nested node labelled like the root would also be put
            // at the top level.
            if (node.getParent().toString().equals(this.tree.getRootNode().toString())) {
                array.put(pk);
            }
            else {
                final JSONArray arr = keyedMap.get(node.getParent().toString()).getJSONArray("children");
                arr.put(pk);
            }
            if (node.getChildCount() > 0) {
                this.buildJsonTree(array, paackMap, node, keyedMap, pathSegment);
            }
        }
    }

    public void saveSelected() {
        this.save(this.selectedNode, false);
    }

    /**
     * Each entry of "children" gets a new node under node, labelled by its "id", and is loaded by
     * loadPanel, which calls back here for the next level.
     */
    public final void loadChildren(final KeyedStore<String, JSONObject> map, final JSONObject child, final DefaultMutableTreeNode node) throws JSONException {
        if (child.has("children")) {
            final JSONArray children = child.getJSONArray("children");
            for (int j = 0; j < children.length(); ++j) {
                final JSONObject grand = children.getJSONObject(j);
                ++this.panelCount;
                this.loadPanel(map, grand, this.tree.addChildNode(node, "" + grand.getString("id")));
            }
        }
    }

    /**
     * "assets" and "panels" are required; any exception stops loading part way, leaving the tree
     * partly filled. Asset paths are rebased onto projectFilePath, e.g.
     * "IapPackProjects/Shop/img/a.png" with "C:/x" gives "C:/x/img/a.png".
     */
    public void loadProject(final DefaultMutableTreeNode root, final String projectFilePath, final String projectContent, final boolean setProjectName) {
        try {
            final JSONObject projectMap = new JSONObject(projectContent);
            String projectName = "";
            if (projectMap.has("projectName")) {
                projectName = projectMap.getString("projectName");
            }
            else {
                // Without a "projectName" key the current root label is used, both as the name and
                // for rebasing asset paths below.
                projectName = this.getProjectName();
            }
            if (setProjectName) {
                this.tree.getRootNode().setUserObject(projectName);
                MainFrame.instance.setLastProject(projectName);
                this.getProjectName();
            }
            // A missing key gives null, the same as a project without init or cleanup scripts.
            final JSONArray initialScripts = projectMap.has("initActions") ? projectMap.getJSONArray("initActions") : null;
            final JSONArray finalScripts = projectMap.has("cleanupActions") ? projectMap.getJSONArray("cleanupActions") : null;
            this.projectActions = new SessionActionPack(new AssetPanel(this), initialScripts, finalScripts);
            final JSONArray assetArr = projectMap.getJSONArray("assets");
            for (int i = 0; i < assetArr.length(); ++i) {
                final JSONObject child = assetArr.getJSONObject(i);
                final String oldAssetPath = child.getString("path");
                final String newPath = oldAssetPath.replace("IapPackProjects/" + projectName, "");
                String finalPath = projectFilePath + newPath;
                // Assets not stored under IapPackProjects are rebased onto the local storage path
                // when projectFilePath contains it.
                if (projectFilePath.contains(Gdx.files.getLocalStoragePath()) && !oldAssetPath.startsWith("IapPackProjects")) {
                    finalPath = Gdx.files.getLocalStoragePath() + newPath;
                }
                finalPath = finalPath.replace("\\", "/");
                child.put("path", finalPath);
                this.assetMap.put(child.getString("id"), child);
            }
            final JSONArray panels = projectMap.getJSONArray("panels");
            for (int j = 0; j < panels.length(); ++j) {
                final JSONObject child2 = panels.getJSONObject(j);
                DefaultMutableTreeNode childNode;
                ++this.panelCount;
                // A null root puts the loaded panels at the top level; a given node imports the
                // project's panels beneath it.
                if (root == null) {
                    childNode = this.tree.addChildNode(this.tree.getRootNode(), "" + child2.getString("id"));
                }
                else {
                    childNode = this.tree.addChildNode(root, "" + child2.getString("id"));
                }
                this.loadPanel(this.assetMap, child2, childNode);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the seven action lists is null when its key is absent; the purchase-failed list is
     * read from "failedPurchaseAction". Position data is gathered into posMap, and the expiry and
     * launch limit fields go into purchaseMetaMap as strings. A panel without an "asset" key
     * passes a null asset map, and "isSticker" counts as false when missing.
     */
    public final void loadPanel(final KeyedStore<String, JSONObject> assetMap, final JSONObject __panelJson, final DefaultMutableTreeNode panel) throws JSONException {
        final JSONArray triggerActions = __panelJson.has("triggerActions") ? __panelJson.getJSONArray("triggerActions") : null;
        final JSONArray enterActions = __panelJson.has("enterActions") ? __panelJson.getJSONArray("enterActions") : null;
        final JSONArray idleActions = __panelJson.has("idleActions") ? __panelJson.getJSONArray("idleActions") : null;
        final JSONArray clickActions = __panelJson.has("clickActions") ? __panelJson.getJSONArray("clickActions") : null;
        final JSONArray buyActions = __panelJson.has("buyActions") ? __panelJson.getJSONArray("buyActions") : null;
        final JSONArray onPurchaseFailedActions = __panelJson.has("failedPurchaseAction") ? __panelJson.getJSONArray("failedPurchaseAction") : null;
        final JSONArray onExpireActions = __panelJson.has("expireActions") ? __panelJson.getJSONArray("expireActions") : null;
        JSONObject mAssetMap = null;
        final JSONObject posMap = new JSONObject();
        if (__panelJson.has("position")) {
            posMap.put("position", __panelJson.getString("position"));
        }
        if (__panelJson.has("spotPositions")) {
            posMap.put("spotPositions", __panelJson.get("spotPositions"));
        }
        final JSONObject purchaseMetaMap = new JSONObject();
        if (__panelJson.has("expireDays")) {
            purchaseMetaMap.put("expireDays", __panelJson.getString("expireDays"));
        }
        if (__panelJson.has("expireTime")) {
            purchaseMetaMap.put("expireTime", __panelJson.getString("expireTime"));
        }
        if (__panelJson.has("maximum_launch_count")) {
            purchaseMetaMap.put("maximum_launch_count", __panelJson.getString("maximum_launch_count"));
        }
        // The node is linked before its children are loaded, so each child finds its parent's
        // AssetPanel in nodeLinks.
        this.linkPanelNode(purchaseMetaMap, panel, __panelJson.has("asset") ? assetMap.get(__panelJson.getString("asset")) : mAssetMap, posMap, triggerActions, enterActions, idleActions, clickActions, buyActions, onPurchaseFailedActions, onExpireActions, __panelJson.has("isSticker") && __panelJson.getBoolean("isSticker"));
        this.loadChildren(assetMap, __panelJson, panel);
    }

    /**
     * "bundles" is always empty. "signature" is the project name plus the current millis, e.g.
     * "Shop_" followed by the time, so it differs on every call; isUnchanged leaves it out.
     * Returns null on failure.
     */
    public JSONObject toJson() {
        try {
            final KeyedStore<String, JSONObject> keyedMap = new KeyedStore();
            final JSONObject root = new JSONObject();
            final JSONArray array = new JSONArray();
            root.put("projectName", this.getProjectName());
            root.put("initActions", this.projectActions.getInitActions());
            root.put("cleanupActions", this.projectActions.getCleanUpActions());
            root.put("panels", array);
            final JSONArray packMap = new JSONArray();
            root.put("assets", packMap);
            root.put("bundles", new JSONArray());
            root.put("signature", this.getProjectName() + "_" + System.currentTimeMillis());
            // Starting from the tree root puts top-level panels into "panels"; an empty
            // pathSegment keeps each id equal to its node name.
            this.buildJsonTree(array, packMap, this.tree.getRootNode(), keyedMap, "");
            DebugLog.log("");
            return root;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.log("Action Complete");
            return null;
        }
    }

    /**
     * Row 0 is the root, so when the selection changes the listener calls nodeSelected with the
     * root, which shows the project actions and saves.
     */
    public void selectRoot() {
        this.tree.setSelectionRow(0);
        this.getProjectName();
    }

    /**
     * Queues the save on the executor. The JSON is built and compared with the pack.json on disk
     * and the selected node's scope. If nothing changed, the scope is restored and nothing else
     * runs. Otherwise it writes pack.json, prunes unused folders and, when there are assets,
     * reloads the pack on the game thread. forTestingOnly is only passed on to loadPack.
     */
    public void save(final DefaultMutableTreeNode selectedNode, final boolean forTestingOnly) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first, then set again either on the no-change path or in the reload
                    // callback.
                    MainFrame.instance.purchaseHandler = null;
                    final JSONObject object = PackHierarchyPanel.this.toJson();
                    final FileHandle masterJson = Gdx.files.local("IapPackProjects/" + MainFrame.instance.getProjectName() + "/pack.json");
                    // Scopes are looked up by node name, here before any reload so the config can
                    // tell whether that scope changed.
                    final ScopeNode oldPurchaseHandler = MainFrame.config.findScope(selectedNode.toString());
                    if (selectedNode.isRoot()) {
                        DebugLog.log("Root Selected...");
                        // A root selection sets modified, which stops the reload callback from
                        // picking a scope for it.
                        MainFrame.instance.modified = true;
                    }
                    else {
                        MainFrame.instance.modified = false;
                    }
                    // pack.json is only rewritten and reloaded when the saved content differs
                    if (masterJson.exists() && PackHierarchyPanel.isUnchanged(masterJson.readString(), object) && MainFrame.config.isUnchanged(oldPurchaseHandler)) {
                        MainFrame.instance.purchaseHandler = MainFrame.config.findScope(selectedNode.toString());
                        DebugLog.log("No Change Detected..");
                        return;
                    }
                    masterJson.writeString(object.toString(), false);
                    final HashSet<String> dirSet = new HashSet();
                    final JSONArray arr = object.getJSONArray("assets");
                    for (int j = 0; j < arr.length(); ++j) {
                        final JSONObject jobj = arr.getJSONObject(j);
                        final String json = jobj.getString("path");
                        // Keeps the folder of each asset path, e.g.
                        // "IapPackProjects/Shop/img/a.png" gives "IapPackProjects/Shop/img", so
                        // deleteStaleFiles spares it.
                        final int start = json.lastIndexOf("/");
                        dirSet.add(json.substring(0, start));
                    }
                    // Folders named in the settings are kept even when no panel asset uses them.
                    dirSet.addAll(MainFrame.instance.settings.getAssetFolders());
                    PackHierarchyPanel.this.deleteStaleFiles(dirSet);
                    // The pack is reloaded on the game's thread only when at least one asset
                    // exists.
                    if (object.getJSONArray("assets").length() > 0) {
                        // postRunnable runs loadPack on the libGDX application thread, not the
                        // executor thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                MainFrame.config.loadPack(object, forTestingOnly, new VoidListener() {
                                    @Override
                                    public void invoke() {
                                        // After loading, variables and scopes are refreshed; for a
                                        // non-root node with a scope, scopes are reset, that scope
                                        // becomes the purchase handler and its parent, if any, is
                                        // updated.
                                        MainFrame.instance.runtimeVariables.refreshValues();
                                        MainFrame.config.refreshScopes();
                                        final ScopeNode currPurchaseHandler = MainFrame.config.findScope(selectedNode.toString());
                                        if (currPurchaseHandler != null && !MainFrame.instance.modified) {
                                            MainFrame.config.resetScopes();
                                            final ScopeNode parent = currPurchaseHandler.getParent();
                                            MainFrame.instance.purchaseHandler = currPurchaseHandler;
                                            if (parent != null) {
                                                parent.update("");
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        });
    }

    /**
     * Whether saved, the text of pack.json, holds the same pack as current, signatures aside.
     */
    public static boolean isUnchanged(final String saved, final JSONObject current) {
        // The old signature is overwritten with the current one so the timestamp never makes them
        // differ; similar compares keys and values regardless of key order.
        final JSONObject old = new JSONObject(saved);
        old.put("signature", current.get("signature"));
        return old.similar(current);
    }

    /**
     * Shows the selected node's asset panel on the left and its action tabs under the tree, or
     * the project's Init and CleanUp tabs for the root, then saves, which reloads the pack.
     */
    @Override
    public void nodeSelected(final DefaultMutableTreeNode node) {
        this.selectedNode = node;
        final PackTreeNode link = this.nodeLinks.get(node);
        final JPanel left = MainFrame.instance.leftPanel;
        // Index 0 of the left panel stays, and only the previous node's asset panel at index 1 is
        // swapped out.
        if (left.getComponentCount() > 1) left.remove(1);
        // Index 0 here is the tab pane, so only the previous action tabs are removed.
        if (this.getComponentCount() > 1) this.remove(1);
        if (link != null) {
            left.add(link.owner);
            this.add(link.actionPack);
        }
        else {
            this.add(this.projectActions);
        }
        left.revalidate();
        left.repaint();
        this.revalidate();
        this.repaint();
        // Every selection saves, so switching nodes also reloads the pack when anything changed.
        this.save(node, false);
    }

    /**
     * Adds a new, empty panel under parent and selects it.
     */
    public DefaultMutableTreeNode addPanel(final DefaultMutableTreeNode parent) {
        // Names skip any already taken. Example: panelCount 2 with "Panel_2" in use tries
        // "Panel_3" and leaves panelCount at 4.
        String name = "Panel_" + this.panelCount++;
        while (Arrays.asList(this.getOtherNodeNames("")).contains(name)) {
            name = "Panel_" + this.panelCount++;
        }
        final DefaultMutableTreeNode node = this.tree.addChildNode(parent, name);
        // An empty link: no asset, no actions, no positions and not a sticker.
        this.linkPanelNode(new JSONObject(), node, null, null, null, null, null, null, null, null, null, false);
        // Selecting the new node fires nodeSelected, which shows its editors and saves.
        this.tree.setSelectionPath(new TreePath(node.getPath()));
        return node;
    }

    /**
     * A panel dragged under another takes that one's bones for its spots; then the pack is saved.
     */
    @Override
    public void nodeMoved(final DefaultMutableTreeNode node) {
        // A node dropped directly under the root gets a null parent panel, as the root has no
        // link.
        final PackTreeNode parent = this.nodeLinks.get((DefaultMutableTreeNode)node.getParent());
        final AssetPanel panel = this.nodeLinks.get(node).owner;
        panel.parentPanel = (parent != null) ? parent.owner : null;
        panel.spotsPanel.refreshBoneChoices();
        this.save(node, false);
    }

    /**
     * A renamed node is saved under its new name.
     */
    @Override
    public void treeNodesChanged(final TreeModelEvent event) {
        // Saves relative to selectedNode, so the new name shows up in pack.json.
        this.refresh();
    }

    @Override
    public void treeNodesInserted(final TreeModelEvent event) {
    }

    @Override
    public void treeNodesRemoved(final TreeModelEvent event) {
    }

    @Override
    public void treeStructureChanged(final TreeModelEvent event) {
    }

    /**
     * A right click adds a new panel under the node clicked, or under the root.
     */
    @Override
    public void mouseClicked(final MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            final TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());
            // A click on empty space adds the panel under the root.
            this.addPanel((path != null) ? (DefaultMutableTreeNode)path.getLastPathComponent() : this.tree.getRootNode());
        }
    }

    @Override
    public void mousePressed(final MouseEvent event) {
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
    }

    @Override
    public void mouseExited(final MouseEvent event) {
    }

    /**
     * The arrow buttons move the selected node up or down among its siblings.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        if (this.selectedNode != null) {
            // moveNode ignores a move past either end of the sibling list.
            this.tree.moveNode(this.selectedNode, event.getActionCommand().equals("↑") ? -1 : 1);
        }
    }

    /**
     * A static shortcut that runs deleteStaleFiles on the given panel with the given folder set.
     */
    public static void cleanStaleFiles(final PackHierarchyPanel panel, final HashSet folders) {
        panel.deleteStaleFiles(folders);
    }
}
