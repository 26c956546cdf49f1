package app.extensions;

import app.editor.MainFrame;
import project.AssetLoader;
import e.g.c.api.ActionHandler;
import e.g.c.api.ContextManager;
import e.g.c.api.VariableStore;

/**
 * Static entry points the host uses to create the editor and hand it
 * a listener and a source.
 */
public class GameBridge {
    public static ContextManager impl;

    public GameBridge()
    {
    }

    /**
     * Each call creates a new MainFrame and replaces impl. The game calls it on its own thread,
     * where the editor's skeleton loads then run.
     */
    public static ContextManager initImpl()
    {
        AssetLoader.threadId = Thread.currentThread().getId();
        impl = new MainFrame();
        return impl;
    }

    public static void setListener(ActionHandler config)
    {
        MainFrame.config = config;
    }

    /**
     * Height is taken from getScreenHeight() and width from getScreenWidth(). A null storage throws after the field
     * is already assigned.
     */
    public static void setSource(VariableStore storage)
    {
        MainFrame.storage = storage;
        MainFrame.screenHeight = storage.getScreenHeight();
        MainFrame.screenWidth = storage.getScreenWidth();
    }
}
