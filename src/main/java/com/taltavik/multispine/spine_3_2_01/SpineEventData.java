/*
 * Holds one parsed animation event: a command plus the sound playback settings SpineSkeleton uses.
 * SkeletonResources splits each event string and passes the pieces to the static parser for that
 * kind, then stores the result under the event's key. parseSound, parseStopSound and parseVfx
 * return null on malformed input, so the event is skipped. parseSlowMotion and parseStopVfx create
 * their object before reading any field, so they return it even when parsing fails.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation;
import com.taltavik.riextensions.utilities.Debug;

public class SpineEventData {

	public enum Type {
		SOUND,
		VFX,
		SLOW_MOTION
	}
	
	public enum Command {
		PLAY_SOUND,
		STOP_SOUND,
		SPAWN_VFX,
		STOP_VFX,
		START_SLOW_MOTION
	}
	
	public int[] soundIds;
	/**
	 * For sounds, 1 plays once and -1 loops without starting a second copy while one still plays.
	 * Any other value makes playback do nothing.
	 */
	public int loopMode;
	/**
	 * When set, playback takes the first id instead of a random one.
	 */
	public boolean randomOnce;
	public float probability; // between 0 & 1
	public float volume;

	public Command command;

	public static SpineEventData parseSlowMotion(String[] splits) {
		SpineEventData eventData = null;
		try {
			eventData = new SpineEventData();
			eventData.command = Command.START_SLOW_MOTION;
			Type type = Type.SLOW_MOTION;
			//time in and hold, optional time out
			float inTime = Float.parseFloat(splits[0]);
			float holdTime = Float.parseFloat(splits[1]);
			if(splits.length > 2) {
				float outTime = Float.parseFloat(splits[2]);
			}
		} catch( Exception e){
			e.printStackTrace();
		}
		return eventData;
	}

	/**
	 * Fields by index: 0 is the sound path, 1 the loop mode (default 1), 2 the stop mode (read by
	 * SkeletonResources), 3 the volume (default 1), 4 a "randomOnce" modifier and 5 the
	 * probability (default 1). The object is created only after every field parses, so any
	 * exception returns null.
	 */
	public static SpineEventData parseSound( String[] splits, String filesPath, Animation anim ) {
		
		SpineEventData eventData = null;
		try{
			boolean randomOnce = false;
			
			String soundsString = splits[0].trim();
			if(soundsString.equals("")){
				return null;
			}
			
			// Spaces become underscores and backslashes become slashes before splitting. For
			// "Sfx\Foot Step_1.ogg" the text becomes "Sfx/Foot_Step_1.ogg", with startIndex 3 and
			// endIndex 15, giving name "Foot_Step_1" and folder "Sfx/". With no slash startIndex
			// is -1, so the name starts at 0 and the folder is empty; with no dot the name runs to
			// the end.
			soundsString = soundsString.replace(" ", "_");
			soundsString = soundsString.replace('\\', '/');
		
			int startIndex = soundsString.lastIndexOf("/");
			int endIndex = soundsString.indexOf(".");
			
			if(endIndex == -1){
				endIndex = soundsString.length();
			}
			
			String soundsPath;
			
			try{
				soundsPath = soundsString.substring(startIndex + 1, endIndex);
			}catch(Exception e){
				soundsPath = null;
				e.printStackTrace();
			}
			
			
			String[] soundNames = GameManagerUtility.parseDashRange(soundsPath);
			int[] soundIds = new int[soundNames.length];
			
			String soundDirPath = soundsString.substring(0, startIndex + 1);
			
			int i = 0;
			// Each name is rebuilt as folder + name + ".ogg" and loaded under the hash of that
			// path. That hash is the id playback and stopping use.
			for(String name : soundNames){
				String fullPath = soundDirPath + name + ".ogg";
				int id = PlatformService.hashString(fullPath);
				Debug.log("Loading Sound : " + fullPath + " from " + filesPath + ", anim: " + anim);
				SoundManager.load(id, fullPath);
				soundIds[i++] = id;
			}
			
			int loopMode = 1;
			if(splits.length > 1){
				loopMode = Integer.parseInt(splits[1].trim());
			}
			
			float volume = 1f;
			if(splits.length > 3){
				volume = Float.parseFloat(splits[3]);
			}
			
			if(splits.length > 4){
				String modifier = splits[4];
				if(modifier.equals("randomOnce")){
					randomOnce = true;
				}
			}
			
			float probability = 1f;
			if(splits.length > 5){
				probability = Float.parseFloat(splits[5]);
			}
			
			eventData = new SpineEventData();
			Type type = Type.SOUND;
			eventData.command = Command.PLAY_SOUND;
			eventData.randomOnce = randomOnce;
			eventData.probability = probability;
			eventData.volume = volume;
			eventData.loopMode = loopMode;
			eventData.soundIds = soundIds;
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return eventData; 
	}
	
	/**
	 * A path that can't be split (a dot in a folder name) returns null, so the event is skipped.
	 */
	public static SpineEventData parseStopSound(String soundNames) {
		SpineEventData eventData = null;
		
		try {
			// Applies the same space, slash, split and hash steps as parseSound, so the same path
			// string yields the ids that were played.
			String soundString = soundNames.replace(" ", "_");
			soundString = soundString.replace('\\', '/');

			int startIndex = soundString.lastIndexOf("/");
			int endIndex = soundString.indexOf(".");
		
			if(endIndex == -1){
				endIndex = soundString.length();
			}
		
			String soundsPath = soundString.substring(startIndex + 1, endIndex);

			String filesPath = soundString.substring(0, startIndex + 1);

			String[] sounds = GameManagerUtility.parseDashRange(soundsPath);
			int[] soundIds = new int[sounds.length];

			eventData = new SpineEventData();
			Type type = Type.SOUND;
			eventData.command = Command.STOP_SOUND;
			for ( int i = 0; i < sounds.length; i++ ) {
				soundIds[i] = PlatformService.hashString(filesPath + sounds[i] + ".ogg");
			}
			eventData.soundIds = soundIds;

		} catch( Exception e){
			e.printStackTrace();
		}
		return eventData;
	}
	
	/**
	 * Fields by index: 0 is the particle, 1 the bone and 2 the slot, all required; 3 is the draw
	 * order, 4 the loop mode (default 1), 5 an offset and 6 a name that is hashed. Field 5 must be
	 * "boneRotation", "boneRotationFlip" or an integer, otherwise null is returned.
	 */
	public static SpineEventData parseVfx(String[] splits, String filePath, Animation anim, String spineSkeletonName) {
		try {
			SpineEventData eventData = new SpineEventData();
			Type type = Type.VFX;
			eventData.command = Command.SPAWN_VFX;
			
			String particleName = splits[0];
			String boneName = splits[1];
			String slotName = splits[2];
			
			int drawOrderOffset = 0;
			boolean followCurrentDrawOrder = false;
			if(splits.length > 3){
				String drawOrder = splits[3];
				// The text after the 14-character "drawOrderSlot+" prefix is the slot name.
				if(drawOrder.contains("drawOrderSlot+")){
					followCurrentDrawOrder = true;
					String slotNameForDrawOrder = drawOrder.substring(14);
				}else{
					// Drops the first nine characters and reads a signed number: "drawOrder-12"
					// leaves "-12", giving -12. Any first character other than '+' counts as
					// negative.
					String drawOrderOffsetString = drawOrder.substring(9);
					if(drawOrderOffsetString.equals("+1")) drawOrderOffset = 1;
					else if(drawOrderOffsetString.equals("-1")) drawOrderOffset = -1;
					else {
						//parse the string
						char signChar = drawOrderOffsetString.charAt(0);
						int sign = signChar == '+' ? 1 : -1;
						drawOrderOffset = sign * Integer.parseInt(drawOrderOffsetString.substring(1, drawOrderOffsetString.length()));
					}
				}
			}
		
			int loopMode = 1;
			if(splits.length > 4){
				loopMode = Integer.parseInt(splits[4]);
			}
			
			if(splits.length > 5){
				String offsetString = splits[5]; 
				if(!offsetString.equals("boneRotation") && !offsetString.equals("boneRotationFlip")){
					int offset = Integer.parseInt(offsetString);
				}
			}
			
			if(splits.length > 6){
				PlatformService.hashString(splits[6]);
			}
			
			if(!particleName.contains("timelineFX") && !particleName.contains("trailSprite") && !particleName.contains("additiveSpine")){
				particleName.contains("sprite");
			}
			
			eventData.loopMode = loopMode;
			return eventData;
		} catch( Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static SpineEventData parseStopVfx(String[] splits) {
		SpineEventData eventData = null;
		try {
			eventData = new SpineEventData();
			eventData.command = Command.STOP_VFX;
			Type type = Type.VFX;
		
			String boneName = splits[1];
			String slotName = splits[2];
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return eventData;
		
	}

}
