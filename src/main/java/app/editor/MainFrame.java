/*
 * Builds and runs the pack editor window, with condition, action and runtime variable tabs on the
 * left and the pack hierarchy on the right. It also acts as the rules' context manager: it hands
 * out the runtime variable form as the context store and simulates purchases with dialogs.
 * Projects live under the local IapPackProjects folder, one folder per project holding pack.json.
 * The menu creates, loads and exports them, and the last opened name is kept in storage. The
 * static screen size is read by the spot editors. storage must be set before the constructor runs,
 * since the constructor reads the last project name from it.
 */
package app.editor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import e.g.c.api.ActionHandler;
import e.g.c.api.ContextManager;
import e.g.c.api.ContextStore;
import e.g.c.api.ScopeNode;
import e.g.c.api.VariableStore;
import app.iap.editor.data.ItemSource;
import app.editor.model.VariableRegistry;
import app.pack.ui.PackHierarchyPanel;
import app.pack.ui.Refreshable;
import app.extensions.util.DebugLog;
import app.extensions.util.StringHash;

public class MainFrame implements  ActionListener,PackSelectionListener,ChangeListener, ContextManager
{
    /**
     * Set by the constructor; loadProject rebuilds the variables through it.
     */
    public static MainFrame instance;
    public static VariableStore storage;
    public static ActionHandler config;
    /**
     * Screen size in pixels, used by the spot editors for slider ranges and centred default
     * positions.
     */
    public static int screenWidth;
    public static int screenHeight;
    public ScopeNode purchaseHandler;
    public boolean modified;
    public String projectDir;
    public JMenu fileMenu;
    public JMenu recentMenu;
    public final ProjectCache settings;
    public JFrame frame;
    public final JPanel leftPanel;
    public final PackHierarchyPanel projectEditor;
    public final JTabbedPane tabs;
    public final ParameterForm runtimeVariables;
    public final ConditionPanel actionEditor;
    public final  ActionPanel optionsEditor;

    public MainFrame()
    {
        // Set first so that code reached during construction, such as loadProject, can use
        // instance.
        instance = this;
        settings =  new ProjectCache();

        UIManager.put("MenuBar.background", Color.ORANGE);
        UIManager.put("MenuItem.background",Color.CYAN);
        UIManager.put("MenuItem.opaque",true);

        // Replaces every default font key with a bold 14 point font; this runs before any
        // component is made, so all of them pick it up.
        final Enumeration<?> str = UIManager.getDefaults().keys();
        while (str.hasMoreElements())
        {
            final String key = str.nextElement().toString();
            if (key.contains(".font"))
            {
                UIManager.put(key, new Font("TimesNewRoman", Font.BOLD, 14));
            }
        }

        final Dimension dim = new Dimension(1536, 864);
        frame= new JFrame("IAP Pack Maker");
        frame.setSize(dim);
        frame.setResizable(false);
        // The registries are cleared and the item list loaded before the panels that read them are
        // built.
        VariableRegistry.reset();
        ItemSource.load();
        IapIdRegistry.reset();
        leftPanel= new JPanel(new GridLayout(2,1));
        projectEditor=new PackHierarchyPanel(this);
        final JPanel propertyPanel = new JPanel(new GridLayout(1,2));
        tabs=new JTabbedPane();
        tabs.addTab("Edit Options",null,propertyPanel,null);
        runtimeVariables = new ParameterForm();
        tabs.addTab("Runtime Variables",null,runtimeVariables,null);
        // Registered after both tabs exist, so adding them does not reach stateChanged.
        tabs.addChangeListener(this);
        actionEditor=new ConditionPanel();
        optionsEditor=new ActionPanel();
        propertyPanel.add(actionEditor);
        propertyPanel.add(optionsEditor);
        leftPanel.add(tabs);
        final JPanel p4 = new JPanel(new GridLayout(1,2));
        p4.add(leftPanel);
        p4.add(projectEditor);
        final JPanel base = new JPanel();
        base.setLayout(new GridLayout(1,2));
        base.setPreferredSize(dim);
        base.add(p4);
        createMenuBar();
        frame.getContentPane().add(base, "First");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        // The wait cursor covers the first project load, which runs on this thread.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Opens the last project, or UntitledProject when none was stored, and clears the variable
        // registry first.
        loadProject(storage.get("lastOpenedProject","UntitledProject"),true);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public static ConditionPanel getActionEditor(MainFrame mainFrame)
    {
        return mainFrame.actionEditor;
    }

    public static ActionPanel getOptionsEditor(MainFrame mainFrame)
    {
        return mainFrame.optionsEditor;
    }

    /** Maps the built-in screen names to fixed ids; any other name falls back to its hash. */
    public static int screenIdOf(String screenId)
    {
        switch (screenId)
        {
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "shop":
                return 9;
            default:
                return StringHash.hashString(screenId);
        }
    }


    @Override
    public ContextStore getContext()
    {
        return runtimeVariables;
    }

    @Override
    public void reset()
    {
        // Resetting the context saves whichever pack the hierarchy has selected.
        projectEditor.saveSelected();
    }

    @Override
    public void onPackSelected(final AssetPanel panel)
    {
        // Each refresh of the chosen pack first commits the condition editor, then applies the
        // action panel's selection.
        panel.addListener(new Refreshable()
        {
            @Override
            public void refresh()
            {
                MainFrame.this.getActionEditor(MainFrame.this).commitCondition();
                MainFrame.this.getOptionsEditor(MainFrame.this).applySelection();
            }
        });
    }

    @Override
    public void bind(String iapId, ScopeNode hostNode)
    {
        Object[] options = { "Yes", "Cancel" };
        // Shows the purchase prompt; answer index 0 is Yes.
        int n = JOptionPane.showOptionDialog(frame, "Purchase this product? " + iapId, "RI In App Purchase", 1, 3, null, options, "Yes");
        DebugLog.log("");
        // Only Yes unsets the id on hostNode; Cancel, or closing the dialog, which returns -1,
        // sets it instead.
        if (n == 0)
        {
            JOptionPane.showMessageDialog(frame,"IAP Successful","Success",JOptionPane.PLAIN_MESSAGE);
            hostNode.unset(iapId);
        }
        else
        {
            JOptionPane.showMessageDialog(frame,"IAP Cancelled","Error",JOptionPane.PLAIN_MESSAGE);
            hostNode.setValue(iapId);
        }
    }

    public final void createMenuBar()
    {
        final JMenuBar menubar = new JMenuBar();

        fileMenu = new JMenu("Menu");

        // Each item's text is its action command, which actionPerformed switches on.
        JMenuItem clear = new JMenuItem("Clear Storage");
        clear.addActionListener(this);
        fileMenu.add(clear);

        JMenuItem newProj = new JMenuItem("New Project");
        newProj.addActionListener(this);
        fileMenu.add(newProj);

        JMenuItem export = new JMenuItem("Export");
        export.addActionListener(this);
        fileMenu.add(export);

        refreshRecentProjects();
        menubar.add(fileMenu);
        frame.setJMenuBar(menubar);
    }

    public void refreshRecentProjects()
    {
        // The old Recent Projects submenu is removed so that repeated calls do not stack copies.
        if(recentMenu!=null)
            fileMenu.remove(recentMenu);
        FileHandle dir = Gdx.files.local("IapPackProjects");
        // listFiles gives null when the folder does not exist yet, and then no submenu is built.
        File[] files = dir.file().listFiles();
        if(files!=null)
        {
            // The separator is added only on the first build, while recentMenu is still null.
            if(recentMenu==null)
                fileMenu.addSeparator();
            recentMenu = new JMenu("Recent Projects");

            for (int i = 0; i < files.length; i++)
            {
                // Each folder name becomes an item whose command reaches loadProject through the
                // default case of actionPerformed.
                String fileName =files[i].getName();
                JMenuItem projItem = new JMenuItem(fileName);
                recentMenu.add(projItem);
                projItem.addActionListener(this);
            }
            fileMenu.add(recentMenu);
            recentMenu.addActionListener(this);
        }
    }


    public String getProjectName()
    {
        return projectEditor.getProjectName();
    }

    /**
     * Loads IapPackProjects/<filePath>/pack.json when it exists. With reset set,
     * VariableRegistry is cleared first.
     */
    public final void loadProject(String filePath,boolean reset)
    {
        if(reset)
            VariableRegistry.reset();
        // The project name is a folder under IapPackProjects; a missing pack.json leaves the
        // current project in the editor.
        FileHandle destFile = Gdx.files.local("IapPackProjects/"+filePath+"/pack.json");
        if(destFile.exists())
        {
            File file = destFile.file();
            String input = projectEditor.readFileText(file);
            // projectDir is the folder holding pack.json, which is then handed to the hierarchy's
            // loader.
            projectDir=file.getParent();
            // The tree is cleared before loading so that packs of the previous project do not
            // remain.
            projectEditor.resetProject();
            projectEditor.loadProject(null,projectDir,input,reset);
            projectEditor.selectRoot();
        }
            // Runs whether or not pack.json existed, storing the editor's current project name as
            // the last opened one.
            storage.set("lastOpenedProject",""+getProjectName());
        instance.runtimeVariables.rebuild();
    }

    public void setLastProject(String projectName)
    {
        storage.set("lastOpenedProject",""+projectName);
    }

    /**
     * Starts an empty project of that name, with its folder, and selects its root, which saves it.
     */
    public void newProject(String name)
    {
        projectEditor.resetProject();
        projectEditor.tree.getRootNode().setUserObject(name);
        // The root gets a fresh session pack built from null Init and CleanUp arrays.
        projectEditor.projectActions = new SessionActionPack(new AssetPanel(projectEditor), null, null);
        VariableRegistry.reset();
        setLastProject(name);
        FileHandle folder = Gdx.files.local("IapPackProjects/"+name);
        folder.mkdirs();
        projectDir = folder.file().getPath();
        // Refreshed after mkdirs so that the new folder shows in Recent Projects.
        refreshRecentProjects();
        projectEditor.selectRoot();
        runtimeVariables.rebuild();
    }

    /**
     * Sets every variable the rules use back to "not_set" in the game's storage, as if never
     * stored.
     */
    public void clearStorage()
    {
        String[] names = VariableRegistry.getVariableNames();
        for (int i = 0; i < names.length; i++)
            storage.set(names[i], "not_set");
        runtimeVariables.rebuild();
    }

    /**
     * Copies the project folder, pack.json and its assets, to destination once the saves queued
     * before have run.
     */
    public void exportProject(final File destination)
    {
        final String name = getProjectName();
        // The copy is queued on the hierarchy's executor rather than run here. name is read before
        // queuing, so switching projects in the meantime does not change which folder is copied.
        projectEditor.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Gdx.files.local("IapPackProjects/"+name).copyTo(Gdx.files.absolute(destination.getAbsolutePath()));
            }
        });
    }

    /**
     * The menu's items; any other command is a Recent Projects entry, the project's name.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        switch (e.getActionCommand())
        {
            case "Clear Storage":
                clearStorage();
                break;
            case "New Project":
                String name = JOptionPane.showInputDialog(frame, "Project Name");
                // A cancelled dialog gives null and an empty name is ignored, so neither creates a
                // project.
                if (name != null && name.length() > 0)
                    newProject(name);
                break;
            case "Export":
                if (projectEditor.fileChooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
                    exportProject(projectEditor.fileChooser.getSelectedFile());
                break;
            default:
                // A command that matches no menu item is treated as a project folder name and
                // loaded.
                loadProject(e.getActionCommand(), true);
        }
    }

    /**
     * Opening the Runtime Variables tab adds rows for variables registered since.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (tabs.getSelectedComponent() == runtimeVariables)
            runtimeVariables.refreshValues();
    }
}
