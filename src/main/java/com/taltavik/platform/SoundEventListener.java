/*
 * The call has no parameters, so a listener cannot tell which instance stopped.
 */
package com.taltavik.platform;

/**
 * Told when a Sound forgets one of its playing instances.
 */
public interface SoundEventListener {
    void onSoundStopped();
}
