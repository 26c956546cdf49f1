/*
 * Implements PlatformUtilities for a desktop run. The duration table is read lazily on the first
 * getSoundLength call and cached for every later one. The text dialog runs on its own thread and
 * posts the answer back to the render thread. External processes are started with their output
 * sent to the console and their input left open for sendInputToProcess.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.admanager.AdManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * What the game needs from the desktop it runs on (the desktop launcher hands it to GameGDX):
 * text input through a Swing dialog, sound lengths from assets/audioDurationMapping.csv
 * ("path;millis" lines), files from the working directory, external processes, and the
 * backend's queue of posted runnables. There is no store, mail client or spinner; those calls
 * only log.
 */
public class DesktopPlatformUtilities implements PlatformUtilities {
    /**
     * Built on the first getSoundLength call and never reloaded; keys are asset paths with forward
     * slashes and no leading slash.
     */
    public DictionaryKeyValue<String, Integer> audioDurations;
    public boolean spinnerShown;

    @Override
    public void platformHook() {
    }

    @Override
    public void showProgressSpinner(int virtualX, int virtualY) {
        spinnerShown = true;
    }

    @Override
    public void hideProgressSpinner() {
        spinnerShown = false;
    }

    /**
     * The desktop has no ad networks: the ad manager only gets its empty cache, so no ad is ever
     * loaded and the game goes on as when none is ready (Android starts it in initSdks).
     */
    @Override
    public void initialize() {
        AdManager.resetAdManager();
    }

    @Override
    public String getDeviceModel() {
        return System.getProperty("os.name") + " " + System.getProperty("os.arch");
    }

    /** The answer (null when cancelled) reaches GameGDX.onTextInput on the render thread. */
    @Override
    public void showTextInputDialog(final int showID, final String text) {
        // The Swing dialog blocks until answered, so it runs on a separate thread and never stalls
        // rendering; postRunnable hands the answer back to the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = javax.swing.JOptionPane.showInputDialog(null, text);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameGDX.instance.onTextInput(showID, answer);
                    }
                });
            }
        }, "TextInput").start();
    }

    @Override
    public void openStorePage() {
        Debug.log("No store page on the desktop");
    }

    @Override
    public String getVersionCode() {
        // Fixed at "1"; GameClient.getVersionCode parses this string as an int.
        return "1";
    }

    @Override
    public String getAppName() {
        return "newgameproject";
    }

    @Override
    public void sendFeedbackEmail() {
        Debug.log("No mail client on the desktop");
    }

    @Override
    public void setGameView(Object gameView) {
    }

    @Override
    public void requestRender() {
        Gdx.graphics.requestRendering();
    }

    /** The length in milliseconds from the duration table, -1 when the file is not in it. */
    @Override
    public int getSoundLength(String fileName) {
        if (audioDurations == null) {
            audioDurations = new DictionaryKeyValue<>();
            FileHandle table = Gdx.files.internal("audioDurationMapping.csv");
            if (table.exists()) {
                // Each line is trimmed, which also drops a trailing carriage return; a line
                // "Sounds/hit.ogg;350" becomes key "Sounds/hit.ogg" with 350. Lines without
                // exactly two fields are skipped, and a non-numeric length throws
                // NumberFormatException.
                for (String line : table.readString().split("\n")) {
                    String[] split = line.trim().split(";");
                    if (split.length == 2) {
                        audioDurations.put(split[0], Integer.parseInt(split[1].trim()));
                    }
                }
            }
        }
        // Normalizes the path to the table's form: "\Sounds\hit.ogg" becomes "/Sounds/hit.ogg",
        // then loses its one leading slash.
        String key = fileName.replace("\\", "/");
        if (key.startsWith("/")) key = key.substring(1);
        Integer length = audioDurations.get(key);
        return length != null ? length : -1;
    }

    /** The backend keeps them in a private list; it is read by reflection, null if that fails. */
    @Override
    @SuppressWarnings("unchecked")
    public Array<Runnable> getRunnables() {
        try {
            // getDeclaredField only finds a field declared on the runtime class itself, not on a
            // superclass. Any failure, including a missing field or denied access, yields null, so
            // callers must handle null.
            Field field = Gdx.app.getClass().getDeclaredField("runnables");
            field.setAccessible(true);
            return (Array<Runnable>) field.get(Gdx.app);
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds the .png files under the folder (its extracted bundle copy first) to the list. */
    @Override
    public boolean listPngFiles(String folderPath, ArrayList<FileHandle> files, boolean texturePack) {
        // A local extracted copy of the folder wins over the packaged one. The result is false on
        // every path.
        FileHandle folder = Gdx.files.local("assets_bundles_extracted/" + folderPath);
        collectPngFiles(folder.exists() ? folder : Gdx.files.internal(folderPath), files);
        return false;
    }

    public void collectPngFiles(FileHandle folder, ArrayList<FileHandle> files) {
        for (FileHandle file : folder.list()) {
            if (file.isDirectory()) {
                collectPngFiles(file, files);
            } else if (file.extension().contains("png")) {
                files.add(file);
            }
        }
    }

    @Override
    public Object runExternalProcess(String path) {
        try {
            // inheritIO sends the child's output and errors to this console, and the PIPE override
            // on input keeps its stdin writable by sendInputToProcess. The returned Object is the
            // Process, or null if starting failed.
            return new ProcessBuilder(path).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
        } catch (IOException e) {
            Debug.logException("runExternalProcess", e);
            return null;
        }
    }

    @Override
    public void sendInputToProcess(Object process, String command) {
        try {
            OutputStream input = ((Process) process).getOutputStream();
            // The trailing newline and the flush let a child that reads lines see the command at
            // once. The Object passed in must be a Process from runExternalProcess.
            input.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
        } catch (IOException e) {
            Debug.logException("sendInputToProcess", e);
        }
    }

    @Override
    public float getTotalMemoryGb() {
        long bytes = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        // Bytes to gigabytes in base 1024; for example 17179869184 bytes gives 16.0.
        return bytes / 1024f / 1024f / 1024f;
    }
}
