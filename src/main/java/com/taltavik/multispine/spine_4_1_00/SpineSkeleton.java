package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * this is data structure to play skeletal animations
 * 
 *
 */
public class SpineSkeleton implements SoundCallBack {
	
	/**
	 * Instantiates a new spine skeleton.
	 */
	public SpineSkeleton() {
		
	}
	
	/**
	 * Instantiates a new spine skeleton.
	 *
	 * @param listener the listener
	 * @param skeletonDrawable the skeleton drawable
	 * @param skeletonData the skeleton data
	 */
	public SpineSkeleton(AnimationEventListener listener, TextureAtlas skeletonDrawable, SkeletonData skeletonData) {
		// The renderer is static and created once, then shared by all skeletons.
		sharedRenderer = getSharedRenderer();
		this.skeletonDrawable = skeletonDrawable;
		skeleton = new Skeleton(skeletonData);
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);
		animationState.addListener(new AnimationState.AnimationStateListener() {
			@Override
			public void start(AnimationState.TrackEntry entry) {
			}
			@Override
			public void interrupt(AnimationState.TrackEntry entry) {
			}
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				SpineSkeleton.this.onAnimationEvent(entry.getTrackIndex(), event);
			}
			@Override
			public void end(AnimationState.TrackEntry entry) {
			}
			@Override
			public void dispose(AnimationState.TrackEntry entry) {
			}
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// onAnimationEnd does not read its second argument.
				onAnimationEnd(PlatformService.hashString(entry.getAnimation().getName()), -99);
			}
		});
		// timeScale and speed multiply the fixed step in advanceTime; both at 1 give 1/60 s per
		// update.
		timeScale = 1;
		speed = 1;
		
		setListener(listener);
		initialized = true;
		
	}
	
	public void deallocate() {

	}
	
	/**
	 * Instantiates a new spine skeleton.
	 *
	 * @param listener the listener
	 * @param resource the resource
	 */
	public SpineSkeleton(AnimationEventListener listener, final SkeletonResources resource) {
		// playingSounds is created only when the resource has event sound data; every sound path
		// checks it, so skeletons without that data never play or stop sounds.
		this(listener, resource.atlas, resource.skeletonData);
		skeletonPath = resource.path;
		soundIdsByEvent = resource.eventFramesByType;
		pathByEvent = resource.spineEvents;
		this.resources = resource;
		if (soundIdsByEvent != null) {
			playingSounds = new DictionaryKeyValueTyped<Integer, Long>(soundIdsByEvent.size());
		}
	}
		
	/** The Constant TIME_TO_ADVANCE. */
	private static final float TIME_TO_ADVANCE = 1 / 60.0f;
	
	/** The shared renderer. */
	public static SkeletonRenderer sharedRenderer;
	
	/** The skeleton drawable. */
	public TextureAtlas skeletonDrawable;
	
	/** The play count. */
	public int playCount;
	
	/** The play limit. */
	public int playLimit;
	
	/** The current animation id. */
	public int currentAnimationId;
	
	// Sound Id of each Animation
	/** The sound ids by event. */
	public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByEvent;
	

	/** The spine event data. */
	public DictionaryKeyValueTyped<Float, SpineEventData> pathByEvent;	// This is for the Spine Events
	
	/** The animation complete. */
	public boolean animationComplete;
	
	/** The queued animation id. */
	public int queuedAnimationId;
	
	/** The listener. */
	public AnimationEventListener listener;
	
	/** The resources. */
	public SkeletonResources resources;
	
	/** The skeleton path. */
	public String skeletonPath;
	
	/** The sound enabled. */
	public boolean soundEnabled = true;
	
	/**
	 * The playing sounds and their ids    {sound id : playId}
	 */
	public DictionaryKeyValueTyped<Integer, Long> playingSounds;
	
	/** The time scale. */
	public float timeScale;	
	
	/** The speed. */
	public float speed;
	
	/** The initialized. */
	public boolean initialized;
	
	/** The skeleton. */
	public Skeleton skeleton;
	
	/** The state data. */
	public AnimationStateData stateData;
	
	/** The animation state. */
	public AnimationState animationState;
	
	/**
	 * Draw skeleton.
	 *
	 * @param object the o
	 * @param skeletonToDraw the skeleton to draw
	 */
	public static void drawSkeleton(PolygonSpriteBatch object, Skeleton skeletonToDraw) {
		// Needs a skeleton built with the listener constructor first, since only that creates
		// sharedRenderer.
		sharedRenderer.draw(object, skeletonToDraw);
	}

	/**
	 * Gets the shared renderer.
	 *
	 * @return the shared renderer
	 */
	public final SkeletonRenderer getSharedRenderer() {
        if (sharedRenderer == null) {
			sharedRenderer = new SkeletonRenderer();
			sharedRenderer.setPremultipliedAlpha(false);
		}
		return sharedRenderer;
	}
	
	/**
	 * Update pose.
	 */
	public void updatePose() {
		animationState.apply(skeleton);
	}
	
	/**
	 * Update.
	 */
	public void update() {
		if (initialized) {
			skeleton.updateWorldTransform();
		}
		// Time advances before the pose is applied, so the pose shows the new time.
		advanceTime();
		updatePose();
		
		// A completion flagged during this update is reported to the listener before the queued
		// animation starts, looped.
		if (animationComplete) {
			animationComplete = false;
			if (listener != null) {
				listener.onAnimationComplete(currentAnimationId);
			}
			
			if (queuedAnimationId != 0) {
				setAnimationLooped(queuedAnimationId, true);
				queuedAnimationId = 0;
			}
		}
	}
	
	/**
	 * Advance time.
	 */
	public void advanceTime() {
		animationState.update(TIME_TO_ADVANCE * timeScale * speed);
	}
	
	/**
	 * Sets the animation.
	 *
	 * @param animationId the animation id
	 * @param animationPlayLimit the animation play limit
	 */
	public void setAnimation(int animationId, int animationPlayLimit) {
		queuedAnimationId = 0;

		// Switching to a new id first stops the old animation's sounds and tells the listener the
		// next id.
		if (currentAnimationId != animationId) {
			onAnimationEnded(currentAnimationId, animationId);
		}

		currentAnimationId = animationId;
		// A limit of -1 means endless; onAnimationEnd counts plays only for other limits.
		playLimit = animationPlayLimit;
		playCount = 0;
		try {
			animationState.setAnimation(0, PlatformService.getStringByHash(currentAnimationId), animationPlayLimit == -1);
		} catch (java.lang.IllegalArgumentException e) {
			Debug.log("ANIM: " + PlatformService.getStringByHash(animationId) + " NOT FOUND  , skeleton path: " + skeletonPath);
		}

	}
	
	/**
	 * Sets the animation.
	 *
	 * @param animationId the animation id
	 * @param isLoop the is loop
	 */
	public void setAnimationLooped(int animationId, boolean isLoop) {	
		// Looping maps to a limit of -1, otherwise the animation plays once.
		setAnimation(animationId, isLoop ? -1 : 1);
	}
	
	/**
	 * Sets the animation by name.
	 *
	 * @param animationName the animation name
	 * @param isLoop the is loop
	 */
	public void setAnimationByName(String animationName, boolean isLoop) {
		// Uses the same hash as the stored ids, so names and ids map to the same animation.
		int animationId = PlatformService.hashString(animationName);
		setAnimationLooped(animationId, isLoop);
	}
	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(AnimationEventListener listener) {
		this.listener = listener;
		if(listener!=null)listener.getClass().getSimpleName();
	}
	
	/**
	 * Dispose.
	 */
	public void dispose() {
		if(resources != null) {
			resources.dispose();
		}
		if(skeletonDrawable != null) {
			skeletonDrawable.dispose();
		}
		// These are nulled, so update and setAnimation must not be called after dispose.
		animationState = null;
		stateData = null;
		skeleton = null;
		skeletonDrawable = null;
	}

	/**
	 * Play event sound.
	 *
	 * @param animationId the animation id
	 * @param frameId the frame id
	 * @param iterationValue the iteration value
	 * @return true, if successful
	 */
	public final boolean playEventSound(int animationId, float frameId, String iterationValue) {
		// Events are looked up by their float value, not by animation.
		SpineEventData spineEventData = pathByEvent.get(frameId);
		if (spineEventData != null && spineEventData.command == SpineEventData.Command.PLAY_SOUND &&  playingSounds != null) {
			if(!soundEnabled) {
				// A true result means handled, so disabled or skipped sounds still stop the event
				// here.
				return true;
			}
			if (spineEventData.probability!=1.0f) {
				// For probability 0.3 the sound is skipped whenever the roll exceeds 0.3, about
				// 70% of the time.
				float random = PlatformService.randomFloat(0, 1);
				if (random > spineEventData.probability) {
					return true;
				}
			}
			int index = 0;
			if (!spineEventData.randomOnce) {
				index = PlatformService.randomInt(spineEventData.soundIds.length);
			}
			
			int loopCount = spineEventData.loopCount;
			int songId = spineEventData.soundIds[index];
			// Only loop counts 1 and -1 play; other values play nothing.
			if(loopCount == 1) {
				SoundManager.playWithCallback(songId, spineEventData.volume, false,"ONCE SPINE SOUND from "+skeletonPath+", path: ", this);
			}else 	if(loopCount == -1){
				Long playId = playingSounds.get(songId);
				// A looped sound is not restarted while the same id is still playing.
				if (playId != null && SoundManager.isPlaying(songId,playId)) {
					return true;
				}
				SoundManager.playWithCallback(songId, spineEventData.volume, true,null, this);
			}
		} else if( spineEventData != null && spineEventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
			for (int i = 0; i < spineEventData.soundIds.length; i++) {
				Long playId = playingSounds.get(spineEventData.soundIds[i]);
				if(playId!=null) {
					SoundManager.stop(spineEventData.soundIds[i], playId);
					playingSounds.remove(spineEventData.soundIds[i]);
				}
			}			
			return true;
		}
		// Reached after starting a sound too, so that event still goes on to the slow motion check
		// and the listener.
		return false;
	}
	
	/**
	 * Remembers the play id of a sound that was started.
	 *
	 * @param soundId the sound id
	 * @param playId the play id
	 */
	@Override
	public void onSoundPlayed(int soundId, long playId) {
		// Only the latest play id per sound is kept, so only that instance can be stopped later.
		if(playId != -1) {
			playingSounds.put(soundId, playId);
		}
	}
	
	/**
	 * Checks if is slow motion event.
	 *
	 * @param frameId the frame id
	 * @return true, if is slow motion event
	 */
	public final boolean isSlowMotionEvent(float frameId) {
		// An event with value 0 never counts as slow motion.
		return pathByEvent!=null && frameId!=0 && pathByEvent.containsKey(frameId) && pathByEvent.get(frameId).command == SpineEventData.Command.START_SLOW_MOTION;
	}
	
	/**
	 * On animation ended: stops the playing sounds and notifies the listener.
	 *
	 * @param animationName the id of the animation that ended
	 * @param loopCount the id of the animation that follows
	 */
	public void onAnimationEnded(int animationName, int loopCount) {
		
		if(soundIdsByEvent != null && playingSounds != null) {
			
			// Only the sound ids stored under key 1 are stopped.
			int[][] soundsToBeStopped = soundIdsByEvent.get(1);
			for (int i = 0; i < soundsToBeStopped.length; i++) {
				for (int j = 0; j < soundsToBeStopped[i].length; j++) {
					Long playId = playingSounds.get(soundsToBeStopped[i][j]);
					if(playId!=null) {
						SoundManager.stop(soundsToBeStopped[i][j], playId);
						playingSounds.remove(soundsToBeStopped[i][j]);
					}
				}
			}			
		}
		
		if (listener != null) {
			listener.onAnimationStart(animationName, loopCount);
		}
	}
	
	
	/**
	 * Handle sound event.
	 *
	 * @param event the event
	 * @return true, if successful
	 */
	public final boolean handleSoundEvent(Event event) {
        // Events with value 0 are never treated as sound events.
        if (soundIdsByEvent != null && playingSounds != null && pathByEvent != null && soundIdsByEvent != null && playingSounds != null && event.getFloat() != 0) {
            return playEventSound(event.getInt(), event.getFloat(), event.getString());
        }
        return false;
	}
	
	/**
	 * On animation end.
	 *
	 * @param animationName the animation id
	 * @param loopCount the loop count
	 */
	public void onAnimationEnd(int animationName, int loopCount) {
		// Counting applies only to the current animation with a finite limit.
		if (playLimit != -1 && currentAnimationId == animationName) {
			playCount += 1;
			// With a limit of 3 the first two ends replay it, and the third sets the flag that
			// update reports.
			if (playCount < playLimit) {
				animationState.setAnimation(0, PlatformService.getStringByHash(currentAnimationId), false);
			} else if (playCount == playLimit) {				
				animationComplete = true;
			}
		}
	}
	
	/**
	 * On animation event.
	 *
	 * @param animationId the animation id
	 * @param event the event
	 */
	public void onAnimationEvent(int animationId, Event event) {
		float frameId = event.getFloat();
		
		// Events with these reserved ids are not passed on
		if (frameId == 783 || frameId == 786 || frameId == 784 || frameId == 785) {
			return;
		}
		
		if (frameId == 787) {
			return;	
		}
		
		// Sound events go first; if the sound code reports the event handled, neither slow motion
		// nor the listener sees it.
		if (handleSoundEvent(event)) {
			return;
		}
		
		// Slow motion events end here, so the listener never receives them.
		if (isSlowMotionEvent(frameId)) {
			return;
		}
		
		if (listener != null) {
			listener.onAnimationEvent(event.getInt(), frameId, event.getString());
		}
	}
}
