/*
 * Wraps a libGDX Sound loaded from an asset bundle and tracks its playing instance ids. play
 * applies the static master volume, caps concurrent instances by a time-decayed count when
 * minGapMs is positive, delegates to playRaw and records each returned id in playing and
 * activeIds. Non-looping plays are also entered into a static ring of 100 SoundTime slots;
 * updateSlots, run from nextPlayGeneration, ticks each slot's timer and clears that instance's
 * bookkeeping once the timer fires. initSlots must run before any non-looping play or updateSlots,
 * since both index the slots array.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.gamemanager.Timer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Sound {
    public String path;
    public com.badlogic.gdx.audio.Sound player;
    public SoundEventListener listener;
    /**
     * Minimum gap in milliseconds used by play's instance decay; values of 0 or below take play's
     * uncapped branch.
     */
    public int minGapMs = -1;
    /**
     * Cap on concurrent instances; only values above 0 are enforced.
     */
    public long maxInstances = -1;
    /**
     * Estimated live instances, lowered by one for every minGapMs that has passed since
     * lastPlayTime.
     */
    public long instanceCount = 0;
    /**
     * Static, so the time of the last capped play is shared by all Sounds.
     */
    public static long lastPlayTime = 0;
    public boolean paused;
    /**
     * Cycles from 1 to 100, advanced by nextPlayGeneration.
     */
    public static int playGeneration = 1;

    /**
     * Ids played in the current generation; play refuses when it holds more than one.
     */
    public DictionaryKeyValueTyped<Long, Boolean> activeIds;
    /**
     * Ids that isPlaying reports; entries are removed only by stop, stopAll and stopInstance.
     */
    public DictionaryKeyValueTyped<Long, Boolean> playing;

    public int lastGeneration;

    /**
     * Master volume multiplied into every play's volume.
     */
    public static float volume = 1f;

    public Sound(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);

        this.path = path;

        try {
            PlatformService.getTimeMillis();
            minGapMs = -1;
        } catch (Exception e) {
            minGapMs = -1;
            e.printStackTrace();
        }


        load(path);

        playing = new DictionaryKeyValueTyped<>(5);
        activeIds = new DictionaryKeyValueTyped<>();
        DictionaryKeyValueTyped<Long, Timer> playingTimer = new DictionaryKeyValueTyped<>();

    }

    public Sound(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    public static void stopSound(Sound s, long id) {
        s.stopInstance(id);
    }

    public boolean isPlaying(long id) {
        if (minGapMs == -1) {
            Debug.logWithValue("Sound->isPlaying: Sound duration is not set!!! " + path, Debug.warningTag);
        }
        Boolean val = playing.get(id);
        if (val == null) return false;
        return val;
    }

    public boolean load(String path) {
        FileHandle h;
        if (!path.contains("."))
            path += ".ogg";
        h = AssetsBundleManager.resolveBundleFile(path);
        // newSound throws a GdxRuntimeException for a file it cannot load; SoundManager catches
        // it.
        player = Gdx.audio.newSound(h);
        return true;
    }

    public static int nextSlot;
    public static SoundTime[] slots;

    /**
     * Writes the slot at nextSlot and advances it, wrapping at the array end, so the 101st entry
     * overwrites the first whether or not it has timed out; endTime holds the instance id.
     */
    public static void addSlot(long id, Sound s, String path) {
        String soundPath = path == null ? "" : path;
        slots[nextSlot].sound = s;
        // Milliseconds to seconds, then ticks: a minGapMs of 500 gives 0.5 s, which the timer
        // stores as 30 ticks.
        slots[nextSlot].timer.setSeconds(s.minGapMs / 1000f);
        slots[nextSlot].timer.start();
        slots[nextSlot].label = soundPath;
        slots[nextSlot].endTime = id;
        nextSlot++;
        if (nextSlot >= slots.length)
            nextSlot = 0;
    }

    public static void updateSlots() {
        for (int i = 0; i < slots.length; i++) {
            final SoundTime t = slots[i];
            // Slots of paused sounds are skipped, so their timers hold.
            if (t.sound != null && !t.sound.paused) {
                // isTimedOut ticks the slot's timer once per call, so each updateSlots pass counts
                // as one tick.
                if (t.isTimedOut()) {
                    try {
                        // stop needs the slot's sound and endTime, so it must run before reset
                        // clears them.
                        t.stop();
                        t.reset();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    public static void initSlots() {
        nextSlot = 0;
        slots = new SoundTime[100];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new SoundTime();
        }
    }

    public static void nextPlayGeneration() {
        playGeneration++;
        if (playGeneration > 100)
            playGeneration = 1;

        updateSlots();
    }

    public final long playRaw(float vol, float pitch, float pan, boolean loop, String path) {
        long soundID;

        // Looped instances are never put in a slot, so updateSlots never clears them.
        if (loop) {
            // Pitch is offset by 1 and floored at 0.5: pitch 0 plays at rate 1, while -0.8 gives
            // 0.2, which is raised to 0.5.
            soundID = player.loop(vol, Math.max(0.5f, pitch + 1), pan);
        } else {
            try {
                soundID = player.play(vol, Math.max(0.5f, pitch + 1), pan);

            } catch (Exception ex) {
                ex.printStackTrace();
                soundID = -1;
            }

            if (soundID != -1) {
                addSlot(soundID, this, path);
            }
        }
        return soundID;
    }

    public long play(float vol, float pitch, float pan, boolean loop, String path) {

        // The first play in a new generation empties activeIds, so the one-id limit applies per
        // generation.
        if (lastGeneration != playGeneration)
            activeIds.clear();

        // cooldown for same sound
        if (activeIds.size() > 1)
            return -1;

        final float volume = Sound.volume * vol;
        long soundID;

        if (minGapMs <= 0) {
            soundID = playRaw(volume, pitch, pan, loop, path);
            if (soundID != -1) {
                playing.put(soundID, true);
                activeIds.put(soundID, true);

                lastGeneration = playGeneration;
            }
            return soundID;

        } else {
            // Example: minGapMs 200 and 650 ms since the last play give vacant 3, so a count of 4
            // drops to 1; with maxInstances 2 the play goes ahead and the count becomes 2.
            long diff = PlatformService.getTimeMillis() - lastPlayTime;
            long vacant = diff / minGapMs;
            instanceCount -= vacant;
            if (instanceCount < 0)
                instanceCount = 0;
            if (maxInstances > 0 && instanceCount >= maxInstances) {
                Debug.logWithValue("Cant play " + this.path + " as max exceding max instances " + maxInstances + " current " + instanceCount, Debug.soundTag);
                return -1;
            }
            instanceCount++;
            lastPlayTime = PlatformService.getTimeMillis();
        }

        soundID = playRaw(volume, pitch, pan, loop, path);

        if (soundID != -1) {
            playing.put(soundID, true);
            activeIds.put(soundID, true);

            lastGeneration = playGeneration;
        }
        return soundID;
    }


    public long playVolume(float vol, boolean loop) {
        // Pitch 0 plays at normal rate and pan 0 is centred; no label is passed to the slot.
        return play(vol, 0, 0, loop, null);
    }

    public void stopAll() {
        if (player == null)
            return;

        playing.clear();
        activeIds.clear();
        player.stop();
    }

    public void stop(long id) {
        // -1 stops every instance; any other id is removed from both maps and only that instance
        // is stopped.
        if (id == -1) {
            stopAll();
        } else {
            playing.remove(id);
            activeIds.remove(id);
            player.stop(id);
        }
    }

    /**
     * Clears the bookkeeping and notifies the listener without calling player.stop.
     */
    public final void stopInstance(long id) {
        if (listener != null)
            listener.onSoundStopped();

        playing.remove(id);
        activeIds.remove(id);
    }


    // Holds information about sound is played for how much time
    public static class SoundTime {
        public Sound sound;
        public long endTime;
        public String label;
        /**
         * Created with 999 seconds but not running; addSlot sets the real length before starting
         * it.
         */
        public Timer timer = new Timer(999f);

        public void stop() {
            if (sound != null) {
                stopSound(sound, endTime);
            }
        }

        public boolean isTimedOut() {
            // A fired timer is stopped so the slot reports a timeout only once.
            if (timer.tick()) {
                timer.stop();
                return true;
            }
            return false;
        }

        public void reset() {
            this.endTime = -1;
            this.sound = null;
            timer.stop();
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + timer.getSeconds();
        }
    }
}
