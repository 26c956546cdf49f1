/*
 * Loads a skeleton's atlas and data from a folder and turns its animation events into tables that
 * SpineSkeleton reads during playback. load builds file names from the folder, reads the atlas,
 * then JSON or binary skeleton data, and only then runs parseEventData, which needs skeletonData
 * to be set. parseEventData gives each recognised event a fresh numeric key, writes that key into
 * the event's float value and stores the parsed SpineEventData under it. It also groups looping
 * sound ids by stop mode. SpineSkeleton shares both tables and looks entries up by the float that
 * arrives with each event.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class SkeletonResources {
	
	public TextureAtlas atlas;
	public SkeletonData skeletonData;
	public String path;
	
	public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByMode; // key is the mode, stopOnAnimChange: 1, continuePlaying: 2 
	public DictionaryKeyValueTyped<Float, SpineEventData> eventDataByTime;

	public SkeletonResources(String skeletonName, float scale, boolean readJson, boolean parseSound) {
		load(skeletonName, scale, readJson, parseSound);
	}

	/**
	 * The folder gets a trailing slash before names are built: "chars/hero" gives
	 * chars/hero/skeleton.atlas plus skeleton.json or skeleton.skel.
	 */
	public final void load(String path, float scale, boolean readJson, boolean parseSound) {
		long start = PlatformService.getTimeMillis();

		if (!path.endsWith("/"))
			path = path + "/";
		String base = path + "skeleton";

		// A zero scale is only logged, and loading goes on with it.
		if(scale == 0)
		{
			Debug.log("Scale is 0 for skeleton :"+path);
		}
		atlas = Bitmap.loadTextureAtlas(base + ".atlas");
		if (readJson != false) {
			SkeletonJson skeletonJson = new SkeletonJson(atlas);
			skeletonJson.setScale(scale);
			skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.resolveBundleFile(base + ".json"));
		} else {
			SkeletonBinary binary = new SkeletonBinary(atlas);
			binary.setScale(scale);
			skeletonData = binary.readSkeletonData(AssetsBundleManager.resolveBundleFile(base + ".skel"));

			base.toLowerCase();

		}

		parseEventData(base, parseSound);

		// The stored path is the folder plus "skeleton" with no extension, not the bare folder.
		setPath(base);
		float getTimeN = PlatformService.getTimeMillis()-start;
	}

	/**
	 * Both tables are replaced with new ones on every call, so earlier entries are dropped.
	 */
	public final void parseEventData(String path, boolean parseSound) {
		this.soundIdsByMode = new DictionaryKeyValueTyped<Integer, int[][]>();
		this.eventDataByTime = new DictionaryKeyValueTyped<Float, SpineEventData>();
		
		int[][] soundIdsForStopOnAnimChange = new int[0][0];
		int[][] soundIdsForContinuePlaying = new int[0][0];
		
		// Keys count up from 2000 across all animations, one per accepted event: the first gets
		// 2000, the next 2001. Skipped events use no key.
		float nextEventKey = 2000f;
		Array animations = skeletonData.getAnimations();
		for( int j = 0; j < animations.size; j++ ) {
			
			Animation thisAnim = (Animation) animations.get(j);
			
		 	Array times = thisAnim.getTimelines();
		 	for( int i = 0; i < times.size; i++ ) {
				if( times.get(i) instanceof Animation.EventTimeline ){
					Animation.EventTimeline eventTimeline = (Animation.EventTimeline) times.get(i);
					for( int k = 0; k < eventTimeline.getEvents().length; k++ ){
						Event thisEvent = eventTimeline.getEvents()[k];
						SpineEventData eventData = null;
						// Branches are tried in this order and the first match wins: float 555 and
						// 556 (only when parseSound is set), then int 6000 and 6001, then float
						// 620. Any parser returning null drops the event.
						if( parseSound && thisEvent.getFloat() == 555 ){
							
							String soundString = thisEvent.getString().trim();
							String[] splits = GameManagerUtility.splitByDelimiter(soundString, "|");
							
							eventData = SpineEventData.parseSound(splits, path, thisAnim);
							if(eventData == null){
								continue;
							}
							// Only loop mode -1 sounds with a third field are grouped. Each match
							// adds its id array as one new row of the matching matrix. An unknown
							// tag leaves the event stored but in neither group.
							if( eventData.loopMode == -1 && splits.length > 2 ) {
								String modeTag = splits[2].trim();
								int mode = parseSoundMode(modeTag);
								if(mode == 1){
									soundIdsForStopOnAnimChange = GameManagerUtility.growIntMatrix(soundIdsForStopOnAnimChange, 1);
									soundIdsForStopOnAnimChange[soundIdsForStopOnAnimChange.length - 1] = eventData.soundIds;
								}else if(mode == 2){
									soundIdsForContinuePlaying = GameManagerUtility.growIntMatrix(soundIdsForContinuePlaying, 1);
									soundIdsForContinuePlaying[soundIdsForContinuePlaying.length - 1] = eventData.soundIds;
								}
							}
							
						} else if( parseSound && thisEvent.getFloat() == 556) {
							String stopSoundString = thisEvent.getString().trim();
							eventData = SpineEventData.parseStopSound(stopSoundString);
							if(eventData == null){
								continue;
							}
						
						} else if( thisEvent.getInt() == 6000) { 
							String vfxEventString = thisEvent.getString().trim();
							String[] splits = GameManagerUtility.splitBy(vfxEventString, ",");
							
							Debug.log("parsing: particle start event: " + vfxEventString + ", anim: " +thisAnim+ ", path: " +path);
							
							eventData = SpineEventData.parseVfx(splits, path, thisAnim, skeletonData.getName());
							if(eventData == null){
								continue;
							}
						} else if( thisEvent.getInt() == 6001) {
							String vfxEventString = thisEvent.getString().trim();
							String[] splits = GameManagerUtility.splitBy(vfxEventString, ",");
							eventData = SpineEventData.parseStopVfx(splits);
							
							if(eventData == null){
								continue;
							}
						} else if( thisEvent.getFloat() == 620) {
							String vfxEventString = thisEvent.getString().trim();
							String[] splits = GameManagerUtility.splitBy(vfxEventString, "-");
							
							eventData = SpineEventData.parseSlowMotion(splits);
							if(eventData == null){
								continue;
							}
						}else{
							// Events matching no branch keep their original float and get no table
							// entry.
							continue;
						}
						
						// The key written into the event with setFloat() must match the table key,
						// because playback looks events up by that number.
						eventDataByTime.put(nextEventKey, eventData);
						thisEvent.setFloat(nextEventKey );
						nextEventKey += 1;
					}
				}
			}
		}
		
		// Both modes are stored even when their matrices are empty, so
		// SpineSkeleton.onAnimationChanged can read mode 1 without a null check.
		soundIdsByMode.put(1, soundIdsForStopOnAnimChange);
		soundIdsByMode.put(2, soundIdsForContinuePlaying);
		
	}

	/**
	 * Matching is exact and case-sensitive, and any other tag gives -1.
	 */
	public final int parseSoundMode(String modeTag) {
		if(modeTag.equals("stopOnAnimChange")){
			return 1;
		}else if(modeTag.equals("continuePlaying")){
			return 2;
		}
		return -1;
	}
	
	public void setPath(String path){
		this.path = path;
	}

	/**
	 * Leaves atlas and skeletonData null until load runs again.
	 */
	public void dispose() {
		if(atlas != null) {
			atlas.dispose();
		}	
		atlas = null;
		skeletonData = null;
	}
	
}
