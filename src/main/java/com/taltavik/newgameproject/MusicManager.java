/*
 * Keeps one static Track at a time. play swaps tracks by disposing the old one and loading the new
 * file. The other methods act on the current track and do nothing when there is none. Playback is
 * checked against PlayerProfile.isMusicEnabled on every play call. The applied volume is the
 * stored volume times Game.defaultMultiplier, so setVolume must be called again before a changed
 * multiplier takes effect.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/**
 * The one music track playing, looped, while the player has music on. Its volume is the track's
 * volume times Game.defaultMultiplier (lowered during slow motion).
 */
public class MusicManager {

    /** A track and its volume before the multiplier. */
    public static class Track {
        public Music music;
        public String path;
        public float volume = 1;

        public float getVolume() {
            return volume;
        }
    }

    public static Track currentMusic;

    /** Starts the track at path from its beginning, unless it is the one already playing. */
    public static void play(String path) {
        // For the same path there is no reload: playMusic resumes from where the track was paused,
        // instead of starting it over.
        if (currentMusic != null && currentMusic.path.equals(path)) {
            playMusic();
            return;
        }
        deallocate();
        currentMusic = new Track();
        currentMusic.path = path;
        currentMusic.music = Gdx.audio.newMusic(Gdx.files.internal(path));
        currentMusic.music.setLooping(true);
        // The fresh track's stored volume is 1, so the volume applied is just
        // Game.defaultMultiplier.
        setVolume(currentMusic.volume);
        playMusic();
    }

    public static void playMusic(String path) { play(path); }

    /** Plays the current track on, while music is on. */
    public static void playMusic() {
        if (currentMusic != null && PlayerProfile.isMusicEnabled()) {
            currentMusic.music.play();
        }
    }

    public static void resumeMusic() { playMusic(); }

    public static void pause() {
        if (currentMusic != null) {
            currentMusic.music.pause();
        }
    }

    public static void pauseMusic() { pause(); }

    public static void stopMusic() {
        if (currentMusic != null) {
            currentMusic.music.stop();
        }
    }

    public static void onLevelFailed() { stopMusic(); }

    public static void setVolume(float volume) {
        if (currentMusic != null) {
            currentMusic.volume = volume;
            currentMusic.music.setVolume(volume * Game.defaultMultiplier);
        }
    }

    public static void deallocate() {
        if (currentMusic != null) {
            // The track is stopped before it is disposed. currentMusic is set to null in every
            // case, so play can always build a new Track after this.
            currentMusic.music.stop();
            currentMusic.music.dispose();
        }
        currentMusic = null;
    }
}
