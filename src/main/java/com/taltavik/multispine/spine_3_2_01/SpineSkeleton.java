/*
 * Runs one animated skeleton: it owns the Skeleton, its AnimationState and a SkeletonBounds, and
 * turns animation events into sound playback and listener calls. Built from SkeletonResources, it
 * shares their event table and stop-mode groups and keeps its own map of started sounds. Built
 * from an atlas alone, it has no sound tables, so events reach only the listener. Each update
 * advances the state by a fixed step, which raises complete and event callbacks; events pass
 * through dispatchEvent into handleSoundEvent, while completion is held as a flag until update
 * reports it.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpineSkeleton implements SoundCallBack{
   

	
    /**
     * Shared by every instance and created only by a constructor, so the static draw needs at
     * least one SpineSkeleton built first.
     */
    public static SkeletonRenderer renderer;

    public TextureAtlas atlas;

    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState state;
    public int animationIndex;
    public AnimationEventListener listener;
    public boolean animationCompleted;
	public SkeletonBounds bounds = new SkeletonBounds( );
	public boolean soundsEnabled = true;
	
	public SkeletonResources resources;
	public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByMode;
	public DictionaryKeyValueTyped<Float, SpineEventData> eventDataByTime;
	/**
	 * Maps a sound id to the play id of its latest started instance. It is filled by
	 * onSoundPlayed, emptied by the stop paths, and stays null unless the skeleton was built from
	 * resources with a mode table.
	 */
	public DictionaryKeyValueTyped<Integer, Long> playingSounds;

    public SpineSkeleton ( AnimationEventListener listener, SkeletonResources resources ) {
    	this(listener, resources.atlas, resources.skeletonData );
    	String path = resources.path;
    	soundIdsByMode = resources.soundIdsByMode;
    	eventDataByTime = resources.eventDataByTime;
    	this.resources = resources;
    	if(soundIdsByMode != null){
    		playingSounds = new DictionaryKeyValueTyped<Integer, Long>(soundIdsByMode.size());
    	}
    }
	
	public SpineSkeleton( AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData ) {

		renderer = getOrCreateRenderer( );
		this.atlas = atlas;
		skeleton = new Skeleton( skeletonData );
		skeleton.setFlipY( true );
		
		stateData = new AnimationStateData( skeleton.getData( ) );
		state = new AnimationState( stateData );
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// The second argument counts full passes: a 1.5 s animation at track time 4.5 s
				// gives 3.
				markCompleted(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimation().getDuration()));
			}
			
			@Override
			public void end(AnimationState.TrackEntry entry) {
				
			}
			
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				dispatchEvent(entry.getTrackIndex(), event);
			}

			@Override
			public void start(AnimationState.TrackEntry entry) {}
		});
		setListener(listener);
		animationCompleted = false;
	}
	
	// called back with the play id of a started sound so it can be stopped later
	@Override
	public void onSoundPlayed( int soundId, long playId ) {
		// A play id of -1 is not recorded, so that sound cannot be stopped later.
		if ( playId != -1 ) {
			playingSounds.put( soundId, playId);
		}
	}
	
	public void markCompleted( int trackIndex, int loopCount ) {
		// Several completions between two updates still produce a single report, because update
		// clears this flag.
		animationCompleted = true;
	}
	/**
	 * Events with getFloat() of 783 or 786 return early and never reach the listener. A getFloat() of 0 skips
	 * sound handling but still reaches the listener.
	 */
	public void dispatchEvent( int trackIndex, Event event ) {

		if( event.getFloat() == 783){
			return;
		}else if( event.getFloat() == 786){
			return;
		}
		
		// The float is the key SkeletonResources wrote into parsed events, and the listener also
		// receives that rewritten value, not the original code.
		if(soundIdsByMode != null && playingSounds != null) {
			if (event.getFloat() != 0) {
				handleSoundEvent(event.getInt(), event.getFloat(), event.getString( ) );
			}
		}
		
		if( listener != null ) {
			listener.onAnimationEvent( event.getInt(), event.getFloat(), event.getString( ) );
		}
	}
	
	public final void handleSoundEvent(int eventId, float eventCode, String sound) {
		if(!soundsEnabled){
			return;
		}
		// Entries for VFX or slow motion match neither branch and do nothing here.
		SpineEventData eventData = eventDataByTime.get(eventCode);
		if(eventData == null){
			return;
		}
		if(eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null){
			// A probability p plays only when the draw is at most p: with 0.25, a draw of 0.3
			// returns silently. Exactly 1 skips the draw.
			if(eventData.probability != 1){
				float random = PlatformService.randomFloat(0, 1);
				if(random > eventData.probability){
					return;
				}
			}
			
			int soundIndex = 0;
			if(!eventData.randomOnce){
				soundIndex = PlatformService.randomInt(eventData.soundIds.length);
			}
			int soundId = eventData.soundIds[soundIndex];
			// Mode 1 plays once without looping. Mode -1 starts a loop only when no play id is
			// recorded or that instance has stopped, so an event firing every cycle does not stack
			// copies.
			if(eventData.loopMode == 1){
				SoundManager.playWithCallback(soundId, eventData.volume, false, "ONCE SPINE SOUND from " +", path: ", this);
			}else if(eventData.loopMode == -1){
				Long playId = playingSounds.get(soundId);
				if(playId == null || !SoundManager.isPlaying(soundId, playId)){
					SoundManager.playWithCallback(soundId, eventData.volume, true, null, this);
				}
			}
		}else if(eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null){
			// Ids with no recorded play id are passed over.
			for(int i=0; i<eventData.soundIds.length; i++){
				Long playId = playingSounds.get(eventData.soundIds[i]);
				if(playId != null){
					SoundManager.stop(eventData.soundIds[i], playId);
					playingSounds.remove(eventData.soundIds[i]);
				}
			}
		}
	}
	
	public void deallocate(){
		skeleton = null;
	}

	/**
	 * Also disposes the SkeletonResources and their atlas, so call it only when no other skeleton
	 * still uses them.
	 */
	public void dispose( ) {
		
		if(resources != null) {
			resources.dispose();
		}	
		
		if(atlas != null) {
			atlas.dispose();
		}	
		
		state = null;
		stateData = null;
		skeleton = null;
		atlas = null;
	}

	public final SkeletonRenderer getOrCreateRenderer( ) {
		if ( renderer == null ) {
			renderer = new SkeletonRenderer( );
			renderer.setPremultipliedAlpha( false );
		}
		return renderer;
	}

	public static void draw( PolygonSpriteBatch polyBatch, Skeleton skeleton ) {	
		renderer.draw( polyBatch, skeleton );
	}
 
	public final void onAnimationChanged(int oldAnimId, int newAnimId) {
		// sounds registered as stopOnAnimChange are stopped when the animation changes
		if(soundIdsByMode != null && playingSounds != null){
			// Each row is one event's id array. Every id with a recorded play id is stopped and
			// forgotten.
			int[][] soundIdsForStopOnAnimChange = soundIdsByMode.get(1); 
			for(int i=0; i<soundIdsForStopOnAnimChange.length; i++){
				for(int j=0; j<soundIdsForStopOnAnimChange[i].length; j++){
					Long playId = playingSounds.get(soundIdsForStopOnAnimChange[i][j]);
					if(playId != null){
						SoundManager.stop(soundIdsForStopOnAnimChange[i][j], playId);
						playingSounds.remove(soundIdsForStopOnAnimChange[i][j]);
					}
				}
			}
		}
		
		if(listener != null) {
			listener.onAnimationStart(oldAnimId, newAnimId);
		}
		
	}

	/**
	 * Animation ids are string hashes that getStringByHash maps back to names. animationIndex
	 * starts at 0, and the change hook runs only when the id differs, so restarting the current
	 * animation keeps stopOnAnimChange sounds playing.
	 */
	public void setAnimation( int animationIndex, boolean loop ) {
		if(this.animationIndex != animationIndex){
			onAnimationChanged(this.animationIndex, animationIndex);
		}
		this.animationIndex = animationIndex;
		state.setAnimation( 0, PlatformService.getStringByHash(animationIndex), loop );
	}

	public void setAnimationByName(String animationName, boolean loop ) {
		setAnimation( PlatformService.hashString(animationName), loop );
	}

	public void setListener( AnimationEventListener listener ) {
		this.listener = listener;
	}

	public boolean update( ) {
	    skeleton.updateWorldTransform();
		// Each call advances a fixed 1/60 s whatever time has passed, so calling it 30 times a
		// second plays at half speed.
		state.update(1f / 60f);
		state.apply( skeleton );
		bounds.update(skeleton, true);
	    
	    // Returns true once per reported completion, after the listener has been told.
	    if( animationCompleted ) {
			if( listener != null ) {
				listener.onAnimationComplete( animationIndex );
			}
			animationCompleted = false;
			return true;
		}
	    return false;
	}
}
