/*
 * Declares the services the shared game code calls without knowing which backend it runs on, and
 * each launcher supplies one implementation. Some calls come in pairs: hideProgressSpinner ends
 * what showProgressSpinner starts, and sendInputToProcess writes to the object that
 * runExternalProcess returned.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * What the game needs from the device it runs on, handed to GameGDX by the launcher: dialogs,
 * store page, file listing, memory size and the backend's queue of posted runnables.
 */
public interface PlatformUtilities {
    void platformHook();

    void showProgressSpinner(int virtualX, int virtualY);

    void hideProgressSpinner();

    void initialize();

    String getDeviceModel();

    /** Asks the player for a text; the answer goes to GameGDX.onTextInput(showID, text). */
    void showTextInputDialog(int showID, String text);

    void openStorePage();

    String getVersionCode();

    String getAppName();

    void sendFeedbackEmail();

    void setGameView(Object gameView);

    void requestRender();

    int getSoundLength(String fileName);

    /** The runnables posted to the backend and not run yet, or null where they can't be read. */
    Array<Runnable> getRunnables();

    /** Adds the .png files under the folder (its extracted bundle copy first) to the list. */
    boolean listPngFiles(String folderPath, ArrayList<FileHandle> files, boolean texturePack);

    /**
     * The result is an opaque handle that only sendInputToProcess takes back.
     */
    Object runExternalProcess(String path);

    void sendInputToProcess(Object process, String command);

    float getTotalMemoryGb();
}
