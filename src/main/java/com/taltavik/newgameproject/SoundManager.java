/*
 * Wraps the engine's sound table in static calls. loadSounds fills the table from the CSV, the
 * play methods start an instance and return its id, and the stop, pause, resume and dispose
 * methods walk every loaded sound. The only state here is the paused flag; playSound checks it,
 * the mute flag and the table before each play. The many one-line methods forward to these few,
 * using volume 1 where none is given. loadMusic reaches outside the table and hands the current
 * level's track to MusicManager.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Sound;

/**
 * The game's sound effects by id, played through the engine's sound table
 * (ext_gamemanager.SoundManager). The ids and files are listed in Configs/Sounds.csv ("id,path"
 * lines); BulletSpawner adds its own. Nothing plays while Game.soundMuted is set or the sounds
 * are paused. A play returns the id of the playing instance (-1 when nothing plays), which
 * stopSound takes.
 */
public class SoundManager {
    /**
     * Set by pauseAll and cleared by resumeAll, reset, disposeAll and initialize; while it is
     * true, playSound returns -1 without asking the engine.
     */
    public static boolean paused;

    public static void initialize() {
        paused = false;
    }

    public static void init() { initialize(); }

    /** Loads every sound of Configs/Sounds.csv; a sound already loaded is kept. */
    public static void loadSounds() {
        ConfigrationAttributes list = new ConfigrationAttributes("Configs/Sounds.csv");
        for (Object id : list.attributes.getAllKeys()) {
            // Each key is parsed as an int, so a non-numeric id in the CSV throws
            // NumberFormatException and the sounds after it are not loaded.
            addSound(Integer.parseInt((String) id), list.attributes.get((String) id));
        }
    }

    public static void loadLevelClearSounds() { loadSounds(); }

    public static void onGameOverScreenCreated() { loadSounds(); }

    public static void onGameOverAssetsLoaded() { loadSounds(); }

    public static void addSound(int id, String path) {
        com.taltavik.ext_gamemanager.SoundManager.load(id, path);
    }

    public static long playSound(int id, float volume, boolean loop) {
        // The table check comes before get because sounds stays null until the engine table
        // exists; every refusal returns -1, the same id an unknown sound gives.
        if (paused || Game.soundMuted || com.taltavik.ext_gamemanager.SoundManager.sounds == null) {
            return -1;
        }
        Sound sound = com.taltavik.ext_gamemanager.SoundManager.get(id);
        return sound == null ? -1 : sound.playVolume(volume, loop);
    }

    /**
     * The forms without a volume play at volume 1.
     */
    public static long playSound(int id, boolean loop) { return playSound(id, 1, loop); }

    public static long play(int id, boolean loop) { return playSound(id, 1, loop); }

    public static long play(int id, float volume, boolean loop) { return playSound(id, volume, loop); }

    public static long playAtVolume(int id, float volume, boolean loop) { return playSound(id, volume, loop); }

    public static long playSoundAtVolume(int id, float volume, boolean loop) { return playSound(id, volume, loop); }

    public static long loopSound(int id, boolean loop) { return playSound(id, 1, loop); }

    /** Stops one playing instance; -1 stops them all. */
    public static void stopSound(int id, long instanceId) {
        com.taltavik.ext_gamemanager.SoundManager.stop(id, instanceId);
    }

    /**
     * Passing -1 as the instance stops every instance of that id.
     */
    public static void stopSound(int id) { stopSound(id, -1); }

    public static Object[] getSounds() {
        // Returns an empty array while the engine table is null, so stopAllSounds, pauseAll,
        // resumeAll and disposeAll loop over nothing instead of failing.
        return com.taltavik.ext_gamemanager.SoundManager.sounds == null ? new Object[0] : com.taltavik.ext_gamemanager.SoundManager.sounds.values();
    }

    public static void stopAllSounds() {
        for (Object sound : getSounds()) {
            ((Sound) sound).stopAll();
        }
    }

    public static void stopAll() { stopAllSounds(); }

    public static void onLevelFailed() { stopAllSounds(); }

    /** Pauses what plays; nothing new plays until resumeAll. */
    public static void pauseAll() {
        // The flag is set before the loop, so from here on playSound refuses new instances.
        paused = true;
        for (Object sound : getSounds()) {
            ((Sound) sound).player.pause();
        }
    }

    public static void pauseAllSounds() { pauseAll(); }

    public static void pauseGameSounds() { pauseAll(); }

    public static void resumeAll() {
        paused = false;
        for (Object sound : getSounds()) {
            ((Sound) sound).player.resume();
        }
    }

    public static void resumeAllSounds() { resumeAll(); }

    /** A new attempt: nothing left playing or paused. */
    public static void reset() {
        stopAllSounds();
        // Clearing the flag after the stop lets a paused game start the new attempt able to play
        // again.
        paused = false;
    }

    /** Stops and frees every sound; they load again with loadSounds. */
    public static void disposeAll() {
        for (Object sound : getSounds()) {
            ((Sound) sound).stopAll();
            ((Sound) sound).player.dispose();
        }
        // The engine table is re-initialized only after the loop, because the loop reads the
        // sounds from that table.
        com.taltavik.ext_gamemanager.SoundManager.init();
        paused = false;
    }

    /** The level's music track, from its "sound" entry. */
    public static void loadMusic() {
        Level level = LevelInfo.getCurrentLevel();
        // When no level is current or the level names no sound, nothing happens and the music is
        // left as it was.
        if (level != null && level.sound != null) {
            MusicManager.play(level.sound);
        }
    }
}
