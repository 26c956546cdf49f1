/*
 * Holds two shared helpers: Workspace turns the process's working directory into a path string,
 * and Dispatcher hands Runnables to the libGDX application loop through Gdx.app.
 */
package engine.core;

import java.io.File;

import com.badlogic.gdx.Gdx;

public class AppInfo {
    public static final Workspace workspace = new Workspace();
    public static final Dispatcher dispatcher = new Dispatcher();

    public static class Workspace {
        /**
         * The desktop working directory, where the game's assets and IapPackProjects live, ending
         * in a separator.
         */
        public String getBasePath() {
            // An empty File resolves against the JVM's current directory, so the path follows
            // wherever the process was started.
            return new File("").getAbsolutePath() + File.separator;
        }
    }

    /**
     * Runs work on the game's thread, never on Swing's: AssetPanel waits on Swing's thread for it.
     */
    public static class Dispatcher {
        public void postRunnable(Runnable runnable) {
            Gdx.app.postRunnable(runnable);
        }
    }
}
