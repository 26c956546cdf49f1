/*
 * Registers sounds under integer ids and plays, stops and queries them through those ids.
 * loadInternal normalises a path, hashes it with PlatformService.hashString, and records id to
 * hash in soundIds and hash to Sound in sounds, so several ids naming the same file share one
 * Sound object. Every lookup goes through get, which resolves an id to its hash and then to the
 * Sound. init or the first load creates both maps; play, stop, isPlaying and contains return early
 * while sounds is still null.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.Sound;
import com.taltavik.platform.PlatformService;

public class SoundManager {
	/**
	 * Keyed by the path hash, not by the caller's id, so each file is loaded once.
	 */
	public static DictionaryKeyValueTyped<Integer, Sound> sounds;
	/**
	 * Maps each caller id to the path hash used as key in sounds; a later load with the same id
	 * replaces the mapping.
	 */
	public static DictionaryKeyValueTyped<Integer, Integer> soundIds;


	/**
	 * Replaces both maps, dropping every earlier registration.
	 */
	public static void init() {
		sounds = new DictionaryKeyValueTyped<>();
		soundIds = new DictionaryKeyValueTyped<>();
	}

	public static void load(int id, String path) {
		// -1 sets no instance limit; Sound enforces the limit only when it is above zero.
		loadInternal(id, path, -1);
	}

	public static void loadInternal(int id, String path, int maxInstances) {
		if (sounds == null)
			sounds = new DictionaryKeyValueTyped<>();
		if (soundIds == null)
			soundIds = new DictionaryKeyValueTyped<>();

		// Normalising makes "\\sfx\\hit" and "sfx/hit/" both become "sfx/hit.ogg", so they hash to
		// the same key.
		path = path.replace('\\', '/');

		if (path.startsWith("/"))
			path = path.substring(1);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		// A path containing ".ogg" anywhere is kept as is; any other path gets the extension
		// appended.
		if (!path.contains(".ogg"))
			path += ".ogg";

		int hash = PlatformService.hashString(path);
		// The id is mapped before the load is tried, so it stays mapped even if loading fails.
		soundIds.put(id, hash);// lookup for resolving id to path
		// An already loaded hash is reused, and the maxInstances of this later call is not applied
		// to it.
		if (sounds.containsKey(hash))
			return;

		Sound s;
		try {
			s = new Sound(path, maxInstances);
			sounds.put(hash, s);


		}

		catch (GdxRuntimeException ex) {
			// A missing file is logged under the popup tag instead of thrown, and nothing is
			// stored under the hash.
			Debug.logWithValue("Sound Not Found: " + path, Debug.gamePopupTag);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static Sound get(int id) {
		return sounds.get(soundIds.get(id));
	}


	public static boolean contains(int id) {
		// Looked up through the id's path hash, the key the sounds are stored under.
		return sounds != null && get(id) != null;
	}

	public static boolean isPlaying(int id, long instanceId) {
		if (sounds == null)
			return false;

		Sound s = get(id);
		return s != null && s.isPlaying(instanceId);
	}

	public static void play(final int id, final float volume, final boolean looped, final SoundCallBack callback) {
		if (volume == 0)
			return;

		if (sounds == null)
			return;

		if (ExtensionGDX.paused)
			return;

		final Sound sound = get(id);

		if (sound == null)
			return;
		// The play and the callback both run inside the runnable, so the callback receives the
		// instance id that playVolume returned.
		ExtensionGDX.runInBackground(new Runnable() {
			@Override
			public void run() {
				long instanceId = sound.playVolume(volume, looped);

				if (callback != null) {
					callback.onSoundPlayed(id, volume == 0 || !looped ? -1 : instanceId); // only a looping sound passes its instance id
				}
			}
		});
	}

	public static void playWithCallback(int id,
								 float vol,
								 boolean looped,
								 String path,
								 SoundCallBack callback) {
		play(id, vol, looped, callback);
	}

	/**
	 * Passing -1 as instanceId makes Sound.stop stop every instance of that sound.
	 */
	public static void stop(int id, long instanceId) {
		if (sounds == null)
			return;

		Sound s = get(id);

		if (s == null)
			return;
		s.stop(instanceId);
	}

	public static void playSound(int id, float vol, boolean looped, String path, SoundCallBack callback) {
		playWithCallback(id, vol, looped, path, callback);
	}

	public static void stopSound(int id, long instanceId) {
		stop(id, instanceId);
	}
}
