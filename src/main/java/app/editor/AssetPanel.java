/*
 * Lets the user import a .png, .json or .skel file by button or drag and drop, copies it into a
 * per-hash project folder unless it already sits in the workspace, previews its image and, for
 * skeleton files, reads animation, bone and event names through AssetLoader. Both entry points
 * call loadFile, which picks the folder with getAssetFolder, copies sibling skeleton files, runs
 * loadAssetFiles either inline or as a runnable posted to AppInfo.dispatcher, and polls the
 * volatile loadDone flag before calling showAsset. showAsset rebuilds the preview, the scale
 * fields and the skeleton combos, and sets assetType, assetId and assetPath, which toJson writes
 * out. loadFromJson replays a saved entry through loadFile, and a successful load refreshes
 * spotsPanel and every registered Refreshable. The one-argument constructor leaves tabPanel,
 * expiryPanel and spotsPanel null and builds no UI.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.json.JSONObject;

import engine.core.AppInfo;
import app.extensions.util.ArrayUtils;
import app.extensions.util.StringHash;
import e.g.c.api.NamedValue;
import app.pack.ui.Refreshable;
import project.AssetLoader;

public class AssetPanel extends JPanel implements ActionListener, NamedValue {

    /**
     * Held as text until showAsset copies them into scaleField and importScaleField; loadFromJson
     * overwrites them from a saved entry before loading.
     */
    public String importScale = "1.0f";
    public String scale = "1.0f";
    public String assetId;
    public String assetPath;
    public String assetType;
    /**
     * Set by loadFile only after the asset folder is found to exist; toJson writes it as a decimal
     * string.
     */
    public int assetHash;
    /**
     * Null when the panel was built with the listener-only constructor.
     */
    public final JPanel tabPanel;
    public final ExpiryPanel expiryPanel;
    public final SpotPositionEditor spotsPanel;

    /**
     * These three lists are filled by AssetLoader.loadSkeleton and cleared at the start of every
     * loadFile, so a new import never appends to the previous asset's names.
     */
    public final ArrayList <String> animNames = new ArrayList<>();
    public final ArrayList <String> boneNames = new ArrayList<>();
    public final ArrayList <String> eventNames = new ArrayList<>();
    public JTextField scaleField;
    public JTextField importScaleField;
    public JPanel assetPanel;
    public JPanel skeletonPanel;
    public JCheckBox skeletonPreviewBox;
    public JComboBox <String> animationCombo;
    public JComboBox <String> boneCombo;
    /**
     * Volatile because loadAssetFiles may set them on another thread while loadFile polls them.
     */
    public volatile boolean loadDone;
    public volatile boolean loadFailed;


    /**
     * Each listener's refresh runs after every load that did not fail.
     */
    public ArrayList <Refreshable> listeners = new ArrayList <>();
    public PackTreeNode owner;
    /**
     * Source of getParentBones; null means the parent bone list is empty.
     */
    public AssetPanel parentPanel;

    /**
     * A file under the workspace base path but outside IapPackProjects is used in place, and its
     * parent folder is returned. Any other file gets IapPackProjects/<project>/packAsset<hash>/,
     * created if missing; for example, hash 12345 maps to packAsset12345. The base path is joined
     * without a separator, so it must end with one. mkdir results are ignored, so callers check
     * exists() on the result.
     */
    public final File getAssetFolder(File f, int hash) {
        boolean isInProject = (f.getPath ().contains(AppInfo.workspace.getBasePath()) && !f.getPath().contains("IapPackProjects"));
        String rootFolderPath = AppInfo.workspace.getBasePath() + "IapPackProjects/" + MainFrame.instance.getProjectName();
        File info;
        if (isInProject) {
            info = f.getParentFile();
            return info;
        } else {
            File file = new File(rootFolderPath);
            // mkdir creates a single level only, so the parent folder is made first and then the
            // project folder.
            file.getParentFile().mkdir();
            file.mkdir();
            String assetFolderName = "/packAsset" + hash;
            info = new File(rootFolderPath + assetFolderName + "/");
            info.mkdir();

        }
        return info;
    }

    public JFileChooser fileChooser;

    /**
     * au feeds the expiry tab, ss the spots tab and su the saved asset entry; loadFromJson runs
     * last because loadFile needs tabPanel and spotsPanel to exist.
     */
    public AssetPanel(JSONObject au, PackTreeNode owner, AssetPanel parent, JSONObject ss, JSONObject su) {

        this.owner = owner;
        this.parentPanel = parent;

        fileChooser = new JFileChooser("Select Asset For Panel");
        // Directories are accepted so the user can browse; the extension match is case-sensitive,
        // so a file named HERO.PNG is hidden.
        fileChooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String name = file.getName();
                return file.isDirectory() || name.endsWith(".png") || name.endsWith(".json") || name.endsWith(".skel");
            }

            @Override
            public String getDescription() {
                return "Assets (.png, .json, .skel)";
            }
        });

        JButton changeAssetButton = new JButton("Import/Replace New Asset");
        changeAssetButton.addActionListener(this);

        JLabel dragAndDropLbl = new JLabel("Drag and Drop to import/replace any asset (.png or .json or .skel)");
        dragAndDropLbl.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(null, "", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        tabPanel = new JPanel();
        tabPanel.add(changeAssetButton);
        tabPanel.add(new JLabel("OR"));
        tabPanel.add(dragAndDropLbl);
        tabPanel.setDropTarget(new DropTarget() {
            // A file dropped here is imported like one picked with the button.
            @Override
            public synchronized void drop(DropTargetDropEvent event) {
                try {
                    event.acceptDrop(DnDConstants.ACTION_COPY);
                    // Only the first dropped file is used, hashed from its path exactly as a file
                    // chosen with the button.
                    File dropped = ((List<File>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)).get(0);
                    loadFile(dropped, StringHash.hashString(dropped.getPath()));
                    event.dropComplete(true);
                } catch (Exception e) {
                    // Any failure, such as a drop that carries no file list, is only printed.
                    e.printStackTrace();
                }
            }
        });
        spotsPanel = new SpotPositionEditor(this,ss);
        expiryPanel = new ExpiryPanel(au);

        JTabbedPane tabbedPane = new JTabbedPane();

        tabbedPane.addTab("Asset", null, tabPanel);
        tabbedPane.addTab("Spots", spotsPanel);
        tabbedPane.addTab("Expiry Values", expiryPanel);

        tabbedPane.setPreferredSize(new Dimension(768, 432));

        this.add(tabbedPane);

        loadFromJson(su);
    }

    /**
     * Builds no tabs; the panel only collects names and forwards refreshes to the given listener.
     */
    public AssetPanel(Refreshable listner) {
        tabPanel = null;
        expiryPanel = null;
        spotsPanel = null;

        listeners.add(listner);
    }

    public void addListener(Refreshable listener) {
        listeners.add(listener);
    }

    /**
     * Returns null until showAsset has created both scale fields, that is, until an asset has been
     * shown; the fields' current text is saved, not the scale strings.
     */
    public JSONObject toJson() {
        try {
            if (importScaleField == null || scaleField == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("id", assetId);
            json.put("type", assetType);
            json.put("path", assetPath);
            // Stored as a string because loadFromJson reads it back with getString and parseInt.
            json.put("hash", "" + assetHash);
            json.put("import_scale", importScaleField.getText());
            json.put("scale", scaleField.getText());

            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a skeleton asset to be shown, since animationCombo is only created for skeletons.
     */
    @Override
    public int getSelectedHash() {
        return StringHash.hashString((String) animationCombo.getSelectedItem());
    }

    @Override
    public String getSelectedName() {
        // Like getSelectedHash, this needs the bone combo created by a skeleton load.
        return (String) boneCombo.getSelectedItem();
    }

    public String[] getAnimationNames() {
        return ArrayUtils.toStringArray(animNames);
    }

    public String[] getBoneNames() {
        return ArrayUtils.toStringArray(boneNames);
    }

    public String[] getParentBones() {
        if (parentPanel != null) {
            return parentPanel.getBoneNames();
        } else {
            return new String[] {};
        }
    }

    public String[] getEventNames() {
        return ArrayUtils.toStringArray(eventNames);
    }

    /**
     * Both getters delegate to the tab panels, which exist only when the full constructor was
     * used.
     */
    public JSONObject getExpiryJson() {
        return expiryPanel.toJson();
    }

    public JSONObject getSpotsJson() {
        return spotsPanel.toJson();
    }

    /**
     * A null entry loads nothing; a missing key or an unparsable hash throws inside the try and is
     * only printed.
     */
    public void loadFromJson(JSONObject j) {

        if (j == null) {
            return;
        }
        try {
            String path = j.getString("path");
            String type = j.getString("type");
            String hash;
            if (j.has("hash"))
                hash = j.getString("hash");
            else
                hash = StringHash.hashString(path) + "";

            // Skeleton paths are stored without an extension, so the .json file is tried first and
            // then .skel; if neither exists nothing loads and no error is shown. Types other than
            // skeleton and bitmap are ignored.
            if (type.equals("skeleton")) {
                importScale = j.getString("import_scale");
                scale = j.getString("scale");
                File f = new File(path + ".json");
                if (!f.exists()) {
                    f = new File(path + ".skel");
                }
                if (f.exists()) {
                    loadFile(f, Integer.parseInt(hash));
                }
            } else if (type.equals("bitmap")) {
                scale = j.getString("scale");
                loadFile(new File(path), Integer.parseInt(hash));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader receives a relative path: the base path is stripped for in-project files, and
     * other files keep the part from IapPackProjects onward. Only f.exists() is passed on.
     * loadDone is set even after a failure, so the wait in loadFile always ends.
     */
    public final void loadAssetFiles(boolean isInProject, String pathToAssetFile, File f) {
        try {

            String pathToAnimFile;
            if (isInProject) {
                pathToAnimFile = pathToAssetFile.replace(AppInfo.workspace.getBasePath(), "");
            } else {
                // Keeps the path from the last IapPackProjects folder onward; for example
                // <base>IapPackProjects/proj/packAsset12345 becomes
                // IapPackProjects/proj/packAsset12345. Without that folder name the index is -1,
                // substring throws, and the catch marks the load as failed.
                pathToAnimFile = pathToAssetFile.substring(pathToAssetFile.lastIndexOf("IapPackProjects" + File.separator));
            }
            AssetLoader.loadSkeleton(pathToAnimFile, 1.0f, f.exists(), animNames, boneNames, eventNames);

        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
        }
        loadDone = true;
    }

    public void showAsset(Path image, String type) throws IOException {

        // Earlier preview and skeleton panels are removed first, so repeated imports replace the
        // display instead of stacking.
        if (assetPanel != null) {
            tabPanel.remove(assetPanel);
        }
        if (skeletonPanel != null) {
            tabPanel.remove(skeletonPanel);
        }

        assetPanel = new JPanel();
        assetPanel.setLayout(new BoxLayout(assetPanel, BoxLayout.Y_AXIS));

        JPanel previewPanel = new JPanel();
        JPanel scalePanel = new JPanel();

        BufferedImage bimg = null;
        byte[] rawImage = Files.readAllBytes(image);

        try (InputStream in = new ByteArrayInputStream(rawImage)) {
            bimg = ImageIO.read(in);
        }

        ImageIcon icon = new ImageIcon(bimg);

        // the preview is shown at a third of the original size
        Image img = icon.getImage();
        // For example, a 960×540 image is previewed at 320×180; integer division drops remainders.
        int newWidth = img.getWidth(null) / 3;
        int newHeight = img.getHeight(null) / 3;
        Image newimg = img.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);
        icon = new ImageIcon(newimg);

        JLabel jlabel = new JLabel();
        jlabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        jlabel.setIcon(icon);

        JScrollPane imageScrollPane = new JScrollPane(jlabel);
        imageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        imageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        imageScrollPane.setPreferredSize(new Dimension(320, 184));

        JLabel scaleLabel = new JLabel("Scale:");
        // toJson reads this field's text, while the scale string is only its starting value and is
        // not updated from edits.
        scaleField = new JTextField(scale);
        scaleField.setColumns(4);
        scaleField.addActionListener(this);

        previewPanel.add(imageScrollPane);
        scalePanel.add(scaleLabel);
        scalePanel.add(scaleField);

        // Created for every type but shown only for skeletons, so toJson still writes import_scale
        // for a bitmap, holding importScale's current value.
        importScaleField = new JTextField(importScale);
        importScaleField.setColumns(4);
        importScaleField.addActionListener(this);
        if (type.equals("skeleton")) {
            scalePanel.add(new JLabel("Import Scale:"));
            scalePanel.add(importScaleField);
        }

        assetPanel.add(previewPanel);
        assetPanel.add(scalePanel);
        tabPanel.add(assetPanel);
        tabPanel.revalidate();

        assetType = type;
        // The second part depends only on the owner's class, so two nodes of the same class differ
        // only by their toString text.
        assetId = owner.toString() + "_" + owner.getClass().hashCode();

        // Here any path under the base path counts as in-project, including copies inside
        // IapPackProjects. Example: <base>art/hero/skeleton.png is stored as art/hero/skeleton.
        // Dropping the extension matches loadFromJson, which appends .json or .skel.
        boolean isInProject = image.toString().contains(AppInfo.workspace.getBasePath());
        String temp = image.toString().replace(AppInfo.workspace.getBasePath(), "");

        if (isInProject) {
            // Backslashes become forward slashes, so Windows paths are saved in the same form as
            // others.
            assetPath = temp.replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
        } else {
            assetPath = image.toString().substring(image.toString().lastIndexOf("IapPackProjects" + File.separator)).replace("skeleton.png", "skeleton").replace("ref.png", "skeleton").replace("\\", "/");
        }

        // The combos are built from the lists that loadAssetFiles filled, so this must run after
        // the skeleton load.
        if (this.assetType.equals("skeleton")) {
            skeletonPanel = new JPanel();
            skeletonPanel.setLayout(new BoxLayout(skeletonPanel, BoxLayout.Y_AXIS));

            skeletonPreviewBox = new JCheckBox("Select for Skeleton Preview");
            skeletonPreviewBox.addActionListener(this);
            skeletonPanel.add(skeletonPreviewBox);

            JPanel animSelectPanel = new JPanel();
            animationCombo = new JComboBox<>(this.getAnimationNames());
            animSelectPanel.add(new JLabel("Animations:"));
            animSelectPanel.add(animationCombo);
            skeletonPanel.add(animSelectPanel);
            JPanel boneSelectPanel = new JPanel();
            boneCombo = new JComboBox<>(this.getBoneNames());
            boneSelectPanel.add(new JLabel("Bones:"));
            boneSelectPanel.add(boneCombo);
            skeletonPanel.add(boneSelectPanel);
            tabPanel.add(skeletonPanel);
        }

        scalePanel.revalidate();
        scalePanel.repaint();
    }

    /**
     * Imports one file: resolves its folder, copies it if it lives outside the workspace, loads
     * skeleton data when needed, shows it, and refreshes the spots tab and listeners. Every
     * failure ends in an error dialog and the stack trace.
     */
    public void loadFile(File imageFile, int hash) {
        boolean isInProject;
        String rootFolderPath = "";
        try {

            animNames.clear();
            boneNames.clear();
            eventNames.clear();
            loadFailed = false;
            // Same in-project test as getAssetFolder, so a file already inside IapPackProjects is
            // treated as external and copied again.
            isInProject = (imageFile.getPath().contains(AppInfo.workspace.getBasePath()) && !imageFile.getPath().contains("IapPackProjects"));
            File info = getAssetFolder(imageFile, hash);

            rootFolderPath = info.getPath();
            // A folder that could not be created ends the import with no dialog and no refresh.
            if (!info.exists()) {
                return;
            }
            assetHash = hash;
            Path fileName = imageFile.toPath().getFileName();
            // Any name containing "skeleton", such as skeleton.json or skeleton.png, selects the
            // skeleton branch; every other name, such as hero.png, is shown as a bitmap.
            if (!(fileName.getFileName().toString().contains("skeleton"))) {
                Path imagePath;

                if (isInProject) {
                    imagePath = imageFile.toPath();
                } else {
                    // The copy overwrites any earlier file of the same name in the packAsset
                    // folder, and the preview uses the copy.
                    imagePath = Files.copy(imageFile.toPath(), new File(rootFolderPath + "/" + fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }

                showAsset(imagePath, "bitmap");
            } else {
                // Skeleton parts are looked up by fixed names in the chosen file's folder,
                // whichever of them was picked.
                String refImagePathStartswith = imageFile.getParentFile().getPath() + "/ref.png";
                String imagePathStartswith = imageFile.getParentFile().getPath() + "/skeleton.png";
                String atlasPathStartswith = imageFile.getParentFile().getPath() + "/skeleton.atlas";
                String jsonPathStartswith = imageFile.getParentFile().getPath() + "/skeleton.json";
                String skelPathStartswith = imageFile.getParentFile().getPath() + "/skeleton.skel";

                File imageFile1 = new File(imagePathStartswith);
                File atlasFile = new File(atlasPathStartswith);
                File refImageFile = new File(refImagePathStartswith);

                File jsonFile = new File(jsonPathStartswith);
                File skelFile = new File(skelPathStartswith);

                Path imagePath = null;
                // In-project files are used in place; ref.png is checked last, so it wins over
                // skeleton.png as the preview image.
                if (isInProject) {
                    if (imageFile1.exists()) {
                        imagePath = imageFile1.toPath();
                    }

                    if (refImageFile.exists()) {
                        imagePath = refImageFile.toPath();
                    }
                } else {
                    // Only one skeleton data file is copied, and .json takes precedence over
                    // .skel.
                    if (jsonFile.exists()) {
                        Files.copy(jsonFile.toPath(), new File(rootFolderPath + "/skeleton.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } else if (skelFile.exists()) {
                        Files.copy(skelFile.toPath(), new File(rootFolderPath + "/skeleton.skel").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }

                    if (imageFile1.exists()) {
                        imagePath = Files.copy(imageFile1.toPath(), new File(rootFolderPath + "/skeleton.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (atlasFile.exists()) {
                        Files.copy(atlasFile.toPath(), new File(rootFolderPath + "/skeleton.atlas").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }

                    if (refImageFile.exists()) {
                        imagePath = Files.copy(refImageFile.toPath(), new File(rootFolderPath + "/ref.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Final copies let the anonymous Runnable capture these values.
                final String rootFolderPathCopy = rootFolderPath;
                final File jsonFileCopy = jsonFile;
                final boolean isInProjectCopy = isInProject;
                try {
                    loadFailed = false;
                    loadDone = false;
                    // On AssetLoader's own thread the load runs inline, so loadDone is already
                    // true when the wait loop below starts.
                    if (Thread.currentThread().getId() == AssetLoader.getThreadId()) {
                        // rootFolderPath is the source folder for in-project files and the
                        // packAsset folder otherwise; loadAssetFiles turns it into a relative
                        // path.
                        loadAssetFiles(isInProjectCopy, rootFolderPathCopy, jsonFileCopy);
                    } else {
                        AppInfo.dispatcher.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                invokeLoad(AssetPanel.this, isInProjectCopy, rootFolderPathCopy, jsonFileCopy);
                            }
                        });
                    }
                    // wait until the loader thread has read the skeleton data
                    while (!loadDone) {
                        Thread.sleep(100);
                    }
                    if (!loadFailed) {
                        showAsset(imagePath, "skeleton");
                    } else {
                        JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
                    }
                } catch (Exception e) {
                    loadFailed = true;
                    JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
                    e.printStackTrace();
                }
            }
            // The bitmap branch never sets loadFailed, so it stays false from the reset above and
            // the refresh always runs after a bitmap import.
            if (!loadFailed) {
                if (spotsPanel != null) {
                    spotsPanel.refreshBoneChoices();
                }
                for(int i=0;i<listeners.size();i++) {
                    listeners.get(i).refresh();
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
            e.printStackTrace();
        }

    }

    /**
     * Only the import button opens the chooser; the scale fields and the preview box also register
     * this listener, but their events fall through.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() instanceof JButton && fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selected = fileChooser.getSelectedFile();
            loadFile(selected, StringHash.hashString(selected.getPath()));
        }
    }

    /**
     * Static entry used by the posted Runnable; it just forwards to loadAssetFiles on the given
     * panel.
     */
    public static void invokeLoad(AssetPanel assetPanel, boolean isInProject, String rootFolderPath, File jsonFile) {
        assetPanel.loadAssetFiles(isInProject, rootFolderPath, jsonFile);
    }

}
