/*
 * A single callback carrying the sound's id and the id of its playing instance.
 */
package com.taltavik.ext_gamemanager;

/**
 * Told by SoundManager once a sound has been started: a looping sound passes its instance id,
 * anything else -1.
 */
public interface SoundCallBack {
    void onSoundPlayed(int soundId, long instanceId);
}
