package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

/**
 * The Class SpineEventData.
 */
public class SpineEventData {

	/**
	 * The Enum Type.
	 */
	public static enum Type {SOUND, VFX, SLOW_MOTION}
	
	/**
	 * The Enum Command.
	 */
	public static enum Command {PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION}
	
	
	/**
	 * Parse sound.
	 *
	 * @param values the values
	 * @param filename the filename
	 * @param e the e
	 * @return the spine event data
	 */
	public static SpineEventData parseSound(String[] values, String filename, Animation e) {
		// Stays null until every option has parsed, so any exception below makes the method return
		// null.
		SpineEventData laserSpineEventData = null;
		try {
						
			int loopCount = 1;
			boolean once = false;
			float sfxProbability = 1f;
			float volume = 1f;
			
			String soundName = values[0].trim();
			
			// A blank first value means no sound for this event.
			if (soundName.equals("")) {
				return null;
			}
			
			// Spaces become underscores and backslashes become slashes, so names match the loaded
			// file paths.
			soundName = soundName.replace(" ", "_");
			soundName = soundName.replace('\\', '/');
			int index = soundName.lastIndexOf("/");
			// This is the first dot, so the extension is cut from the first dot onwards.
			int extIndex = soundName.indexOf(".");
			
			if (extIndex == -1) {
				extIndex = soundName.length();
			}
			String fullFilePath = null;
			try {
				// For "sfx/hit 1.wav" this gives "hit_1", with index 3 and extIndex 9.
				fullFilePath = soundName.substring(index + 1, extIndex);
			} catch (Exception e2) {e2.printStackTrace();}
			
			// The file name may describe several sound files
			String[] toBeLoaded = GameManagerUtility.parseSemicolonRange(fullFilePath);
			int[] loadedSoundFileIds = new int[toBeLoaded.length]; 
			// The directory part keeps its trailing slash, e.g. "sfx/".
			String filepath = soundName.substring(0, index + 1);
			for (int i = 0; i < toBeLoaded.length; i++) {				
				// Every variant is loaded as an .ogg file, whatever extension the event named.
				soundName = filepath+toBeLoaded[i]+".ogg";
				
				// The id is the hash of the full path; parseStopSound builds the same path, so its
				// ids match.
				int id = PlatformService.hashString(soundName);
				Debug.log("Loading Sound : " + soundName + " from " + filename + ", anim: " + e);
				// Sounds are loaded before the options below are parsed, so a bad option returns
				// null with the sounds already loaded.
				SoundManager.load(id, soundName);
				loadedSoundFileIds[i] = id;
			}
												
			// Option order is name, loop count, an index not read here, volume, "randomOnce",
			// probability.
			if (values.length > 1) {
				loopCount = Integer.parseInt(values[1].trim());
			}
			
			if (values.length > 3) {
				volume = Float.parseFloat(values[3]);
			}
			
			if (values.length > 4) {
				// With randomOnce set, playEventSound always plays the first sound instead of a
				// random one.
				once = (values[4].equals("randomOnce"));
			}
			
			if (values.length > 5) {
				sfxProbability = Float.parseFloat(values[5]);
			}
			
			// The object is built only after all options parsed.
			laserSpineEventData = new SpineEventData();
			Type type = Type.SOUND;
			laserSpineEventData.command = Command.PLAY_SOUND;
			laserSpineEventData.randomOnce = once;
			laserSpineEventData.probability = sfxProbability;
			laserSpineEventData.volume = volume;
			laserSpineEventData.loopCount = loopCount;
			laserSpineEventData.soundIds = loadedSoundFileIds;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return laserSpineEventData;
	}
	
	/**
	 * Parse stop sound.
	 *
	 * @param values the values
	 * @return the spine event data
	 */
	public static SpineEventData parseStopSound(String values) {
		// A name without a dot uses the whole name, as in parseSound; a path that can't be parsed
		// (a dot in a folder name) returns null, so the event is skipped.
		SpineEventData laserSpineEventData = null;
		try {
			String soundName = values.replace(" ", "_");	
			soundName = soundName.replace('\\', '/');
			int index = soundName.lastIndexOf("/");
			int extIndex = soundName.indexOf(".");		
			if (extIndex == -1) {
				extIndex = soundName.length();
			}
			String fullFilePath = soundName.substring(index + 1, extIndex);
			String filepath = soundName.substring(0, index + 1);
			String[] toBeLoaded = GameManagerUtility.parseSemicolonRange(fullFilePath);
			int[] loadedSoundFileIds = new int[toBeLoaded.length]; 
			laserSpineEventData = new SpineEventData();
			Type type = Type.SOUND;
			laserSpineEventData.command = Command.STOP_SOUND;
			for (int i = 0; i < toBeLoaded.length; i++) {	
				// Same path and hash as parseSound, so these ids stop the sounds it loaded.
				loadedSoundFileIds[i] = PlatformService.hashString(filepath+toBeLoaded[i]+".ogg");
			}
			laserSpineEventData.soundIds = loadedSoundFileIds;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return laserSpineEventData;
	}
	

	/**
	 * Parses the vfx.
	 *
	 * @param baseName the base name
	 * @param values the values
	 * @param filename the filename
	 * @param e the e
	 * @param slotName the slot name
	 * @return the spine event data
	 */
	public static SpineEventData parseVfx(String baseName, String[] values, String filename, Animation e, String slotName) {
		// With fewer than three values the indexing throws, and the method returns null.
		try {
			
			SpineEventData laserSpineEventData = new SpineEventData();
			Type type = Type.VFX;
			laserSpineEventData.command = Command.SPAWN_VFX;
						
			String rigName = values[0];
			String skin = values[2];
			
			String animForEvent = values[1];
			
			if (animForEvent.contains("-")) {
				
				String start = animForEvent.substring(0, values[1].indexOf("-"));
				
				String number = values[1].substring(values[1].indexOf("-") - 1);
				String animName = values[1].substring(0, values[1].indexOf("-") - 1);
				
				String[] numbers = GameManagerUtility.splitBy(number, "-");
				int initIndex = Integer.parseInt(numbers[0]);
				int finalIndex = Integer.parseInt(numbers[1]);
				
				int numOfAnims = finalIndex - initIndex + 1;
				String[] numberTag =new String[numOfAnims];
				for (int i = 0; i < numOfAnims; i++) {					
					numberTag[i] = animName + (initIndex + i);
				}
			}
						
			Float scale = null;
			Boolean wrtBone = null;
			int loopCount = 1;
			
			if (values.length > 3) {
				String depth = values[3];
				
				if (depth.contains("drawOrderSlot+")) {
					// 14 is the length of "drawOrderSlot+", so only the offset remains.
					String slotOffset = depth.substring(14);
				} else {
					// Drops a fixed 9-character prefix before the sign.
					depth = depth.substring(9);
					if (!depth.equals("+1") && !depth.equals("-1")) {
						char opr = depth.charAt(0);
						int rel = Integer.parseInt(depth.substring(1, depth.length()));
					}
	
				}
			}
			
			
			if (values.length > 4) {
				loopCount = Integer.parseInt(values[4]);
			}
			
			if (values.length > 5) {
				if (!values[5].equals("boneRotation") && !values[5].equals("boneRotationFlip")) {
					// A percentage, e.g. "150" becomes a scale of 1.5.
					scale = Integer.parseInt(values[5]) / 100.0f;
				}
			}
		
			if (values.length > 6) {
				scale = Float.parseFloat(values[6]) / 100.0f;
			}
			
			if (values.length > 7) {
				wrtBone = values[6].equals("moveWithBone");
			}
			
			// The loop count is the only parsed value stored on the result.
			laserSpineEventData.loopCount = loopCount;
			return laserSpineEventData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Parse stop vfx.
	 *
	 * @param values the values
	 * @return the spine event data
	 */
	public static SpineEventData parseStopVfx(String[] values) {
		SpineEventData laserSpineEventData = null;
		try {
			// Built before any value is read, so a short array is logged and a STOP_VFX object is
			// still returned.
			laserSpineEventData = new SpineEventData();
			laserSpineEventData.command = Command.STOP_VFX;
			Type type = Type.VFX;
			
			String rigName = values[1];
			
			if (rigName.contains("-")) {
				String start = rigName.substring(0, rigName.indexOf("-"));
			}

			String skin = values[2];

		} catch (Exception e) {
			e.printStackTrace();
		}
		return laserSpineEventData;
	}
	
	
	/**
	 * Parses the slow motion.
	 *
	 * @param values the values
	 * @return the spine event data
	 */
	public static SpineEventData parseSlowMotion(String[] values){
		SpineEventData laserSpineEventData = null;
		try {
			
			// Created first, so a missing or malformed value still returns a START_SLOW_MOTION
			// object; only the command is set on it.
			laserSpineEventData = new SpineEventData();
			laserSpineEventData.command = Command.START_SLOW_MOTION;
			Type type = Type.SLOW_MOTION;
			
			float time = Float.parseFloat(values[0]);
			float factor = Float.parseFloat(values[1]);
			float duration = 1f;
			if (values.length > 2) {
				duration = Float.parseFloat(values[2]);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return laserSpineEventData;
	}
	
	/**
	 * Instantiates a new spine event data.
	 */
	public SpineEventData() {
		
	}
	
	/** The random once. */
	public boolean randomOnce;
	
	/** The probability. */
	public float probability;
	
	/** The sound ids. */
	public int[] soundIds;
	
	/** The loop count. */
	public int loopCount;
	
	/** The command. */
	public Command command;
	
	/** The volume. */
	public float volume;

}
